/*
 * Turns the values of the purchase order report filter panel, passed in as a map keyed mostly by
 * PurOrderBillRptConst constants, into a list of QFilter conditions on purchase order fields.
 * getFilters always adds the two business date bounds, then one in-condition for each multi-select
 * value that is present and non-empty, then the conditions from getStatusFilter, and last two
 * conditions that the entry material is set. Selected rows are reduced to id arrays by
 * getBaseDataPkIds, except suppliers, which go through PurRptHelper.getMasterIds. Each condition
 * is a separate list element.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.purorder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.pmc.pmts.formplugin.workbench.rpt.RowCloseStatusEnum;
import kd.pmc.pmts.formplugin.workbench.rpt.RowTerminateStatusEnum;

/**
 * 采购单过滤工具类
 */
public class PurOrderRptHelper {

	/**
	 * 获取基础资料ID数组
	 */
	private static Object[] getBaseDataPkIds(DynamicObjectCollection col) {		
		// Null or empty input yields null, not an empty array; getFilters checks the size first,
		// so null never reaches a QFilter.
		if(col == null || col.size() < 1){
			return null;
		}
		Object[] pkIds = new Object[col.size()];
		for(int i=0;i<col.size();i++){
			DynamicObject baseData = col.get(i);
			pkIds[i] = baseData.getPkValue();
		}
		return pkIds;
	}
	
	/**
	 * 组装过滤条件
	 */
	public static List<QFilter> getFilters(Map<String, Object> params){
		List<QFilter> filters = new ArrayList<QFilter>();
		
		//单据日期开始时间
		 Date startDate = (Date)params.get(PurOrderBillRptConst.HEAD_STARTDATE);
		 // Both date bounds are added with no null check, unlike every later condition, so the map
		 // is expected to hold startdate and enddate; the flag is false here and true for the end
		 // date.
		 filters.add(new QFilter("biztime",QCP.large_equals,DateUtil.getStartOrEndDate(startDate,false)));
		//单据日期结束时间
		 Date endDate = (Date)params.get(PurOrderBillRptConst.HEAD_ENDDATE);
		filters.add(new QFilter("biztime",QCP.less_equals,DateUtil.getStartOrEndDate(endDate,true)));
		//组织
		DynamicObjectCollection org = (DynamicObjectCollection)params.get(PurOrderBillRptConst.HEAD_ORG);
		if(org != null && org.size() > 0){
			Object[] orgs = getBaseDataPkIds(org);
			filters.add(new QFilter("org",QCP.in,orgs));
		}
		//供应商
		DynamicObjectCollection supplers = (DynamicObjectCollection)params.get(PurOrderBillRptConst.HEAD_SUPPLIER);
		if(supplers != null && supplers.size() > 0){
			// Suppliers are compared by master id: getMasterIds reads each row's masterid field,
			// and that is matched against supplier.masterid on the order.
			Object[] supplerids = PurRptHelper.getMasterIds(supplers);
			filters.add(new QFilter("supplier.masterid",QCP.in,supplerids));
		}
		//选择单据
		DynamicObjectCollection selectedBills = (DynamicObjectCollection)params.get(PurOrderBillRptConst.HEAD_SELECTBILL);
		if(selectedBills != null && selectedBills.size() > 0){
			Object[] billIds = getBaseDataPkIds(selectedBills);
			filters.add(new QFilter("id",QCP.in,billIds));
		}
		
		//物料
		DynamicObjectCollection materials = (DynamicObjectCollection)params.get(PurOrderBillRptConst.HEAD_MATERIAL);
		if(materials != null && materials.size() > 0){
			Object[] materialIds = getBaseDataPkIds(materials);
			// A billentry path, so the condition applies to entry rows; the selected rows' primary
			// keys are matched against the material's masterid.
			filters.add(new QFilter("billentry.material.masterid",QCP.in,materialIds));
		}
		//采购员
		DynamicObjectCollection bizoperators = (DynamicObjectCollection)params.get(PurOrderBillRptConst.HEAD_BIZOPERATOR);
		if(bizoperators != null && bizoperators.size() > 0){
			Object[] bizoperatorIds = getBaseDataPkIds(bizoperators);
			filters.add(new QFilter("operator",QCP.in,bizoperatorIds));
		}
		//采购组
		DynamicObjectCollection bizoperatorgroups = (DynamicObjectCollection)params.get(PurOrderBillRptConst.HEAD_BIZOPERATORGROUP);
		if(bizoperatorgroups != null && bizoperatorgroups.size() > 0){
			Object[] bizoperatorgroupIds = getBaseDataPkIds(bizoperatorgroups);
			filters.add(new QFilter("operatorgroup",QCP.in,bizoperatorgroupIds));
		}
		//部门
		DynamicObjectCollection bizdepts = (DynamicObjectCollection)params.get(PurOrderBillRptConst.HEAD_BIZDEPT);
		if(bizdepts != null && bizdepts.size() > 0){
			Object[] bizdeptsIds = getBaseDataPkIds(bizdepts);
			filters.add(new QFilter("dept",QCP.in,bizdeptsIds));
		}
		//项目
		DynamicObjectCollection projects = (DynamicObjectCollection)params.get("project");
		// Project and wbs are read with literal keys rather than PurOrderBillRptConst constants,
		// and they filter through the billentry rows.
		if(projects != null && projects.size() > 0){
			Object[] projectIds = getBaseDataPkIds(projects);
			filters.add(new QFilter("billentry.project.id",QCP.in,projectIds));
		}
		//wbs
		DynamicObjectCollection wbs = (DynamicObjectCollection)params.get("wbs");
		if(wbs != null && wbs.size() > 0){
			Object[] wbsIds = getBaseDataPkIds(wbs);
			filters.add(new QFilter("billentry.wbs.id",QCP.in,wbsIds));
		}
		//单据类型
		DynamicObject billtype = (DynamicObject)params.get(PurOrderBillRptConst.HEAD_BILLTYPE);
		if(billtype != null && billtype.getPkValue() != null){
			filters.add(new QFilter("billtype","=",billtype.getPkValue()));
		}
		/**
		 * 以下为单据状态
		 */
		List<QFilter> statusfilters = getStatusFilter(params);
		filters.addAll(statusfilters);
		
		/**
		 * 物料字段不能为空
		 */
		filters.add(new QFilter("billentry.material", "!=", null));
		// Together with the line above, this excludes entry rows that have no material, or whose
		// material has no master id.
		filters.add(new QFilter("billentry.material.masterid", "!=", null));
		
		return filters;
	}

