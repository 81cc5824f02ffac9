// Stand-in of the host platform's licence service: it always refuses; no key, setting or date passes it.
package kd.bos.license.api;

public class LicenseService {
    public static LicenseCheckResult checkLicense(String appId, String formId) {
        return new LicenseCheckResult(false, "No licence for application " + appId + ": form " + formId + " cannot be opened.", null);
    }
}
