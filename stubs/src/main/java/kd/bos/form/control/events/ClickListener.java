// Stand-in of the host platform's click listener, written from the project's callers.
package kd.bos.form.control.events;

import java.util.EventObject;

/** Hears clicks on a control; the event's source is the control. */
public interface ClickListener {
    void click(EventObject evt);
}
