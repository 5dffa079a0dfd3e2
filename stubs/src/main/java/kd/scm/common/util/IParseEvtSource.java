/*
 * Stand-in for the supply-chain library's event source parser. The source is the JSON text of one
 * bill or an array of them: a reference is an object with "id" or null when empty, an entry is an array.
 */
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.EntityMetadataCache;
import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

public interface IParseEvtSource {

    Set<Long> parseSourceToOthers(String billKey, String source);

    Map<String, Set<Long>> batchParseSourceToOthers(String billKey, String source, String fieldName, String orgField);

    /**
     * The bill's field that refers to the base data type.
     */
    default String parseFieldNameByBillKey(String source, String billKey, String baseDataType) {
        return EntityMetadataCache.getBaseDataField(billKey, baseDataType);
    }

    /**
     * Per bill id, the ids reached along the path of fields.
     */
    default Map<String, Set<Long>> parseUserIds(String source, String[] path) {
        Map<String, Set<Long>> ids = new HashMap<>();
        for (Object bill : JSONArray.fromObject(source.trim().startsWith("[") ? source : "[" + source + "]")) {
            List<Object> reached = new ArrayList<>();
            reached.add(bill);
            for (String field : path) {
                List<Object> next = new ArrayList<>();
                for (Object value : reached) {
                    Object child = ((JSONObject) value).opt(field);
                    if (child instanceof JSONArray) {
                        next.addAll((JSONArray) child);
                    } else if (!JSONNull.getInstance().equals(child)) {
                        next.add(child);
                    }
                }
                reached = next;
            }
            Set<Long> billIds = new HashSet<>();
            for (Object value : reached) {
                billIds.add(value instanceof JSONObject ? ((JSONObject) value).getLong("id") : Long.valueOf(value.toString()));
            }
            ids.put(((JSONObject) bill).getString("id"), billIds);
        }
        return ids;
    }

    /**
     * The id of the org that the bill's org field refers to; null when the bill is not in the source.
     */
    default Long getOrgId(String source, String orgField, String billId) {
        for (Object bill : JSONArray.fromObject(source.trim().startsWith("[") ? source : "[" + source + "]")) {
            JSONObject billJo = (JSONObject) bill;
            if (billId.equals(billJo.getString("id"))) {
                Object org = billJo.get(orgField);
                return org instanceof JSONObject ? ((JSONObject) org).getLong("id") : Long.valueOf(org.toString());
            }
        }
        return null;
    }

    /**
     * The users of all bills of the source.
     */
    default Set<Long> getResultByMap(String billKey, String source, String fieldName, String orgField) {
        Set<Long> userIds = new HashSet<>();
        batchParseSourceToOthers(billKey, source, fieldName, orgField).values().forEach(userIds::addAll);
        return userIds;
    }
}
