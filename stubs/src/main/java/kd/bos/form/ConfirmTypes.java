// Stand-in of the host platform's confirmation types, written from the project's callers.
package kd.bos.form;

public enum ConfirmTypes {
    Default, Save, Delete
}
