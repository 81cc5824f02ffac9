/*
 * Holds the string keys of purchase order entry fields, one public static final constant per
 * field, added to the keys this class inherits from BillTplEntryConst. There is no behavior or
 * state: the values are plain field identifiers, used wherever entry fields are read or queried by
 * name. DT is the entry's own identifier, billentry, the same string that begins the entry-level
 * query paths, such as billentry.material, that PurOrderRptHelper builds. Many quantity keys come
 * in pairs, one with base in its name and one without, for example RECEIVEQTY and RECEIVEBASEQTY,
 * or RETURNQTY and RETURNBASEQTY.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.purorder;

import kd.pmc.pmts.formplugin.workbench.rpt.salorder.BillTplEntryConst;

/** 
 * @description 采购单单据模板表体字段常量类
 */
public class PurOrderBillEntryConst extends BillTplEntryConst {
	
	/**
	 * 分录标识
	 */
	public static final String DT = "billentry";
	/**
	 * Key for the ispresent entry field; unlike the constants around it, it has no description, so
	 * its meaning has to be taken from the entry field of that name.
	 */
	public static final String ISPRESENT = "ispresent";

	/**
	 * 要求交货日期
	 */
	public static final String DELIVERDATE = "deliverdate";

	/**
	 * 交货地点
	 */
	public static final String DELIVERLOCATION = "deliverlocation";
	/**
	 * 交货地址
	 */
	public static final String DELIVERADDRESS = "deliveraddress";

	/**
	 * 交货组织
	 */
	public static final String ENTRYRECORG = "entryrecorg";

	/**
	 * 交货部门
	 */
	public static final String ENTRYRECDEPT = "entryrecdept";

	/**
	 * 仓库
	 */
	public static final String WAREHOUSE = "warehouse";
	/**
	 * 需求组织
	 */
	public static final String ENTRYREQORG = "entryreqorg";

	/**
	 * 收票结算组织
	 */
	public static final String ENTRYSETTLEORG = "entrysettleorg";

	/**
	 * 收票结算部门
	 */
	public static final String ENTRYSETTLEDEPT = "entrysettledept";
	/**
	 * 付款组织
	 */
	public static final String ENTRYPAYORG = "entrypayorg";
	/**
	 * 货主类型
	 */
	public static final String OWNERTYPE = "ownertype";

	/**
	 * 货主
	 */
	public static final String OWNER = "owner";
	/**
	 * 费用项目[ID] 
	 */
	public static final String EXPENSEITEM = "expenseitem";
	/**
	 * 入库基本数量 
	 */
	public static final String JOINBASEQTY = "joinbaseqty";
	/**
	 * 入库数量 
	 */
	public static final String JOINQTY = "joinqty";
	/**
	 * 累计收货基本数量 
	 */
	public static final String RECEIVEBASEQTY = "receivebaseqty";
	/**
	 * 累计收货数量
	 */
	public static final String RECEIVEQTY = "receiveqty";
	/**
	 * 累计开票基本数量
	 */
	public static final String INVBASEQTY = "invbaseqty";
	/**
	 * 开票数量
	 */
	public static final String INVQTY = "invqty";
	/**
	 * 累计退货基本数量
	 */
	public static final String RETURNBASEQTY = "returnbaseqty";
	/**
	 * 退货数量
	 */
	public static final String RETURNQTY = "returnqty";
	/**
	 * 累计退收基本数量
	 */
	public static final String RECRETBASEQTY = "recretbaseqty";
	/**
	 * 累计退收数量 
	 */
	public static final String RECRETQTY = "recretqty";
	/**
	 * 累计退票基本数量 
	 */
	public static final String INVRETBASEQTY = "invretbaseqty";
	/**
	 * 累计退票数量
	 */
	public static final String INVRETQTY = "invretqty";
	/**
	 * 需求部门 
	 */
	public static final String ENTRYREQDEPT = "entryreqdept";
	/**
	 * [明细]成本中心[ID]
	 */
	public static final String ECOSTCENTER = "ecostcenter";
	/**
	 * 入库生成应付计价数量 
	 */
	public static final String JOINPAYABLEPRICEQTY = "joinpayablepriceqty";
	/**
	 * 应付计价数量(验收合格数量)
	 */
	public static final String PAYABLEPRICEQTY = "payablepriceqty";
	/**
	 * 应付基本数量(验收合格基本数量)
	 */
	public static final String PAYABLEBASEQTY = "payablebaseqty";
	/**
	 * 累计应付金额
	 */
	public static final String PAYABLEAMOUNT = "payableamount";
	/**
	 * 入库生成应付金额
	 */
	public static final String JOINAMOUNT = "joinamount";
	
