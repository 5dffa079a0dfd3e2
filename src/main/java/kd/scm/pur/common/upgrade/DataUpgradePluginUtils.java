/*
 * Runs one-off data fixes over purchasing tables, each driven from a public static method that
 * returns true once it finishes without an exception. Most methods first select candidate rows
 * with plain SQL, optionally keeping only headers created on or after beginDate. They then append
 * the row count to the caller's processInfo and log it, cut the rows into pages of 500, and write
 * each page with a parameterised batch update. The invoice methods also look up linked check
 * bills, organisation names and partner names for each page before writing. The order re-available
 * quantity fix is handed to a worker pool and loads whole order objects instead of issuing SQL
 * updates.
 */
package kd.scm.pur.common.upgrade;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.scm.common.thread.ThreadPoolServiceFactory;
import kd.scm.common.util.OrderUtil;

/**
 * Stateless holder of static upgrade routines; the only shared state is the caller's processInfo
 * builder, which every routine appends to and never clears.
 */
public class DataUpgradePluginUtils {

    private static final Log LOG = LogFactory.getLog(DataUpgradePluginUtils.class);

    // 分页大小
    private static final int PAGE_SIZE = 500;

    /**
     * Applies the discount-type fix to twelve entry tables, each paired with the header table
     * whose fcreatetime drives the date filter; the two check and two invoice entry tables share
     * one header table, and T_PUR_ORDERCHECK is paired with the order header. Each call appends
     * its own count line to processInfo, so one run adds twelve lines. The per-table results are
     * not checked.
     */
    public static boolean upgradeDiscounttype(String dbKey, StringBuilder processInfo,Date beginDate) {
        upgradeDiscounttype(processInfo,dbKey,"T_PUR_ORDCHANGENTRY","T_PUR_ORDCHANGE_A",beginDate);
        upgradeDiscounttype(processInfo,dbKey,"T_PUR_ORDERENTRY","T_PUR_ORDER_A",beginDate);
        upgradeDiscounttype(processInfo,dbKey,"T_PUR_SALOUTSTOCKENTRY","T_PUR_SALOUTSTOCK_A",beginDate);
        upgradeDiscounttype(processInfo,dbKey,"T_PUR_RECEIPTENTRY","T_PUR_RECEIPT_A",beginDate);
        upgradeDiscounttype(processInfo,dbKey,"T_PUR_INSTOCKENTRY","T_PUR_INSTOCK_A",beginDate);
        upgradeDiscounttype(processInfo,dbKey,"T_PUR_RETURNENTRY","T_PUR_RETURN_A",beginDate);
        upgradeDiscounttype(processInfo,dbKey,"T_PUR_REQUESTENTRY","T_PUR_REQUEST_A",beginDate);
        upgradeDiscounttype(processInfo,dbKey,"T_PUR_CHECKENTRY","T_PUR_CHECK_A",beginDate);
        upgradeDiscounttype(processInfo,dbKey,"T_PUR_CHECKENTRY2","T_PUR_CHECK_A",beginDate);
        upgradeDiscounttype(processInfo,dbKey,"T_PUR_INVOICENTRY","T_PUR_INVOICE_A",beginDate);
        upgradeDiscounttype(processInfo,dbKey,"T_PUR_INVOICENTRY2","T_PUR_INVOICE_A",beginDate);
        upgradeDiscounttype(processInfo,dbKey,"T_PUR_ORDERCHECK","T_PUR_ORDER_A",beginDate);
        return true;
    }

