/*
 * Stand-in for the supply-chain library's business partner utilities. Reads store entity
 * "bos_bizpartneruser" (bizpartner, user, enable).
 */
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BizPartnerUtil {

    /**
     * The enabled users of the business partners.
     */
    public static List<Long> getSupEnableUserIdsByBizPartner(Set<Long> bizPartnerIds) {
        QFilter filter = new QFilter("bizpartner", "in", bizPartnerIds).and("enable", "=", Boolean.TRUE);
        List<Long> userIds = new ArrayList<>();
        QueryServiceHelper.query("bos_bizpartneruser", "user", filter.toArray())
            .forEach(row -> userIds.add(row.getLong("user")));
        return userIds;
    }
}
