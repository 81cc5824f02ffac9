// Stand-in of the host platform's log, written from the project's callers.
package kd.bos.logging;

public interface Log {
    void info(String msg);

    void debug(String msg);

    void warn(String msg);

    void error(String msg);

    void error(String msg, Throwable e);
}
