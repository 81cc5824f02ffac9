// Stand-in of the host platform's toolbar control, written from the project's callers.
package kd.bos.form.control;

import standin.FormView;

public class Toolbar extends Control {
    /** Clicks an item of the toolbar as the user would: beforeItemClick, then the item's operation. */
    public void itemClick(String itemKey, String operationKey) {
        ((FormView) getView()).click(itemKey);
    }
}
