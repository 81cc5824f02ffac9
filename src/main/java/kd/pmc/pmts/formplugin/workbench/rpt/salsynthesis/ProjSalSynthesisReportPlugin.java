/*
 * Drives a sales-contract synthesis report form: it fills defaults when the form opens, narrows
 * lookups and filter columns, passes header filter values to the back-end query, and shows a
 * contract's agreements when a report row is clicked. On creation it picks a permitted sales
 * organization and sets today's date range. It also trims the common filter grid and the sum-key
 * combo to contract fields, using captions from the "conm_salcontract" metadata. Most header
 * lookups depend on "horg" being chosen first, so changing it clears every dependent filter.
 * Before each query the header values are copied into the query's custom parameters. A row click
 * loads supplementary and termination agreements that cite the row's contract number into two
 * read-only grids under the "tabap" tab.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.salsynthesis;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgViewServiceHelper;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bplat.scmc.report.conf.ReportConf;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataHandle;
import kd.pmc.pmts.formplugin.workbench.rpt.CommonUtils;

/**
 * Registered in registerListener as the listener for report hyperlinks, report row clicks and F7
 * lookups on the header filter fields, so one instance handles all of these events for the form.
 */
public class ProjSalSynthesisReportPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener, RowClickEventListener, BeforeF7SelectListener {
    protected final static Log logger = LogFactory.getLog(ProjSalSynthesisReportPlugin.class);

    /**
     * Field names on conm_salcontract records, used only when building the contract-number lookup
     * filter in beforeF7Select.
     */
    private static final String SALCONTRACT_BIZTIME = "biztime";//签订日期
    private static final String SALCONTRACT_CUSTOMER = "customer";//客户
    private static final String SALCONTRACT_TYPE = "type";//合同类型

