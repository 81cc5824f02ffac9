// Stand-in of the host platform, written from the project's callers.
package kd.bos.entity.report;

/** A report list column showing one field. */
public class ReportColumn extends AbstractReportColumn {
    private String fieldKey;
    private boolean hyperlink;
    private boolean zeroShow;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setHyperlink(boolean hyperlink) {
        this.hyperlink = hyperlink;
    }

    public void setZeroShow(boolean zeroShow) {
        this.zeroShow = zeroShow;
    }
}
