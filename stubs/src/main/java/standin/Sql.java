// Stand-in of the host platform, written from the project's callers: data set expressions evaluated by H2.
package standin;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;

/**
 * Each data set taking part in a query is loaded into a fresh private H2 database as table "T<n>"
 * with columns "__ord" (the row's position) and "c0", "c1", ... (its fields by position). An
 * expression is translated token by token: field names become those column references, variables
 * become bind parameters, tochar(x) becomes CAST(x AS VARCHAR), "+" next to text becomes "||",
 * and "<> null" / "= null" become IS NOT NULL / IS NULL. H2 does the rest.
 */
public final class Sql {

    /** A field of a loaded table: table number, field position, SQL reference, holds text. */
    record Col(int table, int index, String sql, boolean text) { }

    record Result(DataType[] types, List<Object[]> rows) { }

    /** Rows of one data set as table "T<no>". */
    static final class Tbl {
        final int no;
        final RowMeta meta;
        final List<Object[]> rows;
        final String[] names;
        final String[] sqlTypes;

        Tbl(int no, RowMeta meta, List<Object[]> rows) {
            this.no = no;
            this.meta = meta;
            this.rows = rows;
            this.names = meta.getFieldNames();
            Field[] fields = meta.getFields();
            this.sqlTypes = new String[fields.length];
            for (int i = 0; i < fields.length; i++) {
                sqlTypes[i] = sqlType(fields[i].getDataType(), rows, i);
            }
        }

        Col col(String name) {
            int i = index(names, name);
            return i < 0 ? null : new Col(no, i, "\"T" + no + "\".\"c" + i + "\"", sqlTypes[i].equals("VARCHAR"));
        }

        Col need(String name) {
            Col c = col(name);
            if (c == null) {
                throw new IllegalArgumentException("No field " + name + " in " + meta);
            }
            return c;
        }

        String ord() {
            return "\"T" + no + "\".\"__ord\"";
        }
    }

    private static final Pattern ALIAS = Pattern.compile("(?is)(.*\\S)\\s+as\\s+([\\p{L}_][\\p{L}\\p{N}_.]*)");
    private static final Pattern NULL_AFTER = Pattern.compile("(?i)\\s*null\\b");

    private Sql() {
    }

    /** Position of a field name: an exact match first, else one ignoring case; -1 if none. */
    static int index(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Splits a list of expressions on the commas outside parentheses and quotes. */
    public static List<String> split(String list) {
        List<String> items = new ArrayList<>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < list.length(); i++) {
            char ch = list.charAt(i);
            if (ch == '\'') {
                i = literalEnd(list, i) - 1;
            } else if (ch == '(') {
                depth++;
            } else if (ch == ')') {
                depth--;
            } else if (ch == ',' && depth == 0) {
                items.add(list.substring(start, i).trim());
                start = i + 1;
            }
        }
        items.add(list.substring(start).trim());
        items.removeIf(String::isEmpty);
        return items;
    }

    /** "expr as alias" or "path alias" gives {expr, alias}; an item without alias gives {item, null}. */
    public static String[] alias(String item) {
        Matcher m = ALIAS.matcher(item.trim());
        String[] spaced = item.trim().split("\\s+");
        return m.matches() ? new String[] {m.group(1).trim(), m.group(2)}
                : spaced.length == 2 && spaced[1].matches("[\\w.]+") ? spaced : new String[] {item.trim(), null};
    }