    @Override
    public void registerListener(EventObject e) {
        // The report list gets both hyperlink and row-click handling; the two agreement grids get
        // hyperlink handling too, but hyperLinkClick acts only on field billno_c.
        super.registerListener(e);
        ReportList list = this.getControl("reportlistap");
        list.addHyperClickListener(this);
        list.addRowClickListener(this);
        EntryGrid endagrtentity = this.getControl("endagrtentry");
        endagrtentity.addHyperClickListener(this);
        EntryGrid supagrtentry = this.getControl("supagrtentry");
        supagrtentry.addHyperClickListener(this);
        // Every multi-select header filter sends its lookup through beforeF7Select, which branches
        // on the property name; horg is the one single-value lookup.
        MulBasedataEdit customer = this.getView().getControl("hcustomer");
        customer.addBeforeF7SelectListener(this);
        MulBasedataEdit hbillno = this.getView().getControl("hbillno");
        hbillno.addBeforeF7SelectListener(this);
        MulBasedataEdit htype = this.getView().getControl("htype");
        htype.addBeforeF7SelectListener(this);
        MulBasedataEdit hdept = this.getView().getControl("hdept");
        hdept.addBeforeF7SelectListener(this);
        MulBasedataEdit hoperatorgroup = this.getView().getControl("hoperatorgroup");
        hoperatorgroup.addBeforeF7SelectListener(this);
        MulBasedataEdit hoperator = this.getView().getControl("hoperator");
        hoperator.addBeforeF7SelectListener(this);
        MulBasedataEdit hmaterial = this.getView().getControl("hmaterial");
        hmaterial.addBeforeF7SelectListener(this);
        MulBasedataEdit hproject = this.getView().getControl("hproject");
        hproject.addBeforeF7SelectListener(this);
        BasedataEdit hOrg = this.getView().getControl("horg");
        hOrg.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        String formId = this.getView().getFormShowParameter().getFormId();
        // Returns the current organization when it is among the sales-view organizations the user
        // may open this form in, else the first one, or null when there are none.
        Long org = getHasPermissionOrg(formId, OrgViewTypeEnum.IS_SALE.getViewType());
        // Fallback through the permission service: with all-organization rights the current org is
        // used; otherwise the current org if listed, else the first listed; an empty or null list
        // leaves horg blank.
        if (org == null) {
            Long orgId = RequestContext.get().getOrgId();
            long userID = RequestContext.get().getCurrUserId();
            HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(userID, this.getView().getFormShowParameter().getAppId(), formId, "47150e89000000ac");//权限项ID
            if (!hasPermOrgResult.hasAllOrgPerm()) {
                List<Long> orgList = hasPermOrgResult.getHasPermOrgs();
                if (orgList != null && orgList.size() > 0) {
                    if (orgList.contains(orgId)) {
                        this.getModel().setValue("horg", orgId);
                    } else {
                        this.getModel().setValue("horg", orgList.get(0));
                    }
                }
            } else {
                this.getModel().setValue("horg", orgId);
            }
        } else {
            this.getModel().setValue("horg", org);
        }

        //单据日期
        Object startdate = getModel().getValue("startdate");
        Object enddate = getModel().getValue("enddate");
        // Defaults apply only when both dates are empty, and both get today at midnight; for
        // example opening at 15:42 sets each to today 00:00:00.000, and beforeQuery later widens
        // the range through getStartOrEndDate.
        if (startdate == null && enddate == null) {
            Calendar cal = Calendar.getInstance();
            //一天的开始时间
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            this.getModel().setValue("startdate", cal.getTime());
            this.getModel().setValue("enddate", cal.getTime());
        }
        // Maps filter-grid field names to captions from the contract metadata; a property the
        // metadata lacks is skipped, so that column keeps its existing caption.
        Map<String, String> fieldNameMap = new HashMap<>();
        // 对于销售合同过滤条件和统计键设置字段名称
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType("conm_salcontract");
        setDisplayName(fieldNameMap, "billtype_c.number", "billtype", entityType);
        setDisplayName(fieldNameMap, "contparties_c.number", "contparties", entityType);
        setDisplayName(fieldNameMap, "conmprop_c.number", "conmprop", entityType);
        setDisplayName(fieldNameMap, "settlecurrency_c.number", "settlecurrency", entityType);
        setDisplayName(fieldNameMap, "billstatus_c", "billstatus", entityType);
        setDisplayName(fieldNameMap, "reviewstatus_c", "reviewstatus", entityType);
        setDisplayName(fieldNameMap, "signstatus_c", "signstatus", entityType);
        setDisplayName(fieldNameMap, "filingstatus_c", "filingstatus", entityType);
        setDisplayName(fieldNameMap, "changestatus_c", "changestatus", entityType);
        setDisplayName(fieldNameMap, "freezestatus_c", "freezestatus", entityType);
        setDisplayName(fieldNameMap, "cancelstatus_c", "cancelstatus", entityType);
        setDisplayName(fieldNameMap, "closestatus_c", "closestatus", entityType);
        setDisplayName(fieldNameMap, "terminatestatus_c", "terminatestatus", entityType);
        setDisplayName(fieldNameMap, "entryinvorg_c.number", "entryinvorg", entityType);
        setDisplayName(fieldNameMap, "entrysettleorg_c.number", "entrysettleorg", entityType);
        setDisplayName(fieldNameMap, "rowclosestatus_c", "rowclosestatus", entityType);
        setDisplayName(fieldNameMap, "rowterminatestatus_c", "rowterminatestatus", entityType);
        // Full filter-grid field names to drop even when their column comes from the contract
        // source; many match by name the header filters read in beforeQuery, such as org, dates,
        // type, customer and operator.
        Set<String> removedPros = new HashSet<>(16);
        removedPros.add("totalamount_c");
        removedPros.add("totalallamount_c");
        removedPros.add("totaltaxamount_c");
        removedPros.add("prereceiptallamount_c");
        removedPros.add("receiptallamount_c");
        removedPros.add("unit_c.name");
        removedPros.add("unit_c.number");
        removedPros.add("priceandtax_c");
        removedPros.add("qty_c");
        removedPros.add("amountandtax_c");
        removedPros.add("lineno_c");
        removedPros.add("org_c.name");
        removedPros.add("org_c.number");
        removedPros.add("biztime_c");
        removedPros.add("type_c.name");
        removedPros.add("type_c.number");
        removedPros.add("customer_c.name");
        removedPros.add("customer_c.number");
        removedPros.add("dept_c.name");
        removedPros.add("dept_c.number");
        removedPros.add("operatorgroup_c.name");
        removedPros.add("operatorgroup_c.number");
        removedPros.add("operator_c.operatorname");
        removedPros.add("operator_c.operatornumber");
        removedPros.add("billno_c");
        removedPros.add("billname_c");
        removedPros.add("material_c.name");
        removedPros.add("material_c.number");
        removedPros.add("materialname_c");
        removedPros.add("model_c");
        removedPros.add("project_c");
        removedPros.add("wbs_c");
        removedPros.add("validstatus_c");
        removedPros.add("settlecurrency_c.amtprecision");
        removedPros.add("settlecurrency_c.priceprecision");
        removedPros.add("settlecurrency_c.sign");
        removedPros.add("settlecurrency_c.name");
        removedPros.add("settlecurrency_c.isshowsign");
        removedPros.add("entryinvorg_c.name");
        removedPros.add("entrysettleorg_c.name");
        removedPros.add("billtype_c.name");
        removedPros.add("contparties_c.name");
        removedPros.add("conmprop_c.name");
        removedPros.add("joinpriceqty_c");
        removedPros.add("aramount_c");

        // Needs both maps built above: it keeps only contract-sourced columns not in removedPros
        // and applies the captions from fieldNameMap.
        addFilterGridCols(fieldNameMap, removedPros);

        // 统计键下拉项设置
        ComboEdit sumKeyCombo = this.getView().getControl("sumkeycols");
        List<ComboItem> items = new ArrayList<ComboItem>();
        addSumKeyComboItem(items, "org_c", "org", entityType);
        addSumKeyComboItem(items, "type_c", "type", entityType);
        addSumKeyComboItem(items, "billno_c", "billno", entityType);
        addSumKeyComboItem(items, "billname_c", "billname", entityType);
        addSumKeyComboItem(items, "contparties_c", "contparties", entityType);
        addSumKeyComboItem(items, "customer_c", "customer", entityType);
        addSumKeyComboItem(items, "biztime_c", "biztime", entityType);
        addSumKeyComboItem(items, "billstatus_c", "billstatus", entityType);
        addSumKeyComboItem(items, "validstatus_c", "validstatus", entityType);
        addSumKeyComboItem(items, "changestatus_c", "changestatus", entityType);
        addSumKeyComboItem(items, "freezestatus_c", "freezestatus", entityType);
        addSumKeyComboItem(items, "cancelstatus_c", "cancelstatus", entityType);
        addSumKeyComboItem(items, "closestatus_c", "closestatus", entityType);
        addSumKeyComboItem(items, "terminatestatus_c", "terminatestatus", entityType);
        addSumKeyComboItem(items, "filingstatus_c", "filingstatus", entityType);
        addSumKeyComboItem(items, "dept_c", "dept", entityType);
        addSumKeyComboItem(items, "operatorgroup_c", "operatorgroup", entityType);
        addSumKeyComboItem(items, "operator_c", "operator", entityType);
        addSumKeyComboItem(items, "settlecurrency_c", "settlecurrency", entityType);
        addSumKeyComboItem(items, "totalamount_c", "totalamount", entityType);
        addSumKeyComboItem(items, "totaltaxamount_c", "totaltaxamount", entityType);
        addSumKeyComboItem(items, "totalallamount_c", "totalallamount", entityType);
        addSumKeyComboItem(items, "prereceiptallamount_c", "prereceiptallamount", entityType);
        addSumKeyComboItem(items, "receiptallamount_c", "receiptallamount", entityType);

        sumKeyCombo.setComboItems(items);
    }

