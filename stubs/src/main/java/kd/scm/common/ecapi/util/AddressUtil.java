/*
 * Stand-in for the supply-chain library's e-commerce address mapping. Reads store entity
 * "pbd_ecaddress" (address, platform, longnumber).
 */
package kd.scm.common.ecapi.util;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AddressUtil {

    /**
     * The platform's long number of the address, or null.
     */
    public static String getLongNumber(long addressId, String platform) {
        QFilter filter = new QFilter("address", "=", addressId).and("platform", "=", platform);
        DynamicObjectCollection rows = QueryServiceHelper.query("pbd_ecaddress", "longnumber", filter.toArray());
        return rows.isEmpty() ? null : rows.get(0).getString("longnumber");
    }
}
