/*
 * Holds property keys of a bill entry and its pricing, tax, discount and local-currency amount
 * fields, as string constants. Code uses them to name entry fields in queries and column mappings
 * instead of repeating the literals.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.salorder;

public class SCMCBillEntryConst {

    /**
     * The entry entity key. It has the same value as SalesOrderEntryConst.ENTITY_NAME and the
     * billentry prefix in the report handler's filter paths.
     */
    public final static String DT = "billentry";
    //序号
    public final static String SEQ = "seq";
    //物料
    public final static String MATERIAL = "material";
    //物料名称
    public final static String MATERIALNAME = "materialname";
    //辅助属性
    public final static String AUXPTY = "auxpty";
    //项目
    public final static String PROJECT = "project";
    //单位
    public final static String UNIT = "unit";

    //数量
    public final static String QTY = "qty";
    //换算率
    public final static String UNITRATE = "unitrate";
    //业务换算率
    public final static String BIZUNITRATE = "bizunitrate";
    //基本单位
    public final static String BASEUNIT = "baseunit";
    //基本数量
    public final static String BASEQTY = "baseqty";
    //定价用量
    public final static String PRICEQTY = "priceqty";

    public final static String ISPRESENT = "ispresent";
    //控制价
    public final static String PRICE = "price";
    //含税控制价
    public final static String PRICEANDTAX = "priceandtax";
    //税率
    public final static String TAXRATEID = "taxrateid";
    public final static String TAXRATE = "taxrate";
    //折扣处理方式
    public final static String DISCOUNTTYPE = "discounttype";
    //折扣率
    public final static String DISCOUNTRATE = "discountrate";
    //金额
    public final static String AMOUNT = "amount";
    //税额
    public final static String TAXAMOUNT = "taxamount";
    //折扣额
    public  final static String  DISCOUNTAMOUNT="discountamount";

    //实际折扣价
    public  final static String  ACTUALPRICE="actualprice";
    public  final static String  ACTUALTAXPRICE="actualtaxprice";

    //价税合计
    public final static String AMOUNTANDTAX = "amountandtax";

    //本位币金额
    public final static String CURAMOUNT = "curamount";
    //本位币税额
    public final static String CURTAXAMOUNT = "curtaxamount";
    //本位币价税合计
    public final static String CURAMOUNTANDTAX = "curamountandtax";

    /**
     * A plain key distinct from the billentry.material.masterid path the report handler filters
     * on.
     */
    public final static  String MATERIALMASTERID="materialmasterid";

    public final static  String MATERIALVERSION="materialversion";


}
