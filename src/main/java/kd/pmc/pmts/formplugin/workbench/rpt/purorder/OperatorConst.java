/*
 * String keys for an operator's id, number, group id and group type fields.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.purorder;

/**
 * 操作员字段常量类
 *
 */
public class OperatorConst {

    public static final String OPERATORID = "operatorid";

    public static final String OPERATORNUMBER = "operatornumber";

    public static final String OPERATORGRPID = "operatorgrpid";

    public static final String OPERATORGRPTYPE = "opergrptype";

}
