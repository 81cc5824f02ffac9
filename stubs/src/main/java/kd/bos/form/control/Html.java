// Stand-in of the host platform's HTML control, written from the project's callers.
package kd.bos.form.control;

import standin.FormView;

public class Html extends Control {
    private String content;

    public void setConent(String content) {
        this.content = content;
        ((FormView) getView()).show(getKey() + " shows: " + content);
    }

    public String getContent() {
        return content;
    }
}
