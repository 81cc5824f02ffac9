// Stand-in machinery of the host platform: a form's data model over one record.
package standin;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Values are converted by the field types of the form metadata ("ref" an id to the record, "multiref" ids or
 * records to rows of fbasedataid, fbasedataid_id, "date" a text to a date); a real change fires propertyChanged.
 */
public class Model implements IDataModel {
    private final FormView view;
    private final JsonNode fields;
    private DynamicObject dataEntity;
    private int init;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private final List<String> ordinals = new ArrayList<>();

    public Model(FormView view, String entity, JsonNode fields) {
        this.view = view;
        this.fields = fields;
        this.dataEntity = new DynamicObject(entity);
        fields.fields().forEachRemaining(f -> {
            if (f.getValue().has("default")) {
                dataEntity.set(f.getKey(), Store.fromJson(f.getKey(), f.getValue().get("default")));
            }
        });
    }

    public Object getValue(String name) {
        String entry = entryOf(name);
        if (entry != null) {
            return getValue(name, getEntryCurrentRowIndex(entry));
        }
        return dataEntity.get(name);
    }

    /** Without a row index an entry field addresses the entry's current row. */
    public void setValue(String name, Object value) {
        String entry = entryOf(name);
        if (entry != null) {
            setValue(name, value, getEntryCurrentRowIndex(entry));
            return;
        }
        change(dataEntity, 0, name, value);
    }

    /** Sets the value; a real change outside init marks it changed and fires propertyChanged. */
    private void change(DynamicObject target, int row, String name, Object value) {
        Object old = target.get(name);
        Object converted = convert(fields.path(name), value);
        target.set(name, converted);
        if (init == 0 && !Store.same(old, converted)) {
            dataEntity.getDataEntityState().setBizChanged(getProperty(name).getOrdinal(), true);
            PropertyChangedArgs args = new PropertyChangedArgs(getProperty(name),
                    new ChangeData[]{new ChangeData(target, row, old, converted)});
            for (AbstractFormPlugin plugin : view.getPlugins()) {
                plugin.propertyChanged(args);
            }
        }
    }

    /** The entry a field belongs to (metadata "entry"), null for a header field. */
    private String entryOf(String name) {
        return fields.path(name).path("entry").asText(null);
    }

    public Object getValue(String name, int rowIndex) {
        String entry = entryOf(name);
        if (entry == null) {
            return getValue(name);
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        return rowIndex < 0 || rowIndex >= rows.size() ? null : rows.get(rowIndex).get(name);
    }

    /** An entry field of the given row (rows out of range are ignored); a header field ignores the row. */
    public void setValue(String name, Object value, int rowIndex) {
        String entry = entryOf(name);
        if (entry == null) {
            setValue(name, value);
            return;
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        if (rowIndex >= 0 && rowIndex < rows.size()) {
            change(rows.get(rowIndex), rowIndex, name, value);
        }
    }

    /** The rows of an entry; a sub-entry's are those of its parent entry's current row. */
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        String parent = entryOf(entryKey);
        if (parent == null) {
            return dataEntity.getDynamicObjectCollection(entryKey);
        }
        DynamicObjectCollection parents = getEntryEntity(parent);
        int row = getEntryCurrentRowIndex(parent);
        return row < 0 || row >= parents.size() ? new DynamicObjectCollection() : parents.get(row).getDynamicObjectCollection(entryKey);
    }

    /** The focused row of the entry, -1 when none is. */
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, -1);
    }

    /** The user focuses a row; the sub-entries of the entry lose their focus. */
    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
        fields.fields().forEachRemaining(f -> {
            if (entryKey.equals(f.getValue().path("entry").asText()) && "entry".equals(f.getValue().path("type").asText())) {
                currentRows.remove(f.getKey());
            }
        });
    }

    public int createNewEntryRow(String entryKey) {
        return batchCreateNewEntryRow(entryKey, 1)[0];
    }

    /** Appends rows (numbered by "seq" from 1) and focuses the last one. */
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] created = new int[count];
        for (int i = 0; i < count; i++) {
            DynamicObject row = new DynamicObject(entryKey);
            row.set("seq", (long) rows.size() + 1);
            rows.add(row);
            created[i] = rows.size() - 1;
        }
        if (count > 0) {
            setEntryCurrentRowIndex(entryKey, rows.size() - 1);
        }
        return created;
    }

    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.remove(entryKey);
    }

    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    /** A field of the form; its ordinal is its position in the metadata (fields it does not name follow). */
    public IDataEntityProperty getProperty(String name) {
        if (!ordinals.contains(name)) {
            fields.fieldNames().forEachRemaining(f -> {
                if (!ordinals.contains(f)) {
                    ordinals.add(f);
                }
            });
            if (!ordinals.contains(name)) {
                ordinals.add(name);
            }
        }
        int ordinal = ordinals.indexOf(name);
        return new IDataEntityProperty() {
            public String getName() {
                return name;
            }

            public int getOrdinal() {
                return ordinal;
            }
        };
    }

    public boolean getDataChanged() {
        return !getChangedFields().isEmpty();
    }

    /** Marks the record unchanged (false) or leaves it as it is. */
    public void setDataChanged(boolean changed) {
        if (!changed) {
            dataEntity.getDataEntityState().getBizChangedOrdinals().clear();
        }
    }

    /** The fields the user changed since the record was loaded or created. */
    public List<String> getChangedFields() {
        List<String> changed = new ArrayList<>();
        dataEntity.getDataEntityState().getBizChangedOrdinals().forEach(o -> changed.add(ordinals.get(o)));
        return changed;
    }

    private static Object convert(JsonNode field, Object value) {
        String type = field.path("type").asText("");
        if (value == null || value instanceof DynamicObject || value.toString().isEmpty() && !type.equals("text")) {
            return value == null || value instanceof DynamicObject ? value : null;
        }
        switch (type) {
            case "ref":
                return Store.ref(field.path("entity").asText(), value);
            case "int":
                return Integer.valueOf(value.toString());
            case "text":
                return value.toString();
            case "decimal":
                return new BigDecimal(value.toString());
            case "multiref":
                return Store.multiRef(field.path("entity").asText(), value instanceof Collection ? value
                        : value instanceof Object[] ? Arrays.asList((Object[]) value) : List.of(value));
            case "date":
                return value instanceof Date ? value : date(value.toString());
            default:
                return value;
        }
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /** The entity, with the application named by the form metadata's "app". */
    public MainEntityType getDataEntityType() {
        return new MainEntityType(dataEntity.getTypeName(), Metadata.of(view.getFormId()).path("app").asText(null));
    }

    /** A date field's text value: "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss". */
    private static Date date(String text) {
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    /** The collection is the entry's own (getEntryEntity gives the live rows), so it is in the model already. */
    public void updateEntryCache(DynamicObjectCollection rows) {
    }

    public void beginInit() {
        init++;
    }

    public void endInit() {
        init--;
    }
}
