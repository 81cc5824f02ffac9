// Stand-in of the host platform's filter condition, written from the project's callers.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

/** The rows of a filter as the filter dialog saves them (JSON: filterRow, forList). */
public class FilterCondition {
    private List<SimpleFilterRow> filterRow = new ArrayList<>();
    private boolean forList;

    public List<SimpleFilterRow> getFilterRow() {
        return filterRow;
    }

    public void setFilterRow(List<SimpleFilterRow> filterRow) {
        this.filterRow = filterRow;
    }

    public boolean isForList() {
        return forList;
    }

    public void setForList(boolean forList) {
        this.forList = forList;
    }
}
