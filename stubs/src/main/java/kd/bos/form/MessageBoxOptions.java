// Stand-in of the host platform's message box options, written from the project's callers.
package kd.bos.form;

public enum MessageBoxOptions {
    YesNo, OKCancel
}
