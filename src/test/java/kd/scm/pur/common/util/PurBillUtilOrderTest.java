/*
 * Tests PurBillUtil's checks of receipt quantities against saved orders and its revoke of list
 * bills. billWithEntry builds a bill with one materialentry row. The first test saves one order
 * entry and checks which receipt quantities go over its remaining basic quantity. The second saves
 * receipts in audited, submitted and saved status and revokes them.
 */
package kd.scm.pur.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.EntityStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class PurBillUtilOrderTest {

    private static DynamicObject billWithEntry(String entity, String... fieldsAndValues) {
        DynamicObject entry = new DynamicObject("materialentry");
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            // Fields ending in "id" stay text, so poentryid keeps "CORE-1" to link receipt and
            // order entry, while a field such as basicqty "10" becomes a BigDecimal.
            entry.set(fieldsAndValues[i], fieldsAndValues[i].endsWith("id") ? fieldsAndValues[i + 1]
                : new BigDecimal(fieldsAndValues[i + 1]));
        }
        DynamicObjectCollection entries = new DynamicObjectCollection();
        entries.add(entry);
        DynamicObject bill = new DynamicObject(entity);
        bill.set("materialentry", entries);
        return bill;
    }

    @Test
    void availableBasicQuantityOfTheOrderEntryBelowTheRows() {
        // Basic quantity 10, of which 6 is already counted in sumoutstockbaseqty.
        SaveServiceHelper.save(new DynamicObject[] {billWithEntry("pur_order", "poentryid", "CORE-1", "basicqty", "10",
            "sumoutstockbaseqty", "6")});

        // The order entry has 10 - 6 = 4 available.
        assertTrue(PurBillUtil.compareQtyAndSumQty(billWithEntry("pur_receipt", "poentryid", "CORE-1", "basicqty", "5"), 0));
        // 5 over the 4 left gave true; exactly 4 gives false, so only a quantity over what is left
        // counts.
        assertFalse(PurBillUtil.compareQtyAndSumQty(billWithEntry("pur_receipt", "poentryid", "CORE-1", "basicqty", "4"), 0));
        // An entry id with no saved order entry gives false rather than an error.
        assertFalse(PurBillUtil.compareQtyAndSumQty(billWithEntry("pur_receipt", "poentryid", "CORE-9", "basicqty", "5"), 0));
        // Empty maps are expected to raise an exception.
        assertThrows(RuntimeException.class, () -> PurBillUtil.assembleOrderVerifyBasicQty(new HashMap<>(), new HashMap<>()));
    }

    @Test
    void revokeUnauditsAuditedBillsAndUnsubmitsTheOthers() {
        DynamicObject[] bills = new DynamicObject[3];
        // Audited, submitted and saved, in that order.
        String[] statuses = {"C", "B", "A"};
        for (int i = 0; i < bills.length; i++) {
            bills[i] = new DynamicObject("pur_receipt");
            bills[i].set("billstatus", statuses[i]);
        }
        SaveServiceHelper.save(bills);

        OperationResult result = PurBillUtil.revokeListBill(new Object[] {bills[0].getPkValue(), bills[1].getPkValue()},
            "pur_receipt");
        assertTrue(result.isSuccess());
        // The message is the unaudit success text of the EntityMetadataCache stub, though bills[1]
        // was only unsubmitted.
        assertEquals("反审核成功", result.getMessage());
        assertEquals(Arrays.asList(bills[0].getPkValue(), bills[1].getPkValue()), result.getSuccessPkIds());
        // C drops to B and B drops to A: each bill goes back one step.
        assertEquals("B", EntityStore.get("pur_receipt", bills[0].getPkValue()).getString("billstatus"));
        assertEquals("A", EntityStore.get("pur_receipt", bills[1].getPkValue()).getString("billstatus"));

        OperationResult savedOnly = PurBillUtil.revokeListBill(new Object[] {bills[2].getPkValue()}, "pur_receipt");
        // A bill that is only saved has nothing to revoke, giving one error and no success.
        assertFalse(savedOnly.isSuccess());
        assertEquals(1, savedOnly.getAllErrorOrValidateInfo().size());

        // An empty list of ids gives null, not an empty result.
        assertNull(PurBillUtil.revokeListBill(new Object[0], "pur_receipt"));
    }
}
