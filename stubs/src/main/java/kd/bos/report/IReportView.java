// Stand-in of the host platform, written from the project's callers.
package kd.bos.report;

import kd.bos.form.IFormView;

/** The view of a report form. */
public interface IReportView extends IFormView {
}
