/*
 * Stand-in for the supply-chain library's bill entity type helper.
 */
package kd.scm.common.helper;

import java.util.Collection;

public class SRMBillEntityTypeHelper {

    /**
     * The fields as one query field list.
     */
    public static String getEntityFields(String entityNumber, Collection<String> properties) {
        return String.join(",", properties);
    }
}
