// Stand-in of the host platform's show-form helper, written from the project's callers.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {
    /** Parameters to show the list of a bill form (the lookup and selection styles matter to the client only). */
    public static ListShowParameter createShowListForm(String formId, boolean isLookUp, int f7Style, boolean multiSelect) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId);
        parameter.setBillFormId(formId);
        return parameter;
    }
}
