/*
 * Stand-in for the platform's metadata cache. Knows the success message of the operations that
 * the OperationServiceHelper stand-in runs, and the base data fields registered for a bill.
 */
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

public class EntityMetadataCache {

    private static final Map<String, String> OPERATE_NAMES = new HashMap<>();

    private static final Map<String, String> BASEDATA_FIELDS = new HashMap<>();

    static {
        OPERATE_NAMES.put("submit", "提交");
        OPERATE_NAMES.put("audit", "审核");
        OPERATE_NAMES.put("unsubmit", "撤销");
        OPERATE_NAMES.put("unaudit", "反审核");
        OPERATE_NAMES.put("urge", "催单");
    }

    public static Map<String, Object> getDataEntityOperate(String entityNumber, String operateKey) {
        Map<String, String> successMsg = new HashMap<>();
        successMsg.put("zh_CN", OPERATE_NAMES.getOrDefault(operateKey, operateKey) + "成功");
        Map<String, Object> operate = new HashMap<>();
        operate.put("successMsg", successMsg);
        return operate;
    }

    /**
     * Registers the bill's field that refers to the base data type.
     */
    public static void registerBaseDataField(String entityNumber, String fieldName, String baseDataType) {
        BASEDATA_FIELDS.put(entityNumber + "/" + baseDataType, fieldName);
    }

    /**
     * The bill's field that refers to the base data type, or null.
     */
    public static String getBaseDataField(String entityNumber, String baseDataType) {
        return BASEDATA_FIELDS.get(entityNumber + "/" + baseDataType);
    }
}
