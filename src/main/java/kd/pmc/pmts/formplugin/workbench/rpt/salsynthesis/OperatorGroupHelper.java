package kd.pmc.pmts.formplugin.workbench.rpt.salsynthesis;

import java.util.ArrayList;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.pmc.pmts.formplugin.workbench.rpt.CommonUtils;

/**
 * 运营组织辅助类
 *
 */
public class OperatorGroupHelper {
    //运营成员实体字段
    private static final String OPERATORID = "operatorid";
    //运营组织实体字段
    private static final String OPERATORGRPID = "operatorgrpid";

    /**
     * 获取有效运营组织(主数据/用户)
     *
     * @param opGrpList 主数据运营组织
     * @param userGrpList 用户运营组织
     * @return 返回有效运营组织结果
     */
    public static ArrayList<Long> getValidOperatorGroup(ArrayList<Long> opGrpList, ArrayList<Long> userGrpList) {
        // Returns the groups of opGrpList that also appear in userGrpList, in opGrpList order,
        // and duplicates are kept. An empty list, never null, is returned when either input fails
        // CommonUtils.isNull.
        ArrayList<Long> validList = new ArrayList<Long>();
        if (CommonUtils.isNull(opGrpList)) {
            return validList;
        }
        if (CommonUtils.isNull(userGrpList)) {
            return validList;
        }

        for (Long opGrp : opGrpList) {
            // contains scans userGrpList linearly, so the cost grows with the product of both
            // sizes.
            if (userGrpList.contains(opGrp)) {
                validList.add(opGrp);
            }
        }

        return validList;
    }

    /**
     * 获取用户的运营组织列表<br>
     * 依据运营成员,返回用户的运营组织列表
     * @param userID 用户id
     * @param grpType 运营组织类型
     * @return 返回用户的运营组织列表
     */
    public static ArrayList<Long> getOperatorGroupByUser(long userID, String grpType) {
        // 用户所属的运营组织
        ArrayList<Long> operatorGroupList = new ArrayList<Long>();
        // Member rows must match both the user and the group type.
        QFilter userFilter = new QFilter(OPERATORID, "=", userID);
        QFilter typeFilter = new QFilter("opergrptype", "=", grpType);
        Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache("bd_operator", new QFilter[] {userFilter, typeFilter});
        if (!CommonUtils.isNull(map)) {
            ArrayList<DynamicObject> list = new ArrayList<DynamicObject>(map.values());
            for (int i = 0; i < list.size(); i++) {
                // The same group id is added again if several member rows point to it.
                operatorGroupList.add(Long.valueOf(list.get(i).getLong(OPERATORGRPID)));
            }
        }
        return operatorGroupList;
    }
    /**
     * 获取业务组织下指定类型的所有运营组织
     * @param orgID 业务组织id
     * @param grpType 运营组织类型
     * @return 返回业务组织下的运营组织
     */
    public static ArrayList<Long> getAllOperatorGroupByOrg(long orgID, String grpType) {
        // 业务组织下的运营组织
        ArrayList<Long> operatorGroupList = new ArrayList<Long>();
        // 业务组织可用的运营组织基础资料过滤
        QFilter orgFilter = BaseDataServiceHelper.getBaseDataFilter("bd_operatorgroup", Long.valueOf(orgID));
        // 按运营组织类型过滤
        QFilter typeFilter = new QFilter("operatorgrouptype", "=", grpType);
        // Combines the groups the org may use as base data with the group type filter.
        Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache("bd_operatorgroup", new QFilter[] {
            orgFilter, typeFilter});
        if (!CommonUtils.isNull(map)) {
            ArrayList<DynamicObject> list = new ArrayList<DynamicObject>(map.values());
            for (int i = 0; i < list.size(); i++) {
                // The primary key is cast to Long, so bd_operatorgroup keys must be Long.
                operatorGroupList.add((Long)list.get(i).getPkValue());
            }
        }
        return operatorGroupList;

    }
}
