/*
 * Drives the filter panel of a sales-order report. It fills default filter values, narrows each F7
 * picker to data tied to the chosen sales organizations, and keeps dependent filter fields
 * consistent when the organization, operator group, bill status or bill type change. It also
 * checks the query conditions and hands them to the query as custom parameters. The page cache
 * holds two shared values: the permitted organization ids as JSON, and a flag that records an
 * organization picked through the F7 close callback. Clicking a bill number in the result grid
 * opens that sales order for viewing.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.salorder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillTypeApHelper;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class ProjSalOrderBillReportPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener,RowClickEventListener, BeforeF7SelectListener {

    private static final String HEAD_ORG = "head_org";
    /**
     * Page cache key under which the permitted organization id list is stored as JSON. It is
     * filled once by whichever of beforeBindData or the organization picker runs first, and both
     * reuse it afterwards.
     */
    private static final String HAS_PERMISSION_SAL_ORG = "hasPermissionPurOrg";

    /**
     * Serves two roles: the action id of the organization picker's close callback, and a page
     * cache key. Under that key, "1" means the organization was just set from the picker, and
     * propertyChanged resets it to "0".
     */
    protected static final String ORGF7 = "ischange";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Hyperlink clicks in the report grid are routed to hyperLinkClick.
        ReportList reportlist = getControl("reportlistap");
        reportlist.addHyperClickListener(this);
        BasedataEdit org = this.getView().getControl(HEAD_ORG);
        // A control missing from the form is skipped, so a layout without that filter field raises
        // no error here; every registered field is handled in beforeF7Select.
        if (org != null) {
            org.addBeforeF7SelectListener(this);
        }
        BasedataEdit customer = this.getView().getControl("customerfield");
        if (customer != null) {
            customer.addBeforeF7SelectListener(this);
        }
        BasedataEdit material = this.getView().getControl("materialfield");
        if (material != null) {
            material.addBeforeF7SelectListener(this);
        }
        BasedataEdit bizOperator = this.getView().getControl("bizoperatorfield");
        if (bizOperator != null) {
            bizOperator.addBeforeF7SelectListener(this);
        }
        BasedataEdit bizOperateOrgGroup = this.getView().getControl("bizoperatorgroupfield");
        if (bizOperateOrgGroup != null) {
            bizOperateOrgGroup.addBeforeF7SelectListener(this);
        }
        BasedataEdit bizDept = this.getView().getControl("bizdeptfield");
        if (bizDept != null) {
            bizDept.addBeforeF7SelectListener(this);
        }
        BasedataEdit selectBill = this.getView().getControl("selectbill");
        if (selectBill != null) {
            selectBill.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        IDataModel model = getModel();
        String formId = getView().getFormShowParameter().getFormId();
        // The organization filter is multi-select, so its value is a collection and may be empty.
        DynamicObjectCollection org = (DynamicObjectCollection) model.getValue(HEAD_ORG);
        if (org == null || org.isEmpty()) {
            String pkSet = this.getPageCache().get(HAS_PERMISSION_SAL_ORG);
            List orgList;
            // An empty cache triggers the permission lookup, and its result is cached as JSON for
            // later binds and for the organization picker.
            if (pkSet == null || pkSet.length() < 1) {
                orgList = OrgHelper.getHasPermissionOrg(formId, OrgHelper.getFisSaleViewType());
                this.getPageCache().put(HAS_PERMISSION_SAL_ORG, SerializationUtils.toJsonString(orgList));
            } else {
                orgList = SerializationUtils.fromJsonString(pkSet, List.class);
            }
            // The default organization is the current context organization when it is permitted,
            // otherwise the first permitted one. For example, with permitted [101, 205], context
            // org 205 gives 205 and context org 300 gives 101. If the list is empty, the field
            // stays unset.
            if (orgList != null && orgList.size() > 0) {
                Long orgId = RequestContext.get().getOrgId();
                if (orgList.contains(orgId)) {
                    model.setValue(HEAD_ORG, new Object[]{orgId});
                } else {
                    model.setValue(HEAD_ORG, new Object[]{orgList.get(0)});
                }
            }
        }
        // Sets the bill status default and the enabled state of the close and row status fields
        // before the form is shown.
        controlBillStatusEnable(model);
        DynamicObjectCollection operateGroup = (DynamicObjectCollection) this.getModel().getValue("bizoperatorgroupfield");
        // The operator field is editable only while an operator group is chosen, the same rule
        // propertyChanged applies when the group changes.
        if ((operateGroup == null) || (operateGroup.size() == 0)) {
            this.getView().setEnable(Boolean.FALSE, new String[]{"bizoperatorfield"});
        } else {
            this.getView().setEnable(Boolean.TRUE, new String[]{"bizoperatorfield"});
        }

    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Presets the bill type filter to the default bill type of the sm_salorder form.
        Long billType = BillTypeApHelper.getDefaultBillTypeId("sm_salorder");
        this.getModel().setValue("billtypefield", billType);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        // Dispatches on the field being picked; fields not listed below open their picker
        // unchanged.
        String fieldKey = e.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
        // The current organization selection is read once and used by every branch.
        DynamicObjectCollection org = (DynamicObjectCollection) this.getModel().getValue(HEAD_ORG);
        List<Long> listOrgId = null;
        switch (fieldKey) {
        case HEAD_ORG:
            // Reuses the cached permitted ids when present, so the picker shows the same
            // organizations that beforeBindData chose from.
            String pkSet = this.getPageCache().get(HAS_PERMISSION_SAL_ORG);
            if (pkSet != null && pkSet.length() >= 1) {
                showParameter.getListFilterParameter()
                        .setFilter(new QFilter("id", "in", SerializationUtils.fromJsonString(pkSet, List.class)));
            } else {
                List<Long> orgList = OrgHelper.getHasPermissionOrg(showParameter.getFormId(),
                        OrgHelper.getFisSaleViewType());
                this.getPageCache().put(HAS_PERMISSION_SAL_ORG, SerializationUtils.toJsonString(orgList));
                showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", orgList));
            }

            // Registers the close callback, so closedCallBack can write the picked organizations
            // and raise the picker flag.
            CloseCallBack closeCallBack = new CloseCallBack(this, ORGF7);
            showParameter.setCloseCallBack(closeCallBack);
            break;
        case "bizoperatorgroupfield":
            // Every dependent picker is canceled with a tip while no organization is chosen,
            // because each of its filters derives from the organizations.
            if ((org == null) || (org.isEmpty())) {
                getView().showTipNotification(
                        ResManager.loadKDString("请选择销售组织。", "SalOrderBillReportPlugin_0", "scmc-sm-report", new Object[0]));
                e.setCancel(true);
            } else {
                // The group list is limited to groups of the organizations returned by
                // MultiOrganHelper.getAllOrg for the selection.
                listOrgId = MultiOrganHelper.getAllOrg(org, false);

                QFilter orgGroupFilter = MultiOrganHelper.getOrgGrpQfilter(listOrgId);
                showParameter.getListFilterParameter().setFilter(orgGroupFilter);
                QFilter bd_operatorgroup = MultiOrganHelper.getBaseDataFilter("bd_operatorgroup", listOrgId);
                if (bd_operatorgroup != null) {
                    // When a base-data filter exists, it replaces the group-only filter with the
                    // two joined by and.
                    showParameter.getListFilterParameter().setFilter(orgGroupFilter.and(bd_operatorgroup));
                    showParameter.setShowApproved(false);
                }
            }
            break;
        case "bizoperatorfield":
            if ((org == null) || (org.isEmpty())) {
                getView().showTipNotification(
                        ResManager.loadKDString("请选择销售组织。", "SalOrderBillReportPlugin_0", "scmc-sm-report", new Object[0]));
                e.setCancel(true);
            } else {

                DynamicObjectCollection operateGroup = (DynamicObjectCollection) this.getModel()
                        .getValue("bizoperatorgroupfield");
                // Operators are listed by group, so the picker refuses to open until a group is
                // chosen.
                if ((operateGroup == null) || (operateGroup.size() == 0)) {
                    getView().showTipNotification(
                            ResManager.loadKDString("请先选择销售组。", "SalOrderBillReportPlugin_2", "scmc-sm-report", new Object[0]));
                    e.setCancel(true);
                } else {
                    // Operator rows are kept only when their operatorgrpid is one of the chosen
                    // group ids.
                    List<Long> groups = getBaseDataPkIds(operateGroup);
                    if (groups.size() > 0) {
                        QFilter operatorFilter = new QFilter("operatorgrpid", "in", groups);
                        showParameter.getListFilterParameter().setFilter(operatorFilter);
                    }
                }
            }
            break;
        case "customerfield":
            if ((org == null) || (org.isEmpty())) {
                getView().showTipNotification(
                        ResManager.loadKDString("请选择销售组织。", "SalOrderBillReportPlugin_0", "scmc-sm-report", new Object[0]));
                e.setCancel(true);
            } else {
                // Unlike the other branches, the customer list takes its organization ids from the
                // view's organization field via getBaseDataLongIds.
                listOrgId = MultiOrganHelper.getBaseDataLongIds(getView(), HEAD_ORG);
                QFilter bd_customer = MultiOrganHelper.getBaseDataFilter("bd_customer", listOrgId);
                if (bd_customer != null) {
                    showParameter.getListFilterParameter().setFilter(bd_customer);
                }
                // Approved-only listing is turned off here whether or not a customer filter was
                // built.
                showParameter.setShowApproved(false);
            }
            break;
        case "materialfield":
            if ((org == null) || (org.isEmpty())) {
                getView().showTipNotification(
                        ResManager.loadKDString("请选择销售组织。", "SalOrderBillReportPlugin_0", "scmc-sm-report", new Object[0]));
                e.setCancel(true);
            } else {
                listOrgId = MultiOrganHelper.getAllOrg(org, false);
                QFilter bd_material = MultiOrganHelper.getBaseDataFilter("bd_material", listOrgId);
                if (bd_material != null) {
                    showParameter.getListFilterParameter().setFilter(bd_material);
                    showParameter.setShowApproved(false);
                }
            }
            break;
        case "selectbill":
            if ((org == null) || (org.isEmpty())) {
                getView().showTipNotification(
                        ResManager.loadKDString("请选择销售组织。", "SalOrderBillReportPlugin_0", "scmc-sm-report", new Object[0]));
                e.setCancel(true);
            } else {
                // Both filters start from an always-true condition so later conditions can be
                // chained with and. orderFilter drives the order load below, and filterF7 becomes
                // the picker's list filter. The two differ only in the customer field path,
                // customer.id versus customerid.id.
                QFilter orderFilter = new QFilter("1", "=", 1);
                QFilter filterF7 = new QFilter("1", "=", 1);
                Date startdate = (Date) getModel().getValue("startdate");
                Date enddate = (Date) getModel().getValue("enddate");
                // The organization limit applies whenever an org is set; the date limits only when
                // both dates are set.
                if (org != null) {
                    List<Long> orgIds = MultiOrganHelper.getBaseDataIds(org);
                    QFilter qFilterOrgId = new QFilter("org.id", "in", orgIds);
                    orderFilter.and(qFilterOrgId);
                    filterF7.and(qFilterOrgId);
                }
                if (startdate != null && enddate != null) {
                    if (org != null) {
                        // Both ends pass through getStartOrEndDate, so orders on the start and end
                        // days are included whatever their time of day.
                        QFilter qFilterStartDate = new QFilter("bizdate", ">=",
                                getStartOrEndDate(startdate, false));
                        QFilter qFilterEndDate = new QFilter("bizdate", "<=", getStartOrEndDate(enddate, true));
                        orderFilter.and(qFilterStartDate).and(qFilterEndDate);
                        filterF7.and(qFilterStartDate).and(qFilterEndDate);
                    }
                }
                DynamicObject billtype = (DynamicObject) this.getModel().getValue("billtypefield");
                if (billtype != null) {
                    // When a bill type is chosen, only orders of that type can be picked.
                    QFilter qFilterbilltype = new QFilter("billtype.id", "=", billtype.getPkValue());
                    orderFilter.and(qFilterbilltype);
                    filterF7.and(qFilterbilltype);
                }
                DynamicObjectCollection customer = (DynamicObjectCollection) this.getModel().getValue("customerfield");
                List<Long> customerIds = new ArrayList<Long>();
                // Customer ids come from the multi-select rows through getBaseDataPkIds; an empty
                // selection adds no customer condition.
                if (customer != null && customer.size() > 0)
                    customerIds = getBaseDataPkIds(customer);
                if (customerIds != null && customerIds.size() > 0) {
                    QFilter qFilterCustomer = new QFilter("customer.id", "in", customerIds);
                    QFilter qFilterCustomerF7 = new QFilter("customerid.id", "in", customerIds);
                    orderFilter.and(qFilterCustomer);
                    filterF7.and(qFilterCustomerF7);
                }
                // Exclude saved orders that have no entry with a material
                QFilter statusFilter = new QFilter("billstatus", "=", "A");
                // Loads only each order's id and entry materials, which is all the exclusion check
                // below reads.
                DynamicObject[] orders = BusinessDataServiceHelper.load("sm_salorder",
                        "id,billentry.material", new QFilter[] { statusFilter, orderFilter });
                List<Long> ids = new ArrayList<Long>(16);
                // An order is marked for exclusion when none of its entries has a material,
                // including an order with no entries at all.
                for (DynamicObject d : orders) {
                    boolean hasEntry = false;
                    DynamicObjectCollection entrys = d.getDynamicObjectCollection("billentry");
                    for (DynamicObject entry : entrys) {
                        if (entry.getDynamicObject("material") != null) {
                            hasEntry = true;
                            break;
                        } 
                    }
                    if (!hasEntry)
                        ids.add((Long) d.getPkValue());
                }
                // The not-in condition is added only when at least one order was marked, so no
                // clause with an empty list is built.
                if (ids.size() > 0) {
                    QFilter idFilter = new QFilter("id", "not in", ids);
                    orderFilter.and(idFilter);
                    filterF7.and(idFilter);
                }
                // The picker opens as the bos_listf7_sal form with the combined filter.
                showParameter.getListFilterParameter().setFilter(filterF7);
                showParameter.setFormId("bos_listf7_sal");
            }
            break;
        case "bizdeptfield":
            if ((org == null) || (org.isEmpty())) {
                getView().showTipNotification(
                        ResManager.loadKDString("请选择销售组织。", "SalOrderBillReportPlugin_0", "scmc-sm-report", new Object[0]));
                e.setCancel(true);
            } else {
                // The department picker is not narrowed by organization; only approved-only
                // listing is switched off.
                showParameter.setShowApproved(false);
            }
            break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataModel model = getModel();
        String key = e.getProperty().getName();
        // Only the first change row is read, so the handler treats each change as a single value
        // change.
        ChangeData[] changeData = e.getChangeSet();
        Object newValue = changeData[0].getNewValue();
        Object oldValue = changeData[0].getOldValue();
        switch (key) {
        case HEAD_ORG:
            // A change that leaves the same non-null value does nothing.
            if ((newValue != null) && (newValue.equals(oldValue))) {
                break;
            }
            // Any other organization change clears every filter field whose picker was narrowed by
            // the previous organizations. The picker flag is then reset to "0".
            if ((newValue == null) || (!newValue.equals(oldValue)) || ((DynamicObjectCollection) newValue).isEmpty()
                    || ("1".equals(this.getPageCache().get(ORGF7)))) {
                model.setValue("materialfield", null);
                model.setValue("customerfield", null);
                model.setValue("bizoperatorfield", null);
                model.setValue("bizoperatorgroupfield", null);
                model.setValue("bizdeptfield", null);
                model.setValue("selectbill", null);
                this.getPageCache().put(ORGF7, "0");
            }
            break;
        case "billstatusfield":
            // Changing the bill status re-applies the enabled state of the close and row status
            // fields.
            controlBillStatusEnable(model);
            break;
        case "bizoperatorgroupfield":
            // Any group change clears the chosen operators, since they were filtered by the old
            // groups. The field is enabled only while at least one group remains.
            DynamicObjectCollection operatorGroup = (DynamicObjectCollection) newValue;
            if ((operatorGroup == null) || (operatorGroup.size() == 0)) {
                this.getModel().setValue("bizoperatorfield", null);
                this.getView().setEnable(Boolean.FALSE, new String[]{"bizoperatorfield"});
            } else {
                this.getModel().setValue("bizoperatorfield", null);
                this.getView().setEnable(Boolean.TRUE, new String[]{"bizoperatorfield"});
            }
            break;
        case "billtypefield":
            // A new bill type clears the selected bill, because the bill picker filters by bill
            // type.
            if (newValue != null && newValue != oldValue) {
                model.setValue("selectbill", null);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Only the organization picker's callback is handled; other action ids fall through.
        switch (actionId) {
        case ORGF7:
            // Null return data means the picker was closed without a selection, and the
            // organization stays as it was.
            if (closedCallBackEvent.getReturnData() != null) {
                ListSelectedRowCollection returnValue = (ListSelectedRowCollection) closedCallBackEvent
                        .getReturnData();
                // The flag is written before the value, so it is already in the cache when the
                // organization change handler reads it.
                this.getPageCache().put(ORGF7, "1");
                this.getModel().setValue(HEAD_ORG, returnValue.getPrimaryKeyValues());
            }
        }
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        super.verifyQuery(queryParam);
        FilterInfo filter = queryParam.getFilter();
        DynamicObjectCollection org = filter.getDynamicObjectCollection(HEAD_ORG);
        boolean isVerify = true;
        // Both checks always run, so a query missing the organization and both dates shows two
        // tips and is refused.
        if ((org == null) || (org.isEmpty())) {
            isVerify = false;
            getView().showTipNotification(
                    ResManager.loadKDString("请选择销售组织。", "SalOrderBillReportPlugin_0", "scmc-sm-report", new Object[0]));
        }
        Date startdate = filter.getDate("startdate");
        Date enddate = filter.getDate("enddate");
        // The query is refused only when both dates are empty; a single date passes.
        if (startdate == null && enddate == null) {
            isVerify = false;
            getView().showTipNotification(ResManager.loadKDString("请选择日期。", "SalOrderBillReportPlugin_1", "scmc-sm-report", new Object[0]));
        }
        return isVerify;
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        FilterInfo filterInfo = queryParam.getFilter();
        // Each filter value is copied into the custom parameters under its field name. The
        // exceptions are hproject and hwbs, which are stored under project and wbs.
        queryParam.getCustomParam().put(HEAD_ORG, filterInfo.getDynamicObjectCollection(HEAD_ORG));
        queryParam.getCustomParam().put("startdate", filterInfo.getDate("startdate"));
        queryParam.getCustomParam().put("enddate", filterInfo.getDate("enddate"));
        queryParam.getCustomParam().put("customerfield",
                filterInfo.getDynamicObjectCollection("customerfield"));
        queryParam.getCustomParam().put("materialfield",
                filterInfo.getDynamicObjectCollection("materialfield"));
        queryParam.getCustomParam().put("bizdeptfield",
                filterInfo.getDynamicObjectCollection("bizdeptfield"));
        queryParam.getCustomParam().put("bizoperatorgroupfield",
                filterInfo.getDynamicObjectCollection("bizoperatorgroupfield"));
        queryParam.getCustomParam().put("bizoperatorfield",
                filterInfo.getDynamicObjectCollection("bizoperatorfield"));
        queryParam.getCustomParam().put("selectbill",
                filterInfo.getDynamicObjectCollection("selectbill"));
        queryParam.getCustomParam().put("billtypefield", filterInfo.getDynamicObject("billtypefield"));
        queryParam.getCustomParam().put("billstatusfield", filterInfo.getString("billstatusfield"));
        queryParam.getCustomParam().put("closestatusfield", filterInfo.getString("closestatusfield"));
        queryParam.getCustomParam().put("rowstatusfield", filterInfo.getString("rowstatusfield"));
        queryParam.getCustomParam().put("project",
                filterInfo.getDynamicObjectCollection("hproject"));
        queryParam.getCustomParam().put("wbs",
                filterInfo.getDynamicObjectCollection("hwbs"));
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        String fieldName = evt.getFieldName();
        int rowIndex = evt.getRowIndex();
        // Only the billno column opens a bill; clicks on other hyperlink columns are ignored.
        if (fieldName.equals("billno")) {
            BillShowParameter param = new BillShowParameter();
            ReportList list = this.getControl("reportlistap");
            String billno = (String) list.getReportModel().getValue(rowIndex, "billno");
            // The order id is looked up by bill number, and the first match opens read-only in a
            // new main tab.
            DynamicObjectCollection orders = QueryServiceHelper.query("sm_salorder", "id",
                    new QFilter("billno", "=", billno).toArray());
            if (orders != null && orders.size() > 0) {
                param.setPkId(orders.get(0).getLong("id"));
                param.setStatus(OperationStatus.VIEW);
                param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                param.setFormId("sm_salorder");
                this.getView().showForm(param);
            } else {
                getView().showErrorNotification(ResManager
                        .loadKDString("数据不存在或已被删除。", "SalOrderBillReportPlugin_3", "scmc-sm-report", new Object[0]));
            }
        }
    }
    /**
     * This widens a date to whole-day bounds for an inclusive range. A start picked at 14:30
     * becomes 00:00:00.000 that day, and an end becomes 23:59:59.999.
     */
    public Date getStartOrEndDate(Date date, boolean isEnd) {
        // Calendar.getInstance uses the JVM's default time zone, so the day bounds follow that
        // zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        if (isEnd) {
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            cal.set(Calendar.MILLISECOND, 999);
        } else {
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
        }
        return cal.getTime();
    }
    /**
     * Collects the base data ids from the fbasedataid_id column of multi-select rows, in row
     * order. A null or empty collection gives an empty list, so callers can check the size without
     * a null test.
     */
    private List<Long> getBaseDataPkIds(DynamicObjectCollection col) {
        if ((col == null) || (col.size() < 1)) {
            return new ArrayList(1);
        }
        List<Long> pkIds = new ArrayList(col.size());
        for (int i = 0; i < col.size(); i++) {
            DynamicObject baseData = col.get(i);
            pkIds.add((Long) baseData.get("fbasedataid_id"));
        }
        return pkIds;
    }
    /**
     * A blank bill status is defaulted to "A". Status "C" or "A" leaves the close and row status
     * fields editable. Any other status forces close status "A" and row status "B" and locks both
     * fields.
     */
    private void controlBillStatusEnable(IDataModel model) {
        // A blank status is defaulted to "A", and the rule below then reads that default.
        String value = (String) this.getModel().getValue("billstatusfield");
        if (StringUtils.isBlank(value)) {
            getModel().setValue("billstatusfield", "A");
            value = "A";
        }
        if ("C".equals(value) || "A".equals(value)) {
            this.getView().setEnable(Boolean.TRUE, new String[]{"closestatusfield"});
            this.getView().setEnable(Boolean.TRUE, new String[]{"rowstatusfield"});
        } else {
            model.setValue("closestatusfield", "A");
            model.setValue("rowstatusfield", "B");
            this.getView().setEnable(Boolean.FALSE, new String[]{"closestatusfield"});
            this.getView().setEnable(Boolean.FALSE, new String[]{"rowstatusfield"});
        }
    }
}
