/*
 * Handles the add-WBS menu item of the project tree. It takes the workbench's addwbs bill
 * parameters and captions the dialog WBS. It then passes the clicked row id as the project, plus
 * the workbench page id. Nothing opens when the helper yields no parameters.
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

public class AddWbsAction implements ProjectTreeActionInterface {
    @Override
    public void execute(ProjectTreeActionParam param){
        IFormView view = param.getView();
        ProjectTreeRowModel rowModel = SerializationUtils.fromJsonString(param.geteArgs(), ProjectTreeRowModel.class);
        AbstractFormPlugin busiOpEdit = SingleProjectBenchUtil.getBusiOpEdit(param.getView());
        FormShowParameter wbsShowParameter =SingleProjectBenchUtil.getBillShowParam(view,busiOpEdit,"addwbs");
        if(wbsShowParameter!=null){
            wbsShowParameter.addCustPlugin("kd.pmc.pmts.formplugin.base.projecttree.WbsOrTaskFastInsertPlugin");
            wbsShowParameter.setCaption(ResManager.loadKDString("WBS", "AddWbsAction_0", "mmc-pmts-formplugin", new Object[0]));
            // objId goes in unparsed, as the project string, and no database lookup is made.
            wbsShowParameter.setCustomParam("project", rowModel.getObjId());
            wbsShowParameter.setCustomParam("entity","fastdefined");
            // The workbench page id is sent along with the form, and unlike AddTaskAction no
            // operation parameter is set.
            wbsShowParameter.setCustomParam("benchPageId", param.getView().getPageId());
            view.showForm(wbsShowParameter);
        }
    }
}