    /**
     * Adds one item whose caption is the property's display name and whose value is the report
     * key; a null property lookup adds nothing, so the combo can be shorter than the call list.
     */
    private void addSumKeyComboItem(List<ComboItem> items, String key, String field, MainEntityType entityType) {
        IDataEntityProperty property = entityType.findProperty(field);
        if (property != null) {
            ComboItem comboItem = new ComboItem(property.getDisplayName(), key);
            items.add(comboItem);
        }
    }

    /**
     * Stores the caption resolved to the current locale as plain text, because filter-grid
     * captions are put into column maps as strings.
     */
    private void setDisplayName(Map<String, String> fieldNameMap, String key, String field, MainEntityType entityType) {
        IDataEntityProperty property = entityType.findProperty(field);
        if (property != null) {
            fieldNameMap.put(key, property.getDisplayName().getLocaleValue());
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String name = e.getProperty().getName();
        // Every lookup except horg is refused while no sales organization is selected: the user is
        // notified and the selection dialog is cancelled.
        if (!"horg".equals(name)) {
            Optional<?> orgOptional = Optional.ofNullable(this.getModel().getValue("horg"));
            if (!orgOptional.isPresent()) {
                this.getView().showErrorNotification(ResManager.loadKDString("请选择销售组织。", "SalSynthesisReportPlugin_0", "scmc-conm-report"));
                e.setCancel(true);
                return;
            }
        }
        ListShowParameter formShowParameter = (ListShowParameter) e.getFormShowParameter();
        formShowParameter.setShowApproved(false);
        switch (name) {
            case "horg":
                //过滤出有权限的销售组织
                String formId = this.getView().getFormShowParameter().getFormId();
                QFilter orgQFilter = getHasPermissionOrgQFilter(formId, OrgViewTypeEnum.IS_SALE.getViewType());
                formShowParameter.getListFilterParameter().getQFilters().add(orgQFilter);
                break;
            case "hbillno":  //合同编号
                Optional<?> hOrgOptional = Optional.ofNullable(this.getModel().getValue("horg"));
                if (!hOrgOptional.isPresent()) {
                    this.getView().showErrorNotification(ResManager.loadKDString("请选择销售组织。", "SalSynthesisReportPlugin_0", "scmc-conm-report"));
                    e.setCancel(true);
                    return;
                }
                // Offers only contracts matching the header values already entered: same org,
                // business date within the widened start/end range, and selected types and
                // customers, with empty selections adding no condition.
                List<QFilter> qFilters = new ArrayList<>(10);
                Optional.ofNullable(this.getModel().getValue("horg")).ifPresent(org -> qFilters.add(new QFilter("org", QCP.equals, ((DynamicObject) org).getPkValue())));
                Optional.ofNullable(this.getModel().getValue("startdate")).ifPresent(startDate -> qFilters.add(new QFilter(SALCONTRACT_BIZTIME, QCP.large_equals, SalContractRptHelper.getStartOrEndDate((Date) startDate, false))));
                Optional.ofNullable(this.getModel().getValue("enddate")).ifPresent(endDate -> qFilters.add(new QFilter(SALCONTRACT_BIZTIME, QCP.less_equals, SalContractRptHelper.getStartOrEndDate((Date) endDate, true))));
                //合同类型
                Optional.ofNullable(getBaseDataIds("htype")).ifPresent(typeIds -> {
                    if (typeIds.size() > 0) {
                        qFilters.add(new QFilter(SALCONTRACT_TYPE, QCP.in, typeIds));
                    }
                });
                //客户
                Optional.ofNullable(getBaseDataIds("hcustomer")).ifPresent(customerIds -> {
                    if (customerIds.size() > 0) {
                        qFilters.add(new QFilter(SALCONTRACT_CUSTOMER, QCP.in, customerIds));
                    }
                });
                //有效性状态
                IDataModel model = this.getModel();
                DynamicObject data = model.getDataEntity();
                Optional.ofNullable(data.getString("hvalidstatus")).filter(StringUtils::isNotEmpty).ifPresent(validstatus -> {
                    // The stored value is comma-separated and replaceFirst removes its first comma
                    // before splitting; for example ",A,B," becomes "A,B," and splits to
                    // ["A","B"], since String.split drops trailing empty strings.
                    qFilters.add(new QFilter("validstatus", QCP.in, validstatus.replaceFirst(",", "").split(",")));
                });
                // Appended to the lookup's existing filters rather than replacing them.
                if (!qFilters.isEmpty()) formShowParameter.getListFilterParameter().getQFilters().addAll(qFilters);
                break;
            case "hcustomer":
                // With an organization present no extra condition is added, so the customer list
                // uses its default filtering.
                if (this.getModel().getValue("horg") == null) {
                    formShowParameter.getListFilterParameter().getQFilters().add(QFilter.of("1!=1"));
                    this.getView().showErrorNotification(ResManager.loadKDString("请选择销售组织。", "SalSynthesisReportPlugin_0", "scmc-conm-report"));
                    e.setCancel(true);
                }
                break;
            case "hoperator":
                // An operator can be picked only after at least one operator group; without one
                // the list gets an always-false filter and the dialog is cancelled.
                MulBasedataDynamicObjectCollection hoperatorgroup = (MulBasedataDynamicObjectCollection) this.getModel().getValue("hoperatorgroup");
                if (hoperatorgroup == null || hoperatorgroup.size() <= 0) {
                    formShowParameter.getListFilterParameter().getQFilters().add(QFilter.of("1!=1"));
                    this.getView().showErrorNotification(ResManager.loadKDString("请选择销售组。", "SalSynthesisReportPlugin_1", "scmc-conm-report"));
                    e.setCancel(true);
                }
                //业务员过滤：选中业务组下的业务员
                List<QFilter> groupFilters = new ArrayList<>(10);
                Optional.ofNullable(this.getBaseDataIds("hoperatorgroup")).ifPresent(operatorGroupIds -> {
                    if (operatorGroupIds.size() > 0) {
                        groupFilters.add(new QFilter("operatorgrpid", QCP.in, operatorGroupIds));
                    }
                });
                if (!groupFilters.isEmpty()) formShowParameter.getListFilterParameter().getQFilters().addAll(groupFilters);
                break;
            case "hoperatorgroup":
                // Operator groups are scoped to the chosen sales organization; the group-type code
                // passed to OperatorGroupHelper is used as given.
                DynamicObject org = (DynamicObject) this.getModel().getValue("horg");
                if (org == null) {
                    formShowParameter.getListFilterParameter().getQFilters().add(QFilter.of("1!=1"));
                    this.getView().showErrorNotification(ResManager.loadKDString("请选择销售组织。", "SalSynthesisReportPlugin_0", "scmc-conm-report"));
                    e.setCancel(true);
                    break;
                }
                long userId = UserServiceHelper.getCurrentUserId();
                ArrayList<Long> orgGrpList = OperatorGroupHelper.getAllOperatorGroupByOrg(Long.parseLong(org.getPkValue().toString()), "XSZ");
                //业务组隔离(Y/N)
                Map<String, Object> appParameter = AppParameterHelper.getConmAppParameter(OrgViewTypeEnum.IS_SALE.getViewType(), Long.parseLong(org.getPkValue().toString()));
                Object operatorGroupIsolate = appParameter.get(AppParameterConst.OPERATORGROUPISOLATE);
                // Only a Boolean true isolation parameter narrows the groups to those valid for
                // the current user via getValidOperatorGroup; a missing or non-Boolean value falls
                // through to all of the org's groups.
                if (operatorGroupIsolate instanceof Boolean && (Boolean) operatorGroupIsolate){
                    //业务员所在业务组
                    ArrayList<Long> userGrpList = OperatorGroupHelper.getOperatorGroupByUser(userId, "XSZ");
                    List<Long> grpList = OperatorGroupHelper.getValidOperatorGroup(orgGrpList, userGrpList);
                    QFilter f = new QFilter("id", QCP.in, grpList);
                    // Unlike the other cases, setFilter sets the list filter instead of appending
                    // to the QFilter list.
                    formShowParameter.getListFilterParameter().setFilter(f);
                }else {
                    QFilter f = new QFilter("id", QCP.in, orgGrpList);
                    formShowParameter.getListFilterParameter().setFilter(f);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only the first entry of the change set is examined, and changes that
        // CommonUtils.isRealChanged rejects are ignored.
        if (!CommonUtils.isRealChanged(e.getChangeSet()[0])) {
            return;
        }
        Object newValue = e.getChangeSet()[0].getNewValue();
        String propName = e.getProperty().getName();
        switch (propName) {
            case "horg"://销售组织
                // Customers, contracts, departments, groups, operators, materials, projects and
                // WBS are all picked under an organization, so earlier picks are cleared when it
                // changes.
                this.getModel().setValue("hcustomer", null);
                this.getModel().setValue("hbillno", null);
                this.getModel().setValue("hdept", null);
                this.getModel().setValue("hoperatorgroup", null);
                this.getModel().setValue("hoperator", null);
                this.getModel().setValue("hmaterial", null);
                this.getModel().setValue("hproject", null);
                this.getModel().setValue("hwbs", null);
                break;
            case "hoperatorgroup":
                // Operators are filtered by the selected groups, so a group change drops the
                // operator picks.
                this.getModel().setValue("hoperator", null);
                break;
            case "showsumrow":
                if ((Boolean) newValue) {
                    // Turning the sum row on presets the sum keys to business date, contract
                    // number, currency and the five amount columns; every value is a key defined
                    // in the sumkeycols combo items.
                    this.getModel().setValue("sumkeycols", "biztime_c,billno_c,settlecurrency_c,totalamount_c,totaltaxamount_c,totalallamount_c,prereceiptallamount_c,receiptallamount_c");
                } else {
                    this.getModel().setValue("sumkeycols", null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The agreement grids are filled by code on row click and stay display-only.
        this.getView().setEnable(Boolean.FALSE, new String[]{"supagrtentry", "endagrtentry"});
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        IDataModel model = this.getModel();
        DynamicObject data = model.getDataEntity();
        Long orgfield = data.getLong("horg.id");
        Date startdate = data.getDate("startdate");
        Date enddate = data.getDate("enddate");
        // A missing or zero organization id or either date left empty throws KDBizException, which
        // stops the query with a required-field message.
        if (orgfield == null || orgfield == 0 || startdate == null || enddate == null) {
            throw new KDBizException(ResManager.loadKDString("请填写必录项！", "SalSynthesisReportPlugin_2", "scmc-conm-report"));
        }
        return true;
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        // Values are put into the custom parameter map under the keys the back-end report query
        // reads; renaming a key here requires the same change there.
        super.beforeQuery(queryParam);
        // 把界面的过滤条件传入后台
        IDataModel model = this.getModel();
        DynamicObject data = model.getDataEntity();
        //销售组织
        Long orgfield = data.getLong("horg.id");
        Date startdate = data.getDate("startdate");
        Date enddate = data.getDate("enddate");
        String hvalidstatus = data.getString("hvalidstatus");
        Map<String, Object> customParam = queryParam.getCustomParam();
        // Each multi-select filter is sent as a set of selected IDs, which is empty when nothing
        // is chosen.
        customParam.put("billno", getBaseDataIds("hbillno"));//单据编号
        customParam.put("org", orgfield);
        // Start is passed with false and end with true to getStartOrEndDate, so the two bounds of
        // the date range are handled differently.
        customParam.put("startdate", SalContractRptHelper.getStartOrEndDate(startdate, false));
        customParam.put("enddate", SalContractRptHelper.getStartOrEndDate(enddate, true));
        customParam.put("customer", getBaseDataIds("hcustomer"));//客户
        customParam.put("dept", getBaseDataIds("hdept"));//部门
        customParam.put("type", getBaseDataIds("htype"));//合同类型
        customParam.put("operatorgroup", getBaseDataIds("hoperatorgroup"));//业务组
        customParam.put("operator", getBaseDataIds("hoperator"));//业务员
        customParam.put("material", getBaseDataIds("hmaterial"));//物料
        customParam.put("project", getBaseDataIds("hproject"));//项目
        customParam.put("wbs", getBaseDataIds("hwbs"));//WBS
        // Same leading-comma handling as the lookup filter; an empty selection sends null so the
        // back end can treat it as no validity condition.
        if (StringUtils.isNotEmpty(hvalidstatus)) {
            String[] hvalidstatuses = data.getString("hvalidstatus").replaceFirst(",", "").split(",");
            customParam.put("validstatus", hvalidstatuses);
        } else {
            customParam.put("validstatus", null);
        }
        customParam.put("showsumrow", this.getModel().getValue("showsumrow"));
    }

    @Override
    public void afterQuery(ReportQueryParam queryParam) {
        super.afterQuery(queryParam);
        // A new result set invalidates the previously shown agreement details, so both grids are
        // emptied and the tab hidden until a row is clicked again.
        this.getModel().deleteEntryData("supagrtentry");
        this.getModel().deleteEntryData("endagrtentry");
        this.getView().setVisible(Boolean.FALSE, new String[]{"tabap"});
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        String fieldName = evt.getFieldName();
        int rowIndex = evt.getRowIndex();
        // Only the contract-number column opens a document; clicks on other hyperlink columns,
        // including those in the agreement grids, do nothing.
        if (fieldName.equals("billno_c")) {
            BillShowParameter param = new BillShowParameter();
            ReportList list = this.getControl("reportlistap");
            String billno = (String) list.getReportModel().getValue(rowIndex, "billno_c");
            // The report row holds only the bill number, so the contract id is looked up by billno
            // and the first match is opened read-only in a new main tab.
            DynamicObjectCollection contract = QueryServiceHelper.query("conm_salcontract", "id", new QFilter("billno", QCP.equals, billno).toArray());
            if (contract != null && contract.size() > 0) {
                param.setPkId(contract.get(0).getLong("id"));
                param.setStatus(OperationStatus.VIEW);
                param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                param.setFormId("conm_salcontract");
                this.getView().showForm(param);
            } else {
                this.getView().showErrorNotification(ResManager.loadKDString("数据不存在或已被删除。", "SalSynthesisReportPlugin_3", "scmc-conm-report"));
            }
        }

    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        int clickRowIndex = evt.getRow();
        // A negative index means no row is selected: the grids are cleared and the tab hidden.
        if (clickRowIndex < 0) {
            getModel().deleteEntryData("supagrtentry");
            getModel().deleteEntryData("endagrtentry");
            this.getView().setVisible(Boolean.FALSE, new String[]{"tabap"});
        } else {
            // Clearing first matters because both load methods append rows with addNew; without it
            // rows from the previous click would remain.
            getModel().deleteEntryData("supagrtentry");
            getModel().deleteEntryData("endagrtentry");

            ReportList list = this.getControl("reportlistap");
            String billno = (String) list.getReportModel().getValue(clickRowIndex, "billno_c");

            loadSupAgrtEntry(billno);
            loadEndAgrtEntry(billno);

            this.getView().setVisible(Boolean.TRUE, new String[]{"tabap"});
        }
    }

    public static Long getHasPermissionOrg(String entityName, String orgViewType) {
        // Example: permitted ids [101, 205] with current org 205 returns 205, and with current org
        // 300 returns 101; ids are parsed from the "id" string of each map.
        List<Map<String, String>> hasPermissionOrgs = OrgViewServiceHelper.getAllPermissionOrgs(entityName, orgViewType);
        // An absent or empty permission list, as judged by CommonUtils.isNull, yields null, and
        // afterCreateNewData then uses the permission service instead.
        if (CommonUtils.isNull(hasPermissionOrgs)) {
            return null;
        }
        long orgId = RequestContext.get().getOrgId();
        for (Map<String, String> permOrg : hasPermissionOrgs) {
            Long id = Long.valueOf(permOrg.get("id"));
            if (id.equals(orgId)) {
                return id;
            }
        }
        return Long.valueOf(hasPermissionOrgs.get(0).get("id"));
    }

    public static QFilter getHasPermissionOrgQFilter(String entityName, String orgViewType) {
        List<Map<String, String>> hasPermissionOrgs = OrgViewServiceHelper.getAllPermissionOrgs(entityName, orgViewType);
        if (CommonUtils.isNull(hasPermissionOrgs)) {
            // The always-false condition makes the organization lookup list empty when the user
            // has no permitted organization.
            return QFilter.of("1!=1");
        }
        // A set is used so a repeated organization id appears once in the IN list.
        Set<Object> orgIds = new HashSet<>(hasPermissionOrgs.size());
        for (Map<String, String> permOrg : hasPermissionOrgs) {
            Long id = Long.valueOf(permOrg.get("id"));
            orgIds.add(id);
        }
        return new QFilter("id", QCP.in, orgIds);
    }

    /**
     * Appends one termination-agreement row per record whose source contract number equals billno,
     * using only the listed fields from the cached load.
     */
    private void loadEndAgrtEntry(String billno) {
        String fields = "billno,billname,org,type,contparties,customer," +
                "biztime,biztimeend,billstatus,validstatus,reviewstatus,signstatus,filingstatus,creator,srccontractnum," +
                "createtime,srccontractname";
        //加载销售终止协议
        Map<Object, DynamicObject> agreements = BusinessDataServiceHelper.loadFromCache("conm_salendagrt", fields, new QFilter("srccontractnum", QCP.equals, billno).toArray());
        // With no agreements the grid is left as entryRowClick cleared it, and updateView still
        // refreshes it so it shows empty.
        if (agreements.size() > 0) {
            DynamicObjectCollection endagrtentity = getModel().getEntryEntity("endagrtentry");
            for (DynamicObject agrt : agreements.values()) {
                DynamicObject row = endagrtentity.addNew();
                row.set("endagrtid", agrt.getPkValue());//单据编号ID
                row.set("endagrtbillno", agrt.getString("billno"));//单据编号
                row.set("endagrtbillname", agrt.getString("billname"));//单据名称
                row.set("endagrtorg", agrt.getDynamicObject("org"));//销售组织
                row.set("endagrttype", agrt.getDynamicObject("type"));//协议类型
                row.set("endagrtcontparties", agrt.getDynamicObject("contparties"));//对方单位
                row.set("endagrtcustomer", agrt.getDynamicObject("customer"));//客户
                row.set("endagrtbiztime", agrt.getDate("biztime"));//生效时间-起
                row.set("endagrtbiztimeend", agrt.getDate("biztimeend"));//生效时间-止
                // 处理有效性状态
                row.set("endagrtvalidstatus", agrt.getString("validstatus"));
                row.set("endagrtconbillno", agrt.getString("srccontractnum"));//原合同编号
                row.set("endagrtconbillname", agrt.getString("srccontractname"));//原合同名称


                row.set("endagrtbillstatus", agrt.getString("billstatus"));//单据状态
                row.set("endagrtvalidstatus", agrt.getString("validstatus"));//协议状态
                row.set("endagrtreviewstatus", agrt.getString("reviewstatus"));//审核状态
                row.set("endagrtsignstatus", agrt.getString("signstatus"));//签订状态
                row.set("endagrtfilingstatus", agrt.getString("filingstatus"));//归档状态
                row.set("endagrtcreator", agrt.getDynamicObject("creator"));//创建人
                row.set("endagrtcreatetime", agrt.getDate("createtime"));//创建日期
            }
            // 根据加载的数据进行排序,先按照生效时间-起排序,再按照单据编号排序
            Comparator<DynamicObject> comparator = (o1, o2) -> {
                Date endagrtbiztime1 = o1.getDate("endagrtbiztime");
                Date endagrtbiztime2 = o2.getDate("endagrtbiztime");
                int dataResult = endagrtbiztime1.compareTo(endagrtbiztime2);
                if (dataResult > 0) {
                    return 1;
                } else if (dataResult == 0) {
                    String endagrtbillno1 = o1.getString("endagrtbillno");
                    String endagrtbillno2 = o2.getString("endagrtbillno");
                    return endagrtbillno1.compareTo(endagrtbillno2);
                }
                return -1;
            };
            // Sorting fixes the display order no matter how the loaded map iterates its values.
            endagrtentity.sort(comparator);
            // The collection is sorted in place, and writing it back keeps the model's cached
            // entry in the sorted order before the view refresh.
            getModel().updateEntryCache(endagrtentity);
        }
        this.getView().updateView("endagrtentry");
    }

    /**
     * Same loading as loadEndAgrtEntry for conm_salsupagrt, except no end date column is filled
     * and equal start dates are ordered by agreement number descending.
     */
    private void loadSupAgrtEntry(String billno) {
        String fields = "billno,billname,org,type,contparties,customer," +
                "biztime,biztimeend,billstatus,validstatus,reviewstatus,signstatus,filingstatus,creator," +
                "createtime,srccontractnum,srccontractname";
        Map<Object, DynamicObject> agreements = BusinessDataServiceHelper.loadFromCache("conm_salsupagrt", fields, new QFilter("srccontractnum", QCP.equals, billno).toArray());
        if (agreements.size() > 0) {
            DynamicObjectCollection supagrtentry = getModel().getEntryEntity("supagrtentry");
            for (DynamicObject agrt : agreements.values()) {
                DynamicObject row = supagrtentry.addNew();
                row.set("supagrtid", agrt.getPkValue());//单据编号ID
                row.set("supagrtbillno", agrt.getString("billno"));//单据编号
                row.set("supagrtbillname", agrt.getString("billname"));//单据名称
                row.set("supagrtorg", agrt.getDynamicObject("org"));//销售组织
                row.set("supagrttype", agrt.getDynamicObject("type"));//协议类型
                row.set("supagrtcontparties", agrt.getDynamicObject("contparties"));//对方单位
                row.set("supagrtcustomer", agrt.getDynamicObject("customer"));//客户
                row.set("supagrtbiztime", agrt.getDate("biztime"));//生效时间-起

                // 处理有效性状态
                row.set("supagrtvalidstatus", agrt.getString("validstatus"));
                row.set("supagrtconbillno", agrt.getString("srccontractnum"));//原合同编号
                row.set("supagrtconbillname", agrt.getString("srccontractname"));//原合同名称


                row.set("supagrtbillstatus", agrt.getString("billstatus"));//单据状态
                row.set("supagrtvalidstatus", agrt.getString("validstatus"));//协议状态
                row.set("supagrtreviewstatus", agrt.getString("reviewstatus"));//审核状态
                row.set("supagrtsignstatus", agrt.getString("signstatus"));//签订状态
                row.set("supagrtfilingstatus", agrt.getString("filingstatus"));//归档状态
                row.set("supagrtcreator", agrt.getDynamicObject("creator"));//创建人
                row.set("supagrtcreatetime", agrt.getDate("createtime"));//创建日期
            }
            // 根据加载的数据进行排序,先按照生效日期排序,再按照单据编号排序(降序)
            Comparator<DynamicObject> comparator = (o1, o2) -> {
                Date supagrtbiztime1 = o1.getDate("supagrtbiztime");
                Date supagrtbiztime2 = o2.getDate("supagrtbiztime");
                int dataResult = supagrtbiztime1.compareTo(supagrtbiztime2);
                if (dataResult > 0) {
                    return 1;
                } else if (dataResult == 0) {
                    String supagrtbillno1 = o1.getString("supagrtbillno");
                    String supagrtbillno2 = o2.getString("supagrtbillno");
                    // Negating the comparison reverses the tie order: "S-001" versus "S-002"
                    // compares negative, becomes positive, so "S-002" is placed first.
                    return -supagrtbillno1.compareTo(supagrtbillno2);
                }
                return -1;
            };
            supagrtentry.sort(comparator);
            // Writes the sorted collection back so the model cache matches the new row order
            // before the grid refresh below.
            getModel().updateEntryCache(supagrtentry);

        }
        this.getView().updateView("supagrtentry");
    }


    private void addFilterGridCols(Map<String, String> fieldNameMap, Set<String> removeFields) {
        // Reads the report configuration of this form's entity and gathers the report column keys
        // of every source block whose source entity is conm_salcontract.
        ReportConf reportConf = ReportDataHandle.loadReportConf(this.getView().getEntityId());
        List<SrcBlockConf> srcBlockConf = reportConf.getSrcBlockConf();
        List<String> conFields = new ArrayList<>();
        for (SrcBlockConf conf : srcBlockConf) {
            String srcEntity = conf.getSrcEntity();
            if ("conm_salcontract".equals(srcEntity)) {
                Collection<String> values = conf.getRepoColSrcColMap().keySet();
                conFields.addAll(values);
            }
        }

        FilterGrid filterGrid = this.getView().getControl("commonfs");
        List<Map<String, Object>> filterColumns = filterGrid.getFilterColumns();
        List<Map<String, Object>> cols = new ArrayList<>(filterColumns.size());
        for (Map<String, Object> filterColumn : filterColumns) {
            String fieldName = (String) filterColumn.get("fieldName");
            // Only the part before the first dot is matched against the column keys; for example
            // "billtype_c.number" is checked as "billtype_c", while removeFields is checked
            // against the full name.
            String fieldPrefix = fieldName.split("\\.")[0];
            if (conFields.contains(fieldPrefix) && !removeFields.contains(fieldName)) {
                String caption = fieldNameMap.get(fieldName);
                if (StringUtils.isNotEmpty(caption)) {
                    // The column map is changed in place, and columns without a caption in
                    // fieldNameMap keep their own caption.
                    filterColumn.put("fieldCaption", caption);
                }
                cols.add(filterColumn);
            }
        }
        // Columns not collected are removed from the grid, because the rebuilt list replaces the
        // original one.
        filterGrid.setFilterColumns(cols);
    }

    private Set<Object> getBaseDataIds(String field) {
        IDataModel model = this.getModel();
        DynamicObject data = model.getDataEntity();
        // Reads the multi-select collection for the given field and turns each entry's
        // fbasedataid.id into a Long, so duplicate picks collapse and an empty selection gives an
        // empty set.
        DynamicObjectCollection selected = data.getDynamicObjectCollection(field);
        return (Set) selected.stream().map(dataItem -> {
            return dataItem.getLong("fbasedataid.id");
        }).collect(Collectors.toSet());
    }
}
