// Stand-in of the host platform's entity property, written from the project's callers.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
    String getName();

    /** The property's position in its entity; change marks are kept by it. */
    int getOrdinal();

    /** The caption; the name when the metadata gives none. */
    default LocaleString getDisplayName() {
        return new LocaleString(getName());
    }
}
