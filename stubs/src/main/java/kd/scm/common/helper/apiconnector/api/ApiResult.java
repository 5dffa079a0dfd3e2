/*
 * Stand-in for the supply-chain library's API result.
 */
package kd.scm.common.helper.apiconnector.api;

public class ApiResult<T> {

    private boolean success;

    private T result;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
