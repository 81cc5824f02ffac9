// Stand-in of the host platform's selected list row, written from the project's callers.
package kd.bos.entity.datamodel;

public class ListSelectedRow {
    private final Object primaryKeyValue;
    private final String billNo;
    private final String billStatus;

    public ListSelectedRow(Object primaryKeyValue, String billNo, String billStatus) {
        this.primaryKeyValue = primaryKeyValue;
        this.billNo = billNo;
        this.billStatus = billStatus;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public String getBillNo() {
        return billNo;
    }

    public String getBillStatus() {
        return billStatus;
    }
}
