// Stand-in of the host platform, written from the project's callers.
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

/** Applications are the store's "bos_devportal_bizapp" records: {id, number}. */
public class BizAppServiceHelp {
    public static String getAppIdByAppNumber(String number) {
        for (DynamicObject app : Store.find("bos_devportal_bizapp", new QFilter[]{new QFilter("number", "=", number)})) {
            return String.valueOf(app.getPkValue());
        }
        return null;
    }
}
