// Stand-in of the host platform, written from the project's callers.
package kd.bos.dataentity.entity;

/** The rows of a multi-reference field. */
public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
}
