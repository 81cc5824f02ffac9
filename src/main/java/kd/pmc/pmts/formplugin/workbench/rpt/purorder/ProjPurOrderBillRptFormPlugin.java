/*
 * Fills the project purchase order report's filter panel from the parameters the form was opened
 * with, then passes the panel's values to the query. On new data it copies a date range, project,
 * purchasing organisation and WBS list into the model and turns on total quantity. It blocks
 * querying when neither the project nor the first WBS id is found. Before each query it copies the
 * filter fields into the query's custom parameters.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.purorder;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.fmm.common.util.StringDateUtils;
import kd.pmc.pmts.formplugin.workbench.rpt.CommonUtils;

/**
 * 项目采购订单
 */
public class ProjPurOrderBillRptFormPlugin extends AbstractReportFormPlugin {
    protected static final Log logger = LogFactory.getLog(ProjPurOrderBillRptFormPlugin.class);

    @Override
    public void afterCreateNewData(EventObject e) {
        setCustomParam();
    }

    /**
     * 把界面的过滤条件传入后台 under the keys PurOrderRptHelper reads; project and WBS go as "project" and
     * "wbs".
     */
    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        FilterInfo filterInfo = queryParam.getFilter();
        Map<String, Object> customParam = queryParam.getCustomParam();
        // Dates go through as Date values, and organisation and the multi-select fields as object
        // collections. Bill type is a single object, and the three status fields are strings.
        customParam.put(PurOrderBillRptConst.HEAD_STARTDATE, filterInfo.getDate(PurOrderBillRptConst.HEAD_STARTDATE));
        customParam.put(PurOrderBillRptConst.HEAD_ENDDATE, filterInfo.getDate(PurOrderBillRptConst.HEAD_ENDDATE));
        customParam.put(PurOrderBillRptConst.HEAD_ORG, filterInfo.getDynamicObjectCollection(PurOrderBillRptConst.HEAD_ORG));
        customParam.put("project", filterInfo.getDynamicObjectCollection("hproject"));
        customParam.put("wbs", filterInfo.getDynamicObjectCollection("hwbs"));
        for (String key : new String[]{PurOrderBillRptConst.HEAD_SUPPLIER, PurOrderBillRptConst.HEAD_SELECTBILL, PurOrderBillRptConst.HEAD_MATERIAL,
                PurOrderBillRptConst.HEAD_BIZOPERATOR, PurOrderBillRptConst.HEAD_BIZOPERATORGROUP, PurOrderBillRptConst.HEAD_BIZDEPT}) {
            customParam.put(key, filterInfo.getDynamicObjectCollection(key));
        }
        customParam.put(PurOrderBillRptConst.HEAD_BILLTYPE, filterInfo.getDynamicObject(PurOrderBillRptConst.HEAD_BILLTYPE));
        for (String key : new String[]{PurOrderBillRptConst.HEAD_BILLSTATUS, PurOrderBillRptConst.HEAD_CLOSESTATUS, PurOrderBillRptConst.HEAD_ROWSTATUS}) {
            customParam.put(key, filterInfo.getString(key));
        }
    }

    private void setCustomParam() {
        logger.debug("Executing afterCreateNewData method...");

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> params = formShowParameter.getCustomParams();
        // Both flags start true and turn false only when the matching id is found, so a missing
        // parameter leaves its flag true.
        Boolean withoutSysProj = Boolean.TRUE;
        Boolean withoutSysWbs = Boolean.TRUE;

        // Every parameter is cast to String, so a non-string value in the custom params fails here
        // with a ClassCastException.
        String startDate = (String) params.get("query_startDate");
        String endDate = (String) params.get("query_endDate");
        String projectId = (String) params.get("query_projectid");
        String wbs = (String) params.get("query_wbs");
        String purchaseOrg = (String) params.get("query_purchaseorg");

        // 时间
        if (StringUtils.isNotBlank(startDate) && StringUtils.isNotBlank(endDate)) {
            // Applies only when both dates are present. The start field is moved back 90 days from
            // the passed start date, while enddate takes the passed string unchanged.
            Date before90DaysData = StringDateUtils.getAfterXDaysData(startDate, -90);
            this.getModel().setValue("startdate", before90DaysData);
            this.getModel().setValue("enddate", endDate);
            logger.debug("Set startdate to " + before90DaysData + " and enddate to " + endDate);
        }

        // 项目
        if (StringUtils.isNotBlank(projectId)) {
            // Long.parseLong throws NumberFormatException on a non-numeric id. The project field
            // takes a one-element array, matching the collection read back in beforeQuery.
            this.getModel().setValue("hproject", new Object[]{Long.parseLong(projectId)});
            withoutSysProj = !QueryServiceHelper.exists("bd_project", Long.parseLong(projectId));
            logger.debug("Set project to " + projectId);
        }

        // 采购组织
        if (StringUtils.isNotBlank(purchaseOrg)) {
            this.getModel().setValue("orgfield", new Object[]{Long.parseLong(purchaseOrg)});
            logger.debug("Set orgfield to " + purchaseOrg);
        }
        // wbs
        if (StringUtils.isNotBlank(wbs)) {
            @SuppressWarnings("unchecked")
            List<Long> wbsIds = (List<Long>) SerializationUtils.fromJsonString(wbs, List.class);
            if (!wbsIds.isEmpty()) {
                withoutSysWbs = !QueryServiceHelper.exists("bd_wbs", wbsIds.get(0));
            }
            this.getModel().setValue("hwbs", wbsIds.toArray());
            logger.debug("Set wbs to " + wbsIds);
        }
        this.getModel().setValue("showtotalqty", Boolean.TRUE);

        // For example, a known project with no WBS parameter gives false and true, so the view is
        // not blocked. With neither parameter, both flags stay true and the operation is
        // intercepted.
        if (withoutSysProj && withoutSysWbs){
            //非本系统项目，不允许查询
            CommonUtils.setInterceptOperation(this.getView());
        }
    }
}
