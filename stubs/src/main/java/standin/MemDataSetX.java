// Stand-in of the host platform, written from the project's callers: machinery behind kd.bos.algox.DataSetX.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algox.Collector;
import kd.bos.algox.DataSetX;
import kd.bos.algox.GroupReduceFunction;
import kd.bos.algox.Grouper;
import kd.bos.algox.RowX;

/** Rows are never changed; every operation returns a new data set. */
public final class MemDataSetX implements DataSetX {

    private final RowMeta meta;
    private final List<Object[]> rows;

    /**
     * Rows are values in RowMeta order; they are copied. Fields of AnyType take the type of their
     * first non-null value.
     */
    public MemDataSetX(RowMeta meta, List<Object[]> rows) {
        this.meta = MemDataSet.concrete(meta, rows);
        this.rows = new ArrayList<>();
        rows.forEach(r -> this.rows.add(Arrays.copyOf(r, meta.getFields().length)));
    }

    public static MemDataSetX of(DataSet dataSet) {
        MemDataSet ds = MemDataSet.of(dataSet);
        return new MemDataSetX(ds.getRowMeta(), ds.rows());
    }

    /** A copy of the rows, values in RowMeta order. */
    public List<Object[]> rows() {
        List<Object[]> out = new ArrayList<>();
        rows.forEach(r -> out.add(r.clone()));
        return out;
    }

    @Override
    public RowMeta getRowMeta() {
        return meta;
    }

    @Override
    public DataSetX removeFields(String... fields) {
        Set<String> drop = Set.of(fields);
        Field[] all = meta.getFields();
        List<Field> kept = new ArrayList<>();
        List<Integer> at = new ArrayList<>();
        for (int i = 0; i < all.length; i++) {
            if (!drop.contains(all[i].getName())) {
                kept.add(all[i]);
                at.add(i);
            }
        }
        List<Object[]> out = new ArrayList<>();
        for (Object[] r : rows) {
            out.add(at.stream().map(i -> r[i]).toArray());
        }
        return new MemDataSetX(new RowMeta(kept.toArray(new Field[0])), out);
    }

    @Override
    public DataSetX reduceGroup(GroupReduceFunction function) {
        return reduce(function, rows.isEmpty() ? List.of() : List.of(rows));
    }

    @Override
    public Grouper groupBy(String[] fields) {
        String[] names = meta.getFieldNames();
        int[] at = new int[fields.length];
        for (int k = 0; k < fields.length; k++) {
            at[k] = Sql.index(names, fields[k]);
            if (at[k] < 0) {
                throw new IllegalArgumentException("No field " + fields[k] + " in " + meta);
            }
        }
        // The grouping runs at once and in memory when reduceGroup is called on the Grouper,
        // unlike the platform's DataSetX, which only adds the step to a job plan that runs when
        // the job is committed.
        return function -> {
            Map<List<Object>, List<Object[]>> groups = new LinkedHashMap<>();
            for (Object[] r : rows) {
                List<Object> key = new ArrayList<>();
                for (int i : at) {
                    key.add(r[i]);
                }
                groups.computeIfAbsent(key, k -> new ArrayList<>()).add(r);
            }
            return reduce(function, groups.values());
        };
    }

    @Override
    public DataSetX orderBy(String[] fields) {
        return new MemDataSetX(meta, MemDataSet.sort(meta, rows, fields));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(meta.toString());
        rows.forEach(r -> sb.append('\n').append(Arrays.toString(r)));
        return sb.toString();
    }

    /** Calls the function once per group with copies of its rows; collected rows follow its result meta. */
    private DataSetX reduce(GroupReduceFunction function, Collection<List<Object[]>> groups) {
        function.setSourceRowMeta(meta);
        RowMeta result = function.getResultRowMeta();
        int width = result.getFields().length;
        List<Object[]> out = new ArrayList<>();
        Collector collector = row -> {
            Object[] values = new Object[width];
            for (int i = 0; i < width; i++) {
                values[i] = row.get(i);
            }
            out.add(values);
        };
        for (List<Object[]> group : groups) {
            List<RowX> in = new ArrayList<>();
            group.forEach(r -> in.add(new RowX(r.clone())));
            function.reduce(in, collector);
        }
        return new MemDataSetX(result, out);
    }
}
