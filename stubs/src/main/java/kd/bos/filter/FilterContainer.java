// Stand-in of the host platform's filter panel, written from the project's callers.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterKeyValue;
import kd.bos.entity.filter.FilterKeyValueCollection;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.SearchClickListener;
import standin.FormView;

/** The filter panel of a list: the values chosen per filter field, and who hears a search. */
public class FilterContainer extends Control {
    private final List<SearchClickListener> searchClickListeners = new ArrayList<>();

    public void addSearchClickListener(SearchClickListener listener) {
        searchClickListeners.add(listener);
    }

    public List<SearchClickListener> getSearchClickListeners() {
        return searchClickListeners;
    }

    /** The values the panel holds now, one collection per field ("FieldName", "Value", "Compare"). */
    public FilterContainerFilterValues getCachedFilterValues() {
        FilterContainerFilterValues values = new FilterContainerFilterValues();
        for (Map.Entry<String, List<Object>> field : ((FormView) getView()).getFilterValues().entrySet()) {
            FilterKeyValueCollection collection = new FilterKeyValueCollection();
            collection.getFilterKeyValues().add(new FilterKeyValue("FieldName", List.of(field.getKey())));
            collection.getFilterKeyValues().add(new FilterKeyValue("Value", new ArrayList<>(field.getValue())));
            collection.getFilterKeyValues().add(new FilterKeyValue("Compare", List.of("")));
            values.getOtherFilterValues().getFilterValueCollection().add(collection);
        }
        return values;
    }

    /** A search from code: each common filter ("FieldName", "Value") is picked on the panel and searched. */
    public void commonSearch(List<?> fastFilters, List<Map<String, List<Object>>> commonFilters, String formId) {
        for (Map<String, List<Object>> filter : commonFilters) {
            ((FormView) getView()).search(filter.get("FieldName").get(0).toString(), new ArrayList<>(filter.get("Value")));
        }
    }
}
