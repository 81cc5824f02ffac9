// Stand-in of the host platform's gantt filter parameter, written from the project's callers.
package kd.bd.mpdm.common.gantt.ganttmodel;

import java.util.List;

import kd.bos.orm.query.QFilter;

/** A filter column the gantt list opens with: its field, an extra filter and its default values (sent as JSON). */
public class GanttFilterParamModel {
    private String fieldName;
    private QFilter qFilter;
    private List<String> defaultValues;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public QFilter getqFilter() {
        return qFilter;
    }

    public void setqFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    public List<String> getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(List<String> defaultValues) {
        this.defaultValues = defaultValues;
    }
}
