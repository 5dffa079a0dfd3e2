/*
 * Invoice data a platform returned: the markId tying it to a submission, the invoice number and
 * code, and the state. packageEcInvoiceInfo in the generic service fills the first three from the
 * platform's JSON. It sets the state only when the status map has an entry for the invoice number,
 * so the state can stay null.
 */
package kd.scm.pur.common.ecinvoice.beans;

/**
 * 电商平台返回的发票信息
 */
public class EcInvoiceInfo {

    /**
     * 提交参数的唯一标识
     */
    private String markId;

    /**
     * 发票号码
     */
    private String invoiceId;

    /**
     * 发票代码
     */
    private String invoiceCode;

    /**
     * 开票状态
     */
    private String invoiceState;

    public String getMarkId() {
        return markId;
    }

    public void setMarkId(String markId) {
        this.markId = markId;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public String getInvoiceCode() {
        return invoiceCode;
    }

    public void setInvoiceCode(String invoiceCode) {
        this.invoiceCode = invoiceCode;
    }

    public String getInvoiceState() {
        return invoiceState;
    }

    public void setInvoiceState(String invoiceState) {
        this.invoiceState = invoiceState;
    }
}
