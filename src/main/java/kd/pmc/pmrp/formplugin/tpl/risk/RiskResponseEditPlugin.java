/*
 * Backs the modal risk response form opened from the risk register list. Before binding, it reads
 * the register id passed in the custom params and copies that pmrp_riskregister record into its
 * own model through initData, so later handlers work on model values. Change handlers keep the
 * budget tied to a currency, and the person-liable lookup is narrowed to the chosen project's
 * team. On btnok, save reloads the record, copies the edited fields onto it, saves it, returns a
 * status map to the parent and closes the form.
 */
package kd.pmc.pmrp.formplugin.tpl.risk;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmc.pmrp.util.CommonUtils;
import kd.pmc.pmrp.util.RiskRegisterUtils;

// 维护风险应对单据
public class RiskResponseEditPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The lookup filter is attached only when the riskpersonliable control exists; without
        // that control, beforeF7Select is never registered and no team restriction applies.
        BasedataEdit riskpersonliable = this.getControl("riskpersonliable");
        if (riskpersonliable != null) {
            riskpersonliable.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {

        Control con = (Control) evt.getSource();
        String key = con.getKey();
        // Collected filters are appended to the lookup's existing QFilters, so they narrow the
        // list rather than replace what the field already filters on.
        ListShowParameter listShowParameter = (ListShowParameter) evt.getFormShowParameter();
        List<QFilter> qfilters = new ArrayList<>();
        if (StringUtils.equalsIgnoreCase(key, "riskpersonliable")) {
            // 风险责任人
            beforeRiskPersonLiableSelect(evt, qfilters);
        }

        // The list is empty either for another control key or when the selection was cancelled,
        // and in both cases the lookup is left unchanged.
        if (!qfilters.isEmpty()) {
            listShowParameter.getListFilterParameter().getQFilters().addAll(qfilters);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Map<String, Object> paramsMap = this.getView().getFormShowParameter().getCustomParams();
        // Without the parameter, the model keeps its defaults. With it, toString then parseLong
        // accepts a Long or a numeric string, so 1024 and "1024" both give 1024L.
        if (paramsMap.get("pmrp_riskregister_id") != null) {
            String id = paramsMap.get("pmrp_riskregister_id").toString();
            initData(Long.parseLong(id));
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        FormOperate formOperate = (FormOperate) e.getSource();
        String operateKey = formOperate.getOperateKey();
        // Only btnok triggers validation and saving; save cancels the operation itself when the
        // strategy is missing.
        if (StringUtils.equals(operateKey, "btnok")) {
            save(e);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs event) {
        super.propertyChanged(event);
        if (event == null) {
            return;
        }
        IDataEntityProperty dataEntityProperty = event.getProperty();
        String propertyName = dataEntityProperty == null ? null : dataEntityProperty.getName();
        if (StringUtils.isBlank(propertyName)) {
            return;
        }
        ChangeData[] changeDatas = event.getChangeSet();
        // One event can carry several changes, and each is handled against the same property name.
        for (ChangeData changeData : changeDatas) {
            propertyChanged(changeData, propertyName);
        }
    }

    private void propertyChanged(ChangeData changeData, String propertyName) {
        Object oldObject = changeData.getOldValue();
        Object newObject = changeData.getNewValue();
        DynamicObject dataEntity = changeData.getDataEntity();
        // Values whose text is equal ignoring case count as no change. BigDecimal 100 and 100.00
        // have the texts "100" and "100.00", so that edit still goes through.
        if (oldObject != null && newObject != null && oldObject.toString().equalsIgnoreCase(newObject.toString())) {
            return;
        }
        int rowIndex = changeData.getRowIndex();
        if (StringUtils.equalsIgnoreCase(propertyName, "riskbudget")) {
            // 风险预算（元）
            riskBudgetChange(oldObject, newObject, dataEntity, rowIndex);
        } else if (StringUtils.equalsIgnoreCase(propertyName, "currency")) {
            // 币别
            currencyChange(oldObject, newObject, dataEntity, rowIndex);
        }
    }

    private void currencyChange(Object oldObject, Object newObject, DynamicObject dataEntity, int rowIndex) {
        // 新值为空 则清空风险预算（元）
        if (newObject == null) {
            // Keeps the rule that a budget exists only with a currency: clearing the currency also
            // clears the budget.
            getModel().setValue("riskbudget", null);
        }
    }

    private void riskBudgetChange(Object oldObject, Object newObject, DynamicObject dataEntity, int rowIndex) {
        BigDecimal riskBudget = (BigDecimal) newObject;
        // compareTo treats 0 and 0.00 as zero, so null and zero budgets skip the check; only a
        // non-zero budget needs a currency.
        if (riskBudget == null || riskBudget.compareTo(BigDecimal.ZERO) == 0) {
            return;
        }
        // 如果币别为空
        DynamicObject currency = (DynamicObject) getModel().getValue("currency");
        // Clearing the budget sets a null value; if that raises another change event, the event
        // stops at the null check above, so this runs once.
        if (currency == null) {
            // 清空填写的预算金额
            getModel().setValue("riskbudget", null);
            this.getView().showTipNotification(ResManager.loadKDString("请先选择币别，再填写风险预算。",
                    "RiskResponseEditPlugin_0", "mmc-pmts-formplugin"));
        }
    }

    private void save(BeforeDoOperationEventArgs e) {
        // 风险应对策略非空
        if (getModel().getValue("riskstrategy") == null) {
            // riskstrategy is the only field checked here; cancelling keeps the form open with the
            // user's edits intact.
            this.getView().showTipNotification(ResManager.loadKDString("风险应对策略不能为空。",
                    "RiskResponseEditPlugin_1", "mmc-pmts-formplugin"));
            e.setCancel(true);
            return;
        }

        // The id comes from the model, which initData filled from the parameter, and it must parse
        // as a long. The record is then reloaded with only the listed fields.
        String id = (String) getModel().getValue("id");
        String selectFields = CommonUtils.getSelects(new String[]{"id", "project", "riskstrategy", "billno", "name",
                "riskrelated", "responsibledep", "cooperationdep", "riskpersonliable",
                "currency", "riskbudget", "riskdesc"});
        QFilter idsFilter = new QFilter("id", "=", Long.parseLong(id));
        // project, billno and name are loaded but never overwritten below, so this form cannot
        // change them on the stored record.
        DynamicObject dyn = BusinessDataServiceHelper.loadSingle("pmrp_riskregister", selectFields, new QFilter[]{idsFilter});

        // If no record matches the id, nothing is saved, no data is returned and the form stays
        // open.
        if (dyn != null) {
            // 赋值并保存
            dyn.set("id", id);
            dyn.set("riskstrategy", getModel().getValue("riskstrategy"));
            dyn.set("riskrelated", getModel().getValue("riskrelated"));
            dyn.set("responsibledep", getModel().getValue("responsibledep"));
            dyn.set("cooperationdep", getModel().getValue("cooperationdep"));
            dyn.set("riskpersonliable", getModel().getValue("riskpersonliable"));
            dyn.set("currency", getModel().getValue("currency"));
            dyn.set("riskbudget", getModel().getValue("riskbudget"));
            dyn.set("riskdesc", getModel().getValue("riskdesc"));

            // The status map is handed to the parent before closing, so the list's closedCallBack
            // receives non-null data and refreshes.
            SaveServiceHelper.save(new DynamicObject[]{dyn});
            Map<String, Object> map = new HashMap<>(1);
            map.put("status", "success");
            this.getView().returnDataToParent(map);
            this.getView().close();
        }
    }

    private void beforeRiskPersonLiableSelect(BeforeF7SelectEvent evt, List<QFilter> qfilters) {
        // 项目非空
        DynamicObject project = (DynamicObject) getModel().getValue("project");
        // The team filter needs a project id, so the lookup is cancelled until a project is
        // chosen.
        if (project == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择项目号，再选择风险负责人。",
                    "RiskResponseEditPlugin_2", "mmc-pmts-formplugin"));
            evt.setCancel(true);
            return;
        }
        Long projectId = project.getLong("id");

        // The id in-filter restricts the lookup list to exactly the users returned for the
        // project's team.
        Set<Long> users = RiskRegisterUtils.getUserForProjectTeam(projectId);
        QFilter qFilter = new QFilter("id", "in", users);
        qfilters.add(qFilter);
    }

    private void initData(long id) {
        // 初始化页面的数据
        String selectFields = CommonUtils.getSelects(new String[]{"id", "project", "riskstrategy", "billno", "name",
                "riskrelated", "responsibledep", "cooperationdep", "riskpersonliable",
                "currency", "riskbudget", "riskdesc"});
        QFilter idsFilter = new QFilter("id", "=", id);
        DynamicObject dyn = BusinessDataServiceHelper.loadSingle("pmrp_riskregister", selectFields, new QFilter[]{idsFilter});

        if (dyn != null) {
            // These values are set before binding, so the form opens already showing the register
            // record.
            getModel().setValue("id", id);
            getModel().setValue("billno", dyn.getString("billno"));
            getModel().setValue("name", dyn.getString("name"));
            getModel().setValue("project", dyn.getDynamicObject("project"));
            getModel().setValue("riskstrategy", dyn.getDynamicObject("riskstrategy"));
            getModel().setValue("riskrelated", dyn.getString("riskrelated"));
            getModel().setValue("responsibledep", dyn.getDynamicObject("responsibledep"));
            getModel().setValue("cooperationdep", dyn.getDynamicObjectCollection("cooperationdep"));
            getModel().setValue("riskpersonliable", dyn.getDynamicObject("riskpersonliable"));
            // currency is set before riskbudget. In the reverse order, a change event fired here
            // would meet the empty-currency check and clear the loaded budget.
            getModel().setValue("currency", dyn.getDynamicObject("currency"));
            getModel().setValue("riskbudget", dyn.getString("riskbudget"));
            getModel().setValue("riskdesc", dyn.getString("riskdesc"));
        }

    }
}
