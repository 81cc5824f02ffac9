/*
 * After the "generate" list operation, takes the single row selected in "billlistap", loads its
 * pmts_materialreqlist record and, through the record's materialplan, passes the plan's
 * materialattr value with the view and the "toolbarap" toolbar key to
 * MaterialAutoBotpHelper.simulateButtonClick. With no selection nothing happens, and with more
 * than one selection only a tip is shown.
 */
package kd.pmc.pmts.formplugin.workbench;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmc.pmts.business.helper.MaterialAutoBotpHelper;

/**
 * @Desc 物资需求汇总表界面插件
 */
public class MaterialRequestListListPlugin extends AbstractListPlugin {

    /**
     * 操作后事件
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if ("generate".equals(operateKey)) {
            botpOperation();
        }
    }

    private void botpOperation() {
        BillList billList = this.getView().getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        // An empty selection ends here silently.
        if (!selectedRows.isEmpty()) {
            if (selectedRows.size() > 1) {
                this.getView().showTipNotification(ResManager.loadKDString("一次只能选择一条数据。", "OutSourceQuotaCategoryListPlugin_0", "mmc-fmm-formplugin", new Object[0]));
            } else {
                ListSelectedRow listSelectedRow = selectedRows.get(0);
                // The record is loaded by the selected row's primary key.
                DynamicObject materialReqList = BusinessDataServiceHelper.loadSingle(listSelectedRow.getPrimaryKeyValue(), "pmts_materialreqlist");
                DynamicObject materialplan = materialReqList.getDynamicObject("materialplan");
                // A missing plan or a blank materialattr ends the action with no message.
                if (materialplan != null) {
                    String materialattr = materialplan.getString("materialattr");
                    if (StringUtils.isNotBlank(materialattr)) {
                        MaterialAutoBotpHelper.simulateButtonClick(materialattr, this.getView(), "toolbarap");
                    }
                }
            }
        }
    }
}
