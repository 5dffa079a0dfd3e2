/*
 * Stand-in for the supply-chain library's OrderUtil.
 */
package kd.scm.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class OrderUtil {

    /**
     * Per material entry: basereavailableqty = basicqty - sumoutstockbaseqty + sumrefundbaseqty,
     * and reavailableqty the same share of qty. Saves the orders when asked.
     */
    public static void writeReavailableqty(DynamicObject[] orders, boolean save) {
        for (DynamicObject order : orders) {
            for (DynamicObject entry : order.getDynamicObjectCollection("materialentry")) {
                BigDecimal basicQty = entry.getBigDecimal("basicqty");
                BigDecimal baseReavailableQty = basicQty.subtract(entry.getBigDecimal("sumoutstockbaseqty"))
                    .add(entry.getBigDecimal("sumrefundbaseqty"));
                entry.set("basereavailableqty", baseReavailableQty);
                entry.set("reavailableqty", basicQty.signum() == 0 ? baseReavailableQty
                    : entry.getBigDecimal("qty").multiply(baseReavailableQty).divide(basicQty, 10, RoundingMode.HALF_UP));
            }
        }
        if (save) {
            SaveServiceHelper.save(orders);
        }
    }
}
