// Stand-in of the host platform, written from the project's callers.
package kd.bos.entity.report;

import kd.bos.dataentity.entity.DynamicObject;

/** The rows a report list shows. */
public interface IReportListModel {
    DynamicObject getRowData(int row);

    Object getValue(int row, String field);
}
