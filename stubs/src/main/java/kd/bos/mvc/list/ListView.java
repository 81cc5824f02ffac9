// Stand-in of the host platform's list view, written from the project's callers.
package kd.bos.mvc.list;

import kd.bos.form.FormShowParameter;
import standin.FormView;

/** The view of a list form. */
public class ListView extends FormView {
    public ListView(FormShowParameter parameter, FormView parent) {
        super(parameter, parent);
    }

    /**
     * Hooks the list's own controls (filter panel, list) to its events again. The stand-in always routes the
     * filter panel's events to the list plug-ins, so nothing is left to hook.
     */
    public void registerListener() {
    }
}
