// Stand-in of the host platform's HTML control, written from the project's callers.
package kd.bos.form.control;

import standin.FormView;

public class Html extends Control {
    public void setConent(String content) {
        ((FormView) getView()).show(getKey() + " shows: " + content);
    }
}
