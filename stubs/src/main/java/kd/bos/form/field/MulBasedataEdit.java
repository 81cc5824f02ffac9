// Stand-in of the host platform, written from the project's callers.
package kd.bos.form.field;

/** The control of a multi-reference field. */
public class MulBasedataEdit extends BasedataEdit {
}
