/*
 * Does the platform's part for the library: saves a few bills into the stand-in store and
 * database, then calls the library's plug-ins and prints what each gave back.
 */
package example;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.bec.model.EntityEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.DateUtil;
import kd.scm.pur.common.task.PurOrderAutoUrgeTask;
import kd.scm.pur.common.upgrade.LineTypeBussiTypeUpgradePluginUtils;
import kd.scm.pur.common.util.BuildUrlToSrm;
import kd.scm.pur.common.util.ParseSourceToSupSpecUsers;

/**
 * Runs several library entry points in turn, saving the data each one needs just before calling it
 * and printing what it returns.
 */
public class PurCommonExample {

    /**
     * Builds an entity object from alternating field names and values; for example,
     * object("bd_supplier", "id", 11L) sets id to 11. The array must have an even length with a
     * String at each even index, or the cast or the i + 1 index throws.
     */
    private static DynamicObject object(String entity, Object... fieldsAndValues) {
        DynamicObject object = new DynamicObject(entity);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            object.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        return object;
    }

    public static void main(String[] args) {
        // Sets the account id on the shared request context before any library call; the urge task
        // at the end is handed this same context.
        RequestContext.get().setAccountId("2001");

        EntityEvent event = new EntityEvent();
        // The event names the pur_order entity and business keys 101 and 102, and buildBillUrl's
        // return is printed as is.
        event.setEntityNumber("pur_order");
        event.setBusinesskeys(Arrays.asList("101", "102"));
        System.out.println("BuildUrlToSrm: " + new BuildUrlToSrm().buildBillUrl(event));

        // Registers supplier and org on pur_order as base-data fields of srm_supplier and bos_org,
        // ahead of the parse call whose source JSON nests supplier and org objects.
        EntityMetadataCache.registerBaseDataField("pur_order", "supplier", "srm_supplier");
        EntityMetadataCache.registerBaseDataField("pur_order", "org", "bos_org");
        // Saves two enabled business-partner users, 41 and 42, under partner 21, and a scp_order
        // form permission for user 41 in org 31. These match the partner 21 and org 31 named in
        // the source below.
        SaveServiceHelper.save(new DynamicObject[] {
            object("bos_bizpartneruser", "bizpartner", 21L, "user", 41L, "enable", true),
            object("bos_bizpartneruser", "bizpartner", 21L, "user", 42L, "enable", true),
            object("perm_userform", "user", 41L, "org", 31L, "formid", "scp_order")});
        // Source bill 501 as JSON: supplier 11 with business partner 21, and org 31.
        String source = "{\"id\":501,\"supplier\":{\"id\":11,\"bizpartner\":{\"id\":21}},\"org\":{\"id\":31}}";
        System.out.println("ParseSourceToSupSpecUsers: "
            + new ParseSourceToSupSpecUsers().parseSourceToOthers("pur_order", source));

        // A single supplier object with id 11, shared by both orders.
        DynamicObject supplier = object("bd_supplier", "id", 11L);
        DynamicObject[] orders = new DynamicObject[2];
        // Builds two orders, PO-001 and PO-002, each with bill status C, a blank log status, a
        // create time ten days back and one material entry. The entry's executeschedule is 0 for
        // the first order and 100 for the second (i * 100).
        for (int i = 0; i < orders.length; i++) {
            DynamicObjectCollection entries = new DynamicObjectCollection();
            entries.add(object("materialentry", "rowlogstatus", " ", "executeschedule", i * 100));
            orders[i] = object("pur_order", "billno", "PO-00" + (i + 1), "billstatus", "C", "logstatus", " ",
                "supplier", supplier, "createtime", DateUtil.addDays(new Date(), -10), "materialentry", entries);
        }
        // The orders are saved before the task runs, and their primary keys are printed below
        // beside what the task reports.
        SaveServiceHelper.save(orders);
        // The task receives the current request context and an empty parameter map.
        new PurOrderAutoUrgeTask().execute(RequestContext.get(), new HashMap<>());
        // Only the last journal entry is read, so the printed ids come from whatever operation was
        // logged most recently.
        List<OperationServiceHelper.JournalEntry> journal = OperationServiceHelper.getJournal();
        // Prints that entry's successPkIds next to the keys of both orders, so the output shows
        // which of the two were urged.
        System.out.println("PurOrderAutoUrgeTask urged pur_order " + journal.get(journal.size() - 1).successPkIds
            + " of " + orders[0].getPkValue() + ", " + orders[1].getPkValue());

        // All five inserts and the query use the route named scm, the same name passed to
        // upgradeOrderData.
        DBRoute route = new DBRoute("scm");
        // Order 1 has business type 0, and its entry 11 has line type 0 and quantity 10.
        DB.executeBatch(route, "insert into T_PUR_ORDER (fid, fbusinesstypeid) values (?, ?)",
            Arrays.<Object[]>asList(new Object[] {1L, 0L}));
        DB.executeBatch(route, "insert into T_PUR_ORDERENTRY (fid, fentryid, flinetypeid, fqty) values (?, ?, ?, ?)",
            Arrays.<Object[]>asList(new Object[] {1L, 11L, 0L, BigDecimal.TEN}));
        // Entry 11's extra row has invoice quantity 0 and holds "901" as text in fpoentryid, the
        // same number as the bill entry inserted below.
        DB.executeBatch(route, "insert into T_PUR_ORDERENTRY_A (fid, fentryid, finvoiceqty, fpoentryid) values (?, ?, ?, ?)",
            Arrays.<Object[]>asList(new Object[] {1L, 11L, BigDecimal.ZERO, "901"}));
        // Bill 90 has business type 5, and its entry 901 has line type 7.
        DB.executeBatch(route, "insert into T_PM_PURORDERBILL (fid, fbiztypeid) values (?, ?)",
            Arrays.<Object[]>asList(new Object[] {90L, 5L}));
        DB.executeBatch(route, "insert into T_PM_PURORDERBILLENTRY (fid, fentryid, flinetypeid) values (?, ?, ?)",
            Arrays.<Object[]>asList(new Object[] {90L, 901L, 7L}));
        // processInfo collects whatever text upgradeOrderData writes and is printed as is, with
        // print rather than println.
        StringBuilder processInfo = new StringBuilder();
        LineTypeBussiTypeUpgradePluginUtils.upgradeOrderData(processInfo, "scm");
        System.out.print("upgradeOrderData: " + processInfo);
        // After the upgrade, reads back order 1 joined with its entry 11 to show the business type
        // and line type now stored; try-with-resources closes the DataSet.
        try (DataSet rows = DB.queryDataSet("example", route, "select t.fid, t.fbusinesstypeid, e.fentryid, e.flinetypeid "
            + "from T_PUR_ORDER t, T_PUR_ORDERENTRY e where t.fid = e.fid and e.fentryid = ?", new Object[] {11L})) {
            rows.forEach(row -> System.out.println("  T_PUR_ORDER " + row.get("fid") + ": business type "
                + row.get("fbusinesstypeid") + ", entry " + row.get("fentryid") + ": line type " + row.get("flinetypeid")));
        }
    }
}
