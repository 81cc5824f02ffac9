// Stand-in of the host platform's report auto-query plug-in, written from the project's callers.
package kd.bd.mpdm.formplugin.report;

import java.util.EventObject;

import kd.bos.report.plugin.AbstractReportFormPlugin;
import standin.FormView;
import standin.Reports;

/** Runs the report's query once the report has opened, unless the page cache holds "intercept_operation". */
public class ReportAutoQueryCommonPlugin extends AbstractReportFormPlugin {
    @Override
    public void afterBindData(EventObject e) {
        if (getPageCache().get("intercept_operation") == null) {
            Reports.query((FormView) getView());
        }
    }
}
