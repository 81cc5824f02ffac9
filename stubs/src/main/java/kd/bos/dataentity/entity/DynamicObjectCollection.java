// Stand-in of the host platform's record collection, written from the project's callers.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

/** Rows of an entry, a multi-reference or a query result. */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
