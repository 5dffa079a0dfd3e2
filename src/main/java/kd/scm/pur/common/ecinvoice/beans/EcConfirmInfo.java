/*
 * Holds one child order's confirm-receipt outcome, read once from a map by the keys errorMsg,
 * confirmState and childOrderId. A null map throws, a missing key leaves that field null, and a
 * non-String value fails the cast.
 */
package kd.scm.pur.common.ecinvoice.beans;

import java.util.Map;

/**
 * 电商子订单确认收货信息
 */
public class EcConfirmInfo {

    /**
     * 错误信息
     */
    private String errorMsg;

    /**
     * 确认状态，"2"为确认失败
     */
    private String confirmState;

    /**
     * 电商子订单号
     */
    private String childOrderId;

    public EcConfirmInfo(Map<String, Object> confirmMap) {
        this.errorMsg = (String) confirmMap.get("errorMsg");
        this.confirmState = (String) confirmMap.get("confirmState");
        this.childOrderId = (String) confirmMap.get("childOrderId");
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getConfirmState() {
        return confirmState;
    }

    public String getChildOrderId() {
        return childOrderId;
    }
}
