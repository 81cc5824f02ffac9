/*
 * Stops a list form from opening when the "pmts" license check for its bill form fails, showing
 * the message and fallback form that the check returns instead.
 */
package kd.pmc.pmts.formplugin.license;

import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;

public class LicenseCheckPlugin  extends AbstractListPlugin {

	//对Form进行license校验
	public void preOpenForm(PreOpenFormEventArgs e) {
		// The cast assumes the plugin is attached to a list, whose show parameter carries the bill
		// form id that is checked.
		ListShowParameter listShowParameter = (ListShowParameter)e.getFormShowParameter();
		LicenseCheckResult licenseCheckResult = BaseDataLicenseCheck.checkLicense("pmts", listShowParameter.getBillFormId());
		if (!licenseCheckResult.getHasLicense()) {
			e.setCancelMessage(licenseCheckResult.getMsg());
			e.setCancelFormShowParameter(licenseCheckResult.getCancelFormShowParameter());
			e.setCancel(true);
		}
	}
}
