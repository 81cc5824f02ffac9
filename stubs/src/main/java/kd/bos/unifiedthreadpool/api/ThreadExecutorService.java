// Stand-in of the host platform's thread pool, written from the project's callers.
package kd.bos.unifiedthreadpool.api;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;

/** Runs each task at once in the caller's thread, so what it caches is there for the next event. */
public class ThreadExecutorService {
    public void execute(Runnable task, String taskType, RequestContext requestContext, OperationContext operationContext) {
        task.run();
    }
}
