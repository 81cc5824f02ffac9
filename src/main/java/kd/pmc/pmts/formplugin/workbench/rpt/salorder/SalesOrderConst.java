/*
 * Names the sales-order entity and its header fields as string constants. The report handler uses
 * DT to pick the source block, and the others as filter property paths.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.salorder;

public class SalesOrderConst {

    public final static String DT = "sm_salorder";
    //ID
    public final static String ID = "id";
    //组织
    public final static String ORG = "org";
    //部门
    public final static String DEPT = "dept";
    //销售订单类型
    public final static String BILLTYPE = "billtype";

    /**
     * getStatusFilter compares this field with "C", either requiring it or excluding it.
     */
    public final static String BILLSTATUS = "billstatus";
    //业务组
    public final static String OPERATORGROUP = "operatorgroup";
    //业务员
    public final static String OPERATOR = "operator";

    //价税合计
    public static final String TOTALTAXAMOUNT = "totaltaxamount";
    //价税合计（本位币）
    public static final String TOTALALLAMOUNT = "totalallamount";

    //关闭状态
    public final static String CLOSE_STATUS = "closestatus";
}
