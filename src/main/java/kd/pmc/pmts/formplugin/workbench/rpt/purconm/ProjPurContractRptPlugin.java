/*
 * Drives the project contract ledger report form. It defaults and requires a purchase
 * organisation, constrains the contract-number and supplier pickers, keeps dependent selections
 * consistent and opens contracts from the result grid. registerListener attaches this plugin to
 * the pickers and the report list, so beforeF7Select and hyperLinkClick receive their events.
 * afterCreateNewData picks the default organisation through getHasPermissionOrg, falling back to
 * the permission service for the pcm app. beforeF7Select restricts the contract list by the chosen
 * dates, type and suppliers; propertyChanged clears choices that depend on organisation or type;
 * verifyQuery refuses to run without an organisation.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.purconm;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.org.OrgViewServiceHelper;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.pmc.pmts.formplugin.workbench.rpt.CommonUtils;
import kd.pmc.pmts.formplugin.workbench.rpt.PurContractRptHelper;

/**
 * @Description 项目合同台账动态表报插件
 */

public class ProjPurContractRptPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener, HyperLinkClickListener {

    /**
     * 单据日期
     */
    private static final String PURCONTRACT_BIZTIME = "biztime";

    /**
     * 供应商id
     */
    private static final String PURCONTRACT_SUPPLIER = "supplier";

    /**
     * 合同类型id
     */
    private static final String PURCONTRACT_TYPE = "type";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Listeners are also attached to orgfield and typeid, although beforeF7Select acts only on
        // billnoid and supplierfield.
        BasedataEdit org = (BasedataEdit) this.getView().getControl("orgfield");
        org.addBeforeF7SelectListener(this);
        BasedataEdit type = (BasedataEdit) this.getView().getControl("typeid");
        type.addBeforeF7SelectListener(this);
        BasedataEdit supplier = (BasedataEdit) this.getView().getControl("supplierfield");
        supplier.addBeforeF7SelectListener(this);
        BasedataEdit billnoid = (BasedataEdit) this.getView().getControl("billnoid");
        billnoid.addBeforeF7SelectListener(this);

