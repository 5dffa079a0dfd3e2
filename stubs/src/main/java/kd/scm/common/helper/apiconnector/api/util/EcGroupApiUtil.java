/*
 * Stand-in for the e-commerce platforms' API. Confirms the receipt of child orders held in store
 * entity "ec_order" (platform, orderid, received), and checks an invoice submission.
 */
package kd.scm.common.helper.apiconnector.api.util;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class EcGroupApiUtil {

    /**
     * Per platform: "success" "true" when its child order "orderId" is held and not yet received,
     * which marks it received; else "false" and a "message".
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Map<String, String>> confirmOrderReceive(Map<String, Object> params) {
        Map<String, Map<String, String>> res = new HashMap<>();
        params.forEach((platform, value) -> {
            Object orderId = ((Map<String, Object>) value).get("orderId");
            QFilter filter = new QFilter("platform", "=", platform).and("orderid", "=", orderId);
            DynamicObject[] orders = BusinessDataServiceHelper.load("ec_order", "id,received", filter.toArray());
            Map<String, String> result = new HashMap<>();
            if (orders.length == 0) {
                result.put("success", "false");
                result.put("message", "order " + orderId + " not found.");
            } else if (orders[0].getBoolean("received")) {
                result.put("success", "false");
                result.put("message", "order " + orderId + " already received.");
            } else {
                orders[0].set("received", true);
                SaveServiceHelper.save(orders);
                result.put("success", "true");
            }
            res.put(platform, result);
        });
        return res;
    }

    /**
     * Per platform: "success" false with a "resultMessage" when the settlementId is blank or the
     * invoicePrice is not above zero; else true.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Map<String, Object>> submitInvoice(Map<String, Object> params) {
        Map<String, Map<String, Object>> res = new HashMap<>();
        params.forEach((platform, value) -> {
            Map<String, Object> invoice = (Map<String, Object>) value;
            Map<String, Object> result = new HashMap<>();
            String settlementId = String.valueOf(invoice.get("settlementId")).trim();
            String invoicePrice = String.valueOf(invoice.get("invoicePrice")).trim();
            if (settlementId.isEmpty() || "null".equals(settlementId)) {
                result.put("success", false);
                result.put("resultMessage", "settlementId is blank.");
            } else if (!invoicePrice.matches("-?\\d+(\\.\\d+)?") || new BigDecimal(invoicePrice).signum() <= 0) {
                result.put("success", false);
                result.put("resultMessage", "invoicePrice " + invoicePrice + " is not above zero.");
            } else {
                result.put("success", true);
            }
            res.put(platform, result);
        });
        return res;
    }
}