    /**
     * Sets discount type "A" on entries of one table that have a nonzero discount rate and an
     * unset discount type, reading through the "pur" route and writing through the route named by
     * dbKey.
     */
    private static boolean upgradeDiscounttype(StringBuilder processInfo,String dbKey,String table ,String joinTable,Date beginDate) {
        DBRoute dbRoute = new DBRoute("pur");
        // 查询按单价计算折扣率，折扣类型未设置的单据
        StringBuilder sb = new StringBuilder();
        // The left join to the header table exists only so the optional creation-time filter can
        // be applied; without a date every qualifying entry row is returned.
        sb.append("select t1.fentryId from ").append(table).append(" t1 ")
                .append(" left join ").append(joinTable).append(" t2 ")
                .append(" on t1.fid=t2.fid ")
                .append(" where ");
        // Keeps rows with a nonzero FDctRate whose discount type holds the text 'NULL' or a single
        // blank.
        sb.append(" t1.FDctRate!=0 and (t1.fdiscounttype='NULL' OR fdiscounttype=' ')");
        Object[] params = null;
        // With a null beginDate, params stays null and the query is run without bind values.
        if (beginDate != null) {
            sb.append(" and t2.fcreatetime >=?");
            params = new Object[] {beginDate};
        }
        try (DataSet totalData = DB.queryDataSet("PurDiscountTypeUpgradePluginImpl.beforeExecuteSqlWithResult", dbRoute, sb.toString(), params)) {
            List<String> idList = new ArrayList<>(16);
            // Entry ids are kept as strings here and parsed back to long when the update
            // parameters are built.
            totalData.forEach(row -> idList.add(String.valueOf(row.getLong("fentryId"))));
            int count = idList.size();
            processInfo.append(getTotalNumTips()).append(count).append("\n");
            LOG.info(processInfo.toString());
            // Ceiling division for the page count: 1201 rows give 1201/500 = 2 with remainder 201,
            // so 3 pages covering [0,500), [500,1000) and [1000,1201); 0 rows give 0 pages and no
            // update runs.
            int totalPages = count / PAGE_SIZE;
            if (count % PAGE_SIZE != 0) {
                totalPages++;
            }
            for (int pageIndex = 0; pageIndex < totalPages; pageIndex++) {
                List<String> subIdList;
                // Only the last, partial page is cut at idList.size(); every earlier page ends
                // exactly at (pageIndex + 1) * 500.
                if ((pageIndex + 1) * PAGE_SIZE > count) {
                    subIdList = idList.subList(pageIndex * PAGE_SIZE, idList.size());
                } else {
                    subIdList = idList.subList(pageIndex * PAGE_SIZE, (pageIndex + 1) * PAGE_SIZE);
                }
                if (!subIdList.isEmpty()) {
                    List<Object[]> parms = new ArrayList<>(PAGE_SIZE);
                    for (Object id : subIdList) {
                        // Each row binds the fixed value "A" first and the entry id second, the
                        // same order as the placeholders in updateDiscounttype.
                        Object[] parm = { "A",Long.parseLong(id.toString()) };
                        parms.add(parm);
                    }
                    if (parms.isEmpty()) {
                        return true;
                    }
                    // Writes go through the dbKey route even though the select above used the
                    // "pur" route.
                    dbRoute = new DBRoute(dbKey);
                    updateDiscounttype(dbRoute, parms, table);
                }
            }
        }
        return true;
    }

    /**
     * Table name is concatenated into the statement; each parameter array must be {discount type,
     * entry id}.
     */
    private static void updateDiscounttype(DBRoute dbRoute, List<Object[]> parms, String entryTable) {
        DB.executeBatch(dbRoute, "update " + entryTable + " set fdiscounttype = ? where FEntryID = ?", parms);
    }


    /**
     * Runs the actual-check price and amount fix on the second check entry table and the second
     * invoice entry table.
     */
    public static Boolean upgradeActcheckpriceOrAmount(String dbKey, StringBuilder processInfo,Date beginDate) {

        upgradeActcheckpriceOrAmount(processInfo,dbKey,"T_PUR_CHECKENTRY2","T_PUR_CHECK_A",beginDate);
        upgradeActcheckpriceOrAmount(processInfo,dbKey,"T_PUR_INVOICENTRY2","T_PUR_INVOICE_A",beginDate);
        return true;
    }

