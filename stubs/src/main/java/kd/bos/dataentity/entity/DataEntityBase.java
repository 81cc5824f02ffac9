// Stand-in of the host platform, written from the project's callers.
package kd.bos.dataentity.entity;

/** The base of records: a record has a primary key. */
public abstract class DataEntityBase {
    public abstract Object getPkValue();
}
