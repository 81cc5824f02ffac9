/*
 * Opens the task form, captioned as a milestone, for a clicked task in the project tree. It starts
 * from the workbench's addtask bill parameters and looks up the clicked task in pmts_task for its
 * project, WBS and order number. It passes those, the task id and the fastdefinedmilepost
 * operation to the opened form. It differs from InsertTaskAction only in caption and operation
 * value. No dialog opens when the helper returns null.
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

public class InsertMilestoreAction implements ProjectTreeActionInterface{
    @Override
    public void execute(ProjectTreeActionParam param){
        IFormView view = param.getView();
        ProjectTreeRowModel rowModel = SerializationUtils.fromJsonString(param.geteArgs(), ProjectTreeRowModel.class);
        AbstractFormPlugin busiOpEdit = SingleProjectBenchUtil.getBusiOpEdit(param.getView());
        FormShowParameter taskShowParameter =SingleProjectBenchUtil.getBillShowParam(view,busiOpEdit,"addtask");
        if(taskShowParameter!=null){
            taskShowParameter.addCustPlugin("kd.pmc.pmts.formplugin.base.projecttree.WbsOrTaskFastInsertPlugin");
            taskShowParameter.setCaption(ResManager.loadKDString("里程碑", "InsertMilestoreAction_0", "mmc-pmts-formplugin", new Object[0]));
            // The task must exist because the single row is dereferenced straight away, and objId
            // is parsed here and again below.
            DynamicObject clickedTask = QueryServiceHelper.queryOne("pmts_task", "projectnum, wbs, orderno", new QFilter[]{new QFilter("id", "=", Long.parseLong(rowModel.getObjId()))});
            // The clicked task's WBS id, read as a string, is sent as parentWBS, so the new entry
            // shares that task's WBS.
            taskShowParameter.setCustomParam("parentWBS", clickedTask.getString("wbs"));
            // The clicked task's order number and id are both sent, so the form receives the
            // reference task and its position.
            taskShowParameter.setCustomParam("orderno", clickedTask.getInt("orderno"));
            taskShowParameter.setCustomParam("ordernotaskid", Long.parseLong(rowModel.getObjId()));
            // The project comes from the clicked task, not from the row arguments, and is sent as
            // a string.
            taskShowParameter.setCustomParam("project", clickedTask.getString("projectnum"));
            taskShowParameter.setCustomParam("operation","fastdefinedmilepost");
            taskShowParameter.setCustomParam("entity","fastdefined");
            view.showForm(taskShowParameter);
        }
    }
}
