/*
 * Drives the risk register list. Two toolbar items, statusflag and riskresponse, are intercepted
 * before they run, checked against the selected rows, and turned into modal forms. When those
 * forms close, the result is caught to notify the user and refresh the list. Both actions share
 * one guard sequence: exactly one row must be selected, and that row must exist in
 * pmrp_riskregister with billstatus 'C'. When the list is opened with openSource
 * riskmatrixdiagram, the editing and import buttons are hidden and the organization filter starts
 * with no default value.
 */
package kd.pmc.pmrp.formplugin.tpl.risk;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.pmc.pmrp.util.CommonUtils;

public class RiskRegisterListPlugin extends AbstractListPlugin {
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String operateKey = evt.getOperationKey();
        // The selection is read from billlistap before dispatching, so both handlers see the rows
        // ticked at click time; any other item key passes through with the selection unused.
        BillList control = this.getControl("billlistap");
        ListSelectedRowCollection selectedRows = control.getSelectedRows();
        if ("statusflag".equals(operateKey)) {
            statusFlag(selectedRows, evt);
        } else if ("riskresponse".equals(operateKey)) {
            riskResponse(selectedRows, evt);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 获取入口参数信息
        Map<String, Object> paramsMap = this.getView().getFormShowParameter().getCustomParams();
        // When openSource is absent, get returns null and the equals check below is simply false,
        // so the full toolbar stays visible.
        String openSource = (String) paramsMap.get("openSource");
        if ("riskmatrixdiagram".equals(openSource)) {
            // 隐藏按钮
            this.getView().setVisible(Boolean.FALSE, new String[]{"tblnew", "tbldel",
                    "tblsubmit", "tblcheck", "statusflag", "riskresponse", "importdata",
                    "importdetails", "importexport_userset"});
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // 获取入口参数信息
        Map<String, Object> paramsMap = this.getView().getFormShowParameter().getCustomParams();
        String openSource = (String) paramsMap.get("openSource");
        // Uses the same entry check as beforeBindData, so a list opened from the risk matrix
        // diagram both hides its buttons and starts with no organization preselected.
        if ("riskmatrixdiagram".equals(openSource)) {
            // 清空组织过滤的默认值
            args.getFilterColumn("org.name").setDefaultValue(null);
        }
    }

    private void riskResponse(ListSelectedRowCollection selectedRows, BeforeItemClickEvent evt) {
        // Guards run in order: empty, then more than one row, then not audited. Each guard cancels
        // the click and shows a tip, so the modal opens only for exactly one audited row.
        if (selectedRows.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择需要处理风险的单据。",
                    "RiskRegisterListPlugin_0", "mmc-pmts-formplugin"), 3000);
            evt.setCancel(true);
            return;
        }
        if (selectedRows.size() != 1) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择一个单据进行风险应对。",
                    "RiskRegisterListPlugin_1", "mmc-pmts-formplugin"), 3000);
            evt.setCancel(true);
            return;
        }

        // Only the first primary key is used, which is enough because the size check above
        // guarantees exactly one.
        QFilter idsFilter = new QFilter("id", "=", selectedRows.getPrimaryKeyValues()[0]);
        // The row counts as audited only when a pmrp_riskregister record matches both this id and
        // this char status, so a list row whose record changed status or was removed after the
        // list loaded is rejected too.
        QFilter statusFilter = new QFilter("billstatus", "=", 'C');
        boolean audited = QueryServiceHelper.exists("pmrp_riskregister", new QFilter[]{idsFilter, statusFilter});

        if (!audited) {
            this.getView().showTipNotification(ResManager.loadKDString("请重新选择已审核的单据进行风险应对。",
                    "RiskRegisterListPlugin_2", "mmc-pmts-formplugin"), 3000);
            evt.setCancel(true);
            return;
        }
        Map<String, Object> customParams = new HashMap<>(1);
        // The response edit form reads this key in beforeBindData to load the register record it
        // edits.
        customParams.put("pmrp_riskregister_id", selectedRows.getPrimaryKeyValues()[0]);

        // closedCallBack compares the closed form's action id against this same pmrp_riskresponse
        // string to pick its success message.
        CommonUtils.showLogForm("pmrp_riskresponse", OperationStatus.EDIT,
                0l, ShowType.Modal, this, "pmrp_riskresponse", customParams, this.getView());
    }

    /**
     * Follows the same guard order as riskResponse, with its own messages and a statusflagid
     * parameter, so a change to the guard rules has to be made in both methods.
     */
    private void statusFlag(ListSelectedRowCollection selectedRows, BeforeItemClickEvent evt) {
        if (selectedRows.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要标记状态的单据。",
                    "RiskRegisterListPlugin_3", "mmc-pmts-formplugin"), 3000);
            evt.setCancel(true);
            return;
        }
        if (selectedRows.size() != 1) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择一条单据进行状态标记。",
                    "RiskRegisterListPlugin_4", "mmc-pmts-formplugin"), 3000);
            evt.setCancel(true);
            return;
        }

        QFilter idsFilter = new QFilter("id", "=", selectedRows.getPrimaryKeyValues()[0]);
        QFilter statusFilter = new QFilter("billstatus", "=", 'C');
        boolean audited = QueryServiceHelper.exists("pmrp_riskregister", new QFilter[]{idsFilter, statusFilter});

        if (!audited) {
            this.getView().showTipNotification(ResManager.loadKDString("请重新选择已审核的单据进行状态标记。",
                    "RiskRegisterListPlugin_5", "mmc-pmts-formplugin"), 3000);
            evt.setCancel(true);
            return;
        }

        Map<String, Object> customParams = new HashMap<>(1);
        // statusflagid carries the selected register id into the status flag form.
        customParams.put("statusflagid", selectedRows.getPrimaryKeyValues()[0]);

        CommonUtils.showLogForm("pmrp_statusflag", OperationStatus.EDIT,
                0l, ShowType.Modal, this, "pmrp_statusflag", customParams, this.getView());
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String key = event.getActionId();
        // returnData stays null when the child closes without handing data back; the response edit
        // form returns a status map only after a save, so a plain close shows nothing and skips
        // the refresh.
        Map<String, Object> returnData = (Map<String, Object>) event.getReturnData();
        if (StringUtils.equalsIgnoreCase("pmrp_statusflag", key) && returnData != null) {
            this.getView().showSuccessNotification(ResManager.loadKDString("状态标记成功",
                    "RiskRegisterListPlugin_6", "mmc-pmts-formplugin"));
            // Refreshing reloads the list so the edited row shows the values just saved.
            this.getView().invokeOperation("refresh");
        } else if (StringUtils.equalsIgnoreCase("pmrp_riskresponse", key) && returnData != null) {
            this.getView().showSuccessNotification(ResManager.loadKDString("维护风险应对成功。",
                    "RiskRegisterListPlugin_7", "mmc-pmts-formplugin"));
            this.getView().invokeOperation("refresh");
        }

    }


}
