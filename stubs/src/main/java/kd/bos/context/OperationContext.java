// Stand-in of the host platform's operation context, written from the project's callers.
package kd.bos.context;

public class OperationContext {
    private static final OperationContext CONTEXT = new OperationContext();

    public static OperationContext get() {
        return CONTEXT;
    }
}
