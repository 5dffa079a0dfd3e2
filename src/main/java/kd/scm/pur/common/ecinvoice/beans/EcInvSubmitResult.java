/*
 * Outcome of one invoice submission: a success flag, the invoice state, error messages, the
 * platform and the markId of the submitted parameters. parseResult in the generic service fills
 * only markId and leaves the rest to platform services.
 */
package kd.scm.pur.common.ecinvoice.beans;

import java.util.List;

/**
 * 电商开票提交结果
 */
public class EcInvSubmitResult {

    /**
     * Boxed, so it stays null until something sets it, and unboxing a null isSuccess() into a
     * boolean throws.
     */
    private Boolean success;

    /**
     * 开票状态
     */
    private String invoiceState;

    /**
     * 错误信息
     */
    private List<String> errorInfo;

    /**
     * 电商平台
     */
    private String platform;

    /**
     * 提交参数的唯一标识
     */
    private String markId;

    public Boolean isSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getInvoiceState() {
        return invoiceState;
    }

    public void setInvoiceState(String invoiceState) {
        this.invoiceState = invoiceState;
    }

    public List<String> getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(List<String> errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getMarkId() {
        return markId;
    }

    public void setMarkId(String markId) {
        this.markId = markId;
    }
}
