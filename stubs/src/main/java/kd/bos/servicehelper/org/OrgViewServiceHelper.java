// Stand-in of the host platform, written from the project's callers.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

/**
 * Organisation permissions are the records of "perm_userorg" in the store: {user, org, viewtype}
 * grants the user the organisation in that view.
 */
public class OrgViewServiceHelper {
    /** The current user's organisations of the view, as {"id": "<org id>"}, in record order. */
    public static List<Map<String, String>> getAllPermissionOrgs(String entityName, String orgViewType) {
        QFilter[] filters = {new QFilter("user", "=", RequestContext.get().getCurrUserId()), new QFilter("viewtype", "=", orgViewType)};
        List<Map<String, String>> orgs = new ArrayList<>();
        for (DynamicObject grant : Store.find("perm_userorg", filters)) {
            Map<String, String> org = new LinkedHashMap<>();
            org.put("id", String.valueOf(grant.getLong("org")));
            if (!orgs.contains(org)) {
                orgs.add(org);
            }
        }
        return orgs;
    }
}