	/**
	 * 累计履行金额
	 */
	public static final String PERFORMAMOUNT = "performamount";
	/**
	 * 数量控制
	 */
	public static final String ISCONTROLQTY = "iscontrolqty";
	/**
	 * 收货下限比例
	 */
	public static final String RECEIVERATEDOWN = "receiveratedown";
	/**
	 * 收货上限比例
	 */
	public static final String RECEIVERATEUP = "receiverateup";
	/**
	 * 计价日期控制
	 */
	public static final String ISCONTROLDAY = "iscontrolday";
	/**
	 * 计价金额控制
	 */
	public static final String ISCONTROLAMOUNTUP = "iscontrolamountup";
	/**
	 * 收货允许提前天数上限
	 */
	public static final String RECEIVEDAYUP = "receivedayup";
	
	/**
	 * 允许收货提前天数下限
	 */
	public static final String RECEIVEDAYDOWN = "receivedaydown";
	/**
	 * [明细]收货允许数量下限
	 */
	public static final String RECEIVEQTYDOWN = "receiveqtydown";
	/**
	 * [明细]收货允许数量上限
	 */
	public static final String RECEIVEQTYUP = "receiveqtyup";
	/**
	 * [明细]基本单位收货允许数量下限
	 */
	public static final String RECEIVEBASEQTYDOWN = "receivebaseqtydown";
	/**
	 * [明细]基本单位收货允许数量上限
	 */
	public static final String RECEIVEBASEQTYUP = "receivebaseqtyup";
	/**
	 * 计价金额上限
	 */
	public static final String AMOUNTUP = "amountup";

	
	/**
	 * 辅助单位
	 */
	public static final String AUXUNIT = "auxunit";
	/**
	 * 辅助数量
	 */
	public static final String AUXQTY = "auxqty";
	/**
	 * 辅助换算率
	 */
	public static final String AUXRATE = "auxrate";
	
	/**
	 * 销售出库单[ID]
	 */
	public static final String SALBILLID = "salbillid";
	
	/**
	 * 订货计划明细
	 */
	public static final String MFTORDERENTITY = "mftorderentity";
	/**
	 * 订货计划[ID]
	 */
	public static final String MFTORDERID = "mftorderid";
	
	/**
	 * 订货计划明细[ID]
	 */
	public static final String MFTORDERENTRYID = "mftorderentryid";
	
	/** 
	 * @description:关联合同号
	 */
	public static final String CONBILLNUMBER = "conbillnumber";
	
	/** 
	 * @description:关联合同行号
	 */
	public static final String CONBILLROWNUM = "conbillrownum";
	/**
	 * @description 合同
	 */
	public static final String CONBILLID = "conbillid";
	/**
	 * @description 合同条款[ID]
	 */
	public static final String CONBILLENTRYID = "conbillentryid";
	/**
	 * 来源单据类型
	 */
	public static final String SOUBILLENTITY="soubillentity";
	/**
	 * [明细]来源单号[ID]
	 */
	public static final String SOUBILLID = "soubillid";
	/**
	 * 来源单据行号[ID]
	 */
	public static final String SOUBILLENTRYID  = "soubillentryid";
	/**
	 * 来源单号
	 */
	public static final String SOUBILLNUMBER = "soubillnumber";
	/**
	 * 来源单据行号
	 */
	public static final String SOUBILLENTRYSEQ  = "soubillentryseq";
	/**
	 * 追踪号
	 */
	public static final String TRACKNUMBER = "tracknumber";
	/**
	 * 承诺日期 
	 */
	public static final String PROMISEDATE = "promisedate";
}