        ReportList reportlistap = (ReportList) this.getView().getControl("reportlistap");
        reportlistap.addHyperClickListener(this);
    }

    /**
     * @Description 初始化界面，设置默认采购组织。
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        String formId = this.getView().getFormShowParameter().getFormId();
        // Looks up the purchase view of organisations this user may use for the form, preferring
        // the current organisation and otherwise taking the first returned.
        Long org = getHasPermissionOrg(formId, OrgViewTypeEnum.IS_PURCHASE.getViewType());

        AppInfo appInfo = AppMetadataCache.getAppInfo(this.getModel().getDataEntityType().getAppId());

        // The fallback runs only when no organisation was found and the app number is pcm; for any
        // other app nothing is set. Example: a user limited to organisations 300 and 400 gets 400
        // while working in 400 and gets 300 while working in 500. A user with rights to all
        // organisations gets the current one. When appInfo is null, the else branch stores org,
        // which may be null.
        if (org == null && appInfo != null) {
            String number = appInfo.getNumber();
            if ("pcm".equalsIgnoreCase(number)) {
                Long orgId = RequestContext.get().getOrgId();
                long userID = RequestContext.get().getCurrUserId();
                HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(userID, this.getModel().getDataEntityType().getAppId(), formId, "47150e89000000ac");
                if (!hasPermOrgResult.hasAllOrgPerm()) {
                    List<Long> orgList = hasPermOrgResult.getHasPermOrgs();
                    // A null or empty permitted list leaves orgfield unset.
                    if (orgList != null && orgList.size() > 0) {
                        if (orgList.contains(orgId)) {
                            this.getModel().setValue("orgfield", orgId);
                        } else {
                            this.getModel().setValue("orgfield", orgList.get(0));
                        }
                    }
                } else {
                    this.getModel().setValue("orgfield", orgId);
                }
            }
        } else {
            this.getModel().setValue("orgfield", org);
        }
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        // Returning false stops the query after the notification; the same message key is used by
        // the picker checks below.
        DynamicObject org = queryParam.getFilter().getDynamicObject("orgfield");

        if (org == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("请选择采购组织。", "PurContractRptPlugin_1", "scmc-conm-report", new Object[0]));
            return false;
        }
        return true;
    }

    /**
     * @Description 单据编号、供应商过滤
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String name = e.getProperty().getName();
        ListShowParameter formShowParameter = (ListShowParameter) e.getFormShowParameter();
        switch (name) {
            case "billnoid":
                // The contract picker is cancelled until an organisation is chosen.
                if (!Optional.ofNullable(this.getModel().getValue("orgfield")).isPresent()) {
                    this.getView().showErrorNotification(ResManager.loadKDString("请选择采购组织。", "PurContractRptPlugin_1", "scmc-conm-report", new Object[0]));
                    e.setCancel(true);
                    return;
                }
                List<QFilter> qFilters = new ArrayList<>(10);
                // Each condition is added only when its filter field has a value; with none set,
                // the contract list keeps its default filter.
                Optional.ofNullable(this.getModel().getValue("startdate"))
                        .ifPresent(startDate -> qFilters.add(new QFilter(PURCONTRACT_BIZTIME, ">=",
                                PurContractRptHelper.getStartOrEndDate((Date) startDate, false))));
                Optional.ofNullable(this.getModel().getValue("enddate"))
                        .ifPresent(endDate -> qFilters.add(new QFilter(PURCONTRACT_BIZTIME, "<=",
                                PurContractRptHelper.getStartOrEndDate((Date) endDate, true))));
                Optional.ofNullable(this.getModel().getValue("typeid"))
                        .ifPresent(type -> qFilters.add(new QFilter(PURCONTRACT_TYPE, "=", ((DynamicObject) type).getPkValue())));
                Optional.ofNullable(this.getModel().getValue("supplierfield"))
                        .ifPresent(suppliers -> {
                            Object[] supplierIds = ((DynamicObjectCollection) suppliers).stream()
                                    .map(supplier -> supplier.get(2)).toArray();
                            // An empty supplier selection adds no condition, so no empty in-list
                            // is produced.
                            if (supplierIds.length > 0) {
                                qFilters.add(new QFilter(PURCONTRACT_SUPPLIER, "in", supplierIds));
                            }
                        });
                if (!qFilters.isEmpty()) {
                    formShowParameter.getListFilterParameter().getQFilters().addAll(qFilters);
                }

            // With no break above, control falls through from the billnoid case. The contract
            // picker therefore also gets this organisation check and setShowApproved(false).
            case "supplierfield":
                if (this.getModel().getValue("orgfield") == null) {
                    // Besides the cancel, a condition that is never true is added, so the list
                    // would show nothing if it still opened.
                    formShowParameter.getListFilterParameter().getQFilters().add(QFilter.of("1!=1"));
                    this.getView().showErrorNotification(ResManager.loadKDString("请选择采购组织。", "PurContractRptPlugin_1", "scmc-conm-report", new Object[0]));
                    e.setCancel(true);
                }
                // Runs for both pickers, even after a cancel.
                formShowParameter.setShowApproved(false);
                break;
            default:
        }
    }

    /**
     * @Description 组织变化、合同类型变化时，清空供应商、单据编号。
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only the first change-set entry is checked. If CommonUtils.isRealChanged reports no real
        // change, the dependent fields keep their values.
        if (!CommonUtils.isRealChanged(e.getChangeSet()[0])) {
            return;
        }
        String propName = e.getProperty().getName();
        switch (propName) {
            case "orgfield":
                // Both pickers require an organisation, so earlier contract and supplier choices
                // are cleared when it changes. A type change clears only contracts, since the
                // supplier picker does not use type.
                this.getModel().setValue("supplierfield", null);
                this.getModel().setValue("billnoid", null);
                break;
            case "typeid":
                this.getModel().setValue("billnoid", null);
                break;
        }
    }

    /**
     * @Description 超链接处理事件
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        ReportList reportList = (ReportList) evt.getSource();
        int rowIndex = evt.getRowIndex();

        IReportListModel reportModel = reportList.getReportModel();
        DynamicObject rowData = reportModel.getRowData(rowIndex);

        if ("billno".equals(evt.getFieldName())) {
            // The row's id column holds the contract header id. Long.valueOf on its text throws
            // when the value is not numeric, and a null id fails on toString.
            Object data = rowData.get("id");
            Long billid = Long.valueOf(data.toString());
            showOneBillInfo("conm_purcontract", billid);
        }
    }

    /**
     * 跳转到对应单据的详情查看页面
     *
     * @param entityid   实体编码，来源单据类型字段
     * @param billId 单据id
     */
    private void showOneBillInfo(String entityid, Long billId) {
        BillShowParameter fsp = new BillShowParameter();
        fsp.setFormId(entityid);  //单据标识
        fsp.setStatus(OperationStatus.EDIT);   //编辑状态
        fsp.setPkId(billId);   //单据Id
        fsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(fsp);
    }

    /**
     * 根据实体名称获取登录用户默认选择的业务组织
     *
     * @param entityName  实体名称
     * @param orgViewType 类型
     */
    public static Long getHasPermissionOrg(String entityName, String orgViewType) {
        // Returns the current organisation when it is among the permitted ones, otherwise the
        // first permitted entry. It returns null when CommonUtils.isNull holds for the list. Each
        // entry's "id" is parsed with Long.valueOf, so a non-numeric id throws.
        List<Map<String, String>> hasPermissionOrgs = OrgViewServiceHelper.getAllPermissionOrgs(entityName, orgViewType);
        if (CommonUtils.isNull(hasPermissionOrgs)) {
            return null;
        } else {
            long orgId = RequestContext.get().getOrgId();
            for (Map<String, String> permOrg : hasPermissionOrgs) {
                Long id = Long.valueOf(permOrg.get("id"));
                // The current organisation is autoboxed for Long.equals, so the ids compare by
                // numeric value.
                if (id.equals(orgId)) {
                    return id;
                }
            }
            return Long.valueOf(hasPermissionOrgs.get(0).get("id"));
        }
    }
}
