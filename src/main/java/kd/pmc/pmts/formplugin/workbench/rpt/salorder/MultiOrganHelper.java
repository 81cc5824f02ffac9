/*
 * Static helpers that turn organization selections and base data collections into id lists and
 * query filters for the sales order report. getAllOrg and getBaseDataIds extract ids from single
 * objects or from collections. getOrgGrpQfilter loads the sales operator groups visible to the
 * given orgs through the platform's base data filter and returns an id filter over them.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.salorder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.report.IReportView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class MultiOrganHelper {

	public static final String F_BASEDATAID = "fbasedataid";

	public static QFilter getBaseDataFilter(String entityID, List<Long> orgIdList) {

		return BaseDataServiceHelper.getBaseDataFilter(entityID, orgIdList, true);
	}

	/**
	 * A single object gives its primary key; a collection reads id when isQuery is true and
	 * fbasedataid_id otherwise; any other input, null included, yields an empty list.
	 */
	public static List<Long> getAllOrg(Object org, boolean isQuery) {
		List<Long> listOrgId = new ArrayList<>();
		if (org instanceof DynamicObject) {
			DynamicObject orgObj = (DynamicObject) org;
			listOrgId.add((Long) orgObj.getPkValue());
		} else if (org instanceof DynamicObjectCollection) {
           for (DynamicObject dynamicObject : (DynamicObjectCollection)org) {
               listOrgId.add(dynamicObject.getLong(isQuery ? "id": MultiOrganHelper.F_BASEDATAID + "_id"));
           }
        }

		return listOrgId;
	}

	public static List<Long> getBaseDataLongIds(IReportView view, String col) {
		return getBaseDataIds(view, col);
	}

	private static <T> List<T> getBaseDataIds(IReportView view, String col) {
		DynamicObjectCollection rows = view.getModel().getDataEntity(true).getDynamicObjectCollection(col);
		return getBaseDataIds(rows);
	}

	/**
	 * Each row's fbasedataid object supplies the key, cast unchecked to T; null rows give an empty
	 * list.
	 */
	public static <T> List<T> getBaseDataIds(DynamicObjectCollection rows) {
		List<T> ids = new ArrayList<>(20);
		if (null != rows) {
			for (DynamicObject row : rows) {
				ids.add((T) row.getDynamicObject(F_BASEDATAID).getPkValue());
			}
		}
		return ids;
	}
	
	
	/**
	 * Returns null rather than an empty list for a null or empty collection.
	 */
	public static <T> List<T> getMasterIds(DynamicObjectCollection col){
		if(null == col || col.size() < 1) {
			return null;
		}
		
		List<T> pks = new ArrayList<>();
		for(DynamicObject data : col) {
			pks.add((T)data.get("masterid"));
		}
		
		return pks;
	}

    public static QFilter getOrgGrpQfilter(List<Long> listOrgId){
        List<Long> orgGrpList = getOperatorGroupByOrg(listOrgId);
        return new QFilter("id","in", orgGrpList);
    }

	/**
	 * Only groups of type XSZ are loaded from the cache; when none load, the result is null, not
	 * an empty list.
	 */
	public static List<Long> getOperatorGroupByOrg(List<Long> allOrg) {
        List<Long> operatorGroupList = null;
		QFilter orgFilter = BaseDataServiceHelper.getBaseDataFilter("bd_operatorgroup", allOrg,true);

		QFilter typeFilter = new QFilter("operatorgrouptype", "=", "XSZ");

		Map<Object,DynamicObject> map = BusinessDataServiceHelper.loadFromCache("bd_operatorgroup","id,createorg,operatorgrouptype,enable", new QFilter[] { orgFilter, typeFilter });

		if(map != null && map.size() > 0){
		    operatorGroupList = new ArrayList<>(map.size());
            for(DynamicObject operatorGroup : map.values()){
		        if(operatorGroup != null){
                    operatorGroupList.add((Long)operatorGroup.getPkValue());
                }
            }
        }
		return operatorGroupList;
	}


}
