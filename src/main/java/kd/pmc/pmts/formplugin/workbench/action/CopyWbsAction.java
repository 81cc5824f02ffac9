/*
 * Opens a new WBS (pmts_wbs) in a main-window tab in add-new mode, prefilled by copying the
 * clicked WBS row. The row's id becomes the primary key of the copy source. The copy is flagged
 * with iscopy true and isCopyRelateEntity false, and the bench page id is attached. Closing the
 * tab calls back the workbench business plugin with the addwbs key.
 */
package kd.pmc.pmts.formplugin.workbench.action;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.pmc.pmts.common.model.workbench.ProjectTreeActionParam;
import kd.pmc.pmts.common.model.workbench.ProjectTreeRowModel;
import kd.pmc.pmts.common.util.workbench.SingleProjectBenchUtil;

public class CopyWbsAction implements ProjectTreeActionInterface{

    @Override
    public void execute(ProjectTreeActionParam param) {
        IFormView view = param.getView();
        // objId must be a numeric WBS id, or the parse at the end throws NumberFormatException
        // before any form opens.
        ProjectTreeRowModel rowModel = SerializationUtils.fromJsonString(param.geteArgs(), ProjectTreeRowModel.class);
        // The callback uses the addwbs key, the same key that AddWbsAction passes to
        // getBillShowParam.
        AbstractFormPlugin busiOpEdit = SingleProjectBenchUtil.getBusiOpEdit(param.getView());
        // 单据界面展示参数
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        // 设置实体id, 默认是当前表单
        baseShowParameter.setPermissionEntityId(null);
        // The parameters are built directly instead of through getBillShowParam, so this action
        // opens even where the helper would return null.
        baseShowParameter.setFormId("pmts_wbs");
        baseShowParameter.addCustPlugin("kd.pmc.pmts.formplugin.base.projecttree.WbsOrTaskFastInsertPlugin");
        // 设置界面状态
        baseShowParameter.setStatus(OperationStatus.ADDNEW);
        // 设置打开方式
        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // 设置自定义参数
        baseShowParameter.getCustomParams().put("iscopy", Boolean.TRUE);// 表示复制过来的数据
        baseShowParameter.getCustomParams().put("isCopyRelateEntity",Boolean.FALSE);
        // 设置关闭回调
        baseShowParameter.setCloseCallBack(new CloseCallBack(busiOpEdit, "addwbs"));
        baseShowParameter.setCustomParam("benchPageId", param.getView().getPageId());
        // 设置主键，作为复制来源
        baseShowParameter.setPkId(Long.parseLong(rowModel.getObjId()));
        // 打开页面
        view.showForm(baseShowParameter);
    }
}
