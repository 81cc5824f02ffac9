// Stand-in of the host platform's operation options, written from the project's callers.
package kd.bos.dataentity;

import java.util.LinkedHashMap;
import java.util.Map;

/** Named values handed to an operation. */
public class OperateOption {
    private final Map<String, String> variables = new LinkedHashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public String getVariableValue(String name) {
        return variables.get(name);
    }
}
