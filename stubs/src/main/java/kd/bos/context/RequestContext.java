/*
 * Stand-in for the platform's request context: the account and trace of the current request, set
 * by the host.
 */
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    private String accountId;

    private String traceId;

    public static RequestContext get() {
        return CONTEXT;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }
}
