/*
 * Opens the task form, captioned as a milestone, under a clicked WBS node. It takes the
 * workbench's addtask bill parameters and uses the row id as the parent WBS. It reads that WBS's
 * project from pmts_wbs and marks the request with the fastdefinedmilepost operation. Unlike
 * InsertMilestoreAction, no order number or reference task is sent, since the clicked row is
 * looked up as a WBS, not a task.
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

public class InsertSubMilestoreAction implements ProjectTreeActionInterface{
    @Override
    public void execute(ProjectTreeActionParam param){
        IFormView view = param.getView();
        ProjectTreeRowModel rowModel = SerializationUtils.fromJsonString(param.geteArgs(), ProjectTreeRowModel.class);
        AbstractFormPlugin busiOpEdit = SingleProjectBenchUtil.getBusiOpEdit(param.getView());
        FormShowParameter taskShowParameter =SingleProjectBenchUtil.getBillShowParam(view,busiOpEdit,"addtask");
        if(taskShowParameter!=null){
            taskShowParameter.addCustPlugin("kd.pmc.pmts.formplugin.base.projecttree.WbsOrTaskFastInsertPlugin");
            taskShowParameter.setCaption(ResManager.loadKDString("里程碑", "InsertSubMilestoreAction_0", "mmc-pmts-formplugin", new Object[0]));
            // The clicked row's objId is sent unparsed as parentWBS, so the new milestone hangs
            // directly under that WBS.
            taskShowParameter.setCustomParam("parentWBS", rowModel.getObjId());
            // The WBS must exist for the parsed id, because projectnum is read from the result
            // without a check.
            DynamicObject parentWbs = QueryServiceHelper.queryOne("pmts_wbs", "projectnum", new QFilter[]{new QFilter("id", "=", Long.parseLong(rowModel.getObjId()))});
            taskShowParameter.setCustomParam("project", parentWbs.getString("projectnum"));
            taskShowParameter.setCustomParam("entity","fastdefined");
            taskShowParameter.setCustomParam("parentWBS", rowModel.getObjId());
            // This is the same operation value as InsertMilestoreAction, and only the source of
            // the parent WBS and project differs.
            taskShowParameter.setCustomParam("operation","fastdefinedmilepost");
            view.showForm(taskShowParameter);
        }
    }
}
