/*
 * Pre-fills this progress report's filter panel from parameters passed by the opening page, then
 * turns the chosen filters into the custom parameters for the back-end query. When the form is
 * created, setCustomParam reads the query_* values and writes them into the filter fields: the
 * start date moves 90 days back, and project, purchase organisation and WBS are set. The project
 * id and the first WBS id are each checked for existence in bd_project and bd_wbs. If neither
 * check finds a record, including when neither value was passed, CommonUtils.setInterceptOperation
 * is applied to the view. Before each query, beforeQuery converts every base-data filter into a
 * set of ids through getBaseDataIds.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.purcol;

import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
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
import kd.pmc.pmts.formplugin.workbench.rpt.PurContractRptHelper;

/**
 * @Description 采购进度情况动态表报
 */

public class ProjPurSynthesisReportFormPlugin extends AbstractReportFormPlugin {
    protected static final Log logger = LogFactory.getLog(ProjPurSynthesisReportFormPlugin.class);

    @Override
    public void afterCreateNewData(EventObject e) {
        setCustomParam();
    }

    /**
     * 把界面的过滤条件传入后台: the keys ProjPurSynthesisReportHandle reads. The organisation is the first
     * one chosen; the dates cover whole days.
     */
    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        FilterInfo filter = queryParam.getFilter();
        Map<String, Object> customParam = queryParam.getCustomParam();
        Set<Long> orgs = getBaseDataIds(filter, "head_org");
        // The set keeps the filter's selection order, so with organisations 100 and 200 chosen
        // only 100 is sent. With none chosen the key holds null, and the handle then adds no
        // organisation condition.
        customParam.put("org", orgs.isEmpty() ? null : orgs.iterator().next());
        Date startdate = filter.getDate("startdate");
        Date enddate = filter.getDate("enddate");
        customParam.put("startdate", startdate == null ? null : PurContractRptHelper.getStartOrEndDate(startdate, false));
        customParam.put("enddate", enddate == null ? null : PurContractRptHelper.getStartOrEndDate(enddate, true));
        // Always a Set<Long>, possibly empty; the handle adds a project condition only when the
        // set has members.
        customParam.put("project", getBaseDataIds(filter, "hproject"));
        // 合同、供应商、合同类型、部门、采购组、采购员、物料: each from the filter field "h" + key
        for (String key : new String[]{"billno", "supplier", "type", "dept", "operatorgroup", "operator", "material"}) {
            customParam.put(key, getBaseDataIds(filter, "h" + key));
        }
        // 有效性状态: a multi-choice combo holds ",A,B,", its leading comma dropped as in the sales twin
        String validstatus = filter.getString("hvalidstatus");
        // For ",A,B," the first comma is removed, giving "A,B,", and split drops the trailing
        // empty piece, leaving {A, B}. An unset field yields null, so no status condition is
        // built.
        customParam.put("validstatus", StringUtils.isEmpty(validstatus) ? null : validstatus.replaceFirst(",", "").split(","));
    }

    /**
     * Collects the "id" of each selected base-data row into an insertion-ordered set. It returns
     * an empty set, not null, when the field has no collection.
     */
    private Set<Long> getBaseDataIds(FilterInfo filter, String field) {
        Set<Long> ids = new LinkedHashSet<>();
        DynamicObjectCollection values = filter.getDynamicObjectCollection(field);
        if (values != null) {
            values.forEach(value -> ids.add(value.getLong("id")));
        }
        return ids;
    }

    /**
     * @Description 设置过滤条件
     */
    private void setCustomParam() {
        logger.debug("Executing afterCreateNewData method...");

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> params = formShowParameter.getCustomParams();
        String startDate = (String) params.get("query_startDate");
        String endDate = (String) params.get("query_endDate");
        String projectId = (String) params.get("query_projectid");
        String wbs = (String) params.get("query_wbs");
        String purchaseOrg = (String) params.get("query_purchaseorg");


        // Both flags start true, so a parameter that was not passed keeps its flag true. Only an
        // existing project or WBS record turns a flag false and avoids the interception at the
        // end.
        Boolean withoutSysProj = true;
        Boolean withoutSysWbs = true;

        if (StringUtils.isNotBlank(startDate) && StringUtils.isNotBlank(endDate)) {
            // Both dates must be passed, otherwise neither is set. The start becomes the passed
            // start minus 90 days, widening the window backward, while the end is stored as the
            // passed string unchanged.
            Date before90DaysData = StringDateUtils.getAfterXDaysData(startDate, -90);
            this.getModel().setValue("startdate", before90DaysData);
            this.getModel().setValue("enddate", endDate);
            logger.debug("Set startdate to " + before90DaysData + " and enddate to " + endDate);
        }

        if (StringUtils.isNotBlank(projectId)) {
            // Long.parseLong throws NumberFormatException for a non-numeric id, which stops the
            // rest of the pre-fill.
            this.getModel().setValue("hproject", new Object[]{Long.parseLong(projectId)});

            withoutSysProj = !QueryServiceHelper.exists("bd_project", Long.parseLong(projectId));
            logger.debug("Set project to " + projectId);
        }

        if (StringUtils.isNotBlank(purchaseOrg)) {
            this.getModel().setValue("head_org", new Object[]{Long.parseLong(purchaseOrg)});
            logger.debug("Set head_org to " + purchaseOrg);
        }

        if (StringUtils.isNotBlank(wbs)) {
            // The parameter is a JSON array of WBS ids, and only its first element is checked for
            // existence. An empty array sets hwbs to an empty array and leaves withoutSysWbs true.
            List<Long> wbsIds = (List<Long>) SerializationUtils.fromJsonString(wbs, List.class);
            if (wbsIds.size() > 0) {
                withoutSysWbs = !QueryServiceHelper.exists("bd_wbs", wbsIds.get(0));
            }

            this.getModel().setValue("hwbs", wbsIds.toArray());
            logger.debug("Set wbs to " + wbsIds);


        }

        // Example: an existing project gives withoutSysProj false, so the view is not intercepted
        // even if no WBS was passed. The interception runs only when both the project and the WBS
        // are missing or unknown.
        if (withoutSysProj && withoutSysWbs) {
            CommonUtils.setInterceptOperation(this.getView());
        }
    }
}
