// Stand-in of the host platform, written from the project's callers.
package kd.bos.mvc.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

/** Bill types are the store's "bos_billtype" records: {billformid, isdefault}. */
public class BillTypeApHelper {
    /** The id of the entity's default bill type; null when it has none. */
    public static Long getDefaultBillTypeId(String entity) {
        for (DynamicObject type : Store.find("bos_billtype", new QFilter[]{new QFilter("billformid", "=", entity)})) {
            if (Store.same(type.get("isdefault"), Boolean.TRUE)) {
                return type.getLong("id");
            }
        }
        return null;
    }
}
