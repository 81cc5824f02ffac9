package kd.pmc.pmts.formplugin.workbench.rpt.salorder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgViewServiceHelper;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;
import kd.bos.util.CollectionUtils;

public class OrgHelper {

	/**
	 * Returns ids of the orgs the user may access in the given view, or null when there are none.
	 * For view type 05, only orgs with an inventory start record in status B are kept, and null is
	 * returned when no such record exists.
	 */
	public static List<Long> getHasPermissionOrg(String entityName, String orgViewType){
		List<Map<String, String>> hasPermissionOrgs = null;
		hasPermissionOrgs = OrgViewServiceHelper.getAllPermissionOrgs(entityName, orgViewType);
		if(CollectionUtils.isEmpty(hasPermissionOrgs)){
			return null;
		}
		Map<Object, DynamicObject> tempInvStart = null;
		ArrayList<Long> orgIDs = new ArrayList<>();
		if ("05".equals(orgViewType)) {
			QFilter qFilter = new QFilter("startstatus", "=", "B");
			tempInvStart = BusinessDataServiceHelper.loadFromCache("im_invstart", "id,org,startdate",
					new QFilter[] { qFilter });
			if (tempInvStart == null || tempInvStart.isEmpty()) {
				return null;
			}
			for (DynamicObject invStart : tempInvStart.values()) {
				DynamicObject org = invStart.getDynamicObject("org");
				if (org != null) {
					orgIDs.add((Long) org.getPkValue());
				}
			}
		} 
		List<Long> orgs = new ArrayList<>();
		for (Map<String, String> tempOrg : hasPermissionOrgs) {
			Long tempOrgId =Long.valueOf(tempOrg.get("id"));
			if (tempInvStart != null) {
				// If start records exist but none carries an org, the list stays empty and every
				// permitted org passes.
				if ((orgIDs != null) && (orgIDs.size() >= 1)) {
					if (!orgIDs.contains(tempOrgId)) {
						continue;
					}
				}
			}
			orgs.add(tempOrgId);
		}
		return orgs;
	}
	
	public static String getFisSaleViewType() {
		return OrgViewTypeEnum.IS_SALE.getViewType();
	}
}
