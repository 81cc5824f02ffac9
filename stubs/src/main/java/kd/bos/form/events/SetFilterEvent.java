// Stand-in of the host platform's list filter event, written from the project's callers.
package kd.bos.form.events;

import java.util.List;

import kd.bos.orm.query.QFilter;

/** The filters a list loads its data with. */
public class SetFilterEvent {
    private final List<QFilter> mergeQFilters;

    public SetFilterEvent(List<QFilter> mergeQFilters) {
        this.mergeQFilters = mergeQFilters;
    }

    public List<QFilter> getMergeQFilters() {
        return mergeQFilters;
    }
}
