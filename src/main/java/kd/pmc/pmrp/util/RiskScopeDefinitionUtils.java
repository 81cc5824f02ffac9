package kd.pmc.pmrp.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 风险范围定义（矩阵图范围），每个风险参数方案一条
 */
public class RiskScopeDefinitionUtils {

    public static final String FORM_ID = "pmrp_riskscopedefinition";

    /**
     * The id of the scope definition of the scheme, or null when it has none yet.
     */
    public static Long getRiskScopeToRiskParaSetId(Long riskParaSetId) {
        DynamicObject row = QueryServiceHelper.queryOne(FORM_ID, "id",
                new QFilter[]{new QFilter("riskparaset", "=", riskParaSetId)});
        return row == null ? null : row.getLong("id");
    }
}