    /**
     * Copies FPrice into factcheckprice and FAmount into factcheckamount for every entry row of
     * the table, limited only by the optional header creation date.
     */
    private static boolean upgradeActcheckpriceOrAmount(StringBuilder processInfo,String dbKey,String table ,String joinTable,Date beginDate) {
        DBRoute dbRoute = new DBRoute("pur");
        StringBuilder sb = new StringBuilder();
        sb.append("select t1.fentryId,t1.FAmount,t1.FPrice from ").append(table).append(" t1 ")
                .append(" left join ").append(joinTable).append(" t2 ")
                .append(" on t1.fid=t2.fid ")
                .append(" where 1=1 ");
        Object[] params = null;
        if (beginDate != null) {
            sb.append(" and t2.fcreatetime >=?");
            params = new Object[] {beginDate};
        }
        try (DataSet totalData = DB.queryDataSet("PurDiscountTypeUpgradePluginImpl.beforeExecuteSqlWithResult", dbRoute, sb.toString(), params)) {
            List<Object[]> idList = new ArrayList<>(16);
            totalData.forEach(row -> {
                BigDecimal amount = row.getBigDecimal("FAmount");
                BigDecimal price = row.getBigDecimal("FPrice");
                // Array order {price, amount, entry id} matches the three placeholders of the
                // update statement.
                Object[] parm = { price,amount,row.getLong("fentryId") };
                idList.add(parm);
            });
            int count = idList.size();
            processInfo.append(getTotalNumTips()).append(count).append("\n");
            LOG.info(processInfo.toString());
            int totalPages = count / PAGE_SIZE;
            if (count % PAGE_SIZE != 0) {
                totalPages++;
            }
            for (int pageIndex = 0; pageIndex < totalPages; pageIndex++) {
                List<Object[]> subIdList;
                if ((pageIndex + 1) * PAGE_SIZE > count) {
                    subIdList = idList.subList(pageIndex * PAGE_SIZE, idList.size());
                } else {
                    subIdList = idList.subList(pageIndex * PAGE_SIZE, (pageIndex + 1) * PAGE_SIZE);
                }
                if (!subIdList.isEmpty()) {
                    // Reads went through the "pur" route; each page is written through the route
                    // built from dbKey.
                    dbRoute = new DBRoute(dbKey);
                    updateActcheckpriceOrAmount(dbRoute, subIdList, table);
                }
            }
        }
        return true;
    }

    private static void updateActcheckpriceOrAmount(DBRoute dbRoute, List<Object[]> parms, String entryTable) {
        DB.executeBatch(dbRoute, "update " + entryTable + " set factcheckprice = ? , factcheckamount = ?  where FEntryID = ?", parms);
    }

    /**
     * Gives every supplier stock row whose forgid is null or 0 the root organisation id; there is
     * no date filter here.
     */
    public static Boolean upgradePurStockOrg(String dbKey, StringBuilder processInfo) {
        DBRoute dbRoute = new DBRoute("pur");
        StringBuilder sb = new StringBuilder();
        sb.append("select fid,forgid from t_pur_supplierstock  where forgid is null or forgid=0");
        // The root organisation id is fetched once before the query and bound for every row.
        long rootOrgId = OrgUnitServiceHelper.getRootOrgId();
        try (DataSet totalData = DB.queryDataSet(
            "PurStockListUpgradePluginImpl.upgradePurStockOrg", dbRoute, sb.toString())) {
            List<Object[]> idList = new ArrayList<>(16);
            totalData.forEach(row -> {
                Long fid = row.getLong("fid");
                // Parameter order {org id, fid} matches "set forgid = ? where FID = ?".
                Object[] parm = { rootOrgId, fid };
                idList.add(parm);
            });
            int count = idList.size();
            processInfo.append(getTotalNumTips()).append(count).append("\n");
            LOG.info(processInfo.toString());
            int totalPages = count / PAGE_SIZE;
            if (count % PAGE_SIZE != 0) {
                totalPages++;
            }
            for (int pageIndex = 0; pageIndex < totalPages; pageIndex++) {
                List<Object[]> subIdList;
                if ((pageIndex + 1) * PAGE_SIZE > count) {
                    subIdList = idList.subList(pageIndex * PAGE_SIZE, idList.size());
                } else {
                    subIdList = idList.subList(pageIndex * PAGE_SIZE, (pageIndex + 1) * PAGE_SIZE);
                }
                if (!subIdList.isEmpty()) {
                    dbRoute = new DBRoute(dbKey);
                    upgradePurStockOrg(dbRoute, subIdList, "t_pur_supplierstock");
                }
            }
        }
        return true;
    }

    private static void upgradePurStockOrg(DBRoute dbRoute, List<Object[]> subIdList, String table) {
        DB.executeBatch(dbRoute, "update " + table + " set forgid = ? where FID = ?", subIdList);
    }

