// Stand-in of the host platform, written from the project's callers.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.FormView;
import standin.Metadata;

/**
 * A filter grid: its columns are the form metadata's "filterGrid" {control key: [field names]}, each a map of
 * "fieldName" and "fieldCaption" (the name until a plug-in sets one).
 */
public class FilterGrid extends Control {
    private List<Map<String, Object>> columns;

    public List<Map<String, Object>> getFilterColumns() {
        if (columns == null) {
            columns = new ArrayList<>();
            FormView view = (FormView) getView();
            Metadata.of(view.getFormId()).path("filterGrid").path(getKey()).forEach(name -> {
                Map<String, Object> column = new LinkedHashMap<>();
                column.put("fieldName", name.asText());
                column.put("fieldCaption", name.asText());
                columns.add(column);
            });
        }
        return columns;
    }

    public void setFilterColumns(List<Map<String, Object>> columns) {
        this.columns = columns;
        List<String> shown = new ArrayList<>();
        columns.forEach(c -> shown.add(c.get("fieldName") + " (" + c.get("fieldCaption") + ")"));
        ((FormView) getView()).show("filter grid " + getKey() + ": " + String.join(", ", shown));
    }
}
