/*
 * Stand-in for the supply-chain library's e-commerce platform codes.
 */
package kd.scm.common.ecapi.enums;

public enum EcPlatformEnum {

    ECPLATFORM_CG("cg"), ECPLATFORM_DL("dl"), ECPLATFORM_XY("xy");

    private final String val;

    EcPlatformEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