	/**
	 * 单据状态过滤条件
	 */
	private static List<QFilter> getStatusFilter(Map<String, Object> params) {
		List<QFilter> filters = new ArrayList<QFilter>();
		//单据状态
		String billstatus = (String) params.get(PurOrderBillRptConst.HEAD_BILLSTATUS);
		// A gives billstatus B or C, and B gives only B; any other value, null included, gives
		// only C, so an unset choice still limits results.
		if("A".equals(billstatus)){
			filters.add(new QFilter("billstatus", "in", new String[]{"C","B"}));
			
		}else if("B".equals(billstatus)){
			filters.add(new QFilter("billstatus", "=", "B"));
		}else{
			filters.add(new QFilter("billstatus", "=", "C"));
		}
		
		//整单关闭状态
		String closestatus = (String) params.get(PurOrderBillRptConst.HEAD_CLOSESTATUS);
		// Only A or B is used as given; any other value, null included, adds no close-status
		// condition.
		if("B".equals(closestatus) || "A".equals(closestatus)){
			filters.add(new QFilter("closestatus", "=", closestatus));
		}
		
		//整单行状态
		String rowstatus = (String) params.get(PurOrderBillRptConst.HEAD_ROWSTATUS);
		// B matches entries that are row-closed or row-terminated; A requires entries that are
		// neither; any other value adds nothing. Each combination is built as one QFilter.
		if("B".equals(rowstatus)){		//已关闭
			//行关闭 = 已关闭 or 行终止 = 已行终止
			QFilter qFilter = new QFilter("billentry.rowclosestatus", "=", RowCloseStatusEnum.ROWCLOSE.getValue());
			qFilter.or(new QFilter("billentry.rowterminatestatus", "=", RowTerminateStatusEnum.ROWTERMINATE.getValue()));
			filters.add(qFilter);
			
		}else if("A".equals(rowstatus)){
			//行关闭 = 否 and 行终止 = 否
			QFilter qFilter = new QFilter("billentry.rowclosestatus", "=", RowCloseStatusEnum.UNROWCLOSE.getValue());
			qFilter.and(new QFilter("billentry.rowterminatestatus", "=", RowTerminateStatusEnum.UNROWTERMINATE.getValue()));
			filters.add(qFilter);
		}	
		
		return filters;
	}
	
}
