/*
 * Shared helpers for the purchase workbench reports: they trim sort fields to those present in the
 * row metadata, build a base data filter through BaseDataServiceHelper, and reduce base data rows
 * to master ids. Only constants and static methods.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.purorder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

/** 
 * @description 采购工作台报表公共类
 */
public class PurRptHelper {
	
	private static final Log log = LogFactory.getLog(PurRptHelper.class);
	
	public static final String DELIMITER = ",";
	
	public static final char POINT_STR = '.';
	public static final String EMPTY_STR = "";
	/**
	 * 去除行元数据中没有的字段
	 * (当排序字段为关联字段时，排序字段名称与行元数据字段名称不一致，无法排序)
	 * @param rowMeta
	 * @return String[]
	 */
	public static String[] removeUnOrderField(RowMeta rowMeta,String[] orderByFields){
		if(orderByFields==null){
			return new String[0];
		}
		String[] rowMetaFields = rowMeta.getFieldNames();
		List<String> rowMetaList = Arrays.asList(rowMetaFields);
		List<String> orderByField = new ArrayList<String>();
		for(String fieldStr : orderByFields){
			// Only the part before the first space is checked, so the sort direction is ignored;
			// for example, with row fields [billno], "billno desc" is kept whole and
			// "supplier.name asc" is dropped.
			String[] fields = fieldStr.split(" ");
			String field = fields[0];
			if(rowMetaList.contains(field)){
				orderByField.add(fieldStr);
			}
		}
		return orderByField.toArray(new String[0]);
	}

	/**
	 * 返回基础资料过滤
	 */
	public static QFilter getBaseDataFilter(String entityID, List<Long> orgIdList) {
		return BaseDataServiceHelper.getBaseDataFilter(entityID, orgIdList, true);
	}
	
	/**
	 * 获取基础资料主数据ID数组
	 */
	public static Object[] getMasterIds(DynamicObjectCollection col) {		
		// Null or empty input gives null; otherwise each row's masterid value is taken, in
		// collection order.
		if(col == null || col.size() < 1){
			return null;
		}
		Object[] pkIds = new Object[col.size()];
		for(int i=0;i<col.size();i++){
			DynamicObject baseData = col.get(i);
			pkIds[i] = baseData.get("masterid");
		}
		return pkIds;
	}
}
