// Stand-in machinery of the host platform: flat query rows over the store.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class Queries {
    /** The entry rows a record spreads into for the given paths: each map pins one row per entry path. */
    public static List<Map<String, DynamicObject>> spread(DynamicObject record, List<String> paths) {
        List<Map<String, DynamicObject>> rows = new ArrayList<>();
        rows.add(new HashMap<>());
        for (String path : paths) {
            String walked = "";
            for (String part : path.split("\\.")) {
                walked = walked.isEmpty() ? part : walked + "." + part;
                List<Map<String, DynamicObject>> next = new ArrayList<>();
                for (Map<String, DynamicObject> pins : rows) {
                    String prefix = walked;
                    int dot = prefix.lastIndexOf('.');
                    List<Object> owners = dot < 0 ? List.of(record) : Store.values(record, prefix.substring(0, dot), pins);
                    Object owner = owners.isEmpty() ? null : owners.get(0);
                    Object v = owner instanceof DynamicObject ? ((DynamicObject) owner).get(part) : null;
                    if (!(v instanceof DynamicObjectCollection) || pins.containsKey(prefix)) {
                        next.add(pins);
                        continue;
                    }
                    DynamicObjectCollection entry = (DynamicObjectCollection) v;
                    if (entry.isEmpty()) {
                        Map<String, DynamicObject> pinned = new HashMap<>(pins);
                        pinned.put(prefix, null);
                        next.add(pinned);
                    }
                    for (DynamicObject row : entry) {
                        Map<String, DynamicObject> pinned = new HashMap<>(pins);
                        pinned.put(prefix, row);
                        next.add(pinned);
                    }
                }
                rows = next;
            }
        }
        return rows;
    }

    public static Object value(DynamicObject record, String path, Map<String, DynamicObject> pins) {
        List<Object> values = Store.values(record, path, pins);
        Object v = values.isEmpty() ? null : values.get(0);
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    /** Numbers compare by value whatever their class (an Integer the model set, a Long read from JSON). */
    private static Comparable sortKey(Object v) {
        return v instanceof Number ? new java.math.BigDecimal(v.toString()) : (Comparable) v;
    }

    /** Records in the order of their own fields (a field need not be selected to order by it); rows keep it where equal. */
    private static List<DynamicObject> ordered(List<DynamicObject> records, String orderBys) {
        List<DynamicObject> sorted = new ArrayList<>(records);
        if (orderBys != null && !orderBys.isBlank()) {
            String[] orders = orderBys.split(",");
            for (int i = orders.length - 1; i >= 0; i--) {
                String[] parts = orders[i].trim().split("\\s+");
                Comparator<DynamicObject> by = Comparator.comparing(r -> sortKey(value(r, parts[0], new HashMap<>())),
                        Comparator.nullsFirst(Comparator.naturalOrder()));
                sorted.sort(parts.length > 1 && parts[1].equalsIgnoreCase("desc") ? by.reversed() : by);
            }
        }
        return sorted;
    }

    public static DynamicObjectCollection rows(String entity, String selectFields, QFilter[] filters, String orderBys) {
        List<String[]> items = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        for (String field : Sql.split(selectFields)) {
            String[] item = Sql.alias(field);
            items.add(new String[]{item[0], item[1] != null ? item[1] : item[0]});
            paths.add(item[0]);
        }
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject record : ordered(Store.table(entity), orderBys)) {
            for (Map<String, DynamicObject> pins : spread(record, paths)) {
                if (Store.test(filters, record, pins)) {
                    DynamicObject row = new DynamicObject(entity);
                    items.forEach(item -> row.set(item[1], value(record, item[0], pins)));
                    result.add(row);
                }
            }
        }
        if (orderBys != null && !orderBys.isBlank()) {
            Comparator<DynamicObject> order = null;
            for (String orderBy : orderBys.split(",")) {
                String[] parts = orderBy.trim().split("\\s+");
                Comparator<DynamicObject> by = Comparator.comparing(r -> sortKey(r.get(parts[0])),
                        Comparator.nullsFirst(Comparator.naturalOrder()));
                by = parts.length > 1 && parts[1].equalsIgnoreCase("desc") ? by.reversed() : by;
                order = order == null ? by : order.thenComparing(by);
            }
            result.sort(order);
        }
        return result;
    }
}
