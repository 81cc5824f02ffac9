// Stand-in of the host platform, written from the project's callers.
package kd.bos.entity.param;

/** Which application parameters: of an application, an organisation view type and an organisation. */
public class AppParam {
    private final String appId;
    private final String viewType;
    private final Long orgId;

    public AppParam(String appId, String viewType, Long orgId, long actBookId) {
        this.appId = appId;
        this.viewType = viewType;
        this.orgId = orgId;
    }

    public String getAppId() {
        return appId;
    }

    public String getViewType() {
        return viewType;
    }

    public Long getOrgId() {
        return orgId;
    }
}
