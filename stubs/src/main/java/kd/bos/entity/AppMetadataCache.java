// Stand-in of the host platform, written from the project's callers.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

/** Applications are the records of "bos_devportal_bizapp" in the store (id, number, orgfunc). */
public class AppMetadataCache {
    public static AppInfo getAppInfo(String appId) {
        DynamicObject app = appId == null ? null : Store.byId("bos_devportal_bizapp", appId);
        return app == null ? null : new AppInfo(appId, app.getString("number"), app.getString("orgfunc"));
    }
}
