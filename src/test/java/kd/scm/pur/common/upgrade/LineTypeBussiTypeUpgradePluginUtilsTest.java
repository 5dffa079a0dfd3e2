/*
 * Checks the routines that fill missing line types on purchase bill entries and missing business
 * types on bills from the source documents the entries point at. Each test seeds the bill, entry
 * and source tables, runs one routine, and checks which entries took the source entry's line type
 * and which bills took the source bill's business type. A shared helper runs the same scenario for
 * return, instock and receipt, receiving each routine as a predicate over the progress text and
 * the string pur. Invoice, order and check use their own data.
 */
package kd.scm.pur.common.upgrade;

import static kd.scm.pur.common.upgrade.TestDb.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

import org.junit.jupiter.api.Test;

class LineTypeBussiTypeUpgradePluginUtilsTest {

    /**
     * Bill 1 is recent: its entries point at source entries 901 and 902, at "0" and at "abc", and
     * entry 14 already has a line type. Bill 2 is old and checked, so it is not picked up.
     */
    private static void assertTypesFromSourceBill(String bill, String srcBill, String srcEntry,
        BiPredicate<StringBuilder, String> upgrade) {
        // The entry and entry extension tables are named by adding ENTRY and ENTRY_A to the bill
        // table name.
        TestDb.clear(bill, bill + "ENTRY", bill + "ENTRY_A", srcBill, srcEntry);
        // Bill 1 has business type 0 and today's date, while bill 2 has a null type and a date one
        // year back.
        TestDb.insert(bill, "fid,fbusinesstypeid,fbilldate", row(1L, 0L, new Timestamp(System.currentTimeMillis())),
            row(2L, null, Timestamp.valueOf(LocalDateTime.now().minusYears(1))));
        TestDb.insert(bill + "ENTRY", "fid,fentryid,flinetypeid", row(1L, 11L, 0L), row(1L, 12L, null),
            row(1L, 13L, 0L), row(1L, 14L, 77L), row(2L, 21L, 0L));
        TestDb.insert(bill + "ENTRY_A", "fid,fentryid,fsumcheckqty,fsrcentryid", row(1L, 11L, BigDecimal.ZERO, "901"),
            row(1L, 12L, BigDecimal.ZERO, "0"), row(1L, 13L, BigDecimal.ZERO, "abc"),
            row(1L, 14L, BigDecimal.ZERO, "902"), row(2L, 21L, BigDecimal.ONE, "901"));
        TestDb.insert(srcBill, "fid,fbiztypeid", row(90L, 5L));
        TestDb.insert(srcEntry, "fid,fentryid,flinetypeid", row(90L, 901L, 7L), row(90L, 902L, 8L));

        StringBuilder processInfo = new StringBuilder();
        assertTrue(upgrade.test(processInfo, "pur"));

        // The count of 4 covers bill 1's entries, including entry 14, which already has a type.
        assertEquals("获取总数据量。4\n", processInfo.toString());
        // Entry 11 takes type 7 from source entry 901. Entry 12 stays null, entry 13 keeps 0
        // because abc names no source entry, and entry 14 keeps 77 instead of taking 902's 8.
        assertEquals(7L, TestDb.value(bill + "ENTRY", "flinetypeid", "fentryid", 11L));
        assertNull(TestDb.value(bill + "ENTRY", "flinetypeid", "fentryid", 12L));
        assertEquals(0L, TestDb.value(bill + "ENTRY", "flinetypeid", "fentryid", 13L));
        assertEquals(77L, TestDb.value(bill + "ENTRY", "flinetypeid", "fentryid", 14L));
        assertEquals(0L, TestDb.value(bill + "ENTRY", "flinetypeid", "fentryid", 21L));
        // Bill 1 takes business type 5 from source bill 90, and bill 2 stays null.
        assertEquals(5L, TestDb.value(bill, "fbusinesstypeid", "fid", 1L));
        assertNull(TestDb.value(bill, "fbusinesstypeid", "fid", 2L));
    }

    @Test
    void returnTypesComeFromPurchaseInbound() {
        assertTypesFromSourceBill("T_PUR_RETURN", "T_IM_PURINBILL", "T_IM_PURINBILLENTRY",
            LineTypeBussiTypeUpgradePluginUtils::upgradePurReturnData);
    }

