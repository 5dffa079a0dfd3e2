/*
 * Saves purchase orders that each vary one condition, runs the auto-urge task, and reads from the
 * operation journal which order ids the task urged. Only the two orders that meet every condition
 * should appear in the last urge entry, so each of the others marks one condition that keeps an
 * order out.
 */
package kd.scm.pur.common.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.DateUtil;

class PurOrderAutoUrgeTaskTest {

    /**
     * An order created daysAgo, with one row per pair of row logistics status and execution
     * progress.
     */
    private static long saveOrder(String billStatus, int daysAgo, String logStatus, boolean hasSupplier,
        Object... rows) {
        // Every supplier gets id 7001. The row values are read in pairs, so an odd count would
        // read past the end of the array.
        DynamicObject order = new DynamicObject("pur_order");
        order.set("billstatus", billStatus);
        order.set("createtime", DateUtil.addDays(new Date(), -daysAgo));
        order.set("logstatus", logStatus);
        if (hasSupplier) {
            DynamicObject supplier = new DynamicObject("bd_supplier");
            supplier.set("id", 7001L);
            order.set("supplier", supplier);
        }
        DynamicObjectCollection entries = new DynamicObjectCollection();
        for (int i = 0; i < rows.length; i += 2) {
            DynamicObject entry = new DynamicObject("materialentry");
            entry.set("rowlogstatus", rows[i]);
            entry.set("executeschedule", rows[i + 1]);
            entries.add(entry);
        }
        order.set("materialentry", entries);
        SaveServiceHelper.save(new DynamicObject[] {order});
        return (Long) order.getPkValue();
    }

    @Test
    void urgesAuditedOrdersOfTheWindowWithASupplierAndARowNotInProgress() {
        // Both urged orders have a row at progress 0. One is audited (C) and 10 days old, and the
        // other is changed (E), 100 days old, with rows at progress 50 and 0.
        long audited = saveOrder("C", 10, " ", true, " ", 0);
        long changed = saveOrder("E", 100, "B", true, "C", 50, "B", 0);
        // Each order below breaks one condition: it is 200 days old, 1 day old, has no supplier,
        // has no row at progress 0 (30 and 100), has bill status A, has order log status D, or has
        // a row with log status D.
        saveOrder("C", 200, " ", true, " ", 0);
        saveOrder("C", 1, " ", true, " ", 0);
        saveOrder("C", 10, " ", false, " ", 0);
        saveOrder("C", 10, " ", true, " ", 30, "B", 100);
        saveOrder("A", 10, " ", true, " ", 0);
        saveOrder("C", 10, "D", true, " ", 0);
        saveOrder("C", 10, " ", true, "D", 0);

        new PurOrderAutoUrgeTask().execute(RequestContext.get(), new HashMap<>());

        List<OperationServiceHelper.JournalEntry> journal = OperationServiceHelper.getJournal();
        // The task's urge is taken as the newest journal entry, and its ids are sorted so that the
        // order they came back in does not matter.
        OperationServiceHelper.JournalEntry urged = journal.get(journal.size() - 1);
        assertEquals("urge", urged.operateKey);
        assertEquals("pur_order", urged.entityNumber);
        List<Object> ids = new ArrayList<>(urged.successPkIds);
        ids.sort(null);
        assertEquals(Arrays.asList(audited, changed), ids);
    }
}
