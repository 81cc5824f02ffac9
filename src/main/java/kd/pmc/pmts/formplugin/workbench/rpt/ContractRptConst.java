package kd.pmc.pmts.formplugin.workbench.rpt;

/**
 * 合同分析表 与 小黑板 查询参数 字段编码
 *
 **/
public class ContractRptConst {


    /**
     * 执行小组
     */
    public static final String HEAD_ORGID = "orgfield";

    /**
     * 开始时间
     */
    public static final String HEAD_STARTDATE = "startdate";

    /**
     * 结束时间
     */
    public static final String HEAD_ENDDATE = "enddate";

    /**
     * 供应商
     */
    public static final String HEAD_SUPPLIER = "supplierfield";

    /**
     * 合同类型
     */
    public static final String HEAD_TYPEID = "typeid";

    /**
     * 合同编号
     */
    public static final String HEAD_BILLNOID = "billnoid";

    /**
     * 客户
     */
    public static final String HEAD_CUSTOMER = "customerfield";

}
