/*
 * Stand-in for the platform's bill-tracker service. Reads store entity "botp_billtracker"
 * (targetentity, targetbillid, targetentryid, sourcebillid, sourceentryid).
 */
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BFTrackerServiceHelper {

    /**
     * Per target bill, the rows that it was made from.
     */
    public static Map<Long, List<BFRow>> findDirtSourceBills(String entityNumber, Long[] billIds) {
        QFilter filter = new QFilter("targetentity", "=", entityNumber).and("targetbillid", "in", Arrays.asList(billIds));
        Map<Long, List<BFRow>> rows = new HashMap<>();
        for (DynamicObject track : QueryServiceHelper.query("botp_billtracker",
            "targetbillid,targetentryid,sourcebillid,sourceentryid", filter.toArray())) {
            rows.computeIfAbsent(track.getLong("targetbillid"), id -> new ArrayList<>())
                .add(new BFRow(new BFRowId(track.getLong("targetbillid"), track.getLong("targetentryid")),
                    new BFRowId(track.getLong("sourcebillid"), track.getLong("sourceentryid"))));
        }
        return rows;
    }
}
