// Stand-in of the host platform's request context creator, written from the project's callers.
package kd.bos.context;

public class RequestContextCreator {
    /** The context a pool task runs with: the caller's. */
    public static RequestContext createForThreadPool() {
        return RequestContext.get();
    }
}
