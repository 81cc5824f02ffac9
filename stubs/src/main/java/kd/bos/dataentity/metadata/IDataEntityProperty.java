// Stand-in of the host platform's entity property, written from the project's callers.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    /** The property's position in its entity; change marks are kept by it. */
    int getOrdinal();
}
