// Stand-in of the host platform's show types, written from the project's callers.
package kd.bos.form;

public enum ShowType {
    Modal, InContainer, MainNewTabPage, NewWindow, Floating
}
