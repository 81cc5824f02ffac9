// Stand-in of the host platform, written from the project's callers.
package kd.bos.orm.query;

/** Comparison operators of QFilter. */
public class QCP {
    public static final String equals = "=";
    public static final String not_equals = "!=";
    public static final String large_equals = ">=";
    public static final String less_equals = "<=";
    public static final String in = "in";
}
