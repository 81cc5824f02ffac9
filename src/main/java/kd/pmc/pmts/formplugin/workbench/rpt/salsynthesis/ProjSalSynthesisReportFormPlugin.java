/*
 * Fills the report's filter fields when it opens, using custom parameters from the show parameter:
 * a date range, project, sales organization and WBS ids. When neither the project nor the first
 * WBS id exists in the system, CommonUtils.setInterceptOperation is applied to the view.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.salsynthesis;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.fmm.common.util.StringDateUtils;
import kd.pmc.pmts.formplugin.workbench.rpt.CommonUtils;

/**
 * 项目-销售综合信息,报表插件
 */
public class ProjSalSynthesisReportFormPlugin extends AbstractReportFormPlugin {
    protected static final Log logger = LogFactory.getLog(ProjSalSynthesisReportFormPlugin.class);

    @Override
    public void afterCreateNewData(EventObject e) {
        setCustomParam();
    }

    private void setCustomParam() {
        logger.debug("Executing afterCreateNewData method...");

        // 获取自定义参数
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // Each value is read with a String cast, so a caller passing another type makes that cast
        // fail.
        Map<String, Object> params = formShowParameter.getCustomParams();
        // 项目是否不存在于系统中
        Boolean withoutSysProj = true;
        // wbs是否不存在于系统中
        Boolean withoutSysWbs = true;

        // 设置开始和结束日期
        String startDate = (String)params.get("query_startDate");
        String endDate = (String)params.get("query_endDate");
        // 项目id
        String projectId = (String)params.get("query_projectid");
        // wbsId
        String wbs = (String)params.get("query_wbs");
        // 销售组织
        String saleOrg = (String)params.get("query_saleorg");
        // Both dates must be given. Only the start is moved back 90 days, so a 100-day range
        // passed in becomes a 190-day window. The end date is set from the string as it was
        // passed.
        if (StringUtils.isNotBlank(startDate) && StringUtils.isNotBlank(endDate)) {

            // 开始日期取传入开始日期的90天前
            Date before90DaysData = StringDateUtils.getAfterXDaysData(startDate,-90);
            getModel().setValue("startdate",before90DaysData);
            getModel().setValue("enddate",endDate);
            logger.debug("Set startdate to " + before90DaysData + " and enddate to " + endDate);
        }
        // 设置项目id
        if (StringUtils.isNotBlank(projectId)) {
            // projectId must be a numeric string. withoutSysProj turns false only when that project
            // exists in bd_project.
            getModel().setValue("hproject",new Object[] {Long.parseLong(projectId)});
            withoutSysProj = !QueryServiceHelper.exists("bd_project", Long.parseLong(projectId));
            logger.debug("Set hproject to " + projectId);
        }

        // 设置销售组织
        if (StringUtils.isNotBlank(saleOrg)) {
            // saleOrg must parse as a long, or parseLong throws.
            getModel().setValue("horg",Long.parseLong(saleOrg));
            logger.debug("Set horg to " + saleOrg);
        }

        // 设置wbs
        if (StringUtils.isNotBlank(wbs)) {
            // The wbs param is a JSON list of ids. Only the first id is checked for existence, but
            // all ids are set on hwbs. An empty list leaves withoutSysWbs true.
            List<Long> wbsIds = (List<Long>)SerializationUtils.fromJsonString(wbs, List.class);
            if (!wbsIds.isEmpty()) {
                withoutSysWbs = !QueryServiceHelper.exists("bd_wbs", wbsIds.get(0));
            }
            getModel().setValue("hwbs",wbsIds.toArray());
            logger.debug("Set hwbs to " + wbsIds);
        }
        // Both flags start as true, so a parameter that was not passed counts as not found.
        // Interception happens only when neither the project nor the WBS check finds a record.
        if (withoutSysProj && withoutSysWbs){
            CommonUtils.setInterceptOperation(this.getView());
        }

    }
}
