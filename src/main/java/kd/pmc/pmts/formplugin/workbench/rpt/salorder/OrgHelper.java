/*
 * Resolves the ids of organizations the current user may access for an entity and an organization
 * view type.
 */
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
	 * Returns null when no orgs are permitted. For view type 05 it also returns null when no
	 * inventory start record has status B, and otherwise keeps only the permitted orgs named as
	 * the org of such a record.
	 */
	public static List<Long> getHasPermissionOrg(String entityName, String orgViewType){
		List<Map<String, String>> hasPermissionOrgs = OrgViewServiceHelper.getAllPermissionOrgs(entityName, orgViewType);
		if(CollectionUtils.isEmpty(hasPermissionOrgs)){
			return null;
		}
		Map<Object, DynamicObject> invStarts = null;
		ArrayList<Long> invStartOrgIds = new ArrayList<>();
		if ("05".equals(orgViewType)) {
			QFilter qFilter = new QFilter("startstatus", "=", "B");
			invStarts = BusinessDataServiceHelper.loadFromCache("im_invstart", "id,org,startdate",
					new QFilter[] { qFilter });
			if (invStarts == null || invStarts.isEmpty()) {
				return null;
			}
			for (DynamicObject invStart : invStarts.values()) {
				DynamicObject org = invStart.getDynamicObject("org");
				if (org != null) {
					invStartOrgIds.add((Long) org.getPkValue());
				}
			}
		} 
		List<Long> orgs = new ArrayList<>();
		for (Map<String, String> permOrg : hasPermissionOrgs) {
			// Ids arrive as strings in each map and are parsed to Long.
			Long orgId =Long.valueOf(permOrg.get("id"));
			if (invStarts != null) {
				// If start records exist but none has an org, the list is empty and every
				// permitted org is kept.
				if ((invStartOrgIds != null) && (invStartOrgIds.size() >= 1)) {
					if (!invStartOrgIds.contains(orgId)) {
						continue;
					}
				}
			}
			orgs.add(orgId);
		}
		return orgs;
	}
	
	public static String getFisSaleViewType() {
		return OrgViewTypeEnum.IS_SALE.getViewType();
	}
}
