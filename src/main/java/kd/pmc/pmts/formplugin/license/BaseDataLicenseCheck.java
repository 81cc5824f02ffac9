/*
 * Passes the app id and form id straight to the platform LicenseService and returns its result
 * unchanged.
 */
package kd.pmc.pmts.formplugin.license;

import kd.bos.license.api.LicenseCheckResult;
import kd.bos.license.api.LicenseService;

/**
 * license校验：向平台许可服务查询应用及表单的许可
 */
public class BaseDataLicenseCheck {

	public static LicenseCheckResult checkLicense(String appId, String billFormId) {
		return LicenseService.checkLicense(appId, billFormId);
	}
}
