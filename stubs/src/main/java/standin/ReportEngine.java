// Stand-in machinery of the host platform: the configurable report engine's data plug-in (kd.bplat.scmc.report).
package standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.fasterxml.jackson.databind.JsonNode;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algox.DataSetX;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bplat.scmc.report.conf.ReportConf;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.ReportDataHandle;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.bplat.scmc.report.core.tpl.IReportDataHandle;

/**
 * The data plug-in of a report form whose metadata holds a "report" configuration (see ReportDataHandle).
 * Order: modifyBlocks; big-table columns (key and quantity columns, handleBigtableCols); per block
 * handleBlockDataSelectCols and its query; union (columns a block lacks are null); transFormAfterUnion;
 * beforeGroupData; grouping by the non-quantity columns with quantities summed; transFormAfterGroup;
 * sum rows (column linetype: "0" detail, "1" subtotal per sum-key values, "2" total); transFormAfterAddSumRow.
 * Sum keys are the form's "sumkeycols" field (comma separated).
 */
public class ReportEngine extends AbstractReportListDataPlugin {
    private String reportEntity;

    public void setReportEntity(String reportEntity) {
        this.reportEntity = reportEntity;
    }

    @Override
    public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
        JsonNode report = Metadata.of(reportEntity).path("report");
        List<String> keyCols = texts(report.path("keyCols"));
        List<String> qtyCols = texts(report.path("qtyCols"));
        Set<String> sumKeyCols = new LinkedHashSet<>();
        String chosen = queryParam.getFilter().getString("sumkeycols");
        for (String key : chosen == null ? new String[0] : chosen.split(",")) {
            if (!key.isBlank()) {
                sumKeyCols.add(key.trim());
            }
        }
        ReportConf conf = ReportDataHandle.loadReportConf(reportEntity);
        ReportDataCtx ctx = new ReportDataCtx(reportEntity, conf, queryParam.getCustomParam(), keyCols, qtyCols, sumKeyCols);
        List<IReportDataHandle> handles = conf.getPlugins();
        handles.forEach(h -> h.modifyBlocks(conf.getSrcBlockConf(), ctx));
        Set<String> cols = new LinkedHashSet<>(keyCols);
        cols.addAll(qtyCols);
        handles.forEach(h -> h.handleBigtableCols(cols, ctx));
        List<String> names = new ArrayList<>(cols);
        List<Object[]> rows = new ArrayList<>();
        for (SrcBlockConf block : conf.getSrcBlockConf()) {
            handles.forEach(h -> h.handleBlockDataSelectCols(cols, block, ctx));
            List<String> selects = new ArrayList<>();
            block.getRepoColFullSrcColMap().forEach((col, src) -> {
                if (cols.contains(col)) {
                    selects.add(src + " as " + col);
                }
            });
            if (selects.isEmpty()) {
                continue;
            }
            QFilter[] filters = block.getDataFs() == null ? null : new QFilter[]{block.getDataFs()};
            MemDataSet found = MemDataSet.of(QueryServiceHelper.queryDataSet("report", block.getSrcEntity(),
                    String.join(",", selects), filters, null));
            String[] got = found.getRowMeta().getFieldNames();
            for (Object[] r : found.rows()) {
                Object[] row = new Object[names.size()];
                for (int i = 0; i < got.length; i++) {
                    row[names.indexOf(got[i])] = r[i];
                }
                rows.add(row);
            }
        }
        Field[] fields = new Field[names.size()];
        for (int i = 0; i < fields.length; i++) {
            boolean qty = qtyCols.contains(names.get(i));
            fields[i] = new Field(names.get(i), qty ? DataType.BigDecimalType : DataType.AnyType);
            for (Object[] r : rows) {
                r[i] = qty && r[i] != null ? new BigDecimal(r[i].toString()) : r[i];
            }
        }
        DataSetX data = new MemDataSetX(new RowMeta(fields), rows);
        List<IDataXTransform> afterUnion = new ArrayList<>();
        handles.forEach(h -> h.transFormAfterUnion(afterUnion, ctx));
        data = apply(afterUnion, data);
        handles.forEach(h -> h.beforeGroupData(ctx));
        data = group(data, qtyCols);
        List<IDataXTransform> afterGroup = new ArrayList<>();
        handles.forEach(h -> h.transFormAfterGroup(afterGroup, ctx));
        data = apply(afterGroup, data);
        data = addSumRows((MemDataSetX) data, qtyCols, sumKeyCols);
        List<IDataXTransform> afterSum = new ArrayList<>();
        handles.forEach(h -> h.transFormAfterAddSumRow(afterSum, ctx));
        data = apply(afterSum, data);
        return Algo.create("report").createDataSet(((MemDataSetX) data).rows().iterator(), data.getRowMeta());
    }

    private static DataSetX apply(List<IDataXTransform> transforms, DataSetX data) {
        for (IDataXTransform t : transforms) {
            data = t.doTransform(data);
        }
        return data;
    }

    /** One row per distinct value of the non-quantity columns, quantities summed (nulls count as nothing). */
    private static DataSetX group(DataSetX data, List<String> qtyCols) {
        String[] names = data.getRowMeta().getFieldNames();
        Map<List<Object>, Object[]> groups = new LinkedHashMap<>();
        for (Object[] r : ((MemDataSetX) data).rows()) {
            List<Object> key = new ArrayList<>();
            for (int i = 0; i < names.length; i++) {
                key.add(qtyCols.contains(names[i]) ? null : r[i]);
            }
            Object[] sum = groups.get(key);
            if (sum == null) {
                groups.put(key, r);
            } else {
                add(sum, r, names, qtyCols);
            }
        }
        return new MemDataSetX(data.getRowMeta(), new ArrayList<>(groups.values()));
    }

    private static void add(Object[] sum, Object[] r, String[] names, List<String> qtyCols) {
        for (int i = 0; i < names.length; i++) {
            if (qtyCols.contains(names[i]) && r[i] != null) {
                sum[i] = sum[i] == null ? r[i] : new BigDecimal(sum[i].toString()).add(new BigDecimal(r[i].toString()));
            }
        }
    }

    /** Adds column linetype: "0" on detail rows, a "1" row per distinct sum-key values, a "2" total row. */
    private static DataSetX addSumRows(MemDataSetX data, List<String> qtyCols, Set<String> sumKeyCols) {
        String[] names = data.getRowMeta().getFieldNames();
        Field[] fields = Arrays.copyOf(data.getRowMeta().getFields(), names.length + 1);
        fields[names.length] = new Field("linetype", DataType.StringType);
        List<Object[]> rows = new ArrayList<>();
        Map<List<Object>, Object[]> subtotals = new LinkedHashMap<>();
        Object[] total = new Object[names.length + 1];
        total[names.length] = "2";
        List<String> keys = new ArrayList<>(sumKeyCols);
        keys.retainAll(Arrays.asList(names));
        for (Object[] r : data.rows()) {
            Object[] row = Arrays.copyOf(r, names.length + 1);
            row[names.length] = "0";
            rows.add(row);
            add(total, row, names, qtyCols);
            if (!keys.isEmpty()) {
                List<Object> key = new ArrayList<>();
                keys.forEach(k -> key.add(row[Arrays.asList(names).indexOf(k)]));
                Object[] subtotal = subtotals.computeIfAbsent(key, k -> {
                    Object[] s = new Object[names.length + 1];
                    for (int i = 0; i < names.length; i++) {
                        s[i] = keys.contains(names[i]) ? row[i] : null;
                    }
                    s[names.length] = "1";
                    return s;
                });
                add(subtotal, row, names, qtyCols);
            }
        }
        rows.addAll(subtotals.values());
        if (!rows.isEmpty()) {
            rows.add(total);
        }
        return new MemDataSetX(new RowMeta(fields), rows);
    }

    private static List<String> texts(JsonNode array) {
        List<String> texts = new ArrayList<>();
        array.forEach(n -> texts.add(n.asText()));
        return texts;
    }
}
