// Stand-in of the host platform's confirmation answer event, written from the project's callers.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.MessageBoxResult;

public class MessageBoxClosedEvent extends EventObject {
    private final String callBackId;
    private final MessageBoxResult result;

    public MessageBoxClosedEvent(Object source, String callBackId, MessageBoxResult result) {
        super(source);
        this.callBackId = callBackId;
        this.result = result;
    }

    private String customValue;

    /** The answer to a confirmation that carried a value of the caller's. */
    public MessageBoxClosedEvent(Object source, String callBackId, MessageBoxResult result, String customValue) {
        this(source, callBackId, result);
        this.customValue = customValue;
    }

    public String getCustomVaule() {
        return customValue;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public MessageBoxResult getResult() {
        return result;
    }
}