    static String translate(String expr, Function<String, Col> cols, Map<String, ?> vars, List<Object> params) {
        StringBuilder out = new StringBuilder();
        Deque<String> parens = new ArrayDeque<>();
        String word = "";
        boolean text = false;
        int n = expr.length();
        int i = 0;
        while (i < n) {
            char ch = expr.charAt(i);
            if (ch == '\'') {
                int j = literalEnd(expr, i);
                out.append(expr, i, j);
                text = true;
                word = "";
                i = j;
            } else if (Character.isDigit(ch)) {
                int j = i;
                while (j < n && (Character.isLetterOrDigit(expr.charAt(j)) || expr.charAt(j) == '.')) {
                    j++;
                }
                out.append(expr, i, j);
                text = false;
                word = "";
                i = j;
            } else if (Character.isLetter(ch) || ch == '_') {
                int j = identEnd(expr, i);
                String name = expr.substring(i, j);
                Col col = cols.apply(name);
                word = "";
                if (col != null) {
                    out.append(col.sql());
                    text = col.text();
                } else if (vars.containsKey(name)) {
                    out.append(bind(vars.get(name), params));
                    text = vars.get(name) instanceof String;
                } else {
                    word = name.toLowerCase();
                    out.append(word.equals("tochar") ? "CAST" : name);
                    text = false;
                }
                i = j;
            } else if (ch == '(') {
                parens.push(word);
                out.append('(');
                word = "";
                i++;
            } else if (ch == ')') {
                String fn = parens.isEmpty() ? "" : parens.pop();
                out.append(fn.equals("tochar") ? " AS VARCHAR)" : ")");
                text = fn.equals("tochar") || fn.equals("concat");
                word = "";
                i++;
            } else if (ch == '+') {
                out.append(text || nextIsText(expr, i + 1, cols) ? "||" : "+");
                text = false;
                word = "";
                i++;
            } else if (expr.startsWith("<>", i) || expr.startsWith("!=", i) || expr.startsWith("<=", i)
                    || expr.startsWith(">=", i) || ch == '=') {
                String op = ch == '=' ? "=" : expr.substring(i, i + 2);
                Matcher m = NULL_AFTER.matcher(expr).region(i + op.length(), n);
                if (!op.equals("<=") && !op.equals(">=") && m.lookingAt()) {
                    out.append(op.equals("=") ? " IS NULL" : " IS NOT NULL");
                    i = m.end();
                } else {
                    out.append(op);
                    i += op.length();
                }
                text = false;
                word = "";
            } else {
                out.append(ch);
                if (!Character.isWhitespace(ch)) {
                    text = false;
                    word = "";
                }
                i++;
            }
        }
        return out.toString();
    }

