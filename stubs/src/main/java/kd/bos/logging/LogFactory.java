// Stand-in of the host platform's log factory, written from the project's callers.
package kd.bos.logging;

/** Logs to standard error. */
public class LogFactory {
    public static Log getLog(Class<?> type) {
        String name = type.getSimpleName();
        return new Log() {
            public void info(String msg) {
                System.err.println("[info] " + name + ": " + msg);
            }

            public void debug(String msg) {
                System.err.println("[debug] " + name + ": " + msg);
            }

            public void warn(String msg) {
                System.err.println("[warn] " + name + ": " + msg);
            }

            public void error(String msg) {
                System.err.println("[error] " + name + ": " + msg);
            }

            // Prints only the throwable's toString, without its stack trace, unlike the platform's
            // log.
            public void error(String msg, Throwable e) {
                error(msg + " " + e);
            }
        };
    }
}
