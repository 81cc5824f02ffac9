// Stand-in machinery of the host platform: a report form's query and its list's hyperlinks.
package standin;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;

/**
 * The host's order of a query: verifyQuery of each form plug-in (false stops), beforeQuery, the query
 * of the data plug-in named by the metadata's "dataplugin", afterQuery. The rows go to the report list
 * (the control of class ReportList in the metadata's "controls") and are shown one line each.
 */
public class Reports {

    public static List<DynamicObject> query(FormView view) {
        if (!Metadata.of(view.getFormId()).has("dataplugin")) {
            view.show("query: the report's data plug-in is not in this host");
            return null;
        }
        ReportQueryParam param = new ReportQueryParam(new FilterInfo(view.getModel().getDataEntity()));
        for (AbstractFormPlugin plugin : view.getPlugins()) {
            if (plugin instanceof AbstractReportFormPlugin && !((AbstractReportFormPlugin) plugin).verifyQuery(param)) {
                view.show("query stopped");
                return null;
            }
        }
        for (AbstractFormPlugin plugin : view.getPlugins()) {
            if (plugin instanceof AbstractReportFormPlugin) {
                ((AbstractReportFormPlugin) plugin).beforeQuery(param);
            }
        }
        String dataPlugin = Metadata.of(view.getFormId()).path("dataplugin").asText();
        DataSet result;
        try {
            AbstractReportListDataPlugin data = (AbstractReportListDataPlugin) Class.forName(dataPlugin).getDeclaredConstructor().newInstance();
            data.setQueryParam(param);
            if (data instanceof ReportEngine) {
                ((ReportEngine) data).setReportEntity(view.getFormId());
            }
            result = data.query(param, null);
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable e) {
            throw new IllegalStateException("query of " + dataPlugin + " failed", e);
        }
        List<DynamicObject> rows = new ArrayList<>();
        String[] names = result.getRowMeta().getFieldNames();
        for (Row row : result) {
            DynamicObject record = new DynamicObject(view.getFormId());
            for (String name : names) {
                record.set(name, row.get(name));
            }
            rows.add(record);
        }
        list(view).setRows(rows);
        for (AbstractFormPlugin plugin : view.getPlugins()) {
            if (plugin instanceof AbstractReportFormPlugin) {
                ((AbstractReportFormPlugin) plugin).afterQuery(param);
            }
        }
        view.show(rows.size() + " rows");
        for (int i = 0; i < rows.size(); i++) {
            view.show("row " + i + ": " + text(rows.get(i)));
        }
        return rows;
    }

    /** A click on the hyperlink of the field in the row of the report list. */
    public static void link(FormView view, String field, int row) {
        list(view).hyperLinkClick(field, row);
    }

    /** A click on a row of the report list. */
    public static void rowClick(FormView view, int row) {
        list(view).rowClick(row);
    }

    private static ReportList list(FormView view) {
        Iterator<Map.Entry<String, JsonNode>> controls = Metadata.of(view.getFormId()).path("controls").fields();
        while (controls.hasNext()) {
            Map.Entry<String, JsonNode> control = controls.next();
            if (control.getValue().asText().equals(ReportList.class.getName())) {
                return view.getControl(control.getKey());
            }
        }
        throw new IllegalStateException("no report list on " + view.getFormId());
    }

    /** The row's non-null values: decimals without trailing zeros, dates as days. */
    private static String text(DynamicObject row) {
        StringBuilder text = new StringBuilder();
        row.getValues().forEach((name, v) -> {
            if (v != null) {
                Object shown = v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString()
                        : v instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format((Date) v) : v;
                text.append(text.length() == 0 ? "" : ", ").append(name).append('=').append(shown);
            }
        });
        return text.toString();
    }
}
