/*
 * Carries the e-commerce child order ids whose receipt is to be confirmed. The setter stores the
 * set as given, without copying it.
 */
package kd.scm.pur.common.ecinvoice.beans;

import java.util.Set;

/**
 * 电商确认收货参数
 */
public class EcConfirmRecParam {

    /**
     * 电商子订单号
     */
    private Set<String> ecChildOrderIds;

    public Set<String> getEcChildOrderIds() {
        return ecChildOrderIds;
    }

    public void setEcChildOrderIds(Set<String> ecChildOrderIds) {
        this.ecChildOrderIds = ecChildOrderIds;
    }
}
