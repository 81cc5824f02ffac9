// Stand-in of the host platform's attachment panel, written from the project's callers.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

/** The user uploads or removes files; each file is a map with its uid, name and url. */
public class AttachmentPanel extends Control {
    private final List<UploadListener> listeners = new ArrayList<>();

    public void addUploadListener(UploadListener listener) {
        listeners.add(listener);
    }

    public void upload(Object[] urls) {
        listeners.forEach(l -> l.upload(new UploadEvent(this, urls)));
    }

    public void remove(Object[] urls) {
        listeners.forEach(l -> l.afterRemove(new UploadEvent(this, urls)));
    }
}