    /**
     * Fills the check bill number on invoice entries from the check bills they were pushed from.
     * The header read, the check bill lookup and the update all use the single dbKey route.
     */
    public static Boolean updateInvoiceCheckNo(String dbKey, StringBuilder processInfo,Date beginDate) {
        DBRoute dbRoute = new DBRoute(dbKey);
        StringBuilder sb = new StringBuilder();
        sb.append("select t1.fid from ").append("t_pur_invoice").append(" t1 ")
                .append(" left join ").append("t_pur_invoice_a").append(" t2 ")
                .append(" on t1.fid=t2.fid ");
        Object[] params = null;
        sb.append("where 1=1");
        if (beginDate != null) {
            sb.append(" and t2.fcreatetime >=?");
            params = new Object[] {beginDate};
        }
        try (DataSet totalData = DB.queryDataSet("PurInvoiceCheckNoUpgradePluginImpl.updateInvoiceCheckNo", dbRoute, sb.toString(), params)) {
            List<Long> idList = new ArrayList<>(16);
            totalData.forEach(row -> {
                Long fid = row.getLong("fid");
                idList.add(fid);
            });
            int count = idList.size();
            processInfo.append(getTotalNumTips()).append(count).append("\n");
            LOG.info(processInfo.toString());
            int totalPages = count / PAGE_SIZE;
            if (count % PAGE_SIZE != 0) {
                totalPages++;
            }
            for (int pageIndex = 0; pageIndex < totalPages; pageIndex++) {
                List<Long> subIdList;
                if ((pageIndex + 1) * PAGE_SIZE > count) {
                    subIdList = idList.subList(pageIndex * PAGE_SIZE, idList.size());
                } else {
                    subIdList = idList.subList(pageIndex * PAGE_SIZE, (pageIndex + 1) * PAGE_SIZE);
                }
                if (!subIdList.isEmpty()) {
                    // A page can yield fewer update rows than invoice ids, or none, when entries
                    // have no tracked source check or the check bill row is not found; an empty
                    // result skips the batch.
                    List<Object[]> updateParams = getPurInvoiceCheckNo(subIdList, dbRoute);
                    if (!CollectionUtils.isEmpty(updateParams)) {
                        //批量更新
                        upgradePurInvoiceCheckNo(dbRoute, updateParams, "t_pur_invoicentry2_a");
                    }
                }
            }
        }
        return true;
    }

    /**
     * Builds {check bill number, invoice entry id} pairs for a page of invoice ids. BOTP tracking
     * data for "scp_invoice" gives, per target entry, the source bill id; those ids are resolved
     * to bill numbers from t_pur_check.
     */
    private static List<Object[]> getPurInvoiceCheckNo(List<Long> subIdList,DBRoute dbRoute) {
        //发票对账单与对账的关联关系
        Map<Long,List<BFRow>> map = BFTrackerServiceHelper.findDirtSourceBills(
                "scp_invoice",subIdList.toArray(new Long[0]));

        Map<Long,Long> mapEntry=new HashMap<>(8);

        // Keyed by invoice entry id, so if one entry appears in several tracked rows the last
        // source bill seen wins.
        for(Map.Entry<Long,List<BFRow>> entry:map.entrySet()){
            List<BFRow> value=entry.getValue();
            for(BFRow bfrow:value){
                // Rows lacking either the target id or the source id cannot be paired and are
                // skipped.
                if(bfrow.getId()!=null&&bfrow.getSId()!=null){
                    mapEntry.put(bfrow.getId().getEntryId(),bfrow.getSId().getBillId());
                }
            }
        }
        List<Object[]> updateParams = new ArrayList<>(16);
        // Returning early here also keeps the IN list below from being built with no placeholders.
        if(mapEntry.isEmpty()){
            return updateParams;
        }
        StringBuilder sbpurcheck = new StringBuilder();
        sbpurcheck.append("select t1.fid,t1.fbillno from ").append("t_pur_check").append(" t1 ");
        sbpurcheck.append(" where 1=1 ");
        sbpurcheck.append(" and t1.fid in (");

        // Several entries can point to the same check bill, so this array may hold repeated ids;
        // each gets its own placeholder and the IN clause simply matches the bill once.
        Object[] purCheckParams = mapEntry.values().toArray();
        for(Object obj:purCheckParams){
            sbpurcheck.append("?,");
        }
        // Drops the trailing comma after the last "?"; the list is known to be non-empty at this
        // point.
        sbpurcheck.deleteCharAt(sbpurcheck.length()-1);
        sbpurcheck.append(")");
        Map<Long,String> mapPurCheckEntry=new HashMap<>(8);
        try(DataSet checkData = DB.queryDataSet("PurInvoiceCheckNoUpgradePluginImpl.updateInvoiceCheckNo1", dbRoute, sbpurcheck.toString(),purCheckParams)) {
            checkData.forEach(row -> {
                Long fid = row.getLong("fid");
                String billNo=row.getString("fbillno");
                mapPurCheckEntry.put(fid,billNo);
            });
        }

        // Entries whose source check id returned no row from t_pur_check get no update parameter.
        for(Map.Entry<Long,Long> entry:mapEntry.entrySet()){
            Long entryId = entry.getKey();
            Long checkBillId=entry.getValue();
            String checkBillNo=mapPurCheckEntry.get(checkBillId);
            if(checkBillNo!=null){
                Object[] parm={checkBillNo,entryId};
                updateParams.add(parm);
            }
        }
        return updateParams;
    }

