// Stand-in of the host platform's entity type, written from the project's callers.
package kd.bos.entity;

public class MainEntityType {
    private final String name;
    private String appId;

    public MainEntityType(String name) {
        this.name = name;
    }

    public MainEntityType(String name, String appId) {
        this.name = name;
        this.appId = appId;
    }

    /** The application the entity belongs to. */
    public String getAppId() {
        return appId;
    }

    public String getName() {
        return name;
    }
}
