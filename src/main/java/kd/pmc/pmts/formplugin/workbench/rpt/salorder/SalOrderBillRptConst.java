/*
 * Keys of the report's query-parameter map, read by ProjSalSynthesisReportHandle when it builds
 * filters. A key renamed here must match the field key on the report's filter panel, or the
 * matching filter silently stops applying.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.salorder;

/**
 * 销售订单
 */
public class SalOrderBillRptConst {
    public static final String HEAD_ORG  = "orgfield";
    public static final String HEAD_CUSTOMER  = "customerfield";
    public static final String HEAD_MATERIAL  = "materialfield";
    public static final String HEAD_BIZOPERATOR  = "bizoperatorfield";
    public static final String HEAD_BIZOPERATORGROUP  = "bizoperatorgroupfield";
    public static final String HEAD_BIZDEPT  = "bizdeptfield";
    public static final String HEAD_STARTDATE  = "startdate";
    public static final String HEAD_ENDDATE  = "enddate";
    public static final String HEAD_BILLTYPE  = "billtypefield";
    public static final String HEAD_SALORDERNO  = "salordernofield";
    /**
     * This parameter's value drives getStatusFilter: "C" or "A" enable the close and row filters,
     * and anything else excludes bills in status C.
     */
    public static final String HEAD_BILLSTATUS  = "billstatusfield";
    public static final String HEAD_CLOSESTATUS  = "closestatusfield";
    public static final String HEAD_ROWSTATUS  = "rowstatusfield";
    public static final String HEAD_SELECTBILL  = "selectbill";


}
