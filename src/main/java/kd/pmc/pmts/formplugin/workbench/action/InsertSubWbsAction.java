/*
 * Opens the WBS form as a child of a clicked WBS node. It takes the workbench's addwbs bill
 * parameters and sends the bench page id and the row id as parentWBS. It then reads the parent's
 * project from pmts_wbs. No operation value is set, matching AddWbsAction, and nothing opens if
 * the helper returns null.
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

public class InsertSubWbsAction implements ProjectTreeActionInterface{
    @Override
    public void execute(ProjectTreeActionParam param){
        IFormView view = param.getView();
        ProjectTreeRowModel rowModel = SerializationUtils.fromJsonString(param.geteArgs(), ProjectTreeRowModel.class);
        AbstractFormPlugin busiOpEdit = SingleProjectBenchUtil.getBusiOpEdit(param.getView());
        FormShowParameter wbsShowParameter =SingleProjectBenchUtil.getBillShowParam(view,busiOpEdit,"addwbs");
        if(wbsShowParameter!=null){
            wbsShowParameter.addCustPlugin("kd.pmc.pmts.formplugin.base.projecttree.WbsOrTaskFastInsertPlugin");
            wbsShowParameter.setCaption(ResManager.loadKDString("WBS", "InsertSubWbsAction_0", "mmc-pmts-formplugin", new Object[0]));
            wbsShowParameter.setCustomParam("benchPageId", param.getView().getPageId());
            // The clicked row's objId is sent unparsed, so the new WBS is requested under that
            // WBS.
            wbsShowParameter.setCustomParam("parentWBS", rowModel.getObjId());
            // The parent WBS must exist, because its result is used without a null check, so a
            // missing row ends the action before showForm.
            DynamicObject parentWbs = QueryServiceHelper.queryOne("pmts_wbs",
                    "projectnum", new QFilter[]{new QFilter("id", "=", Long.parseLong(rowModel.getObjId()))});
            wbsShowParameter.setCustomParam("project", parentWbs.getString("projectnum"));
            wbsShowParameter.setCustomParam("entity","fastdefined");
            view.showForm(wbsShowParameter);
        }
    }
}
