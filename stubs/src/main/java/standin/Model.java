// Stand-in machinery of the host platform: a form's data model over one record.
package standin;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Values are converted by the field types of the form metadata ("ref" an id to the record, "mulref" ids to
 * rows of pkid, fbasedataid, fbasedataid_id, "date" a text to a date); a real change fires propertyChanged.
 */
public class Model implements IDataModel {
    private final FormView view;
    private final JsonNode fields;
    private DynamicObject dataEntity;
    private int init;

    public Model(FormView view, String entity, JsonNode fields) {
        this.view = view;
        this.fields = fields;
        this.dataEntity = new DynamicObject(entity);
    }

    public Object getValue(String name) {
        return dataEntity.get(name);
    }

    public void setValue(String name, Object value) {
        Object old = dataEntity.get(name);
        Object converted = convert(fields.path(name), value);
        dataEntity.set(name, converted);
        if (init == 0 && !Store.same(old, converted)) {
            PropertyChangedArgs args = new PropertyChangedArgs(() -> name,
                    new ChangeData[]{new ChangeData(dataEntity, 0, old, converted)});
            for (AbstractFormPlugin plugin : view.getPlugins()) {
                plugin.propertyChanged(args);
            }
        }
    }

    private static Object convert(JsonNode field, Object value) {
        String type = field.path("type").asText("");
        if (value == null || value instanceof DynamicObject || value.toString().isEmpty() && !type.equals("text")) {
            return value == null || value instanceof DynamicObject ? value : null;
        }
        switch (type) {
            case "ref":
                DynamicObject found = Store.byId(field.path("entity").asText(), value);
                DynamicObject ref = found == null ? new DynamicObject(field.path("entity").asText()) : Store.copy(found);
                ref.set("id", found == null ? value : found.getPkValue());
                return ref;
            case "text":
                return value.toString();
            case "decimal":
                return new BigDecimal(value.toString());
            case "date":
                return value instanceof Date ? value : date(value.toString());
            case "mulref":
                DynamicObjectCollection rows = new DynamicObjectCollection();
                JsonNode refField = ((ObjectNode) field.deepCopy()).put("type", "ref");
                for (Object id : value instanceof Object[] ? (Object[]) value : value instanceof Collection ? ((Collection<?>) value).toArray() : new Object[]{value}) {
                    DynamicObject row = new DynamicObject(field.path("entity").asText());
                    row.set("pkid", (long) rows.size() + 1);
                    row.set("fbasedataid", convert(refField, id));
                    row.set("fbasedataid_id", ((DynamicObject) row.get("fbasedataid")).getPkValue());
                    rows.add(row);
                }
                return rows;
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

    public void beginInit() {
        init++;
    }

    public void endInit() {
        init--;
    }
}
