// Stand-in of the host platform, written from the project's callers.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.IReportListModel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

/** The list of a report form: the rows of the last query, hyperlink clicks on its cells. */
public class ReportList extends Control {
    private final List<HyperLinkClickListener> hyperListeners = new ArrayList<>();
    private final List<DynamicObject> rows = new ArrayList<>();
    private final List<RowClickEventListener> rowListeners = new ArrayList<>();

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperListeners.add(listener);
    }

    public void addRowClickListener(RowClickEventListener listener) {
        rowListeners.add(listener);
    }

    /** A click on a row of the list (-1: none). */
    public void rowClick(int row) {
        RowClickEvent evt = new RowClickEvent(this, row);
        rowListeners.forEach(l -> l.entryRowClick(evt));
    }

    public IReportListModel getReportModel() {
        return new IReportListModel() {
            public DynamicObject getRowData(int row) {
                return rows.get(row);
            }

            public Object getValue(int row, String field) {
                return rows.get(row).get(field);
            }
        };
    }

    public void setRows(List<DynamicObject> rows) {
        this.rows.clear();
        this.rows.addAll(rows);
    }

    /** A click on the cell of the field in the row. */
    public void hyperLinkClick(String field, int row) {
        HyperLinkClickEvent evt = new HyperLinkClickEvent(this, field, row);
        hyperListeners.forEach(l -> l.hyperLinkClick(evt));
    }
}
