/*
 * Opens the task form, captioned as a project task, for a clicked task in the project tree. It
 * starts from the workbench's addtask bill parameters and looks up the clicked task in pmts_task
 * for its project, WBS and order number. It passes those, the task id and the fastdefinedtask
 * operation to the opened form. It matches InsertMilestoreAction except for caption and operation
 * value, and opens nothing when the helper returns null.
 */
package kd.pmc.pmts.formplugin.workbench.action;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.pmc.pmts.common.model.workbench.ProjectTreeActionParam;
import kd.pmc.pmts.common.model.workbench.ProjectTreeRowModel;
import kd.pmc.pmts.common.util.workbench.SingleProjectBenchUtil;

public class InsertTaskAction implements ProjectTreeActionInterface{
    @Override
    public void execute(ProjectTreeActionParam param){
        IFormView view = param.getView();
        ProjectTreeRowModel rowModel = SerializationUtils.fromJsonString(param.geteArgs(), ProjectTreeRowModel.class);
        AbstractFormPlugin busiOpEdit = SingleProjectBenchUtil.getBusiOpEdit(param.getView());
        FormShowParameter taskShowParameter =SingleProjectBenchUtil.getBillShowParam(view,busiOpEdit,"addtask");
        if(taskShowParameter!=null){
            taskShowParameter.addCustPlugin("kd.pmc.pmts.formplugin.base.projecttree.WbsOrTaskFastInsertPlugin");
            taskShowParameter.setCaption(ResManager.loadKDString("项目任务", "InsertTaskAction_0", "mmc-pmts-formplugin", new Object[0]));
            // The task must exist because the row is dereferenced at once, and objId must parse as
            // a long.
            DynamicObject clickedTask = QueryServiceHelper.queryOne("pmts_task", "projectnum, wbs, orderno", new QFilter[]{new QFilter("id", "=", Long.parseLong(rowModel.getObjId()))});
            // The new task is requested under the clicked task's WBS, whose id is read as a
            // string.
            taskShowParameter.setCustomParam("parentWBS", clickedTask.getString("wbs"));
            // The order number and id of the clicked task give the form a reference task and its
            // position.
            taskShowParameter.setCustomParam("orderno", clickedTask.getInt("orderno"));
            taskShowParameter.setCustomParam("ordernotaskid", Long.parseLong(rowModel.getObjId()));
            taskShowParameter.setCustomParam("project", clickedTask.getString("projectnum"));
            taskShowParameter.setCustomParam("operation","fastdefinedtask");
            taskShowParameter.setCustomParam("entity","fastdefined");
            view.showForm(taskShowParameter);
        }
    }
}
