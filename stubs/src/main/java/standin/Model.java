// Stand-in machinery of the host platform: a form's data model over one record.
package standin;

import java.math.BigDecimal;
import java.util.Collection;

import com.fasterxml.jackson.databind.JsonNode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

/** Values are converted by the field types of the form metadata; a real change fires propertyChanged. */
public class Model implements IDataModel {
    private final FormView view;
    private final JsonNode fields;
    private DynamicObject dataEntity;
    private int init;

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
            case "multiref":
                return value instanceof Collection ? Store.multiRef(field.path("entity").asText(), value) : value;
            default:
                return value;
        }
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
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
