// Stand-in of the host platform, written from the project's callers.
package kd.bos.entity.report;

import java.util.HashMap;
import java.util.Map;

/** One query of a report: its filter values and the custom parameters the form plug-ins add. */
public class ReportQueryParam {
    private final FilterInfo filter;
    private final Map<String, Object> customParam = new HashMap<>();

    public ReportQueryParam(FilterInfo filter) {
        this.filter = filter;
    }

    public FilterInfo getFilter() {
        return filter;
    }

    public Map<String, Object> getCustomParam() {
        return customParam;
    }
}
