// Stand-in of the host platform, written from the project's callers: machinery behind kd.bos.algo.DataSet.
package standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

/**
 * Rows are never changed; every operation returns a new data set. Expressions are evaluated by
 * H2 (see Sql); fields that are selected as they are keep their values and types unchanged.
 * Build one through the host API: Algo.create(name).createDataSet(rows, rowMeta) or
 * createDataSetBuilder(rowMeta).
 */
public final class MemDataSet implements DataSet {

    private final RowMeta meta;
    private final String[] names;
    private final List<Object[]> rows;
    private int cursor;

    /** Fields of AnyType take the type of their first non-null value. */
    public MemDataSet(RowMeta meta, List<Object[]> rows) {
        this.meta = concrete(meta, rows);
        this.names = meta.getFieldNames();
        this.rows = rows;
    }

    /** The meta with each AnyType field typed by its first non-null value, if it has one. */
    static RowMeta concrete(RowMeta meta, List<Object[]> rows) {
        Field[] fields = meta.getFields();
        boolean changed = false;
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getDataType() == DataType.AnyType) {
                int at = i;
                Object v = rows.stream().map(r -> at < r.length ? r[at] : null)
                        .filter(x -> x != null).findFirst().orElse(null);
                if (Sql.typeOf(v) != DataType.AnyType) {
                    fields[i] = new Field(fields[i].getName(), Sql.typeOf(v));
                    changed = true;
                }
            }
        }
        return changed ? new RowMeta(fields) : meta;
    }

    static MemDataSet of(DataSet ds) {
        if (ds instanceof MemDataSet m) {
            return m;
        }
        throw new IllegalArgumentException("Not a stand-in data set: " + ds);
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
    public boolean hasNext() {
        return cursor < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return row(rows.get(cursor++));
    }

    @Override
    public Iterator<Row> iterator() {
        Iterator<Object[]> it = rows.iterator();
        return new Iterator<>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public Row next() {
                return row(it.next());
            }
        };
    }

    /**
     * close() does nothing in this stub; the platform's DataSet releases the resources behind the
     * data set when it is closed.
     */
    @Override
    public void close() {
    }

    @Override
    public DataSet copy() {
        return new MemDataSet(meta, rows);
    }

    @Override
    public DataSet select(String fields) {
        List<String> items = Sql.split(fields);
        Sql.Tbl t = new Sql.Tbl(0, meta, rows);
        List<Function<String, Sql.Col>> resolvers = new ArrayList<>();
        items.forEach(i -> resolvers.add(t::col));
        return evaluate(List.of(t), "\"T0\"", items, resolvers);
    }

    @Override
    public DataSet addField(String expression, String alias) {
        List<String> items = new ArrayList<>(Arrays.asList(names));
        items.add(expression + " as " + alias);
        Sql.Tbl t = new Sql.Tbl(0, meta, rows);
        List<Function<String, Sql.Col>> resolvers = new ArrayList<>();
        items.forEach(i -> resolvers.add(t::col));
        return evaluate(List.of(t), "\"T0\"", items, resolvers);
    }

    @Override
    public DataSet where(String condition) {
        return filter(condition, Map.of());
    }

    @Override
    public DataSet filter(String condition) {
        return filter(condition, Map.of());
    }

    @Override
    public DataSet filter(String condition, Map<String, Object> vars) {
        Sql.Tbl t = new Sql.Tbl(0, meta, rows);
        List<Object> params = new ArrayList<>();
        String sql = "SELECT " + t.ord() + " FROM \"T0\" WHERE "
                + Sql.translate(condition, t::col, vars == null ? Map.of() : vars, params) + " ORDER BY 1";
        List<Object[]> out = new ArrayList<>();
        for (Object[] r : Sql.run(List.of(t), sql, params).rows()) {
            out.add(rows.get((Integer) r[0]));
        }
        return new MemDataSet(meta, out);
    }

    @Override
    public DataSet orderBy(String[] fields) {
        return new MemDataSet(meta, sort(meta, rows, fields));
    }

    @Override
    public DataSet union(DataSet other) {
        return union(new DataSet[] {other});
    }

    @Override
    public DataSet union(DataSet[] others) {
        List<Object[]> out = new ArrayList<>(rows);
        for (DataSet other : others) {
            MemDataSet o = of(other);
            if (o.names.length != names.length) {
                throw new IllegalArgumentException("union of " + meta + " and " + o.meta);
            }
            out.addAll(o.rows);
        }
        return new MemDataSet(meta, out);
    }

    @Override
    public GroupbyDataSet groupBy(String[] fields) {
        List<String> sums = new ArrayList<>();
        return new GroupbyDataSet() {
            @Override
            public GroupbyDataSet sum(String field) {
                sums.add(field);
                return this;
            }

            @Override
            public DataSet finish() {
                return group(fields, sums);
            }
        };
    }

    @Override
    public JoinDataSet join(DataSet right, JoinType type) {
        return new Join(of(right), type);
    }

    @Override
    public JoinDataSet leftJoin(DataSet right) {
        return join(right, JoinType.LEFT);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(meta.toString());
        rows.forEach(r -> sb.append('\n').append(Arrays.toString(r)));
        return sb.toString();
    }

    private DataSet group(String[] keys, List<String> sums) {
        Sql.Tbl t = new Sql.Tbl(0, meta, rows);
        Field[] fields = meta.getFields();
        List<Field> out = new ArrayList<>();
        int[] keyAt = new int[keys.length];
        List<String> keySql = new ArrayList<>();
        for (int k = 0; k < keys.length; k++) {
            Sql.Col c = t.need(keys[k]);
            keyAt[k] = c.index();
            keySql.add(c.sql());
            out.add(fields[c.index()]);
        }
        StringBuilder sql = new StringBuilder("SELECT MIN(" + t.ord() + ")");
        for (String s : sums) {
            Sql.Col c = t.need(s);
            sql.append(", SUM(").append(c.sql()).append(")");
            out.add(fields[c.index()]);
        }
        sql.append(" FROM \"T0\"");
        if (!keySql.isEmpty()) {
            sql.append(" GROUP BY ").append(String.join(", ", keySql));
        }
        sql.append(" ORDER BY 1");
        List<Object[]> result = new ArrayList<>();
        for (Object[] r : Sql.run(List.of(t), sql.toString(), List.of()).rows()) {
            if (r[0] == null) {
                continue;
            }
            Object[] first = rows.get((Integer) r[0]);
            Object[] row = new Object[out.size()];
            for (int k = 0; k < keys.length; k++) {
                row[k] = first[keyAt[k]];
            }
            for (int s = 0; s < sums.size(); s++) {
                row[keys.length + s] = Sql.coerce(r[1 + s], out.get(keys.length + s).getDataType());
            }
            result.add(row);
        }
        return new MemDataSet(new RowMeta(out.toArray(new Field[0])), result);
    }

    /**
     * Evaluates items ("expr" or "expr as alias", each resolved by its own resolver) over the rows
     * of the FROM clause, in the tables' row order. A plain field keeps its value and type.
     */
    private static DataSet evaluate(List<Sql.Tbl> tables, String from, List<String> items,
            List<Function<String, Sql.Col>> resolvers) {
        int n = items.size();
        Field[] fields = new Field[n];
        Sql.Col[] plain = new Sql.Col[n];
        int[] at = new int[n];
        List<Object> params = new ArrayList<>();
        List<String> select = new ArrayList<>();
        tables.forEach(t -> select.add(t.ord()));
        for (int k = 0; k < n; k++) {
            String[] a = Sql.alias(items.get(k));
            plain[k] = resolvers.get(k).apply(a[0]);
            if (plain[k] != null) {
                Field f = tables.get(plain[k].table()).meta.getFields()[plain[k].index()];
                fields[k] = new Field(a[1] != null ? a[1] : f.getName(), f.getDataType());
            } else {
                at[k] = select.size();
                select.add(Sql.translate(a[0], resolvers.get(k), Map.of(), params));
                fields[k] = new Field(a[1] != null ? a[1] : a[0], null);
            }
        }
        List<Object[]> out = new ArrayList<>();
        if (tables.size() == 1 && select.size() == 1) {
            for (Object[] r : tables.get(0).rows) {
                Object[] row = new Object[n];
                for (int k = 0; k < n; k++) {
                    row[k] = r[plain[k].index()];
                }
                out.add(row);
            }
            return new MemDataSet(new RowMeta(fields), out);
        }
        String sql = "SELECT " + String.join(", ", select) + " FROM " + from + " ORDER BY "
                + String.join(", ", select.subList(0, tables.size()));
        Sql.Result result = Sql.run(tables, sql, params);
        for (int k = 0; k < n; k++) {
            if (plain[k] == null) {
                fields[k] = new Field(fields[k].getName(), result.types()[at[k]]);
            }
        }
        for (Object[] r : result.rows()) {
            Object[] row = new Object[n];
            for (int k = 0; k < n; k++) {
                if (plain[k] == null) {
                    row[k] = r[at[k]];
                } else {
                    Integer ord = (Integer) r[plain[k].table()];
                    row[k] = ord == null ? null : tables.get(plain[k].table()).rows.get(ord)[plain[k].index()];
                }
            }
            out.add(row);
        }
        return new MemDataSet(new RowMeta(fields), out);
    }

    /** Stable sort by specs "field [asc|desc]"; nulls sort lowest. */
    static List<Object[]> sort(RowMeta meta, List<Object[]> rows, String[] specs) {
        String[] names = meta.getFieldNames();
        Comparator<Object[]> cmp = (a, b) -> 0;
        for (String spec : specs) {
            String[] parts = spec.trim().split("\\s+");
            int i = Sql.index(names, parts[0]);
            if (i < 0) {
                throw new IllegalArgumentException("No field " + parts[0] + " in " + meta);
            }
            Comparator<Object[]> c = (a, b) -> compare(a[i], b[i]);
            cmp = cmp.thenComparing(parts.length > 1 && parts[1].equalsIgnoreCase("desc") ? c.reversed() : c);
        }
        List<Object[]> out = new ArrayList<>(rows);
        out.sort(cmp);
        return out;
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number x && b instanceof Number y) {
            return new BigDecimal(x.toString()).compareTo(new BigDecimal(y.toString()));
        }
        if (a instanceof Date x && b instanceof Date y) {
            return Long.compare(x.getTime(), y.getTime());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    private Row row(Object[] values) {
        return new Row() {
            @Override
            public Object get(String field) {
                int i = Sql.index(names, field);
                return i < 0 ? null : values[i];
            }

            @Override
            public Long getLong(String field) {
                Object v = get(field);
                if (v == null) {
                    return null;
                }
                return v instanceof Number n ? Long.valueOf(n.longValue()) : Long.valueOf(v.toString().trim());
            }

            @Override
            public Date getDate(String field) {
                return (Date) get(field);
            }

            @Override
            public String toString() {
                return Arrays.toString(values);
            }
        };
    }

    private final class Join implements JoinDataSet {
        private final MemDataSet right;
        private final JoinType type;
        private final List<String[]> keys = new ArrayList<>();
        private String[] leftFields;
        private String[] rightFields;
        private String[] eitherFields;

        Join(MemDataSet right, JoinType type) {
            this.right = right;
            this.type = type;
        }

        @Override
        public JoinDataSet on(String leftField, String rightField) {
            keys.add(new String[] {leftField, rightField});
            return this;
        }

        @Override
        public JoinDataSet select(String[] leftFields, String[] rightFields) {
            this.leftFields = leftFields;
            this.rightFields = rightFields;
            return this;
        }

        @Override
        public JoinDataSet select(String[] fields) {
            this.eitherFields = fields;
            return this;
        }

        @Override
        public DataSet finish() {
            Sql.Tbl l = new Sql.Tbl(0, meta, rows);
            Sql.Tbl r = new Sql.Tbl(1, right.meta, right.rows);
            List<String> on = new ArrayList<>();
            for (String[] k : keys) {
                on.add(l.need(k[0]).sql() + " = " + r.need(k[1]).sql());
            }
            String from = "\"T0\" " + type.name() + " JOIN \"T1\" ON "
                    + (on.isEmpty() ? "TRUE" : String.join(" AND ", on));
            List<String> items = new ArrayList<>();
            List<Function<String, Sql.Col>> resolvers = new ArrayList<>();
            if (eitherFields != null) {
                for (String f : eitherFields) {
                    items.add(f);
                    resolvers.add(name -> l.col(name) != null ? l.col(name) : r.col(name));
                }
            } else {
                for (String f : leftFields != null ? leftFields : names) {
                    items.add(f);
                    resolvers.add(l::col);
                }
                for (String f : rightFields != null ? rightFields : right.names) {
                    items.add(f);
                    resolvers.add(r::col);
                }
            }
            return evaluate(List.of(l, r), from, items, resolvers);
        }
    }
}
