// Stand-in of the host platform's bill show parameter, written from the project's callers.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

/** Opens a bill form; with a primary key the form loads that record. */
public class BillShowParameter extends FormShowParameter {
    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }
}
