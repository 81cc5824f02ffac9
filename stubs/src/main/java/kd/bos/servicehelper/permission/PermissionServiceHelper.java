// Stand-in of the host platform, written from the project's callers.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import standin.Store;

/** Permission items are granted by "perm_userorg" records {user, org, permitem}; a grant without org covers all organisations. */
public class PermissionServiceHelper {
    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        QFilter[] filters = {new QFilter("user", "=", userId), new QFilter("permitem", "=", permItemId)};
        boolean all = false;
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject grant : Store.find("perm_userorg", filters)) {
            if (grant.get("org") == null) {
                all = true;
            } else if (!orgs.contains(grant.getLong("org"))) {
                orgs.add(grant.getLong("org"));
            }
        }
        return new HasPermOrgResult(all, orgs);
    }
}
