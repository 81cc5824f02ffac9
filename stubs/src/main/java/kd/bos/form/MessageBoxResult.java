// Stand-in of the host platform's message box answers, written from the project's callers.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No, Cancel;

    /** The number that names the button. */
    public int getValue() {
        return ordinal();
    }
}
