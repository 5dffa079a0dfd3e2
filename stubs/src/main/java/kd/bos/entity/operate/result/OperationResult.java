/*
 * Stand-in for the platform's operation result: the error texts, the success pk ids and a message.
 */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private final List<String> errors = new ArrayList<>();

    private final List<Object> successPkIds = new ArrayList<>();

    private String message;

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<String> getAllErrorOrValidateInfo() {
        return errors;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public void mergeOperateResult(OperationResult other) {
        errors.addAll(other.errors);
        successPkIds.addAll(other.successPkIds);
    }
}