    @Test
    void instockTypesComeFromPurchaseInbound() {
        assertTypesFromSourceBill("T_PUR_INSTOCK", "T_IM_PURINBILL", "T_IM_PURINBILLENTRY",
            LineTypeBussiTypeUpgradePluginUtils::upgradeInstockData);
    }

    @Test
    void receiptTypesComeFromPurchaseReceiving() {
        assertTypesFromSourceBill("T_PUR_RECEIPT", "T_IM_PURRECBILL", "T_IM_PURRECBILLENTRY",
            LineTypeBussiTypeUpgradePluginUtils::upgradeReceiptData);
    }

    @Test
    void invoiceLineTypesComeFromPurchaseOrders() {
        TestDb.clear("T_PUR_INVOICENTRY2", "T_PUR_INVOICENTRY2_A", "T_PM_PURORDERBILL", "T_PM_PURORDERBILLENTRY");
        TestDb.insert("T_PUR_INVOICENTRY2", "fid,fentryid,flinetypeid", row(1L, 11L, 0L), row(1L, 12L, null),
            row(1L, 13L, 0L));
        // Entry 12 has fisentrypay 1 and stays null even though it points at 901. Entry 13 points
        // at 0 and keeps 0.
        TestDb.insert("T_PUR_INVOICENTRY2_A", "fid,fentryid,fisentrypay,fpoentryid", row(1L, 11L, "0", "901"),
            row(1L, 12L, "1", "901"), row(1L, 13L, "0", "0"));
        TestDb.insert("T_PM_PURORDERBILL", "fid,fbiztypeid", row(90L, 5L));
        TestDb.insert("T_PM_PURORDERBILLENTRY", "fid,fentryid,flinetypeid", row(90L, 901L, 7L));

        // The argument order here is the progress text first and then pur, matching the predicate
        // shape the helper uses.
        assertTrue(LineTypeBussiTypeUpgradePluginUtils.upgradeInvioceData(new StringBuilder(), "pur"));

        assertEquals(7L, TestDb.value("T_PUR_INVOICENTRY2", "flinetypeid", "fentryid", 11L));
        assertNull(TestDb.value("T_PUR_INVOICENTRY2", "flinetypeid", "fentryid", 12L));
        assertEquals(0L, TestDb.value("T_PUR_INVOICENTRY2", "flinetypeid", "fentryid", 13L));
    }

    @Test
    void orderTypesComeFromPurchaseOrdersOverTwoPages() {
        TestDb.clear("T_PUR_ORDER", "T_PUR_ORDERENTRY", "T_PUR_ORDERENTRY_A", "T_PM_PURORDERBILL", "T_PM_PURORDERBILLENTRY");
        TestDb.insert("T_PUR_ORDER", "fid,fbusinesstypeid", row(1L, 0L), row(2L, 0L));
        List<Object[]> entries = new ArrayList<>();
        List<Object[]> entriesA = new ArrayList<>();
        List<Object[]> srcEntries = new ArrayList<>();
        // The 501 uninvoiced entries of order 1 point at source entries 1002 to 1502, each with
        // type 7, and all of them must be updated.
        for (long i = 1; i <= 501; i++) {
            entries.add(row(1L, i, 0L, BigDecimal.TEN));
            entriesA.add(row(1L, i, BigDecimal.ZERO, String.valueOf(1000 + i)));
            srcEntries.add(row(90L, 1000 + i, 7L));
        }
        // Fully invoiced: not picked up.
        entries.add(row(2L, 601L, 0L, BigDecimal.TEN));
        // It points at source entry 1002, which exists with type 7, so its unchanged 0 below comes
        // from the invoiced filter and not from a missing source.
        entriesA.add(row(2L, 601L, BigDecimal.TEN, "1001"));
        // The rows are turned into a two-dimensional array so they pass as the helper's row
        // arguments.
        TestDb.insert("T_PUR_ORDERENTRY", "fid,fentryid,flinetypeid,fqty", entries.toArray(new Object[0][]));
        TestDb.insert("T_PUR_ORDERENTRY_A", "fid,fentryid,finvoiceqty,fpoentryid", entriesA.toArray(new Object[0][]));
        TestDb.insert("T_PM_PURORDERBILL", "fid,fbiztypeid", row(90L, 5L));
        TestDb.insert("T_PM_PURORDERBILLENTRY", "fid,fentryid,flinetypeid", srcEntries.toArray(new Object[0][]));

        StringBuilder processInfo = new StringBuilder();
        assertTrue(LineTypeBussiTypeUpgradePluginUtils.upgradeOrderData(processInfo, "pur"));

        // The count of 501 leaves out entry 601.
        assertEquals("获取总数据量。501\n", processInfo.toString());
        assertEquals(501, TestDb.select("select fentryid from T_PUR_ORDERENTRY where flinetypeid = 7").size());
        assertEquals(0L, TestDb.value("T_PUR_ORDERENTRY", "flinetypeid", "fentryid", 601L));
        assertEquals(5L, TestDb.value("T_PUR_ORDER", "fbusinesstypeid", "fid", 1L));
        // Order 2's only entry is skipped, so the order keeps business type 0.
        assertEquals(0L, TestDb.value("T_PUR_ORDER", "fbusinesstypeid", "fid", 2L));
    }

