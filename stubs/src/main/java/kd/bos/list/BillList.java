// Stand-in of the host platform's list control, written from the project's callers.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import standin.FormView;

public class BillList extends Control {
    public ListSelectedRowCollection getSelectedRows() {
        return ((FormView) getView()).getSelected();
    }
}
