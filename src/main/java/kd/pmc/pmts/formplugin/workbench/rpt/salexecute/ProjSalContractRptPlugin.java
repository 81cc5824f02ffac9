/*
 * Drives the sales contract report form. It sets the sales organization by default on new data and
 * refuses to query without one. It narrows the lookup lists for customer and bill number by that
 * organization and by the current filters, and it clears the dependent filter fields when the
 * organization or bill type changes. Clicking a bill number in the result list opens that
 * contract. The organization field is the shared state that every step reads, so it has to be
 * filled before the lookups or the query will work.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.salexecute;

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
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.org.OrgViewServiceHelper;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;
import kd.pmc.pmts.formplugin.workbench.rpt.CommonUtils;
import kd.pmc.pmts.formplugin.workbench.rpt.salsynthesis.SalContractRptHelper;

/**
 * 销售合同查询报表
 *
 */
public class ProjSalContractRptPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener, HyperLinkClickListener {
    /**
     * 日期
     */
    private static final String SALCONTRACT_BIZTIME ="biztime";
    /**
     * 隶属客户id
     */
    private static final String SALCONTRACT_CUSTOMER ="customer";
    /**
     * 单据类型名称
     */
    private static final String SALCONTRACT_TYPE ="type";

    @Override
    public void registerListener(EventObject e) {
        // The plugin registers itself as the before-select handler for four lookup controls and as
        // the hyperlink handler for the report list. The casts assume these control keys exist on
        // the form.
        super.registerListener(e);
        //销售组织
        BasedataEdit org = this.getView().getControl("orgfield");
        org.addBeforeF7SelectListener(this);
        //单据类型
        BasedataEdit type = this.getView().getControl("typeid");
        type.addBeforeF7SelectListener(this);
        //客户
        BasedataEdit supplier = this.getView().getControl("customerfield");
        supplier.addBeforeF7SelectListener(this);
        //单据编号
        BasedataEdit billnoid = this.getView().getControl("billnoid");
        billnoid.addBeforeF7SelectListener(this);
        ReportList reportlistap = (ReportList) this.getView().getControl("reportlistap");
        reportlistap.addHyperClickListener(this);
    }

