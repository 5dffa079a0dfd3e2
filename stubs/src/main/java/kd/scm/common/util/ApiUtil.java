/*
 * Stand-in for the supply-chain API service, working on the in-memory store: the conversion rules
 * of store entity "botp_convertrule" (number, targetentity, enable), and the receipts it makes.
 */
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ApiUtil {

    /**
     * The numbers of the enabled conversion rules to data.targetBillType, joined by ",".
     */
    @SuppressWarnings("unchecked")
    public static String botpQuery(Map<String, Object> param) {
        Map<String, Object> data = (Map<String, Object>) param.get("data");
        QFilter filter = new QFilter("targetentity", "=", data.get("targetBillType")).and("enable", "=", Boolean.TRUE);
        List<String> numbers = new ArrayList<>();
        QueryServiceHelper.query("botp_convertrule", "number", filter.toArray())
            .forEach(rule -> numbers.add(rule.getString("number")));
        return String.join(",", numbers);
    }

    /**
     * Saves one pur_receipt per source-bill group of data, an entry per detail; answers with the new
     * receipts' ids, joined by ",".
     */
    @SuppressWarnings("unchecked")
    public static String purSaloutToRec(Map<String, Object> param) {
        Map<String, Object> data = (Map<String, Object>) param.get("data");
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Object> group : data.entrySet()) {
            if (!(group.getValue() instanceof List)) {
                continue;
            }
            DynamicObject receipt = new DynamicObject("pur_receipt");
            receipt.set("srcbillid", group.getKey());
            receipt.set("botpnumber", data.get("botpNumber"));
            DynamicObjectCollection entries = new DynamicObjectCollection();
            for (Map<String, Object> detail : (List<Map<String, Object>>) group.getValue()) {
                DynamicObject entry = new DynamicObject("materialentry");
                detail.forEach(entry::set);
                entries.add(entry);
            }
            receipt.set("materialentry", entries);
            SaveServiceHelper.save(new DynamicObject[] {receipt});
            ids.add(receipt.getString("id"));
        }
        return String.join(",", ids);
    }
}
