/*
 * String keys for an operator group's creating organization and group type.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.purorder;

/**
 * 操作员组字段常量类
 *
 */
public class OperatorGroupConst {

    public static final String ORG = "createorg";

    public static final String OPERATORGRPTYPE = "operatorgrouptype";
}
