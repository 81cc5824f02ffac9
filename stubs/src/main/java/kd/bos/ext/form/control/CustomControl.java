// Stand-in of the host platform's custom control, written from the project's callers.
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.Control;
import standin.FormView;

/** A control drawn by the client: it records (and shows) the data sent to it, as JSON. */
public class CustomControl extends Control {
    private final List<String> sent = new ArrayList<>();

    public void setData(Object data) {
        String json = SerializationUtils.toJsonString(data);
        sent.add(json);
        ((FormView) getView()).show(getKey() + " <- " + json);
    }

    public List<String> getSent() {
        return sent;
    }
}
