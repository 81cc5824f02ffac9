// Stand-in of the host platform, written from the project's callers.
package kd.bos.report;

import kd.bos.form.FormShowParameter;

/** Opens a report form; further plug-ins may be added for this opening. */
public class ReportShowParameter extends FormShowParameter {
}
