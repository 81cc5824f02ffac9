// Stand-in of the host platform's common filter column, written from the project's callers.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.ComboItem;

/** A filter panel column offering combo items; it may default to several values. */
public class CommonFilterColumn extends FilterColumn {
    private List<ComboItem> comboItems = new ArrayList<>();
    private List<String> defaultValues = new ArrayList<>();

    public CommonFilterColumn(String fieldName, String defaultValue) {
        super(fieldName, defaultValue);
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }

    @Override
    public void setDefaultValue(String defaultValue) {
        super.setDefaultValue(defaultValue);
        defaultValues = new ArrayList<>();
    }

    public void setDefaultValues(Object... values) {
        super.setDefaultValue(null);
        defaultValues = new ArrayList<>();
        for (Object value : values) {
            defaultValues.add(String.valueOf(value));
        }
    }

    /** The default values: those set as several, else the single one (none when unset). */
    public List<String> getDefaultValues() {
        List<String> values = new ArrayList<>(defaultValues);
        if (values.isEmpty() && getDefaultValue() != null) {
            values.add(getDefaultValue());
        }
        return values;
    }
}