    @Test
    void checkTypesComeFromInstockReturnAndReceiptTogether() {
        TestDb.clear("T_PUR_CHECKENTRY2", "T_PUR_CHECKENTRY2_A", "T_PUR_INSTOCK", "T_PUR_INSTOCKENTRY", "T_PUR_RETURN",
            "T_PUR_RETURNENTRY", "T_PUR_RECEIPT", "T_PUR_RECEIPTENTRY");
        TestDb.insert("T_PUR_CHECKENTRY2", "fid,fentryid,flinetypeid,fbusinesstypeid,fqty", row(1L, 11L, 0L, 0L, BigDecimal.TEN),
            row(1L, 12L, null, null, BigDecimal.TEN), row(1L, 13L, 0L, 0L, BigDecimal.TEN), row(1L, 14L, 0L, 0L, BigDecimal.TEN));
        // Each entry's source bill type picks the bill and entry tables that are read:
        // pur_instock, scp_return or pur_receipt, all three in one run.
        TestDb.insert("T_PUR_CHECKENTRY2_A", "fid,fentryid,fsuminvqty,fsrcbilltype,fsrcentryid",
            row(1L, 11L, BigDecimal.ZERO, "pur_instock", "901"), row(1L, 12L, BigDecimal.ZERO, "scp_return", "902"),
            row(1L, 13L, BigDecimal.ZERO, "pur_receipt", "903"), row(1L, 14L, BigDecimal.ZERO, "pur_instock", "0"));
        TestDb.insert("T_PUR_INSTOCK", "fid,fbusinesstypeid", row(91L, 5L));
        TestDb.insert("T_PUR_INSTOCKENTRY", "fid,fentryid,flinetypeid", row(91L, 901L, 7L));
        TestDb.insert("T_PUR_RETURN", "fid,fbusinesstypeid", row(92L, 6L));
        TestDb.insert("T_PUR_RETURNENTRY", "fid,fentryid,flinetypeid", row(92L, 902L, 8L));
        TestDb.insert("T_PUR_RECEIPT", "fid,fbusinesstypeid", row(93L, 4L));
        TestDb.insert("T_PUR_RECEIPTENTRY", "fid,fentryid,flinetypeid", row(93L, 903L, 9L));

        assertTrue(LineTypeBussiTypeUpgradePluginUtils.upgradeCheckData(new StringBuilder(), "pur"));

        // Each row holds the entry id, the expected business type and the expected line type.
        // Entry 14 points at 0 and keeps 0 for both.
        long[][] expected = {{11L, 5L, 7L}, {12L, 6L, 8L}, {13L, 4L, 9L}, {14L, 0L, 0L}};
        for (long[] entry : expected) {
            assertEquals(entry[1], TestDb.value("T_PUR_CHECKENTRY2", "fbusinesstypeid", "fentryid", entry[0]));
            assertEquals(entry[2], TestDb.value("T_PUR_CHECKENTRY2", "flinetypeid", "fentryid", entry[0]));
        }
    }
}
