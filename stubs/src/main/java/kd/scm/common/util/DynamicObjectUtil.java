/*
 * Stand-in for the supply-chain library's DynamicObjectUtil.
 */
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicObjectUtil {

    /**
     * The number of a base data object.
     */
    public static Object getBDNumberOfValue(DynamicObject value) {
        return value.get("number");
    }
}
