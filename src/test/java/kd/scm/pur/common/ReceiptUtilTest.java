/*
 * Checks three ReceiptUtil calls against data saved through SaveServiceHelper and read back from
 * EntityStore: choosing the conversion rule for a target bill type, building receipts from
 * entries, and capping receive quantities. Each test saves its own records before making the call.
 */
package kd.scm.pur.common;

import static kd.scm.pur.common.TestObjects.object;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.EntityStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class ReceiptUtilTest {

    @Test
    void conversionRulesToTheTargetBillType() {
        // Two rules target pur_receipt, one of them disabled, and one targets pur_instock.
        // Expecting SALOUT_REC therefore requires both an enabled rule and a matching target.
        SaveServiceHelper.save(new DynamicObject[] {
            object("botp_convertrule", "number", "SALOUT_REC", "targetentity", "pur_receipt", "enable", true),
            object("botp_convertrule", "number", "SALOUT_REC_OLD", "targetentity", "pur_receipt", "enable", false),
            object("botp_convertrule", "number", "SALOUT_INSTOCK", "targetentity", "pur_instock", "enable", true)});

        List<DynamicObject> entries = Collections.singletonList(object("entry", "poentryid", 11L, "pobillid", 1L));
        assertEquals("SALOUT_REC", ReceiptUtil.getBotpRule(entries, "pur_receipt"));
        // An empty entry list must give an empty string, not null.
        assertEquals("", ReceiptUtil.getBotpRule(Collections.emptyList(), "pur_receipt"));
    }

    @Test
    void oneReceiptPerSaleOutstockBill() {
        DynamicObject unit = object("bd_measureunits", "id", 1L, "number", "kg");
        // PE1 and PE2 belong to sale-outstock bill SB1 and PE3 to SB2; the fourth entry has a
        // blank poentryid and bill SB3. Only the first entry has a unit and a note, and PE3 has no
        // receive quantity.
        List<DynamicObject> entries = Arrays.asList(
            object("entry", "poentryid1", "PE1", "pobillid1", "PB1", "entryid1", "SE1", "billid1", "SB1",
                "receiveqty1", new BigDecimal("3"), "unit1", unit, "note1", "first"),
            object("entry", "poentryid1", "PE2", "pobillid1", "PB1", "entryid1", "SE2", "billid1", "SB1",
                "receiveqty1", new BigDecimal("4")),
            object("entry", "poentryid1", "PE3", "pobillid1", "PB2", "entryid1", "SE3", "billid1", "SB2"),
            object("entry", "poentryid1", " ", "entryid1", "SE4", "billid1", "SB3"));

        // The result is a comma-separated list of the ids of the new pur_receipt bills.
        String ids = ReceiptUtil.toRecive(entries, "SALOUT_REC", "1");

        List<DynamicObject> receipts = new ArrayList<>();
        for (String id : ids.split(",")) {
            receipts.add(EntityStore.get("pur_receipt", Long.valueOf(id)));
        }
        // Sorts by source bill because the order of ids in the result is not asserted.
        receipts.sort((left, right) -> left.getString("srcbillid").compareTo(right.getString("srcbillid")));
        // Two receipts come back, one for SB1 and one for SB2, while the blank-poentryid entry of
        // SB3 yields none.
        assertEquals(2, receipts.size());
        assertEquals("SALOUT_REC", receipts.get(0).getString("botpnumber"));
        DynamicObjectCollection first = receipts.get(0).getDynamicObjectCollection("materialentry");
        first.sort((left, right) -> left.getString("srcEntryId").compareTo(right.getString("srcEntryId")));
        assertEquals(2, first.size());
        // The unit is copied as its number "kg", the warehouse defaults to "", and entryId and
        // billid take the purchase-order entry and bill (PE1, PB1).
        assertEquals("kg", first.get(0).get("unit"));
        assertEquals("first", first.get(0).get("note"));
        assertEquals("", first.get(0).get("warehouse"));
        assertEquals("PE1", first.get(0).get("entryId"));
        assertEquals("PB1", first.get(0).get("billid"));
        assertEquals(new BigDecimal("3"), first.get(0).get("qty"));
        assertEquals("SB2", receipts.get(1).getString("srcbillid"));
        // SB2's only entry had no receive quantity, so its qty is zero.
        assertEquals(BigDecimal.ZERO, receipts.get(1).getDynamicObjectCollection("materialentry").get(0).get("qty"));

        // The blank-poentryid entry on its own gives null rather than an empty string.
        assertNull(ReceiptUtil.toRecive(entries.subList(3, 4), "SALOUT_REC", "1"));
    }

    @Test
    void receiveQuantityIsCappedToWhatTheSaleOutstockEntryHasLeft() {
        DynamicObjectCollection salOutEntries = new DynamicObjectCollection();
        // Each row is {entry id, received, stocked}, each with quantity 10. The remainder is 10
        // minus the larger of the two: 6, 0, -2 and 10.
        long[][] rows = {{5001L, 3L, 4L}, {5002L, 10L, 2L}, {5003L, 12L, 0L}, {5004L, 0L, 0L}};
        for (long[] row : rows) {
            salOutEntries.add(object("materialentry", "id", row[0], "qty", BigDecimal.TEN,
                "sumreceiptqty", BigDecimal.valueOf(row[1]), "suminstockqty", BigDecimal.valueOf(row[2])));
        }
        SaveServiceHelper.save(new DynamicObject[] {object("scp_saloutstock", "materialentry", salOutEntries)});
        DynamicObject capped = object("entry", "entryid", "5001", "receiveqty", new BigDecimal("8"));
        DynamicObject fits = object("entry", "entryid", "5004", "receiveqty", new BigDecimal("5"));
        List<DynamicObject> entries = Arrays.asList(capped,
            object("entry", "entryid", "5002", "receiveqty", BigDecimal.ONE),
            object("entry", "entryid", "5003", "receiveqty", BigDecimal.ONE), fits);

        // The entries are changed in place and returned, so assertSame can check the very objects
        // passed in.
        List<DynamicObject> available = ReceiptUtil.getAvailableData(entries, "");

        // 5002 has nothing left and 5003 is over-received, so both are dropped; the kept entries
        // stay in input order.
        assertEquals(2, available.size());
        assertSame(capped, available.get(0));
        // 10 less the larger of received 3 and stocked 4.
        assertEquals(new BigDecimal("6"), capped.get("receiveqty"));
        assertSame(fits, available.get(1));
        // 10 remain on 5004, so the requested 5 is kept as is.
        assertEquals(new BigDecimal("5"), fits.get("receiveqty"));
    }
}