    /**
     * Writes into the t_pur_invoicentry2_a table passed in, matching on fentryid.
     */
    private static void upgradePurInvoiceCheckNo(DBRoute dbRoute, List<Object[]> subIdList, String table) {
        DB.executeBatch(dbRoute, "update " + table + " set fcheckbillno = ? where fentryid = ?", subIdList);
    }

    /**
     * For every invoice header, with no date filter, sets the invoice detail row's invoice type,
     * currency, receiving company name and invoicing company name. The type id is resolved once
     * and used for all rows.
     */
    public static Boolean updateInvoiceInvoiceType(String dbKey, StringBuilder processInfo) {
        Long invoiceTypeid = queryInvoicetypes();
        DBRoute dbRoute = new DBRoute(dbKey);
        StringBuilder sb = new StringBuilder();
        sb.append("select fid,forgid,fbizpartnerid,fcurrid from ").append("t_pur_invoice");
        try (DataSet totalData = DB.queryDataSet("PurInvoiceInvoiceUpgradePluginImpl.updateInvoiceInvoiceType", dbRoute, sb.toString(), null)) {
            List<Object[]> idList = new ArrayList<>(16);
            totalData.forEach(row -> {
                Long fid = row.getLong("fid");
                Long forgid = row.getLong("forgid");
                Long fbizpartnerid = row.getLong("fbizpartnerid");
                Long fcurrid = row.getLong("fcurrid");
                // Tuple positions are relied on below by casts: 0 fid, 1 org id, 2 business
                // partner id, 3 currency id.
                Object[] parm = {fid, forgid, fbizpartnerid, fcurrid};
                idList.add(parm);
            });
            int count = idList.size();
            processInfo.append(getTotalNumTips()).append(count).append("\n");
            LOG.info(processInfo.toString());
            int totalPages = count / PAGE_SIZE;
            if (count % PAGE_SIZE != 0) {
                totalPages++;
            }
            for (int pageIndex = 0; pageIndex < totalPages; pageIndex++) {
                List<Object[]> subIdList;
                if ((pageIndex + 1) * PAGE_SIZE > count) {
                    subIdList = idList.subList(pageIndex * PAGE_SIZE, idList.size());
                } else {
                    subIdList = idList.subList(pageIndex * PAGE_SIZE, (pageIndex + 1) * PAGE_SIZE);
                }
                if (!subIdList.isEmpty()) {
                    // Collecting the page's org and partner ids lets names be fetched with at most
                    // two queries per page instead of one per invoice.
                    List<Long> subOrgId = new ArrayList<>(8);
                    List<Long> subBizPartnerId = new ArrayList<>(8);
                    for (Object[] subId : subIdList) {
                        subOrgId.add((Long) subId[1]);
                        subBizPartnerId.add((Long) subId[2]);
                    }
                    Map<Long, String> orgMap = queryOrgName(subOrgId);
                    Map<Long, String> supplierMap = queryBizPartnerName(subBizPartnerId);
                    List<Object[]> paramList = new ArrayList<>(8);
                    for (Object[] subId : subIdList) {
                        Long fid = (Long) subId[0];
                        Long orgId = (Long) subId[1];
                        Long bizId = (Long) subId[2];
                        Long fcurrid = (Long) subId[3];
                        // A missing org or partner name is written as a single blank, so the
                        // update always binds a non-null name.
                        String orgCompanyName = orgMap.get(orgId) == null ? " " : orgMap.get(orgId);
                        String supplierName = supplierMap.get(bizId) == null ? " " : supplierMap.get(bizId);
                        // Order {type id, currency, org name, partner name, fid} matches the five
                        // placeholders in upgradePurInvoiceInvoice; freccompany gets the org name
                        // and finvcompany the partner name.
                        Object[] parm = {invoiceTypeid, fcurrid, orgCompanyName, supplierName, fid};
                        paramList.add(parm);
                    }
                    //批量更新
                    upgradePurInvoiceInvoice(dbRoute, paramList, "t_pur_invoicedetail");
                }
            }
        }
        return true;
    }

