/*
 * Fills the project sales order report's filter fields from custom parameters passed by the
 * opening form when a new report model is created. Dates, project, sales org and WBS are copied
 * only when present. The operation is intercepted when neither the project nor the first WBS id
 * exists.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.salorder;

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

public class ProjSalOrderBillReportFormPlugin extends AbstractReportFormPlugin {
    protected static final Log logger = LogFactory.getLog(ProjSalOrderBillReportFormPlugin.class);

    public ProjSalOrderBillReportFormPlugin(){}

    @Override
    public void afterCreateNewData(EventObject e) {
        this.setCustomParam();
    }

    private void setCustomParam() {
        logger.debug("Executing afterCreateNewData method...");
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> params = formShowParameter.getCustomParams();
        // Both stay true unless a supplied project or WBS id is found, so a missing parameter
        // counts as not found.
        Boolean withoutSysProj = true;
        Boolean withoutSysWbs = true;
        String startDate = (String) params.get("query_startDate");
        String endDate = (String) params.get("query_endDate");
        String projectId = (String) params.get("query_projectid");
        String wbs = (String) params.get("query_wbs");
        String saleOrg = (String) params.get("query_saleorg");
        if (StringUtils.isNotBlank(startDate) && StringUtils.isNotBlank(endDate)) {
            // The start date is moved 90 days earlier, so a passed start on the 100th day of a
            // year becomes its 10th day; the end date is set from the given string.
            Date before90DaysData = StringDateUtils.getAfterXDaysData(startDate, -90);
            this.getModel().setValue("startdate", before90DaysData);
            this.getModel().setValue("enddate", endDate);
            logger.debug("Set startdate to " + before90DaysData + " and enddate to " + endDate);
        }

        if (StringUtils.isNotBlank(projectId)) {
            // Multi-select fields take an array of ids, so the single parsed id is wrapped.
            this.getModel().setValue("hproject", new Object[]{Long.parseLong(projectId)});
            withoutSysProj = !QueryServiceHelper.exists("bd_project", Long.parseLong(projectId));
            logger.debug("Set hproject to " + projectId);
        }

        if (StringUtils.isNotBlank(saleOrg)) {
            this.getModel().setValue("head_org", new Object[]{Long.parseLong(saleOrg)});
            logger.debug("Set head_org to " + saleOrg);
        }

        if (StringUtils.isNotBlank(wbs)) {
            // wbs holds a JSON list of ids. Only the first id is checked for existence; an empty
            // list leaves withoutSysWbs true.
            List<Long> wbsIds = (List<Long>) SerializationUtils.fromJsonString(wbs, List.class);
            this.getModel().setValue("hwbs", wbsIds.toArray());
            if (!wbsIds.isEmpty()) {
                withoutSysWbs = !QueryServiceHelper.exists("bd_wbs", wbsIds.get(0));
            }
            logger.debug("Set hwbs to " + wbsIds);
        }

        // Total quantity display is switched on for every new report.
        this.getModel().setValue("showtotalqty", true);
        // Interception happens only when neither check found a record, which includes the case
        // where no project or WBS was passed.
        if (withoutSysProj && withoutSysWbs) {
            CommonUtils.setInterceptOperation(this.getView());
        }

    }
}
