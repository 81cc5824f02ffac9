// Stand-in of the host platform's search listener, written from the project's callers.
package kd.bos.form.control.events;

public interface SearchClickListener {
    void click(SearchClickEvent evt);
}