    static Result run(List<Tbl> tables, String sql, List<Object> params) {
        try (Connection c = new org.h2.Driver().connect("jdbc:h2:mem:", new Properties())) {
            for (Tbl t : tables) {
                load(c, t);
            }
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                for (int i = 0; i < params.size(); i++) {
                    ps.setObject(i + 1, toJdbc(params.get(i)));
                }
                try (ResultSet rs = ps.executeQuery()) {
                    ResultSetMetaData md = rs.getMetaData();
                    DataType[] types = new DataType[md.getColumnCount()];
                    for (int i = 0; i < types.length; i++) {
                        types[i] = dataType(md.getColumnType(i + 1));
                    }
                    List<Object[]> rows = new ArrayList<>();
                    while (rs.next()) {
                        Object[] row = new Object[types.length];
                        for (int i = 0; i < types.length; i++) {
                            row[i] = coerce(rs.getObject(i + 1), types[i]);
                        }
                        rows.add(row);
                    }
                    return new Result(types, rows);
                }
            }
        } catch (SQLException e) {
            throw new IllegalArgumentException(e.getMessage() + "\n  SQL: " + sql, e);
        }
    }

    /** The value as the data type's Java kind (Long, Integer, BigDecimal, java.util.Date). */
    static Object coerce(Object v, DataType type) {
        if (v == null) {
            return null;
        }
        if (type == DataType.LongType && v instanceof Number n) {
            return n.longValue();
        }
        if (type == DataType.IntegerType && v instanceof Number n) {
            return n.intValue();
        }
        if (type == DataType.BigDecimalType && v instanceof Number n) {
            BigDecimal b = n instanceof BigDecimal d ? d : new BigDecimal(n.toString());
            return b.scale() < 0 ? b.setScale(0) : b;
        }
        if (v instanceof Date d && v.getClass() != Date.class) {
            return new Date(d.getTime());
        }
        return v;
    }

    private static void load(Connection c, Tbl t) throws SQLException {
        StringBuilder ddl = new StringBuilder("CREATE TABLE \"T" + t.no + "\" (\"__ord\" INT");
        StringBuilder ins = new StringBuilder("INSERT INTO \"T" + t.no + "\" VALUES (?");
        for (int i = 0; i < t.sqlTypes.length; i++) {
            ddl.append(", \"c").append(i).append("\" ").append(t.sqlTypes[i]);
            ins.append(", ?");
        }
        try (Statement st = c.createStatement()) {
            st.execute(ddl.append(")").toString());
        }
        try (PreparedStatement ps = c.prepareStatement(ins.append(")").toString())) {
            for (int r = 0; r < t.rows.size(); r++) {
                Object[] row = t.rows.get(r);
                ps.setInt(1, r);
                for (int i = 0; i < t.sqlTypes.length; i++) {
                    ps.setObject(i + 2, toJdbc(i < row.length ? row[i] : null));
                }
                ps.addBatch();
            }
            ps.executeBatch();
        }
    }

    private static String sqlType(DataType type, List<Object[]> rows, int i) {
        switch (type.getName()) {
            case "Boolean":
                return "BOOLEAN";
            case "Integer":
                return "INTEGER";
            case "Long":
                return "BIGINT";
            case "BigDecimal":
                return "DECFLOAT(34)";
            case "String":
                return "VARCHAR";
            case "Date":
                return "TIMESTAMP";
            default:
                boolean allNull = rows.stream().allMatch(r -> i >= r.length || r[i] == null);
                return allNull ? "VARCHAR" : "JAVA_OBJECT";
        }
    }

    /** The data type of a value's Java kind; AnyType for null and other kinds. */
    static DataType typeOf(Object v) {
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return DataType.IntegerType;
        }
        if (v instanceof Long) {
            return DataType.LongType;
        }
        if (v instanceof Number) {
            return DataType.BigDecimalType;
        }
        if (v instanceof CharSequence || v instanceof Character) {
            return DataType.StringType;
        }
        if (v instanceof Date) {
            return DataType.DateType;
        }
        return v instanceof Boolean ? DataType.BooleanType : DataType.AnyType;
    }

    private static DataType dataType(int sqlType) {
        switch (sqlType) {
            case Types.BIGINT:
                return DataType.LongType;
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
                return DataType.IntegerType;
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
                return DataType.BigDecimalType;
            case Types.VARCHAR:
            case Types.CHAR:
            case Types.LONGVARCHAR:
            case Types.CLOB:
                return DataType.StringType;
            case Types.BOOLEAN:
            case Types.BIT:
                return DataType.BooleanType;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return DataType.DateType;
            default:
                return DataType.AnyType;
        }
    }

    private static Object toJdbc(Object v) {
        if (v instanceof Date d && v.getClass() == Date.class) {
            return new Timestamp(d.getTime());
        }
        return v instanceof Character ? v.toString() : v;
    }

    /** A variable as bind parameters "(?, ?)"; an empty collection or null gives "(NULL)". */
    private static String bind(Object value, List<Object> params) {
        Collection<?> values = value instanceof Collection<?> c ? c
                : value instanceof Object[] a ? Arrays.asList(a)
                : value == null ? List.of() : List.of(value);
        if (values.isEmpty()) {
            return "(NULL)";
        }
        params.addAll(values);
        return "(" + String.join(", ", Collections.nCopies(values.size(), "?")) + ")";
    }

    private static boolean nextIsText(String expr, int from, Function<String, Col> cols) {
        int i = from;
        while (i < expr.length() && Character.isWhitespace(expr.charAt(i))) {
            i++;
        }
        if (i >= expr.length()) {
            return false;
        }
        char ch = expr.charAt(i);
        if (ch == '\'') {
            return true;
        }
        if (!Character.isLetter(ch) && ch != '_') {
            return false;
        }
        String name = expr.substring(i, identEnd(expr, i));
        Col col = cols.apply(name);
        return col != null ? col.text() : name.equalsIgnoreCase("tochar") || name.equalsIgnoreCase("concat");
    }

    private static int identEnd(String s, int i) {
        int j = i;
        while (j < s.length() && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_' || s.charAt(j) == '.')) {
            j++;
        }
        return j;
    }

    /** i is at an opening quote; returns the index after the closing one ('' is a quote inside). */
    private static int literalEnd(String s, int i) {
        int j = i + 1;
        while (j < s.length()) {
            if (s.charAt(j) == '\'') {
                if (j + 1 < s.length() && s.charAt(j + 1) == '\'') {
                    j += 2;
                    continue;
                }
                return j + 1;
            }
            j++;
        }
        return j;
    }
}