    /**
     * 新建执行，带出销售组织
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        String formId = this.getView().getFormShowParameter().getFormId();
        // Looks up the organizations the user may use for this form with the sale view type. When
        // there are none, the result is null, orgfield stays empty, and verifyQuery then blocks
        // the query.
        Long org = getHasPermissionOrg(formId, OrgViewTypeEnum.IS_SALE.getViewType());
        this.getModel().setValue("orgfield",org);
    }

    /**
     * 查询校验，销售组织非空
     * @param queryParam
     * @return
     */
    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        // The check reads the organization from the submitted query filter, not from the model.
        DynamicObject org = queryParam.getFilter().getDynamicObject("orgfield");
        if(org == null){
            this.getView().showErrorNotification(ResManager.loadKDString("请选择销售组织。",
                    "SalContractRptPlugin_1", "scmc-conm-report", new Object[0]));
            return false;
        }
        return true;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String name = e.getProperty().getName();
        ListShowParameter formShowParameter = (ListShowParameter)e.getFormShowParameter();
        // orgfield and typeid match no case, so their lookup lists open without changes. billnoid
        // deliberately runs on into the customerfield case.
        switch (name) {
            case "billnoid":
                {
                    // When no organization is set, the lookup is cancelled and the method returns
                    // here, so neither the filters nor the shared settings below are applied.
                    if(!Optional.ofNullable(this.getModel().getValue("orgfield")).isPresent()) {
                        this.getView().showErrorNotification(ResManager.loadKDString("请选择销售组织。",
                                "SalContractRptPlugin_1", "scmc-conm-report", new Object[0]));
                        e.setCancel(true);
                        return;
                    }
                    List<QFilter> qFilters = new ArrayList<>();
                    //单据日期
                    Optional.ofNullable(this.getModel().getValue("startdate")).ifPresent(startDate -> {
                        // The helper is called with false for the lower bound and true for the
                        // upper bound, and both filters compare against the contract's biztime.
                        QFilter startDateFilter = new QFilter(SALCONTRACT_BIZTIME,">=",SalContractRptHelper.getStartOrEndDate((Date)startDate,false));
                        qFilters.add(startDateFilter);
                    });
                    Optional.ofNullable(this.getModel().getValue("enddate")).ifPresent(endDate -> {
                        QFilter endDateFilter = new QFilter(SALCONTRACT_BIZTIME,"<=",SalContractRptHelper.getStartOrEndDate((Date)endDate,true));
                        qFilters.add(endDateFilter);
                    });
                    //单据类型
                    Optional.ofNullable(this.getModel().getValue("typeid")).ifPresent(type -> {
                        QFilter typeFilter = new QFilter(SALCONTRACT_TYPE,"=",((DynamicObject)type).getPkValue());
                        qFilters.add(typeFilter);
                    });
                    //隶属客户
                    Optional.ofNullable(this.getModel().getValue("customerfield")).ifPresent(customers -> {
                        // Takes the value at index 2 of each row of the multi-select customer
                        // collection. An empty selection adds no customer filter.
                        Object[] customerIds = ((DynamicObjectCollection) customers).stream().map(customer -> customer.get(2)).toArray();
                        if(customerIds.length>0) {
                            QFilter customerFilter = new QFilter(SALCONTRACT_CUSTOMER, "in", customerIds);
                            qFilters.add(customerFilter);
                        }
                    });
                    if(!qFilters.isEmpty()) {
                        // The filters are added to the lookup list's existing filters, so they all
                        // apply together.
                        formShowParameter.getListFilterParameter().getQFilters().addAll(qFilters);
                    }
                }
                // 继续执行客户字段的公共设置
            case "customerfield":
                // The billnoid path only gets here when an organization is set, because of the
                // earlier return. In practice this check matters for customerfield.
                if (this.getModel().getValue("orgfield") == null) {
                    // 未选择销售组织时不显示任何数据
                    formShowParameter.getListFilterParameter().getQFilters().add(QFilter.of("1!=1"));
                    this.getView().showErrorNotification(ResManager.loadKDString("请选择销售组织。",
                            "SalContractRptPlugin_1", "scmc-conm-report", new Object[0]));
                    e.setCancel(true);
                }
                // 不限定只显示已审核数据
                formShowParameter.setShowApproved(Boolean.FALSE);
                break;
        }

    }

    /**
     * 相关字段重置
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only the first entry of the change set is checked. If CommonUtils.isRealChanged rejects
        // it, nothing is reset.
        if(!CommonUtils.isRealChanged(e.getChangeSet()[0])){
            return;
        }
        String propName = e.getProperty().getName();
        switch (propName){
            case "orgfield":
                // The customer and bill number lookups are both scoped by organization, so a new
                // organization clears both. A new type clears only the bill number, because only
                // the bill number lookup filters on type.
                this.getModel().setValue("customerfield",null);
                this.getModel().setValue("billnoid",null);
                break;
            case "typeid":
                this.getModel().setValue("billnoid",null);
                break;
        }
    }

    /**
     * 销售合同 单据编号超链接跳转
     * @param evt
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        ReportList reportList = (ReportList) evt.getSource();
        int rowIndex = evt.getRowIndex();
        IReportListModel reportModel = reportList.getReportModel();
        DynamicObject rowData = reportModel.getRowData(rowIndex);
        // Only clicks on the billno column open a bill. The bill id comes from the row's id field,
        // and a null id would throw NullPointerException at toString.
        if("billno".equals(evt.getFieldName())){
            Object data = rowData.get("id");
            Long billid = Long.valueOf(data.toString());
            //显示销售合同单据信息
            showOneBillInfo("conm_salcontract", billid);
        }
    }

    /**
     * 打开单据（单据类型标识，主键）
     * @param entityid
     * @param billId
     */
    private void showOneBillInfo(String entityid, Long billId) {
        // billId is used as the primary key of the bill to open. The bill opens in edit status
        // on a new main tab.
        BillShowParameter fsp = new BillShowParameter();
        fsp.setFormId(entityid);
        fsp.setStatus(OperationStatus.EDIT);
        fsp.setPkId(billId);
        fsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(fsp);
    }

    /**
     * 获取有权限的组织，优先取当前默认组织
     * @param entityName 实体名称
     * @param orgViewType 业务类型
     * @return 组织id
     */
    public static Long getHasPermissionOrg(String entityName,String orgViewType){
        // Prefers the current request organization when the user has permission for it, and
        // otherwise uses the first permitted one. For example, with permitted ids 101 and 205, a
        // current organization of 205 returns 205, and a current organization of 300 returns 101.
        List<Map<String, String>> hasPermissionOrgs = OrgViewServiceHelper.getAllPermissionOrgs(entityName, orgViewType);
        if (CommonUtils.isNull(hasPermissionOrgs)){
            return null;
        }
        //获取当前默认组织
        long orgId = RequestContext.get().getOrgId();
        for(Map<String,String> permOrg:hasPermissionOrgs){
            Long id = Long.valueOf(permOrg.get("id")) ;
            // orgId is autoboxed to Long, so equals compares values, not references.
            if(id.equals(orgId)){
                return id;
            }
        }
        return Long.valueOf(hasPermissionOrgs.get(0).get("id")) ;
    }
}
