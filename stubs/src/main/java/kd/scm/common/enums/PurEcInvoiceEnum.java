/*
 * Stand-in for the supply-chain library's e-commerce invoice states.
 */
package kd.scm.common.enums;

public enum PurEcInvoiceEnum {

    HANDLING("B"), INVOICEFAILED("C"), INVOICESUCCESS("D");

    private final String val;

    PurEcInvoiceEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
