// Stand-in of the host platform, written from the project's callers.
package kd.bos.servicehelper.org.model;

/** Organisation views (business functions); the view type is the code permission records carry. */
public enum OrgViewTypeEnum {
    IS_SALE("02"), IS_PURCHASE("03");

    private final String viewType;

    OrgViewTypeEnum(String viewType) {
        this.viewType = viewType;
    }

    public String getViewType() {
        return viewType;
    }
}
