// Stand-in of the host platform's business exception, written from the project's callers.
package kd.bos.exception;

/** Thrown by a plug-in to stop the user's action; the host shows its message. */
public class KDBizException extends RuntimeException {
    public KDBizException(String message) {
        super(message);
    }
}
