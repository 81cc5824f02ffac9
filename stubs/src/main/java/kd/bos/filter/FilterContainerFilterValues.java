// Stand-in of the host platform's filter panel values, written from the project's callers.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.filter.FilterKeyValueCollection;

public class FilterContainerFilterValues {
    private final FilterValues otherFilterValues = new FilterValues();

    /** The values of the panel's common filter fields. */
    public FilterValues getOtherFilterValues() {
        return otherFilterValues;
    }

    public static class FilterValues {
        private final List<FilterKeyValueCollection> filterValueCollection = new ArrayList<>();

        public List<FilterKeyValueCollection> getFilterValueCollection() {
            return filterValueCollection;
        }
    }
}
