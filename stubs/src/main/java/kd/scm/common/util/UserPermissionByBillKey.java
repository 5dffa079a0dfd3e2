/*
 * Stand-in for the supply-chain library's form permissions. Reads store entity "perm_userform"
 * (user, org, formid).
 */
package kd.scm.common.util;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class UserPermissionByBillKey {

    /**
     * Those of the users that hold, in the org, the form that the bill key maps to.
     */
    public static Set<Long> parseSourceToUserIds(String billKey, Long orgId, List<Long> userIds,
        Map<String, String> billFormIds) {
        QFilter filter = new QFilter("user", "in", userIds).and("org", "=", orgId)
            .and("formid", "=", billFormIds.get(billKey));
        Set<Long> permitted = new HashSet<>();
        QueryServiceHelper.query("perm_userform", "user", filter.toArray())
            .forEach(row -> permitted.add(row.getLong("user")));
        return permitted;
    }
}
