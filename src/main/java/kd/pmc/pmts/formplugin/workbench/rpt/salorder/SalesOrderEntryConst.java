/*
 * Property keys of a sales-order entry for stock, delivery, purchase, invoicing, confirmation,
 * linked-order and return quantities, plus their tolerance settings. It adds to the keys inherited
 * from BillTplEntryConst. Several keys differ from the constant names: DELIVQTY is deliqty and
 * ARQTY is joinpriceqty. Callers should use the constants rather than build keys from the names.
 * getJoinQtyFields groups five base-unit joined-quantity keys so callers can treat them together.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.salorder;

import java.util.Arrays;
import java.util.List;

public class SalesOrderEntryConst extends BillTplEntryConst {

    /**
     * Same key as SCMCBillEntryConst.DT and the billentry prefix used in report filter paths.
     */
    public final static String ENTITY_NAME = "billentry";

    /**
     * 库存组织
     */
    public final static String ENTRYSTOCKORG = "e_stockorg";
    /**
     * 仓库
     */
    public final static String WAREHOUSE = "warehouse";
    /**
     * 仓位
     */
    public static final String LOCATION = "location";

    /**
     * 调拨库存数量
     * */
    public final static String INVQTY = "invqty";

    /**
     * 调拨库存基本数量（销售基本）
     */
    public final static String INVBASEQTY = "invbaseqty";

    /**
     * 已销售出库数量
     */
    public static final String DELIVQTY = "deliqty";

    /**
     * 已销售出库基本数量（销售基本）
     */
    public static final String DELIVBASEQTY = "basedeliqty";

    /**
     * 已关联发货数量
     */
    public static final String ASSOCIATEDQTY = "associatedqty";

    /**
     * 已关联发货数量 基本
     * */
    public static final String ASSOCIATEDBASEQTY = "associatedbaseqty";

    /**
     * 采购基本数量
     */
    public final static String BASEPURQTY = "basepurqty";

    /**
     * 采购数量
     * */
    public static final String PURQTY = "purqty";


    /**
     * 已采购关联数量
     */
    public final static String PURJOINQTY = "purjoinqty";
    /**
     * 已采购关联基本数量
     */
    public final static String BASEPURJOINQTY = "basepurjoinqty";
    /**
     * Transfer-apply quantity and its base-unit pair. Only the base key is listed in
     * getJoinQtyFields.
     */
    public final static String TRANSAPPLYQTY = "transapplyqty";
    public final static String TRANSAPPLYBASEQTY = "transapplybaseqty";

    public final static String CONTROLRATE = "controlrate";
    public final static String CONTROLUNIT = "controlunit";
    //超领控制
    public final static String ISCONTROLQTY= "iscontrolqty";
    public final static String DELIVERRATEDOWN = "deliverratedown";
    public final static String DELIVERRATEUP = "deliverrateup";
    public final static String DELIVERQTYDOWN = "deliverqtydown";
    public final static String DELIVERQTYUP = "deliverqtyup";
    public final static String DELIVERBASEQTYDOWN = "deliverbaseqtydown";
    public final static String DELIVERBASEQTYUP = "deliverbaseqtyup";
    /**
     * 货主类型
     */
    public final static String OWNERTYPE = "ownertype";
    /**
     * Paired with OWNERTYPE.
     */
    public final static String OWNER = "owner";
    /**
     * 税率id
     */
    public final static String TAXRATEID = "taxrateid";
    //计划发货日期
    public final static String DELIVERYDATE= "deliverydate";
    //计划出货日期控制开关
    public final static String ISCONTROLDAY= "iscontrolday";
    //可提前天数
    public final static String DELIVERADVDAYS= "deliveradvdays";
    //可延后天数
    public final static String DELIVERDELAYDAYS= "deliverdelaydays";
    //开票基本数量
    public final static String ARBASEQTY = "basearqty";
    //开票数量
    public final static String ARQTY = "joinpriceqty";
    //开票金额
    public final static String ARAMOUNT = "aramount";
    //确认基本数量
    public final static String CONFIRMBASEQTY = "confirmbaseqty";
    //确认数量
    public final static String CONFIRMQTY = "confirmqty";
    //确认金额
    public final static String CONFIRMAMOUNT = "confirmamount";
    //完全代管关联生成调拨申请单
    public final static String SUPPLYTRANS = "supplytrans";
    //采购组织
    public final static String PURORG = "purorg";
    //供应商
    public final static String SUPPLIER = "supplier";
    //MRP最小订货数量
    public final static String MINORDERBASEQTY = "minorderbaseqty";

    //关联订单单据编号
    public final static String CONBILLNUMBER = "conbillnumber";
    //关联订单单据行号
    public final static String CONBILLROWNUM  = "conbillrownum";
    //关联订单单据ID
    public final static String CONBILLID = "conbillid";
    //订单实体
    public final static String CONBILLENTITY = "conbillentity";
    //订单分录ID
    public final static String CONBILLENTRYID = "conbillentryid";
    //关联订单分录序号
    public final static String CONBILLENTRYSEQ = "conbillentryseq";
    //消耗类型
    public final static String RETURNTYPE = "returntype";

    /**
     * 累计出库质检数量
     * */
    public static final String CFMJOINQTY = "cfmjoinqty";

    /**
     * 累计出库质检基本数量
     * */
    public static final String CFMJOINBASEQTY = "cfmjoinbaseqty";

    /**
     * 返回数量
     * */
    public static final String BACKQTY = "backqty";

    /**
     * 返回基本数量
     * */
    public static final String BASEBACKQTY = "basebackqty";

    /**
     * Paired with its base-unit key ARJOINBASEQTY. Neither of these is listed in getJoinQtyFields.
     */
    public final static String ARJOINQTY = "arjoinqty";
    public final static String ARJOINBASEQTY = "basearjoinqty";

    /**
     * Returns a fixed-size list from Arrays.asList, built on each call: setting an element works,
     * but adding or removing throws UnsupportedOperationException. The list holds the base-unit
     * keys for purchase-joined, associated delivery, transfer-apply, returned and outbound-QC
     * quantities, in that order.
     */
    public static List<String> getJoinQtyFields(){
        return Arrays.asList(BASEPURJOINQTY,ASSOCIATEDBASEQTY,TRANSAPPLYBASEQTY,BASEBACKQTY,CFMJOINBASEQTY);
    }
}
