// Stand-in of the host platform, written from the project's callers.
package kd.bos.entity.report;

import kd.bos.algo.DataSet;

/** The data plug-in of a report: its query gives the rows the report list shows. */
public abstract class AbstractReportListDataPlugin {
    private ReportQueryParam queryParam;

    public abstract DataSet query(ReportQueryParam queryParam, Object selectedObj) throws Throwable;

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    public void setQueryParam(ReportQueryParam queryParam) {
        this.queryParam = queryParam;
    }
}