    /**
     * Looks up invoice types whose number is '3' in the basedata route and returns the fid of the
     * first row read. If there is no match it returns 0L, which is then written into every detail
     * row.
     */
    private static Long queryInvoicetypes(){
        DBRoute dbRoute = new DBRoute("basedata");
        StringBuilder sb = new StringBuilder();
        sb.append("select fid,fnumber from t_bd_invoicetype where fnumber='3'");
        List<Long> invoiceTypeids = new ArrayList<>(8);
        try (DataSet totalData = DB.queryDataSet("PurInvoiceInvoiceUpgradePluginImpl.queryInvoicetypes", dbRoute, sb.toString(),null)) {
            totalData.forEach(row -> invoiceTypeids.add(row.getLong("fid")));
        }
        if(CollectionUtils.isNotEmpty(invoiceTypeids)){
            return invoiceTypeids.get(0);
        }else {
            return 0L;
        }
    }

    /**
     * Maps org id to its zh_CN firm name; empty input returns an empty map without querying, which
     * also avoids an empty IN list.
     */
    private static Map<Long, String> queryOrgName(List<Long> subOrgId) {
        Map<Long, String> orgMap = new HashMap<>(8);
        if(CollectionUtils.isEmpty(subOrgId)){
            return orgMap;
        }
        DBRoute dbRoute = new DBRoute("basedata");
        StringBuilder sb = new StringBuilder();
        sb.append("select fid,ffirmname from t_ORG_ORG_L where flocaleid = 'zh_CN' and  fid in (");
        // One placeholder is added per list element, duplicates included, so the bind array and
        // the "?" count always match.
        Object[] params = subOrgId.toArray();
        for (Long org : subOrgId) {
            sb.append("?,");
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");
        try (DataSet totalData = DB.queryDataSet("PurInvoiceInvoiceUpgradePluginImpl.queryOrgName", dbRoute, sb.toString(), params)) {
            // A later row for the same fid overwrites an earlier one.
            totalData.forEach(row -> orgMap.put(row.getLong("fid"), row.getString("ffirmname")));
        }
        return orgMap;
    }

    /**
     * Maps business partner id to its zh_CN name. It follows the same shape as queryOrgName,
     * including the early return on empty input.
     */
    private static Map<Long, String> queryBizPartnerName(List<Long> subBizPartnerId) {
        Map<Long, String> supplierMap = new HashMap<>(8);
        if(CollectionUtils.isEmpty(subBizPartnerId)){
            return supplierMap;
        }

        DBRoute dbRoute = new DBRoute("basedata");
        StringBuilder sb = new StringBuilder();
        sb.append("select fid,fname from T_BD_BizPartner_L where  flocaleid = 'zh_CN' and fid in (");
        // Bind values are the list itself, in order, one per "?" appended below.
        Object[] params = subBizPartnerId.toArray();
        for (Long bizPartnerId : subBizPartnerId) {
            sb.append("?,");
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");
        try (DataSet totalData = DB.queryDataSet("PurInvoiceInvoiceUpgradePluginImpl.queryBizPartnerName", dbRoute, sb.toString(), params)) {
            totalData.forEach(row -> supplierMap.put(row.getLong("fid"), row.getString("fname")));
        }
        return supplierMap;
    }

    /**
     * Updates invoice detail rows by fid; each parameter array must have exactly five values in
     * placeholder order.
     */
    private static void upgradePurInvoiceInvoice(DBRoute dbRoute, List<Object[]> subIdList, String table) {
        DB.executeBatch(dbRoute, "update " + table + " set finvoicetypeid = ?,fcurrencyid = ?,freccompany = ?,finvcompany = ? where fid = ?", subIdList);
    }

    /**
     * Loads the localized "total data count" prefix that each routine writes before its row count
     * in processInfo.
     */
    private static String getTotalNumTips(){
        return ResManager.loadKDString("获取总数据量。","DataUpgradePluginUtils_1","scm-pur-common", new Object[0]);
    }

    /**
     * Submits the re-available quantity fix to the "scm.pur.PUR_WORKER" pool and returns true at
     * once, before any order is processed. The count line is appended to processInfo later from
     * the worker thread, so a caller reading processInfo right after this returns may not see it.
     */
    public static boolean updatePurorderreavailableqty(String dbKey, StringBuilder processInfo,Date beginDate) {
        ThreadPoolServiceFactory.create().execute(new Runnable() {
            @Override
            public void run() {
                DataUpgradePluginUtils.upgradePurorderreavailableqty(processInfo, dbKey, "T_PUR_ORDER", "T_PUR_ORDER_A", beginDate);
            }
        }, "scm.pur.PUR_WORKER");
        return true;
    }

    /**
     * Selects the ids of purchase order headers, optionally only those created on or after
     * beginDate. It then recomputes re-available quantities one 500-id page at a time.
     */
    private static boolean upgradePurorderreavailableqty(StringBuilder processInfo, String dbKey, String table ,String joinTable,Date beginDate) {
        DBRoute dbRoute = new DBRoute("pur");
        StringBuilder sb = new StringBuilder();
        sb.append("select t1.fid from ").append(table).append(" t1 ")
                .append(" left join ").append(joinTable).append(" t2 ")
                .append(" on t1.fid=t2.fid ")
                .append(" where 1=1 ");
        Object[] params = null;
        if (beginDate != null) {
            sb.append(" and t2.fcreatetime >=?");
            params = new Object[] {beginDate};
        }
        try (DataSet totalData = DB.queryDataSet("upgradePurorderreavailableqty", dbRoute, sb.toString(), params)) {
            List<Long> idList = new ArrayList<>(16);
            // Header ids are collected in full before paging, so the whole id list stays in memory
            // during the run.
            totalData.forEach(row -> idList.add(row.getLong("fid")));
            int count = idList.size();
            processInfo.append(getTotalNumTips()).append(count).append("\n");
            LOG.info(processInfo.toString());
            int totalPages = count / PAGE_SIZE;
            if (count % PAGE_SIZE != 0) {
                totalPages++;
            }
            for (int pageIndex = 0; pageIndex < totalPages; pageIndex++) {
                List<Long> subIdList;
                if ((pageIndex + 1) * PAGE_SIZE > count) {
                    subIdList = idList.subList(pageIndex * PAGE_SIZE, idList.size());
                } else {
                    subIdList = idList.subList(pageIndex * PAGE_SIZE, (pageIndex + 1) * PAGE_SIZE);
                }
                if (!subIdList.isEmpty()) {
                    // The boolean returned per page is not used; the loop moves on to the next
                    // page either way.
                    updatePurorderreavailableqty(dbKey, processInfo, subIdList);
                }
            }
        }
        return true;
    }

    /**
     * Loads one page of pur_order objects and passes them to OrderUtil.writeReavailableqty with
     * the flag true.
     */
    private static boolean updatePurorderreavailableqty(String dbKey,StringBuilder processInfo,List<Long> ids) {

        StringBuilder selectSb = new StringBuilder();
        selectSb.append("id,billno");
        selectSb.append(",materialentry.id,materialentry.qty");
        selectSb.append(",materialentry.suminstockretqty,materialentry.sumrecretqty,materialentry.srcentryid,materialentry.entrystatus,materialentry.rowlogstatus");
        selectSb.append(",materialentry.sumrefundqty,materialentry.linetype");
        selectSb.append(",materialentry.basicunit,materialentry.material,materialentry.unit,materialentry.basicqty,materialentry.iscontrolqty,materialentry.saloutbaseqtyup");
        selectSb.append(",materialentry.relateoutstockbaseqty,materialentry.sumoutstockbaseqty,materialentry.schedulebaseqty,materialentry.sumreceiptbaseqty,materialentry.suminstockbaseqty");
        selectSb.append(",materialentry.sumrejqty,materialentry.sumrefundbaseqty,materialentry.reavailableqty,materialentry.basereavailableqty");

        // Restricts the load to the page's order ids; with at most 500 ids per page, the IN filter
        // stays bounded.
        QFilter qf = new QFilter("id", "in", ids);

        // Only the header fields and materialentry fields listed above are loaded on each order.
        DynamicObject[] load = BusinessDataServiceHelper.load("pur_order", selectSb.toString(), new QFilter[]{qf});
        OrderUtil.writeReavailableqty(load, true);
        return false;
    }

}
