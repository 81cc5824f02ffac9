// Stand-in of the host platform's operation result, written from the project's callers.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

/** Succeeds when it holds no error; lists the ids it saved. */
public class OperationResult {
    private List<OperateErrorInfo> allErrorInfo = new ArrayList<>();
    private final List<Object> successPkIds = new ArrayList<>();

    public List<OperateErrorInfo> getAllErrorInfo() {
        return allErrorInfo;
    }

    public void setAllErrorInfo(List<OperateErrorInfo> allErrorInfo) {
        this.allErrorInfo = allErrorInfo;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    /** The errors' messages, one a line. */
    public String getMessage() {
        StringBuilder message = new StringBuilder();
        allErrorInfo.forEach(e -> message.append(message.length() == 0 ? "" : "\n").append(e.getMessage()));
        return message.toString();
    }

    public boolean isSuccess() {
        return allErrorInfo.isEmpty();
    }
}
