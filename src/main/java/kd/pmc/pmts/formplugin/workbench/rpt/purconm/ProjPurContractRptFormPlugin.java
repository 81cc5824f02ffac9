/*
 * Pre-fills the contract ledger report's filter fields from parameters passed when the form opens.
 * The start date moves 90 days back and the end date is kept. The project id goes into hproject
 * and the purchase organisation into the single-value orgfield. The view is intercepted through
 * CommonUtils.setInterceptOperation unless a project id was passed and found in bd_project.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.purconm;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.fmm.common.util.StringDateUtils;
import kd.pmc.pmts.formplugin.workbench.rpt.CommonUtils;

/**
 * @Description 合同台账动态表报
 */

public class ProjPurContractRptFormPlugin extends AbstractReportFormPlugin {
    protected static final Log logger = LogFactory.getLog(ProjPurContractRptFormPlugin.class);

    @Override
    public void afterCreateNewData(EventObject e) {
        this.setCustomParam();
    }

    /**
     * @Description 设置过滤条件
     */
    private void setCustomParam() {
        logger.debug("Executing afterCreateNewData method...");

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> params = formShowParameter.getCustomParams();
        // Starts true, so a missing project id leads to interception; only an existing project
        // clears it.
        Boolean withoutSysProj = true;

        String startDate = (String) params.get("query_startDate");
        String endDate = (String) params.get("query_endDate");
        String projectId = (String) params.get("query_projectid");
        String wbs = (String) params.get("query_wbs");
        String purchaseOrg = (String) params.get("query_purchaseorg");

        if (StringUtils.isNotBlank(startDate) && StringUtils.isNotBlank(endDate)) {
            // Dates are set only when both are passed. The start becomes the passed start minus 90
            // days, and the end stays the passed string.
            Date before90DaysData = StringDateUtils.getAfterXDaysData(startDate, -90);
            this.getModel().setValue("startdate", before90DaysData);
            this.getModel().setValue("enddate", endDate);
            logger.debug("Set startdate to " + before90DaysData + " and enddate to " + endDate);
        }

        if (StringUtils.isNotBlank(projectId)) {
            // hproject is multi-valued, hence the one-element array, while orgfield below takes
            // the id directly. A non-numeric id throws NumberFormatException.
            this.getModel().setValue("hproject", new Object[]{Long.parseLong(projectId)});

            withoutSysProj = !QueryServiceHelper.exists("bd_project", Long.parseLong(projectId));
            logger.debug("Set project to " + projectId);
        }

        if (StringUtils.isNotBlank(purchaseOrg)) {
            this.getModel().setValue("orgfield", Long.parseLong(purchaseOrg));
            logger.debug("Set orgfield to " + purchaseOrg);
        }

        if (withoutSysProj) {
            CommonUtils.setInterceptOperation(this.getView());
        }
    }
}
