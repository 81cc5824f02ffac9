// Stand-in of the host platform's report engine, written from the project's callers.
package kd.bplat.scmc.report.conf;

import java.util.ArrayList;
import java.util.List;

import kd.bplat.scmc.report.core.tpl.IReportDataHandle;

/** A report's configuration: its source blocks and its data handles, in configuration order. */
public class ReportConf {
    private final List<SrcBlockConf> srcBlockConf = new ArrayList<>();
    private final List<IReportDataHandle> plugins = new ArrayList<>();

    public List<SrcBlockConf> getSrcBlockConf() {
        return srcBlockConf;
    }

    public List<IReportDataHandle> getPlugins() {
        return plugins;
    }
}
