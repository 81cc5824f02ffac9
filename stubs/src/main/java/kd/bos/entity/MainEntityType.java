// Stand-in of the host platform's entity type, written from the project's callers.
package kd.bos.entity;

import com.fasterxml.jackson.databind.JsonNode;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import standin.Metadata;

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

    /** A field of the entity as its form metadata names it (caption included); null when it has none. */
    public IDataEntityProperty findProperty(String field) {
        JsonNode meta = Metadata.of(name).path("fields").path(field);
        if (meta.isMissingNode()) {
            return null;
        }
        return new IDataEntityProperty() {
            public String getName() {
                return field;
            }

            public int getOrdinal() {
                return 0;
            }

            public LocaleString getDisplayName() {
                return new LocaleString(meta.path("caption").asText(field));
            }
        };
    }
}
