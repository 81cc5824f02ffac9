// Stand-in of the host platform's query service, written from the project's callers.
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import standin.Store;
import standin.Queries;
import standin.Sql;

/** Flat query rows over the store: one row per entry row when a selected path goes through an entry. */
public class QueryServiceHelper {
    private static final Pattern PATH = Pattern.compile("(?<!['\\w.])[A-Za-z_][\\w.]*");
    private static final Set<String> KEYWORDS = Set.of("and", "or", "not", "null", "is", "in", "like", "case", "when", "then", "else", "end");

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return Queries.rows(entityName, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return Queries.rows(entityName, selectFields, filters, orderBys);
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Primary keys of the records that pass the filters, in the given order; top < 0 means all. */
    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBys, int top) {
        List<Object> keys = new ArrayList<>();
        for (DynamicObject row : Queries.rows(entityName, "id", filters, orderBys)) {
            if (top < 0 || keys.size() < top) {
                keys.add(row.get("id"));
            }
        }
        return keys;
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !Store.find(entityName, filters).isEmpty();
    }

    public static boolean exists(String entityName, Object pk) {
        return Store.byId(entityName, pk) != null;
    }

    /**
     * The query rows as a data set. A select item may be an expression over entity paths
     * ("concat(tochar(id),tochar(billentry.id)) as k"): the paths are read as flat columns named by
     * the path, and the data set's select evaluates the expression.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        Map<String, String> columns = new LinkedHashMap<>();
        List<String> items = new ArrayList<>();
        for (String field : Sql.split(selectFields)) {
            String[] item = Sql.alias(field);
            item[1] = item[1] != null ? item[1] : item[0];
            if (item[0].matches("[\\w.]+")) {
                columns.putIfAbsent(item[1], item[0]);
                items.add(item[1]);
            } else {
                Matcher path = PATH.matcher(item[0]);
                while (path.find()) {
                    if (!item[0].startsWith("(", path.end()) && !KEYWORDS.contains(path.group().toLowerCase())) {
                        columns.putIfAbsent(path.group(), path.group());
                    }
                }
                items.add(item[0] + " as " + item[1]);
            }
        }
        StringBuilder flat = new StringBuilder();
        columns.forEach((name, path) -> flat.append(flat.length() == 0 ? "" : ",").append(path).append(" as ").append(name));
        List<String> names = new ArrayList<>(columns.keySet());
        List<Object[]> rows = new ArrayList<>();
        for (DynamicObject row : Queries.rows(entityName, flat.toString(), filters, orderBys)) {
            rows.add(names.stream().map(row.getValues()::get).toArray());
        }
        Field[] fields = new Field[names.size()];
        for (int i = 0; i < fields.length; i++) {
            int at = i;
            boolean decimal = rows.stream().anyMatch(r -> r[at] instanceof BigDecimal);
            rows.forEach(r -> r[at] = decimal && r[at] instanceof Number ? new BigDecimal(r[at].toString()) : r[at]);
            fields[i] = new Field(names.get(i), DataType.AnyType);
        }
        DataSet flatSet = Algo.create(algoKey).createDataSet(rows.iterator(), new RowMeta(fields));
        return flatSet.select(String.join(",", items));
    }
}
