// Stand-in of the host platform, written from the project's callers.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.query.QFilter;
import standin.Store;

/** Application parameters are the store's "bos_appparameter" records: {app, org, key, value}. */
public class SystemParamServiceHelper {
    public static Map<String, Object> loadAppParameterFromCache(AppParam param) {
        Map<String, Object> values = new HashMap<>();
        for (DynamicObject p : Store.find("bos_appparameter", new QFilter[]{new QFilter("app", "=", param.getAppId()),
                new QFilter("org", "=", param.getOrgId())})) {
            values.put(p.getString("key"), p.get("value"));
        }
        return values;
    }

    public static Object getAppParameter(String appId, String viewType, Long orgId, String key) {
        return loadAppParameterFromCache(new AppParam(appId, viewType, orgId, 0L)).get(key);
    }
}
