/*
 * Handles the add-task menu item of the project tree by reusing the workbench's add-task bill
 * parameters. It captions the dialog as a project task and passes the clicked row's id as the
 * project. When the helper returns no parameters, nothing is opened.
 */
package kd.pmc.pmts.formplugin.workbench.action;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.pmc.pmts.common.model.workbench.ProjectTreeActionParam;
import kd.pmc.pmts.common.model.workbench.ProjectTreeRowModel;
import kd.pmc.pmts.common.util.workbench.SingleProjectBenchUtil;

public class AddTaskAction implements   ProjectTreeActionInterface{
    @Override
    public void execute(ProjectTreeActionParam param){
        String args = param.geteArgs();
        IFormView view = param.getView();
        ProjectTreeRowModel rowModel = SerializationUtils.fromJsonString(args, ProjectTreeRowModel.class);
        AbstractFormPlugin busiOpEdit = SingleProjectBenchUtil.getBusiOpEdit(param.getView());
        // The addtask key goes in along with the business plugin, and a null result skips the
        // whole dialog.
        FormShowParameter taskShowParameter =SingleProjectBenchUtil.getBillShowParam(param.getView(),busiOpEdit,"addtask");
        if(taskShowParameter!=null){
            taskShowParameter.addCustPlugin("kd.pmc.pmts.formplugin.base.projecttree.WbsOrTaskFastInsertPlugin");
            taskShowParameter.setCaption(ResManager.loadKDString("项目任务", "AddTaskAction_0", "mmc-pmts-formplugin", new Object[0]));
            String objId = rowModel.getObjId();
            // The clicked row's objId is passed unparsed, as a string, and used as the project id.
            taskShowParameter.setCustomParam("project", objId);
            // AddWbsAction sends the same entity value but sets no operation, so this value is
            // what separates a task request from a WBS request.
            taskShowParameter.setCustomParam("operation","fastdefinedtask");
            taskShowParameter.setCustomParam("entity","fastdefined");
            view.showForm(taskShowParameter);
        }
    }
}
