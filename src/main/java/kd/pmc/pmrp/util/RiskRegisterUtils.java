package kd.pmc.pmrp.util;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 风险登记
 */
public class RiskRegisterUtils {

    /**
     * The user ids of the members of the project's team; empty when it has none.
     */
    public static Set<Long> getUserForProjectTeam(Long projectId) {
        Set<Long> users = new HashSet<>(16);
        for (DynamicObject row : QueryServiceHelper.query("pmrp_projectteam", "entryentity.user as user",
                new QFilter[]{new QFilter("project", "=", projectId)})) {
            if (row.get("user") != null) {
                users.add(row.getLong("user"));
            }
        }
        return users;
    }
}
