// Stand-in machinery of the host platform: the in-memory record store, filled from a JSON data file.
package standin;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/** One list of records per entity key; "id" is a record's key. */
public class Store {
    private static final ObjectMapper JSON = new ObjectMapper().enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);
    private static final Map<String, List<DynamicObject>> TABLES = new LinkedHashMap<>();
    private static long lastId = 1000000L;

    public static void clear() {
        TABLES.clear();
    }

    public static void load(Path file) throws IOException {
        Iterator<Map.Entry<String, JsonNode>> entities = JSON.readTree(Files.readString(file)).fields();
        while (entities.hasNext()) {
            Map.Entry<String, JsonNode> entity = entities.next();
            for (JsonNode record : entity.getValue()) {
                table(entity.getKey()).add(multiRefs(entity.getKey(), (DynamicObject) fromJson(entity.getKey(), record)));
            }
        }
    }

    public static List<DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    /** A JSON value as a record value: objects become records, arrays entry rows (of plain values a list of them), date strings dates. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object fromJson(String type, JsonNode node) {
        if (node == null || node.isNull()) {
            return null;
        }
        if (node.isObject()) {
            DynamicObject obj = new DynamicObject(type);
            node.fields().forEachRemaining(f -> obj.set(f.getKey(), fromJson(f.getKey(), f.getValue())));
            return obj;
        }
        if (node.isArray()) {
            List rows = node.path(0).isValueNode() ? new ArrayList<>() : new DynamicObjectCollection();
            node.forEach(row -> rows.add(fromJson(type, row)));
            return rows;
        }
        if (node.isIntegralNumber()) {
            return node.asLong();
        }
        if (node.isNumber()) {
            return node.decimalValue();
        }
        if (node.isBoolean()) {
            return node.asBoolean();
        }
        return parseDate(node.asText());
    }

    public static Object fromJson(String type, String json) throws IOException {
        return fromJson(type, JSON.readTree(json));
    }

    private static Object parseDate(String text) {
        String pattern = text.matches("\\d{4}-\\d{2}-\\d{2}") ? "yyyy-MM-dd"
                : text.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}") ? "yyyy-MM-dd HH:mm:ss" : null;
        try {
            return pattern == null ? text : new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return text;
        }
    }

    /** The record with its multi-reference fields (type "multiref" in the entity's metadata) as rows of references. */
    private static DynamicObject multiRefs(String entity, DynamicObject record) {
        Metadata.of(entity).path("fields").fields().forEachRemaining(f -> {
            if ("multiref".equals(f.getValue().path("type").asText()) && record.get(f.getKey()) instanceof Collection) {
                record.set(f.getKey(), multiRef(f.getValue().path("entity").asText(), record.get(f.getKey())));
            }
        });
        return record;
    }

    /** Referenced objects (or their ids) as multi-reference rows: pkid, fbasedataid (the object), fbasedataid_id (its id). */
    public static DynamicObjectCollection multiRef(String entity, Object refs) {
        DynamicObjectCollection rows = new MulBasedataDynamicObjectCollection();
        for (Object item : (Collection<?>) refs) {
            if (item instanceof DynamicObject && ((DynamicObject) item).containsProperty("fbasedataid")) {
                rows.add((DynamicObject) item);
                continue;
            }
            Object id = item instanceof DynamicObject ? ((DynamicObject) item).getPkValue() : item;
            DynamicObject ref = item instanceof DynamicObject && byId(entity, id) == null ? (DynamicObject) item : ref(entity, id);
            DynamicObject row = new DynamicObject(entity);
            row.set("pkid", newId());
            row.set("fbasedataid", ref);
            row.set("fbasedataid_id", ref.getPkValue());
            rows.add(row);
        }
        return rows;
    }

    /** The stored record with this id, as a copy, or a new record holding only the id. */
    public static DynamicObject ref(String entity, Object id) {
        DynamicObject stored = byId(entity, id);
        DynamicObject ref = stored == null ? new DynamicObject(entity) : copy(stored);
        ref.set("id", stored == null ? id : stored.getPkValue());
        return ref;
    }

    public static long newId() {
        return ++lastId;
    }

    /** Stored records of the entity that pass every filter (a record passes when some entry row does). */
    public static List<DynamicObject> find(String entity, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject record : table(entity)) {
            if (test(filters, record, new HashMap<>())) {
                found.add(record);
            }
        }
        return found;
    }

    public static DynamicObject byId(String entity, Object id) {
        for (DynamicObject record : table(entity)) {
            if (same(record.getPkValue(), id)) {
                return record;
            }
        }
        return null;
    }

    /** Writes a copy of the record: replaces the stored one with the same id, or adds it with a new id. */
    public static void save(String entity, DynamicObject record) {
        if (record.getPkValue() == null || same(record.getPkValue(), 0L)) {
            record.set("id", newId());
        }
        List<DynamicObject> table = table(entity);
        DynamicObject stored = byId(entity, record.getPkValue());
        DynamicObject copy = copy(record);
        if (stored == null) {
            table.add(copy);
        } else {
            table.set(table.indexOf(stored), copy);
        }
    }

    public static DynamicObject copy(DynamicObject source) {
        DynamicObject copy = new DynamicObject(source.getTypeName());
        source.getValues().forEach((k, v) -> copy.set(k, copyValue(v)));
        return copy;
    }

    private static Object copyValue(Object v) {
        if (v instanceof DynamicObject) {
            return copy((DynamicObject) v);
        }
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            ((DynamicObjectCollection) v).forEach(r -> rows.add(copy(r)));
            return rows;
        }
        return v;
    }

    public static boolean test(QFilter[] filters, DynamicObject record, Map<String, DynamicObject> pins) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !test(filter, record, pins)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The filter, then its and/or parts from left to right. */
    public static boolean test(QFilter filter, DynamicObject record, Map<String, DynamicObject> pins) {
        boolean result = compare(filter, values(record, filter.getProperty(), pins));
        for (Map.Entry<String, QFilter> nest : filter.getNests()) {
            boolean next = test(nest.getValue(), record, pins);
            result = "and".equals(nest.getKey()) ? result && next : result || next;
        }
        return result;
    }

    /**
     * Values a path reaches (a number is its own value, as in "1!=1"): references are walked, an entry gives one value per row unless a row of it is
     * pinned (by its path) in pins.
     */
    public static List<Object> values(DynamicObject record, String path, Map<String, DynamicObject> pins) {
        if (path.matches("\\d+")) {
            return List.of(Long.valueOf(path));
        }
        List<Object> current = new ArrayList<>();
        current.add(record);
        String walked = "";
        for (String part : path.split("\\.")) {
            walked = walked.isEmpty() ? part : walked + "." + part;
            List<Object> next = new ArrayList<>();
            for (Object o : current) {
                Object v = o instanceof DynamicObject ? ((DynamicObject) o).get(part) : null;
                if (v instanceof DynamicObjectCollection && pins.containsKey(walked)) {
                    next.add(pins.get(walked));
                } else if (v instanceof DynamicObjectCollection) {
                    next.addAll((DynamicObjectCollection) v);
                } else {
                    next.add(v);
                }
            }
            current = next;
        }
        return current;
    }

    private static boolean compare(QFilter filter, List<Object> values) {
        String cp = filter.getCP();
        for (Object v : values) {
            if (compare(cp, v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v, filter.getValue())) {
                return true;
            }
        }
        return false;
    }

    private static boolean compare(String cp, Object v, Object expected) {
        switch (cp) {
            case "=":
                return same(v, expected);
            case "!=":
            case "<>":
                return !same(v, expected);
            case "in":
                return in(v, expected);
            case "not in":
                return !in(v, expected);
            case "is null":
                return v == null || "".equals(v);
            case "is not null":
                return v != null && !"".equals(v);
            case "like":
                // The pattern maps only % to a wildcard, so unlike SQL LIKE an underscore matches
                // just itself rather than any one character, and characters such as . ( [ + in the
                // pattern are read as Java regular expression syntax; the whole value must match,
                // as with SQL LIKE.
                return v != null && v.toString().matches(expected.toString().replace("%", ".*"));
            default:
                int c = order(v, expected);
                return v != null && (cp.equals(">") ? c > 0 : cp.equals(">=") ? c >= 0 : cp.equals("<") ? c < 0 : c <= 0);
        }
    }

    private static boolean in(Object v, Object expected) {
        Collection<?> items = expected instanceof Collection ? (Collection<?>) expected
                : expected instanceof Object[] ? List.of((Object[]) expected) : List.of(expected);
        for (Object item : items) {
            if (same(v, item)) {
                return true;
            }
        }
        return false;
    }

    /** Equality across number types, a record and its id, characters and strings. */
    public static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        if (a instanceof Number && b instanceof String || a instanceof String && b instanceof Number) {
            return a.toString().equals(b.toString());
        }
        if (a instanceof Boolean && b instanceof String || a instanceof String && b instanceof Boolean) {
            return Objects.equals(flag(a), flag(b));
        }
        if (a instanceof Character || b instanceof Character) {
            return Objects.equals(String.valueOf(a), String.valueOf(b));
        }
        return Objects.equals(a, b);
    }

    private static String flag(Object o) {
        return o instanceof Boolean ? ((Boolean) o ? "1" : "0") : o.toString();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int order(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return a == null || b == null ? 0 : ((Comparable) a.toString()).compareTo(b.toString());
    }
}
