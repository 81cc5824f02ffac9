// Stand-in of the host platform's business data service, written from the project's callers.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

/** Whole records (with their entries) from the store, as copies that can be changed and saved. */
public class BusinessDataServiceHelper {
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> found = Store.find(entityName, filters);
        DynamicObject[] copies = new DynamicObject[found.size()];
        for (int i = 0; i < copies.length; i++) {
            copies[i] = Store.copy(found.get(i));
        }
        return copies;
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] found = load(entityName, selectProperties, filters);
        return found.length == 0 ? null : found[0];
    }

    /** The records that pass the filters, by primary key. */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        Map<Object, DynamicObject> found = new LinkedHashMap<>();
        for (DynamicObject record : load(entityName, selectProperties, filters)) {
            found.put(record.getPkValue(), record);
        }
        return found;
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        return loadFromCache(entityName, null, filters);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject found = Store.byId(entityName, pk);
        return found == null ? null : Store.copy(found);
    }
}
