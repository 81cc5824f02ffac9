// Stand-in of the host platform, written from the project's callers.
package kd.bos.entity.report;

/** A column of a report list. */
public abstract class AbstractReportColumn {
}
