/*
 * Handles the material-parameter item of the project tree's right-click menu by opening the
 * pmts_matreqlist_insert form as a modal add-new dialog. It reads the clicked row from the JSON
 * arguments and resolves the task id. When the workbench is on the publish page, it swaps that id
 * for the baseline id read from pmts_task. It then loads the task's project and WBS and passes all
 * three ids as custom parameters. Closing the dialog calls back the workbench business plugin with
 * the addmaterial key.
 */
package kd.pmc.pmts.formplugin.workbench.action;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.pmc.pmts.common.model.workbench.ProjectTreeActionParam;
import kd.pmc.pmts.common.model.workbench.ProjectTreeRowModel;
import kd.pmc.pmts.common.util.workbench.SingleProjectBenchUtil;

/**
 * @Description: 项目工作台项目树-节点右键-物料参数
 */
public class AddMaterialAction implements  ProjectTreeActionInterface{

    @Override
    public void execute(ProjectTreeActionParam param) {
        String args = param.geteArgs();
        IFormView view = param.getView();
        // The row arrives as a JSON string, and its objId must hold a numeric task id for the
        // parse below.
        ProjectTreeRowModel rowModel = SerializationUtils.fromJsonString(args, ProjectTreeRowModel.class);
        AbstractFormPlugin busiOpEdit = SingleProjectBenchUtil.getBusiOpEdit(view);
        Map<String, Object> openparameter = new HashMap<>(2);
        openparameter.put("formId", "pmts_matreqlist_insert");
        // Parsing throws NumberFormatException when objId is not a plain long, so no form is
        // opened.
        long taskId=Long.parseLong(rowModel.getObjId());
        //如果是从发布页点击右键，objId是发布版；需要获取对应基线版的任务Id，以便携带到明细
        boolean isPulishPage = SingleProjectBenchUtil.isPulishPage(view.getPageCache());
        if (isPulishPage) {
            // Only initid is read, and the publish-version task must exist because the query
            // result is dereferenced directly.
            DynamicObject pulishTask = QueryServiceHelper.queryOne("pmts_task", "initid",
                    new QFilter[]{new QFilter("id", "=", taskId)});
            taskId = pulishTask.getLong("initid");
        }
        FormShowParameter showparameter = FormShowParameter.createFormShowParameter(openparameter);
        // This query runs after the publish swap, so the project, WBS and task ids all come from
        // the baseline task.
        DynamicObject taskObj = QueryServiceHelper.queryOne(
                "pmts_task", "id, wbs, projectnum", new QFilter[]{new QFilter("id", "=", taskId)});
        // 项目、wbs、task
        showparameter.setCustomParam("newadd_param_project", taskObj.getLong("projectnum"));
        showparameter.setCustomParam("newadd_param_wbs", taskObj.getLong("wbs"));
        showparameter.setCustomParam("newadd_param_task", taskObj.getLong("id"));
        showparameter.addCustPlugin("kd.pmc.pmts.formplugin.base.projecttree.WbsOrTaskFastInsertPlugin");
        showparameter.getOpenStyle().setShowType(ShowType.Modal);
        showparameter.setStatus(OperationStatus.ADDNEW);
        // The dialog's result goes back to the workbench business plugin, tagged with the
        // addmaterial action key.
        showparameter.setCloseCallBack(new CloseCallBack(busiOpEdit, "addmaterial"));
        view.showForm(showparameter);
    }
}
