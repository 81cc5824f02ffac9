// Stand-in of the host platform, written from the project's callers.
package kd.bos.servicehelper.basedata;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

/**
 * Unit conversions are the records of "bd_measureunitconv" in the store: {material, srcunit, desunit,
 * numerator, denominator}, one source-unit quantity times numerator / denominator in the destination unit.
 * A record of the material wins over one without material.
 */
public class BaseDataServiceHelper {
    /** Base data an organisation may use: records whose "createorg" is one of the organisations. */
    public static QFilter getBaseDataFilter(String entity, List<Long> orgIds, boolean includeDisabled) {
        return new QFilter("createorg", "in", orgIds);
    }

    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        return new QFilter("createorg", "=", orgId);
    }

    public static DynamicObject getMUConv(Long materialId, Long srcUnitId, Long desUnitId) {
        QFilter[] units = {new QFilter("srcunit", "=", srcUnitId), new QFilter("desunit", "=", desUnitId)};
        DynamicObject general = null;
        for (DynamicObject conv : Store.find("bd_measureunitconv", units)) {
            if (conv.get("material") == null) {
                general = general == null ? conv : general;
            } else if (Store.same(conv.get("material"), materialId)) {
                return conv;
            }
        }
        return general;
    }
}
