package kd.pmc.pmts.formplugin.workbench.rpt.purorder;

/**
 * 报表常量类
 **/
public class BillTplConst extends PmBillConst {

    /** 仅用于报表取值 */
    public static final String COMMENT = "comment";

    /** 报表过滤结算组织 **/
    public static final String SETTLEORG = "settleorg";

    /** 过滤已开票金额——大于已开票金额 */
    public static final String INPUTAMOUNT = "inputamount";
}
