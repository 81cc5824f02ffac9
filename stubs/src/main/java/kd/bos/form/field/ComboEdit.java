// Stand-in of the host platform, written from the project's callers.
package kd.bos.form.field;

import java.util.List;

import kd.bos.form.control.Control;
import standin.FormView;

/** A drop-down field; the items a plug-in sets are shown. */
public class ComboEdit extends Control {
    public void setComboItems(List<ComboItem> items) {
        ((FormView) getView()).show("combo " + getKey() + ": " + items);
    }
}
