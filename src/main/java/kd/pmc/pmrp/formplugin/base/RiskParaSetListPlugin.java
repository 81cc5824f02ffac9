/*
 * Intercepts two toolbar items on a list of risk parameter schemes before they run. Both paths
 * check that the selection resolves to exactly one primary key, reload that record and require its
 * status to be "C"; any failed check cancels the click and shows a three-second tip. Scope
 * definition then opens a form for the record and its linked scope id, while the default-scheme
 * path asks for confirmation. A Yes answer returns through confirmCallBack under the id
 * "defaultscheme", which rereads the selection and saves the default flag across the record's
 * creating organization.
 */
package kd.pmc.pmrp.formplugin.base;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmc.pmrp.util.CommonUtils;
import kd.pmc.pmrp.util.RiskParaSetUtils;
import kd.pmc.pmrp.util.RiskScopeDefinitionUtils;

/**
 * 风险参数设置列表插件
 */
public class RiskParaSetListPlugin extends AbstractListPlugin {

    /**
     * Any operation key other than the two handled ones passes through untouched; each handler
     * cancels the event through evt when one of its checks fails.
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);

        String operateKey = evt.getOperationKey();
        // The selection is read once here and handed to whichever handler matches.
        BillList control = getControl("billlistap");
        //获取选中的行
        ListSelectedRowCollection selectedRows = control.getSelectedRows();

        if ("defaultscheme".equals(operateKey)) {
            //设置默认风险参数配置方案
            this.defaultScheme(selectedRows, evt);
        } else if ("riskscopedefinition".equals(operateKey)) {
            //风险范围定义
            this.riskScopeDefinition(selectedRows, evt);
        }
    }

    /**
     * 风险范围定义；
     *
     * @param selectedRows 选中的行
     * @param evt 按钮点击事件
     */
    private void riskScopeDefinition(ListSelectedRowCollection selectedRows, BeforeItemClickEvent evt) {
        // An empty selection stops here, so the later getPrimaryKeyValues()[0] lookup has an
        // element.
        if (selectedRows.isEmpty()) {
            getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。",
                    "RiskParaSetListPlugin_0", "mmc-pmts-formplugin", new Object[]{}), 3000);
            evt.setCancel(true);

