package kd.pmc.pmts.formplugin.workbench.rpt.purorder;

/** 
 * @description 采购单报表过滤条件字段标识常量
 */
public class PurOrderBillRptConst {

	/**
	 * 表头组织
	 */
	public static final String HEAD_ORG = "orgfield";
	
	/**
	 * 表头供应商
	 */
	public static final String HEAD_SUPPLIER = "supplierfield";
	
	
	/**
	 * 表头物料
	 */
	public static final String HEAD_MATERIAL = "materialfield";
	
	
	/**
	 * 表头业务员
	 */
	public static final String HEAD_BIZOPERATOR = "bizoperatorfield";
	
	/**
	 * 表头业务组
	 */
	public static final String HEAD_BIZOPERATORGROUP = "bizoperatorgroupfield";
	
	/**
	 * 表头业务部门
	 */
	public static final String HEAD_BIZDEPT = "bizdeptfield";
	
	/**
	 * 表头单据日期开始时间
	 */
	public static final String HEAD_STARTDATE = "startdate";
	
	/**
	 * 表头单据日期结束时间
	 */
	public static final String HEAD_ENDDATE = "enddate";
	
	/**
	 * 表头单据类型
	 */
	public static final String HEAD_BILLTYPE = "billtypefield";
	
	/**
	 * 表头采购订单号
	 */
	public static final String HEAD_PURORDERNO = "purordernofield";
	
	/**
	 * 表头审核状态
	 */
	public static final String HEAD_BILLSTATUS = "billstatusfield";
	
	/**
	 * 表头整单关闭状态
	 */
	public static final String HEAD_CLOSESTATUS = "closestatusfield";
	
	/**
	 * 表头行状态
	 */
	public static final String HEAD_ROWSTATUS = "rowstatusfield";
	
	/**
	 * 选择单据编号
	 */
	public static final String HEAD_SELECTBILL = "selectbill";
	
	
}
