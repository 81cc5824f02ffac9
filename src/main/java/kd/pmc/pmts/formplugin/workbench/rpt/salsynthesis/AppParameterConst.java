package kd.pmc.pmts.formplugin.workbench.rpt.salsynthesis;

/**
 * 应用参数相关常量
 */
public class AppParameterConst {
    /**
    * conm的app number
    */
    public static final String CONM_APPNUMBER = "conm";
    /**
    * conm的AppId
    */
    public static final String CONM_APPID = "04FF=O0EMI=4";
    /**
    * 运营组隔离参数
    */
    public static final String OPERATORGROUPISOLATE = "foperatorgroupisolate";
    /**
    * 采购订单控制参数
    */
    public static final String FPURORDERCTRL = "fpurorderctrl";
}