            return;
        }

        //验证需要设置的记录是否是一条。
        Set<Long> ids = new HashSet<>(16);
        // Keys go into a set, so several selected rows sharing one primary key count as one
        // record: keys 5 and 5 pass the next check, while 5 and 6 do not.
        for (ListSelectedRow listSelectedRow : selectedRows) {
            ids.add(Long.parseLong(listSelectedRow.getPrimaryKeyValue().toString()));
        }
        if (ids.size() != 1) {
            getView().showTipNotification(ResManager.loadKDString("请重新选择一行数据，设置矩阵图范围。",
                    "RiskParaSetListPlugin_1", "mmc-pmts-formplugin", new Object[]{}), 3000);
            evt.setCancel(true);

            return;
        }

        //判断选中的数据是否已审核。
        String selectFields = CommonUtils.getSelects("id", "status", "number");
        // The record is reread rather than taken from the list row, so a status changed since the
        // list loaded is caught; since the set holds one key, the first primary key value is that
        // key.
        DynamicObject queryDyn = RiskParaSetUtils.queryRiskParaSet(
                Long.parseLong(selectedRows.getPrimaryKeyValues()[0].toString()), selectFields);
        if (queryDyn != null) {
            // Only status "C" passes; any other value, including null, cancels the click.
            if (!"C".equals(queryDyn.getString("status"))) {
                getView().showTipNotification(ResManager.loadKDString("矩阵方案未审核，无法设置范围，请重新选择数据。",
                        "RiskParaSetListPlugin_2", "mmc-pmts-formplugin", new Object[]{}), 3000);
                evt.setCancel(true);

                return;
            }

            Long id = ids.iterator().next();
            // The scope id linked to this scheme is looked up and passed, with the scheme id, to
            // open the scope form.
            Long riskScopeId = RiskScopeDefinitionUtils.getRiskScopeToRiskParaSetId(id);

            RiskParaSetUtils.showForm(id, riskScopeId, getView());
        } else {
            // A null query result means the selected record was not found, so the user is asked to
            // refresh and reselect.
            getView().showTipNotification(ResManager.loadKDString("请刷新后重新选择数据。",
                    "RiskParaSetListPlugin_7", "mmc-pmts-formplugin", new Object[]{}), 3000);
            evt.setCancel(true);
        }
    }

    /**
     * 设置默认方案
     *
     * @param selectedRows 选中的行
     * @param evt 按钮点击事件
     */
    private void defaultScheme(ListSelectedRowCollection selectedRows, BeforeItemClickEvent evt) {
        //验证是否选择了数据
        if (selectedRows.isEmpty()) {
            getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。",
                    "RiskParaSetListPlugin_0", "mmc-pmts-formplugin", new Object[]{}), 3000);
            evt.setCancel(true);

            return;
        }

        //验证需要设置的记录是否是一条。
        Set<Long> ids = new HashSet<>(16);
        // Same single-key check as in the scope path, with its own message.
        for (ListSelectedRow listSelectedRow : selectedRows) {
            ids.add(Long.parseLong(listSelectedRow.getPrimaryKeyValue().toString()));
        }
        if (ids.size() != 1) {
            getView().showTipNotification(ResManager.loadKDString("只能选择一行数据设置默认方案，请重新选择。",
                    "RiskParaSetListPlugin_3", "mmc-pmts-formplugin", new Object[]{}), 3000);
            evt.setCancel(true);

            return;
        }

        //判断选中的数据是否已审核。
        String selectFields = CommonUtils.getSelects("id", "status", "number");
        DynamicObject queryDyn = RiskParaSetUtils.queryRiskParaSet(
                Long.parseLong(selectedRows.getPrimaryKeyValues()[0].toString()), selectFields);
        if (queryDyn != null) {
            if (!"C".equals(queryDyn.getString("status"))) {
                getView().showTipNotification(ResManager.loadKDString("需要已审核的数据设置默认方案，请重新选择。",
                        "RiskParaSetListPlugin_4", "mmc-pmts-formplugin", new Object[]{}), 3000);
                evt.setCancel(true);

                return;
            }

            // The scheme number fills the %s placeholder of the localized prompt.
            String message = String.format(ResManager.loadKDString("您确定要将方案【%s】设置为默认方案吗？",
                    "RiskParaSetListPlugin_5", "mmc-pmts-formplugin", new Object[]{}), queryDyn.getString("number"));
            //弹出确认框，确认设置默认的方案。
            ConfirmCallBackListener confirmCallBackListener =
                    new ConfirmCallBackListener("defaultscheme", this);

            // The click is not cancelled here, and nothing is saved yet; saving waits for the
            // answer handled in confirmCallBack.
            getView().showConfirm(message, MessageBoxOptions.YesNo, confirmCallBackListener);
        } else {
            getView().showTipNotification(ResManager.loadKDString("请刷新后重新选择数据。",
                    "RiskParaSetListPlugin_7", "mmc-pmts-formplugin", new Object[]{}), 3000);
            evt.setCancel(true);

            return;
        }

    }

    /**
     * Acts only when the callback id is "defaultscheme" and the answer is Yes; a No answer or any
     * other callback changes nothing.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);

        // 选择了默认方案
        if (StringUtils.equals("defaultscheme", messageBoxClosedEvent.getCallBackId())
                && MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            //更新默认方案标记
            this.update();
        }
    }

    private void update() {
        BillList control = getControl("billlistap");
        // The selection is read again at callback time; the status and single-key checks from
        // defaultScheme are not repeated here.
        ListSelectedRowCollection selectedRows = control.getSelectedRows();

        //查询数据；
        String selectFields = CommonUtils.getSelects("id", "createorg.id", "defaultscheme");
        List<DynamicObject> saveList = new ArrayList<>(16);
        DynamicObject selectDyn = RiskParaSetUtils.getRiskParaSet(
                Long.parseLong(selectedRows.getPrimaryKeyValues()[0].toString()), selectFields);
        if (selectDyn != null) {
            // The creating organization bounds the reset: every record getRiskParaSets returns for
            // this org has its default flag cleared.
            Long org = selectDyn.getLong("createorg.id");
            DynamicObject[] selectDyns = RiskParaSetUtils.getRiskParaSets(org, selectFields);

            //保存数据；
            selectDyn.set("defaultscheme", Boolean.TRUE);
            // A null or empty result simply clears nothing; the selected record is still saved as
            // the default.
            if (selectDyns != null && selectDyns.length > 0) {
                for (DynamicObject dynamicObject : selectDyns) {
                    dynamicObject.set("defaultscheme", Boolean.FALSE);

                    saveList.add(dynamicObject);
                }
            }

            // The selected record is appended after all cleared ones, and the whole list is
            // written in one update call.
            saveList.add(selectDyn);
            SaveServiceHelper.update(saveList.toArray(new DynamicObject[0]));
            // After saving, a success tip is shown and the list is refreshed so the new default
            // flag is visible.
            getView().showSuccessNotification(ResManager.loadKDString("默认方案设置成功。",
                    "RiskParaSetListPlugin_8", "mmc-pmts-formplugin", new Object[]{}));
            //刷新数据
            getView().invokeOperation("refresh");
        }
    }
}
