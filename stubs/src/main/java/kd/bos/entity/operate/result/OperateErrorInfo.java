// Stand-in of the host platform's operation error, written from the project's callers.
package kd.bos.entity.operate.result;

public class OperateErrorInfo {
    private String message;
    private Object pkValue;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** The stand-in shows an error by its message; entity key, code and level are not read. */
    public void setEntityKey(String entityKey) {
    }

    public void setErrorCode(String errorCode) {
    }

    public void setErrorLevel(String errorLevel) {
    }

    public Object getPkValue() {
        return pkValue;
    }

    public void setPkValue(Object pkValue) {
        this.pkValue = pkValue;
    }
}
