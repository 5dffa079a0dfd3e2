/*
 * Stand-in for the platform's serialization utilities; hands on to json-lib.
 */
package kd.bos.dataentity.serialization;

import java.util.Collection;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

public class SerializationUtils {

    public static String toJsonString(Object value) {
        if (value instanceof Map) {
            return JSONObject.fromObject(value).toString();
        }
        if (value instanceof Collection || value instanceof Object[]) {
            return JSONArray.fromObject(value).toString();
        }
        return JSONUtils.valueToString(value);
    }
}
