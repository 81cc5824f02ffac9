// Stand-in of the host platform's tab listener, written from the project's callers.
package kd.bos.form.control.events;

public interface TabSelectListener {
    void tabSelected(TabSelectEvent evt);
}
