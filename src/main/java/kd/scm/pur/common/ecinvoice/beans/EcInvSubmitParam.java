/*
 * A mutable bean holding every field of one invoice submission: buyer and bill-to details, region
 * codes, settlement and invoice data, and the markId that identifies the submission.
 * GenericEcInvoiceService creates it in packageEcSubmitParam, where the base step fills only
 * title, bill-to address, bill-to contact and markId. The service then turns the bean into JSON
 * with JSONObject.fromObject and places it under the platform key. Every other field stays null
 * unless an override of packageEcSubmitParam sets it.
 */
package kd.scm.pur.common.ecinvoice.beans;

import java.math.BigDecimal;

/**
 * 电商开票提交参数
 */
public class EcInvSubmitParam {

    /**
     * 抬头
     */
    private String title;

    /**
     * 收票地址
     */
    private String billToAddress;

    /**
     * 收票联系方式
     */
    private String billToContact;

    /**
     * 本次提交的唯一标识
     */
    private String markId;

    /**
     * 货物或应税劳务名称
     */
    private String bizInvoiceContent;

    /**
     * 收票方
     */
    private String billToParty;

    /**
     * 开票地址
     */
    private String invoiceAddress;

    /**
     * 开票电话
     */
    private String invoicePhone;

    /**
     * 公司名称
     */
    private String companyName;

    /**
     * 收票邮箱
     */
    private String billToEmail;

    /**
     * 发票数量
     */
    private String invoiceNum;

    /**
     * 省份编码
     */
    private String billToProvince;

    /**
     * 城市编码
     */
    private String billToCity;

    /**
     * 县或者区编码
     */
    private String billToCounty;

    /**
     * 乡镇编码
     */
    private String billToTown;

    /**
     * 结算单号
     */
    private String settlementId;

    /**
     * 开票日期
     */
    private String invoiceDate;

    /**
     * 价税合计
     */
    private String invoicePrice;

    /**
     * 不含税金额
     */
    private BigDecimal amount;

    /**
     * 税额
     */
    private BigDecimal tax;

    /**
     * Every property is a plain getter and setter pair with no checks, so any value, null
     * included, is stored as given. The getters are what JSONObject.fromObject reads when building
     * the request, so renaming a getter renames its JSON key.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBillToAddress() {
        return billToAddress;
    }

    public void setBillToAddress(String billToAddress) {
        this.billToAddress = billToAddress;
    }

    public String getBillToContact() {
        return billToContact;
    }

    public void setBillToContact(String billToContact) {
        this.billToContact = billToContact;
    }

    public String getMarkId() {
        return markId;
    }

    /**
     * packageEcSubmitParam sets this to a fresh 32-character dashless UUID. parseResult copies the
     * same value into EcInvSubmitResult, which ties a result back to the submission that produced
     * it.
     */
    public void setMarkId(String markId) {
        this.markId = markId;
    }

    public String getBizInvoiceContent() {
        return bizInvoiceContent;
    }

    public void setBizInvoiceContent(String bizInvoiceContent) {
        this.bizInvoiceContent = bizInvoiceContent;
    }

    public String getBillToParty() {
        return billToParty;
    }

    public void setBillToParty(String billToParty) {
        this.billToParty = billToParty;
    }

    public String getInvoiceAddress() {
        return invoiceAddress;
    }

    public void setInvoiceAddress(String invoiceAddress) {
        this.invoiceAddress = invoiceAddress;
    }

    public String getInvoicePhone() {
        return invoicePhone;
    }

    public void setInvoicePhone(String invoicePhone) {
        this.invoicePhone = invoicePhone;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getBillToEmail() {
        return billToEmail;
    }

    public void setBillToEmail(String billToEmail) {
        this.billToEmail = billToEmail;
    }

    public String getInvoiceNum() {
        return invoiceNum;
    }

    /**
     * invoiceNum, invoiceDate and invoicePrice are text, while amount and tax are BigDecimal, so
     * callers format the first three themselves.
     */
    public void setInvoiceNum(String invoiceNum) {
        this.invoiceNum = invoiceNum;
    }

    public String getBillToProvince() {
        return billToProvince;
    }

    public void setBillToProvince(String billToProvince) {
        this.billToProvince = billToProvince;
    }

    public String getBillToCity() {
        return billToCity;
    }

    public void setBillToCity(String billToCity) {
        this.billToCity = billToCity;
    }

    public String getBillToCounty() {
        return billToCounty;
    }

    public void setBillToCounty(String billToCounty) {
        this.billToCounty = billToCounty;
    }

    public String getBillToTown() {
        return billToTown;
    }

    public void setBillToTown(String billToTown) {
        this.billToTown = billToTown;
    }

    public String getSettlementId() {
        return settlementId;
    }

    public void setSettlementId(String settlementId) {
        this.settlementId = settlementId;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public String getInvoicePrice() {
        return invoicePrice;
    }

    /**
     * The service's getInvoiceAmount returns a BigDecimal sum, which must be turned into text
     * before it can go into this field.
     */
    public void setInvoicePrice(String invoicePrice) {
        this.invoicePrice = invoicePrice;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * amount and tax line up with the service's getAmount and getTax. Each is a sum over the
     * report rows, so rows with amount 100 and 50 give 150.
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getTax() {
        return tax;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }
}
