// Stand-in of the host platform's report engine, written from the project's callers.
package kd.bplat.scmc.report.core;

import com.fasterxml.jackson.databind.JsonNode;

import kd.bos.orm.query.QFilter;
import kd.bplat.scmc.report.conf.ReportConf;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.tpl.IReportDataHandle;
import standin.Metadata;

/**
 * The stored configuration of a report is the "report" part of its form metadata:
 * {"blocks": [{"entity": E, "filter": "prop op value", "columns": {reportCol: source path}}],
 * "handles": [class names], "keyCols": [...], "qtyCols": [...]}.
 */
public class ReportDataHandle {

    /** A fresh copy of the stored configuration, with new handle instances. */
    public static ReportConf loadReportConf(String reportEntity) {
        JsonNode report = Metadata.of(reportEntity).path("report");
        ReportConf conf = new ReportConf();
        for (JsonNode block : report.path("blocks")) {
            SrcBlockConf blockConf = new SrcBlockConf(block.path("entity").asText());
            if (block.has("filter")) {
                blockConf.setDataFs(QFilter.of(block.path("filter").asText()));
            }
            block.path("columns").fields().forEachRemaining(c -> {
                blockConf.getRepoColFullSrcColMap().put(c.getKey(), c.getValue().asText());
                blockConf.getRepoColSrcColMap().put(c.getKey(), c.getKey());
            });
            conf.getSrcBlockConf().add(blockConf);
        }
        for (JsonNode handle : report.path("handles")) {
            try {
                conf.getPlugins().add((IReportDataHandle) Class.forName(handle.asText()).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot load report handle " + handle.asText(), e);
            }
        }
        return conf;
    }
}
