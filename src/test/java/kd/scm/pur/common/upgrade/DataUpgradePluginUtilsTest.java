/*
 * Seeds raw tables through the test database helper, runs each purchase data upgrade routine,
 * requires it to report success, and then reads back the columns it rewrote. The routines set
 * discount types over twelve entry tables and copy price and amount into actual check fields. They
 * give stock rows a default organisation, write check bill numbers onto invoice entries through
 * bill tracker links, fill invoice detail fields from related tables, and write reavailable
 * quantities onto orders. Several routines take a start time that limits which bills they touch by
 * creation time, and a null start time also reaches older bills, as the second discount run shows.
 */
package kd.scm.pur.common.upgrade;

import static kd.scm.pur.common.upgrade.TestDb.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.EntityStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class DataUpgradePluginUtilsTest {

    /**
     * Pairs of entry table and the table holding its bill's creation time. Check and invoice each
     * have two entry tables sharing one header table, and T_PUR_ORDER_A serves two pairs.
     */
    private static final String[][] DISCOUNT_TABLES = {{"T_PUR_ORDCHANGENTRY", "T_PUR_ORDCHANGE_A"},
        {"T_PUR_ORDERENTRY", "T_PUR_ORDER_A"}, {"T_PUR_SALOUTSTOCKENTRY", "T_PUR_SALOUTSTOCK_A"},
        {"T_PUR_RECEIPTENTRY", "T_PUR_RECEIPT_A"}, {"T_PUR_INSTOCKENTRY", "T_PUR_INSTOCK_A"},
        {"T_PUR_RETURNENTRY", "T_PUR_RETURN_A"}, {"T_PUR_REQUESTENTRY", "T_PUR_REQUEST_A"},
        {"T_PUR_CHECKENTRY", "T_PUR_CHECK_A"}, {"T_PUR_CHECKENTRY2", "T_PUR_CHECK_A"},
        {"T_PUR_INVOICENTRY", "T_PUR_INVOICE_A"}, {"T_PUR_INVOICENTRY2", "T_PUR_INVOICE_A"},
        {"T_PUR_ORDERCHECK", "T_PUR_ORDER_A"}};

    @Test
    void discountTypeIsSetOverAllTables() {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        Timestamp twoYearsAgo = Timestamp.valueOf(LocalDateTime.now().minusYears(2));
        for (String[] tables : DISCOUNT_TABLES) {
            TestDb.clear(tables[0], tables[1]);
        }
        for (String[] tables : DISCOUNT_TABLES) {
            // Bill 1 is created now and bill 2 two years ago. Entry 11 has rate 5 and a blank
            // type, entry 12 has rate zero, entry 21 stores the text NULL, and entry 22 already
            // has B.
            TestDb.insert(tables[0], "fid,fentryid,fdctrate,fdiscounttype",
                row(1L, 11L, new BigDecimal("5"), " "), row(1L, 12L, BigDecimal.ZERO, " "),
                row(2L, 21L, new BigDecimal("5"), "NULL"), row(2L, 22L, new BigDecimal("5"), "B"));
            // The header table is cleared again before each insert, so a header shared by two
            // pairs ends with exactly one copy of bills 1 and 2.
            TestDb.clear(tables[1]);
            TestDb.insert(tables[1], "fid,fcreatetime", row(1L, now), row(2L, twoYearsAgo));
        }

        StringBuilder processInfo = new StringBuilder();
        // With a one-year cutoff only bill 1 qualifies: entry 11 becomes A, entry 12 with rate
        // zero stays blank, and entry 21 of the older bill is left alone.
        assertTrue(DataUpgradePluginUtils.upgradeDiscounttype("pur", processInfo,
            Timestamp.valueOf(LocalDateTime.now().minusYears(1))));

        for (String[] tables : DISCOUNT_TABLES) {
            assertEquals("A", TestDb.value(tables[0], "fdiscounttype", "fentryid", 11L), tables[0]);
            assertEquals(" ", TestDb.value(tables[0], "fdiscounttype", "fentryid", 12L), tables[0]);
            assertEquals("NULL", TestDb.value(tables[0], "fdiscounttype", "fentryid", 21L), tables[0]);
        }
        // The routine writes one progress line per table pair, twelve in all.
        assertEquals(12, processInfo.toString().split("\n").length);

        // With no cutoff, the two-year-old bill is processed too: entry 21 with the text NULL
        // becomes A, while entry 22's existing B is kept.
        assertTrue(DataUpgradePluginUtils.upgradeDiscounttype("pur", new StringBuilder(), null));
        assertEquals("A", TestDb.value("T_PUR_ORDERENTRY", "fdiscounttype", "fentryid", 21L));
        assertEquals("B", TestDb.value("T_PUR_ORDERENTRY", "fdiscounttype", "fentryid", 22L));
    }

    @Test
    void actualCheckPriceAndAmountCopyPriceAndAmount() {
        for (String table : new String[] {"T_PUR_CHECKENTRY2", "T_PUR_INVOICENTRY2"}) {
            TestDb.clear(table);
            // Only price and amount are seeded, and the routine copies them into the actual check
            // price and amount.
            TestDb.insert(table, "fid,fentryid,fprice,famount", row(1L, 11L, new BigDecimal("2.5"), new BigDecimal("25")));
        }

        assertTrue(DataUpgradePluginUtils.upgradeActcheckpriceOrAmount("pur", new StringBuilder(), null));

        for (String table : new String[] {"T_PUR_CHECKENTRY2", "T_PUR_INVOICENTRY2"}) {
            // compareTo ignores scale, so a value read back as 2.50 still matches 2.5.
            assertEquals(0, new BigDecimal("2.5").compareTo((BigDecimal) TestDb.value(table, "factcheckprice", "fentryid", 11L)));
            assertEquals(0, new BigDecimal("25").compareTo((BigDecimal) TestDb.value(table, "factcheckamount", "fentryid", 11L)));
        }
    }

    @Test
    void stockRowsWithoutOrgGetTheRootOrg() {
        TestDb.clear("t_pur_supplierstock");
        // A null org id and a zero org id are both treated as missing and become 100000, while the
        // set org 7 is kept.
        TestDb.insert("t_pur_supplierstock", "fid,forgid", row(1L, null), row(2L, 0L), row(3L, 7L));

        assertTrue(DataUpgradePluginUtils.upgradePurStockOrg("pur", new StringBuilder()));

        assertEquals(100000L, TestDb.value("t_pur_supplierstock", "forgid", "fid", 1L));
        assertEquals(100000L, TestDb.value("t_pur_supplierstock", "forgid", "fid", 2L));
        assertEquals(7L, TestDb.value("t_pur_supplierstock", "forgid", "fid", 3L));
    }

    @Test
    void invoiceEntriesGetTheNumberOfTheirCheckBill() {
        // Invoice 200 is recent. Its entry 2001 is linked by the tracker record to check bill 300,
        // while entry 2002 has no link.
        TestDb.clear("t_pur_invoice", "t_pur_invoice_a", "t_pur_invoicentry2_a", "t_pur_check");
        TestDb.insert("t_pur_invoice", "fid", row(200L));
        TestDb.insert("t_pur_invoice_a", "fid,fcreatetime", row(200L, new Timestamp(System.currentTimeMillis())));
        TestDb.insert("t_pur_invoicentry2_a", "fid,fentryid", row(200L, 2001L), row(200L, 2002L));
        TestDb.insert("t_pur_check", "fid,fbillno", row(300L, "CK-300"));
        DynamicObject track = new DynamicObject("botp_billtracker");
        track.set("targetentity", "scp_invoice");
        track.set("targetbillid", 200L);
        track.set("targetentryid", 2001L);
        track.set("sourcebillid", 300L);
        track.set("sourceentryid", 3001L);
        SaveServiceHelper.save(new DynamicObject[] {track});

        assertTrue(DataUpgradePluginUtils.updateInvoiceCheckNo("pur", new StringBuilder(), null));

        assertEquals("CK-300", TestDb.value("t_pur_invoicentry2_a", "fcheckbillno", "fentryid", 2001L));
        // The unlinked entry ends with a single space rather than a bill number.
        assertEquals(" ", TestDb.value("t_pur_invoicentry2_a", "fcheckbillno", "fentryid", 2002L));
    }

    @Test
    void invoiceDetailsGetTypeCurrencyAndNames() {
        TestDb.clear("t_bd_invoicetype", "t_pur_invoice", "t_org_org_l", "t_bd_bizpartner_l", "t_pur_invoicedetail");
        TestDb.insert("t_bd_invoicetype", "fid,fnumber", row(33L, "3"), row(34L, "4"));
        TestDb.insert("t_pur_invoice", "fid,forgid,fbizpartnerid,fcurrid", row(400L, 1L, 2L, 9L), row(401L, 5L, 6L, 9L));
        // Org 1 and partner 2 have zh_CN names, org 5 has only an en_US name, and partner 6 has no
        // name row.
        TestDb.insert("t_org_org_l", "fid,flocaleid,ffirmname", row(1L, "zh_CN", "一号组织"), row(5L, "en_US", "Org Five"));
        TestDb.insert("t_bd_bizpartner_l", "fid,flocaleid,fname", row(2L, "zh_CN", "二号伙伴"));
        TestDb.insert("t_pur_invoicedetail", "fid", row(400L), row(401L));

        assertTrue(DataUpgradePluginUtils.updateInvoiceInvoiceType("pur", new StringBuilder()));

        // Detail 400 gets type 33, which is the row with number 3, and takes currency 9 from its
        // invoice.
        assertEquals(33L, TestDb.value("t_pur_invoicedetail", "finvoicetypeid", "fid", 400L));
        assertEquals(9L, TestDb.value("t_pur_invoicedetail", "fcurrencyid", "fid", 400L));
        assertEquals("一号组织", TestDb.value("t_pur_invoicedetail", "freccompany", "fid", 400L));
        assertEquals("二号伙伴", TestDb.value("t_pur_invoicedetail", "finvcompany", "fid", 400L));
        // Detail 401 gets single spaces for both company names: the en_US-only org name is not
        // used, and its partner has no name.
        assertEquals(" ", TestDb.value("t_pur_invoicedetail", "freccompany", "fid", 401L));
        assertEquals(" ", TestDb.value("t_pur_invoicedetail", "finvcompany", "fid", 401L));
    }

    @Test
    void orderReavailableQuantityIsWrittenOnAWorker() throws InterruptedException {
        // The entry has qty 5 against basic qty 10, with 4 base units shipped out and 1 refunded.
        DynamicObject order = new DynamicObject("pur_order");
        DynamicObject entry = new DynamicObject("materialentry");
        entry.set("qty", new BigDecimal("5"));
        entry.set("basicqty", new BigDecimal("10"));
        entry.set("sumoutstockbaseqty", new BigDecimal("4"));
        entry.set("sumrefundbaseqty", new BigDecimal("1"));
        DynamicObjectCollection entries = new DynamicObjectCollection();
        entries.add(entry);
        order.set("materialentry", entries);
        SaveServiceHelper.save(new DynamicObject[] {order});
        TestDb.clear("T_PUR_ORDER", "T_PUR_ORDER_A");
        TestDb.insert("T_PUR_ORDER", "fid", row(order.getPkValue()));
        TestDb.insert("T_PUR_ORDER_A", "fid,fcreatetime", row(order.getPkValue(), new Timestamp(System.currentTimeMillis())));

        // The routine returns before the write lands, so the loop below polls the stored entry
        // every 20 ms for up to ten seconds. If nothing appears in that time, written stays null
        // and the first assertion below fails.
        assertTrue(DataUpgradePluginUtils.updatePurorderreavailableqty("pur", new StringBuilder(), new Date(0L)));

        DynamicObject written = null;
        for (long deadline = System.currentTimeMillis() + 10000L; System.currentTimeMillis() < deadline; Thread.sleep(20L)) {
            DynamicObject stored = EntityStore.get("pur_order", order.getPkValue())
                .getDynamicObjectCollection("materialentry").get(0);
            if (stored.get("basereavailableqty") != null) {
                written = stored;
                break;
            }
        }
        // 7 matches 10 - 4 + 1 in base units, and 3.5 matches 7 scaled by qty over basic qty,
        // 5/10.
        assertEquals(0, new BigDecimal("7").compareTo(written.getBigDecimal("basereavailableqty")));
        assertEquals(0, new BigDecimal("3.5").compareTo(written.getBigDecimal("reavailableqty")));
    }
}
