// Stand-in of the host platform's base data show parameter, written from the project's callers.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

/** Opens a base data form; opened as new with a primary key, it starts from a copy of that record. */
public class BaseShowParameter extends BillShowParameter {
    private String permissionEntityId;

    /** The entity whose permissions apply; null means the form's own. */
    public void setPermissionEntityId(String permissionEntityId) {
        this.permissionEntityId = permissionEntityId;
    }
}
