/*
 * Stand-in for the supply-chain library's CommonUtil: number reading and unit conversion. A unit
 * carries "numerator" and "denominator", its size in its group's base unit.
 */
package kd.scm.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;

public class CommonUtil {

    public static BigDecimal getBigDecimalPro(Object value) {
        if (value == null || value.toString().trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString().trim());
    }

    /**
     * The quantity in the source unit converted to the destination unit; null when a unit has no
     * rate.
     */
    public static BigDecimal getDesQtyConv(DynamicObject material, DynamicObject srcUnit, BigDecimal qty,
        DynamicObject desUnit) {
        if (srcUnit.get("numerator") == null || srcUnit.get("denominator") == null
            || desUnit.get("numerator") == null || desUnit.get("denominator") == null) {
            return null;
        }
        BigDecimal divisor = srcUnit.getBigDecimal("denominator").multiply(desUnit.getBigDecimal("numerator"));
        if (divisor.signum() == 0) {
            return null;
        }
        return qty.multiply(srcUnit.getBigDecimal("numerator")).multiply(desUnit.getBigDecimal("denominator"))
            .divide(divisor, 10, RoundingMode.HALF_UP);
    }
}
