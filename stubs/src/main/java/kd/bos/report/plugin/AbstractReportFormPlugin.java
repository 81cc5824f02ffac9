// Stand-in of the host platform, written from the project's callers.
package kd.bos.report.plugin;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.plugin.AbstractFormPlugin;

/** A report form's plug-in: the form events, and the query events in the host's order. */
public abstract class AbstractReportFormPlugin extends AbstractFormPlugin {
    /** False stops the query. */
    public boolean verifyQuery(ReportQueryParam queryParam) {
        return true;
    }

    public void beforeQuery(ReportQueryParam queryParam) {
    }

    public void afterQuery(ReportQueryParam queryParam) {
    }
}
