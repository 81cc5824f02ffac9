package kd.pmc.pmrp.util;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 风险参数设置（风险矩阵方案）
 */
public class RiskParaSetUtils {

    private static final String ENTITY = "pmrp_riskparaset";

    /**
     * The scheme as a query row, or null.
     */
    public static DynamicObject queryRiskParaSet(long id, String selectFields) {
        return QueryServiceHelper.queryOne(ENTITY, selectFields, new QFilter[]{new QFilter("id", "=", id)});
    }

    /**
     * The scheme as a record that can be saved, or null.
     */
    public static DynamicObject getRiskParaSet(long id, String selectFields) {
        return BusinessDataServiceHelper.loadSingle(ENTITY, selectFields, new QFilter[]{new QFilter("id", "=", id)});
    }

    /**
     * The schemes created by the organisation, as records that can be saved.
     */
    public static DynamicObject[] getRiskParaSets(Long createOrgId, String selectFields) {
        return BusinessDataServiceHelper.load(ENTITY, selectFields, new QFilter[]{new QFilter("createorg", "=", createOrgId)});
    }

    /**
     * Opens the scheme's risk scope definition: its record when there is one, else a new one for the scheme.
     */
    public static void showForm(Long riskParaSetId, Long riskScopeId, IFormView view) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(RiskScopeDefinitionUtils.FORM_ID);
        if (riskScopeId != null && riskScopeId != 0L) {
            parameter.setPkId(riskScopeId);
            parameter.setStatus(OperationStatus.EDIT);
        } else {
            parameter.setStatus(OperationStatus.ADDNEW);
        }
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("riskparaset_id", riskParaSetId);
        view.showForm(parameter);
    }
}
