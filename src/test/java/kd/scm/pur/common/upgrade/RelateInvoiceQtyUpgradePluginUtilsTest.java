/*
 * Tests the two purchase upgrade routines against rows written straight into database tables
 * through TestDb. The first test builds two check entries, four invoices of different statuses and
 * dates, and link rows that tie invoice entries to the check entries' source entries. It then
 * reads back the related invoiced quantity and amount written on each check entry. The second test
 * checks the tax written on an invoice entry. Each test clears its tables first, because rows left
 * by other tests would change the totals.
 */
package kd.scm.pur.common.upgrade;

import static kd.scm.pur.common.upgrade.TestDb.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;

class RelateInvoiceQtyUpgradePluginUtilsTest {

    @Test
    void checkEntriesGetTheLastYearsInvoicedQuantityAndAmount() {
        TestDb.clear("t_pur_checkentry2_a", "t_pur_invoice", "t_pur_invoicentry2", "t_pur_invoicentry2_a");
        TestDb.insert("t_pur_checkentry2_a", "fid,fentryid,fsrcentryid,fsrcbillid,fsuminvqty,fsuminvamt",
            row(1L, 11L, "501", 50L, new BigDecimal("4"), new BigDecimal("10")),
            row(1L, 12L, "502", 50L, BigDecimal.ONE, new BigDecimal("20")));
        // One month back falls inside the last year whenever the test runs, and the 13-month date
        // of invoice 103 falls outside it, so the expected totals don't depend on the day.
        Timestamp lastMonth = Timestamp.valueOf(LocalDateTime.now().minusMonths(1));
        // Only invoices 100 (A) and 101 (B) are both recent and in a counted status; 102 has
        // status C and 103 is too old.
        TestDb.insert("t_pur_invoice", "fid,fbillstatus,fbilldate",
            row(100L, "A", lastMonth), row(101L, "B", lastMonth), row(102L, "C", lastMonth),
            row(103L, "B", Timestamp.valueOf(LocalDateTime.now().minusMonths(13))));
        TestDb.insert("t_pur_invoicentry2", "fid,fentryid,fqty,factchecktaxamount",
            row(100L, 1001L, new BigDecimal("3"), new BigDecimal("339")),
            row(100L, 1002L, BigDecimal.ONE, new BigDecimal("113")),
            row(101L, 1011L, new BigDecimal("2"), new BigDecimal("226")),
            row(102L, 1021L, new BigDecimal("5"), new BigDecimal("565")),
            row(103L, 1031L, new BigDecimal("7"), new BigDecimal("791")));
        // Each invoice's first entry, id invoiceId * 10 + 1 (1001, 1011, 1021, 1031), gets a link
        // row to source entry "501" of bill 50, which is also the source of check entry 11.
        for (long invoiceId = 100L; invoiceId <= 103L; invoiceId++) {
            TestDb.insert("t_pur_invoicentry2_a", "fid,fentryid,fsrcentryid,fsrcbillid,fsrcbilltype,fcheckbillno",
                row(invoiceId, invoiceId * 10 + 1, "501", 50L, "pur_check", "CK-50"));
        }
        // A second entry of invoice 100 is sourced from the second check entry.
        TestDb.insert("t_pur_invoicentry2_a", "fid,fentryid,fsrcentryid,fsrcbillid,fsrcbilltype,fcheckbillno",
            row(100L, 1002L, "502", 50L, "pur_check", "CK-50"));

        StringBuilder processInfo = new StringBuilder();
        assertTrue(RelateInvoiceQtyUpgradePluginUtils.upgradeCheckData(processInfo, "pur"));

        // The process text must match exactly, down to the total of 2 and the closing newline.
        assertEquals("获取总数据量。2\n", processInfo.toString());
        // The cumulative invoiced quantity and amount, plus the entries of the saved and submitted
        // invoices of the last year that were sourced from that check entry.
        String[][] expected = {{"11", "9", "575"}, {"12", "2", "133"}};
        // Worked totals: entry 11 gets 4 + 3 + 2 = 9 and 10 + 339 + 226 = 575 from invoices 100
        // and 101; entry 12 gets 1 + 1 = 2 and 20 + 113 = 133 from entry 1002 of invoice 100.
        for (String[] entry : expected) {
            // compareTo ignores scale, so a value read back as 9.0000 still matches 9.
            assertEquals(0, new BigDecimal(entry[1]).compareTo((BigDecimal) TestDb.value("t_pur_checkentry2_a",
                "frelateinvoiceqty", "fentryid", Long.parseLong(entry[0]))));
            assertEquals(0, new BigDecimal(entry[2]).compareTo((BigDecimal) TestDb.value("t_pur_checkentry2_a",
                "frelateinvoiceamt", "fentryid", Long.parseLong(entry[0]))));
        }
    }

    @Test
    void invoiceTaxIsTaxInclusiveAmountLessAmount() {
        TestDb.clear("t_pur_invoicentry2");
        TestDb.insert("t_pur_invoicentry2", "fid,fentryid,factchecktaxamount,factcheckamount",
            row(1L, 1L, new BigDecimal("113"), new BigDecimal("100")));

        assertTrue(RelateInvoiceQtyUpgradePluginUtils.upgradeInvoiceActchecktaxData(new StringBuilder(), "pur"));

        // 13 = 113 - 100; compareTo again ignores the scale of the stored value.
        assertEquals(0, new BigDecimal("13").compareTo((BigDecimal) TestDb.value("t_pur_invoicentry2",
            "factchecktax", "fentryid", 1L)));
    }
}
