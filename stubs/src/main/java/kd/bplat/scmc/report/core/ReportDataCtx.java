// Stand-in of the host platform's report engine, written from the project's callers.
package kd.bplat.scmc.report.core;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import kd.bplat.scmc.report.conf.ReportConf;

/** One run of a report: its configuration, the query's custom params and the columns shown. */
public class ReportDataCtx {
    private final String reportEntity;
    private final ReportConf reportConf;
    private final Map<String, Object> params;
    private final Collection<String> showKeyCols;
    private final Collection<String> showQtyCols;
    private final Set<String> sumKeyCols;

    public ReportDataCtx(String reportEntity, ReportConf reportConf, Map<String, Object> params,
            Collection<String> showKeyCols, Collection<String> showQtyCols, Set<String> sumKeyCols) {
        this.reportEntity = reportEntity;
        this.reportConf = reportConf;
        this.params = params;
        this.showKeyCols = showKeyCols;
        this.showQtyCols = showQtyCols;
        this.sumKeyCols = sumKeyCols;
    }

    public String getReportEntity() {
        return reportEntity;
    }

    public ReportConf getReportConf() {
        return reportConf;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public Collection<String> getShowKeyCols() {
        return showKeyCols;
    }

    public Collection<String> getShowQtyCols() {
        return showQtyCols;
    }

    /** The subtotal key columns; empty, never null, when none are chosen. */
    public Set<String> getSumKeyCols() {
        return sumKeyCols;
    }
}
