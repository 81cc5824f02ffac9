// Stand-in of the host platform's business data service, written from the project's callers.
package kd.bos.servicehelper;

import java.util.List;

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

    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject found = Store.byId(entityName, pk);
        return found == null ? null : Store.copy(found);
    }
}
