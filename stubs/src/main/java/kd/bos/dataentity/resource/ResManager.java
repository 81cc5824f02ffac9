// Stand-in of the host platform's text resources, written from the project's callers.
package kd.bos.dataentity.resource;

/** Returns the given text, formatted with its arguments when there are any. */
public class ResManager {
    public static String loadKDString(String text, String resId, String system, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
