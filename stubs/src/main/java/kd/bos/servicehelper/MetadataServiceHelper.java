// Stand-in of the host platform's metadata service, written from the project's callers.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {
    /** The entity type of a number; its fields and captions are read from the form metadata of that number. */
    public static MainEntityType getDataEntityType(String number) {
        return new MainEntityType(number);
    }
}
