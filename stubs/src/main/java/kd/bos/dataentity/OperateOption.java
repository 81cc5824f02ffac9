// Stand-in of the host platform's operation options, written from the project's callers.
package kd.bos.dataentity;

/** Named values handed to an operation; the stand-in's operations read none. */
public class OperateOption {
    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
    }
}
