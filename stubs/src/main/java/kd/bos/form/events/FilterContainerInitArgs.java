// Stand-in of the host platform's list filter set-up event, written from the project's callers.
package kd.bos.form.events;

import java.util.List;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitArgs {
    private final List<FilterColumn> filterColumns;

    public FilterContainerInitArgs(List<FilterColumn> filterColumns) {
        this.filterColumns = filterColumns;
    }

    public FilterColumn getFilterColumn(String fieldName) {
        return filterColumns.stream().filter(c -> c.getFieldName().equals(fieldName)).findFirst().orElse(null);
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return filterColumns;
    }
}
