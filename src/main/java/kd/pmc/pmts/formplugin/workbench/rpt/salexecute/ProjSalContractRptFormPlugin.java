/*
 * Fills this report's filter fields from custom parameters passed in when the form is opened, and
 * stops the query when neither the project nor the WBS exists in the system. afterCreateNewData
 * hands off to setCustomParam once the new model exists, so the values are in place before any
 * query runs.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.salexecute;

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
 * 即时查询报表打开列表
 *
 */
public class ProjSalContractRptFormPlugin extends AbstractReportFormPlugin {
	//使用获取到的log工厂类静态类
	protected final static Log logger = LogFactory.getLog(ProjSalContractRptFormPlugin.class);


	public void afterCreateNewData(EventObject e) {
		//获取参数传入
		setCustomParam();
	}

	/**
	 * 获取参数传入
	 */
	private void setCustomParam() {
		logger.debug("Executing afterCreateNewData method...");
		FormShowParameter formShowParameter = getView().getFormShowParameter();
		Map<String, Object> params = formShowParameter.getCustomParams();
		// Both flags start true, so a parameter that is missing counts the same as one that was
		// not found. The query is intercepted only when both the project and the WBS end up not
		// found.
		Boolean withoutSysProj = Boolean.TRUE;
		Boolean withoutSysWbs = Boolean.TRUE;
		String startDate = (String) params.get("query_startDate");
		String endDate = (String) params.get("query_endDate");
		String projectId = (String) params.get("query_projectid");
		String wbs = (String) params.get("query_wbs");
		String saleOrg = (String) params.get("query_saleorg");
		// Dates are set only when both are present. The start is moved 90 days earlier, and the
		// end is stored exactly as the string that was passed in.
		if (StringUtils.isNotBlank(startDate) && StringUtils.isNotBlank(endDate)) {
			//将开始日期向前推90天
			Date before90DaysData = StringDateUtils.getAfterXDaysData(startDate, -90);
			getModel().setValue("startdate", before90DaysData);
			getModel().setValue("enddate", endDate);
			logger.debug("Set startdate to " + before90DaysData + " and enddate to " + endDate);
		}
		if (StringUtils.isNotBlank(projectId)) {
			// hproject is a multi-select field, so the single id is wrapped in an array.
			// Long.parseLong throws NumberFormatException on a non-numeric id.
			getModel().setValue("hproject", new Object[]{Long.parseLong(projectId)});
			withoutSysProj = !QueryServiceHelper.exists("bd_project", Long.parseLong(projectId));
			logger.debug("Set project to " + projectId);
		}
		if (StringUtils.isNotBlank(saleOrg)) {
			getModel().setValue("orgfield", Long.parseLong(saleOrg));
			logger.debug("Set orgfield to " + saleOrg);
		}
		if (StringUtils.isNotBlank(wbs)) {
			List<Long> wbsIds = SerializationUtils.fromJsonString(wbs, List.class);
			getModel().setValue("hwbs", wbsIds.toArray());
			// Only the first WBS id in the JSON list decides whether the WBS counts as found; an
			// empty list leaves it not found.
			if (!wbsIds.isEmpty()) {
				withoutSysWbs = !QueryServiceHelper.exists("bd_wbs", wbsIds.get(0));
			}
			logger.debug("Set wbs to " + wbsIds);
		}
		// If neither query_projectid nor query_wbs is passed, both flags stay true, so the query
		// is intercepted as well.
		if (withoutSysProj && withoutSysWbs) {
			//系统中无对应项目及WBS时拦截查询
			CommonUtils.setInterceptOperation(getView());
		}
	}
}
