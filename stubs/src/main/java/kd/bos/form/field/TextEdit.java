// Stand-in of the host platform's text field control, written from the project's callers.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class TextEdit extends Control {
}
