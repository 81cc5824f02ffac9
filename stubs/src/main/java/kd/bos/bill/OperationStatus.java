// Stand-in of the host platform's form status, written from the project's callers.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
