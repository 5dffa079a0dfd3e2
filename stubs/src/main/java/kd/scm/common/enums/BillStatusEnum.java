/*
 * Stand-in for the supply-chain library's bill status enum.
 */
package kd.scm.common.enums;

public enum BillStatusEnum {

    AUDIT("C"), CHANGED("E");

    private final String val;

    BillStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
