/*
 * Stand-in for the supply-chain core's order available stock quantity helper, over pur_order.
 */
package kd.scm.sccore.business;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrderAvailableStockQtyHelper {

    /**
     * A new list of the pur_order fields that the helper needs.
     */
    public static List<String> assmibleMustProperties() {
        return new ArrayList<>(Arrays.asList("materialentry.poentryid poentryid", "materialentry.id orderentryid",
            "materialentry.basicqty basicqty"));
    }

    public static List<DynamicObject> queryOrderData(QFilter filter, String fields, String orderBy,
        Map<String, String> customParamMap) {
        return QueryServiceHelper.query("pur_order", fields, filter.toArray());
    }

    /**
     * Per poentryid: the basic quantity less the field named by "valueproperty".
     */
    public static Map<String, BigDecimal> assembleOrderAvailableBasicQty(List<DynamicObject> rows,
        Map<String, String> customParamMap) {
        String valueProperty = customParamMap.getOrDefault("valueproperty", "sumoutstockbaseqty");
        Map<String, BigDecimal> availableQty = new HashMap<>();
        rows.forEach(row -> availableQty.put(row.getString("poentryid"),
            row.getBigDecimal("basicqty").subtract(row.getBigDecimal(valueProperty))));
        return availableQty;
    }

    /**
     * Per orderentryid: the basic quantity.
     */
    public static Map<Long, BigDecimal> assembleOrderBasicQty(List<DynamicObject> rows,
        Map<String, String> customParamMap) {
        Map<Long, BigDecimal> basicQty = new HashMap<>();
        rows.forEach(row -> basicQty.put(row.getLong("orderentryid"), row.getBigDecimal("basicqty")));
        return basicQty;
    }
}
