/*
 * Fills in missing line type and business type ids on purchase return, instock, invoice, order,
 * receipt and check documents by copying them from the documents their entries were created from.
 * Each public upgrade method selects candidate entry ids, splits them into pages of PAGE_SIZE,
 * maps each page's source entry ids back to the target entry and header ids, reads the source
 * types, and applies them through batch updates. Return, instock, receipt, invoice and order pages
 * read their sources through a fixed "scm" route, while check entries read purchase instock,
 * return and receipt tables on the caller's route. Every update only touches rows whose value is
 * still 0 or null, so a rerun keeps values that are already set. Within a page the mapping must
 * run first, then the lookup, then the updates, because each step consumes the maps or parameter
 * lists filled by the one before it.
 */
package kd.scm.pur.common.upgrade;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.util.DateUtil;

/**
 * Holds only static helpers and constants; all working state lives in lists and maps created anew
 * for each page, so pages never share data.
 */
public class LineTypeBussiTypeUpgradePluginUtils {
    private static final Log LOG = LogFactory.getLog(LineTypeBussiTypeUpgradePluginUtils.class);
    /**
     * Number of entry ids handled per page; it also bounds the number of "?" placeholders in each
     * IN clause and sizes the per-page lists and maps.
     */
    private static final int PAGE_SIZE = 500;
    /**
     * 默认参数的值
     */
    private static final String DEFAULTVALUE = "0";

    /**
     fentryid
     */
    private static final String FENTRYID = "fentryid";

    /**
     * Localized progress prefix; callers append the candidate count and a newline to the caller's
     * processInfo.
     */
    private static String getTotalNumTips() {
        return ResManager.loadKDString("获取总数据量。", "LineTypeBussiTypeUpgradePluginUtils_1", "scm-pur-common", new Object[0]);
    }
    /**
     * 查询采购退货单要修改的分录id
     *
     * @param processInfo
     * @param dbKey
     * @return
     */
    public static boolean upgradePurReturnData(StringBuilder processInfo, String dbKey) {
        // The route comes from the caller's dbKey and is used for reading candidates and mapping
        // rows and for every update; only the source lookup in buildBizTypeLineTypeByScmc switches
        // to "scm".
        DBRoute dbRoute = new DBRoute(dbKey);
        Calendar calendar = Calendar.getInstance();
        // The date returned by DateUtil.getPreviousSomeMonth for the current time and 6 becomes
        // the single bind value for the fbilldate lower bound in the query below.
        Date date = DateUtil.getPreviousSomeMonth(calendar.getTime(),6);

        Object[] params = new Object[]{date};
        // Candidates are return entries missing a line type, or whose header misses a business
        // type, and which either have FSumCheckQty of 0 or a bill date on or after the computed
        // date; ids come back in descending order.
        String sqlAll="select tp.fentryid from T_PUR_RETURN t,T_PUR_RETURNENTRY tp,T_PUR_RETURNENTRY_A tpa where t.fid =tp.fid and tp.fid =tpa.fid "
                + "and tp.fentryid =tpa.fentryid and (tp.flinetypeid =0 or tp.flinetypeid is null or t.fbusinesstypeid=0 or t.fbusinesstypeid is null) and (tpa.FSumCheckQty=0 or t.fbilldate>=?) order by tp.fentryid  desc";
        try (DataSet dataSet = DB.queryDataSet("LineTypeBussiTypeUpgradePluginUtils.upgradePurReturnData", dbRoute,
                sqlAll, params)) {
            List<Object> idList = new ArrayList<>();
            // Every candidate id is loaded into memory before paging starts, so the DataSet is
            // fully consumed inside the try block.
            dataSet.forEach(row -> idList.add(row.getLong(FENTRYID)));
            processInfo.append(getTotalNumTips()).append(idList.size()).append("\n");
            //总页数
            int totalPages = getTotalPage(idList);
            // With no candidates getTotalPage returns 0 and the loop body never runs, so the
            // method only writes the zero count.
            for (int pageIndex = 0; pageIndex < totalPages; pageIndex++) {
                // The page is a subList view over idList and is passed straight to toArray for
                // binding, so idList must not be changed while pages are processed.
                List<Object> subIdList = getSubIdList(idList, pageIndex);
                // Cannot trigger for a page inside the computed range, yet it keeps an empty IN
                // list from reaching the mapping step.
                if (subIdList.isEmpty()) {
                    continue;
                }
                //数据库更新参数
                List<Object[]> biztypeParms = new ArrayList<>(PAGE_SIZE);
                List<Object[]> linetypeParms = new ArrayList<>(PAGE_SIZE);

                //生命映射关系集合
                Map<Long, Long> subIdMap = new HashMap<>(PAGE_SIZE);
                Map<Long, Long> subEntryIdMap = new HashMap<>(PAGE_SIZE);

                //构建映射关系
                setSrcEntryIdMapping(dbRoute, subIdList, subIdMap, subEntryIdMap, "T_PUR_RETURNENTRY_A");
                // Source types are looked up in T_IM_PURINBILL and T_IM_PURINBILLENTRY on the
                // "scm" route and turned into update parameters.
                buildBizTypeLineTypeByScmc(biztypeParms, linetypeParms, subIdMap, subEntryIdMap, "T_IM_PURINBILL",
                        "T_IM_PURINBILLENTRY");

                // Empty parameter lists are skipped so no batch update runs for a page whose
                // sources yielded nothing usable.
                if (!linetypeParms.isEmpty()) {
                    updateLineTypeData(dbRoute, linetypeParms, "T_PUR_RETURNENTRY");
                }
                if (!biztypeParms.isEmpty()) {
                    // Business types go to the return header by fid, while line types above go to
                    // the return entry by fentryid.
                    updateBussinessTypeData(dbRoute, biztypeParms, "T_PUR_RETURN");
                }
            }
        }
        // Completion always reports true; any failure surfaces as a KDBizException from the
        // helpers instead of a false result.
        return true;
    }
    /**
     * 查询采购入库单要修改的分录id
     *
     * @param processInfo
     * @param dbKey
     * @return
     */
    public static boolean upgradeInstockData(StringBuilder processInfo, String dbKey) {
        DBRoute dbRoute = new DBRoute(dbKey);
        Calendar calendar = Calendar.getInstance();
        // Same bill date lower bound as the return upgrade, built from the current time.
        Date date = DateUtil.getPreviousSomeMonth(calendar.getTime(),6);

        Object[] params = new Object[]{date};
        // Same selection rule as the return upgrade, applied to purchase instock headers, entries
        // and entry extensions.
        String sqlAll="select tp.fentryid from T_PUR_INSTOCK t,T_PUR_INSTOCKENTRY tp,T_PUR_INSTOCKENTRY_A tpa where t.fid =tp.fid and tp.fid =tpa.fid "
                + "and tp.fentryid =tpa.fentryid and (tp.flinetypeid =0 or tp.flinetypeid is null or t.fbusinesstypeid=0 or t.fbusinesstypeid is null) and (tpa.FSumCheckQty=0 or t.fbilldate>=?) order by tp.fentryid  desc";
        try (DataSet dataSet = DB.queryDataSet("LineTypeBussiTypeUpgradePluginUtils.upgradeInstockData", dbRoute,
                sqlAll, params)) {
            List<Object> idList = new ArrayList<>();
            dataSet.forEach(row -> idList.add(row.getLong(FENTRYID)));
            processInfo.append(getTotalNumTips()).append(idList.size()).append("\n");
            //总页数
            int totalPages = getTotalPage(idList);
            for (int pageIndex = 0; pageIndex < totalPages; pageIndex++) {
                List<Object> subIdList = getSubIdList(idList, pageIndex);
                if (subIdList.isEmpty()) {
                    continue;
                }
                //数据库更新参数
                List<Object[]> biztypeParms = new ArrayList<>(PAGE_SIZE);
                List<Object[]> linetypeParms = new ArrayList<>(PAGE_SIZE);

                //生命映射关系集合
                Map<Long, Long> subIdMap = new HashMap<>(PAGE_SIZE);
                Map<Long, Long> subEntryIdMap = new HashMap<>(PAGE_SIZE);

                //构建映射关系
                setSrcEntryIdMapping(dbRoute, subIdList, subIdMap, subEntryIdMap, "T_PUR_INSTOCKENTRY_A");
                buildBizTypeLineTypeByScmc(biztypeParms, linetypeParms, subIdMap, subEntryIdMap, "T_IM_PURINBILL",
                        "T_IM_PURINBILLENTRY");

                if (!linetypeParms.isEmpty()) {
                    updateLineTypeData(dbRoute, linetypeParms, "T_PUR_INSTOCKENTRY");
                }
                if (!biztypeParms.isEmpty()) {
                    // Header business types are written per fid, so several entries of one instock
                    // header produce several rows; once the first sets a value, the rest no longer
                    // match the 0-or-null guard.
                    updateBussinessTypeData(dbRoute, biztypeParms, "T_PUR_INSTOCK");
                }
            }
        }
        return true;
    }
    /**
     * 查询采购应付单要修改的分录id
     *
     * @param processInfo
     * @param dbKey
     * @return
     */
    public static boolean upgradeInvioceData(StringBuilder processInfo, String dbKey) {
        DBRoute dbRoute = new DBRoute(dbKey);
        // Invoice candidates are chosen on the entry table alone, by missing line type and
        // fisentrypay other than '1'; no header or bill date filter applies, so the query has no
        // bind values.
        String sqlAll="select tp.fentryid from T_PUR_INVOICENTRY2 tp,T_PUR_INVOICENTRY2_A tpa "
                + "where  tp.fid =tpa.fid and tp.fentryid =tpa.fentryid  and (tp.flinetypeid =0 or tp.flinetypeid is null) and tpa.fisentrypay!='1' order by tp.fentryid  desc";
        try (DataSet dataSet = DB.queryDataSet("LineTypeBussiTypeUpgradePluginUtils.upgradeInvioceData", dbRoute,
                sqlAll, null)) {
            List<Object> idList = new ArrayList<>();
            dataSet.forEach(row -> idList.add(row.getLong(FENTRYID)));
            processInfo.append(getTotalNumTips()).append(idList.size()).append("\n");
            //总页数
            int totalPages = getTotalPage(idList);
            for (int pageIndex = 0; pageIndex < totalPages; pageIndex++) {
                List<Object> subIdList = getSubIdList(idList, pageIndex);
                if (subIdList.isEmpty()) {
                    continue;
                }
                //数据库更新参数
                List<Object[]> biztypeParms = new ArrayList<>(PAGE_SIZE);
                List<Object[]> linetypeParms = new ArrayList<>(PAGE_SIZE);

                //生命映射关系集合
                Map<Long, Long> subIdMap = new HashMap<>(PAGE_SIZE);
                Map<Long, Long> subEntryIdMap = new HashMap<>(PAGE_SIZE);

                //构建映射关系
                setPoEntryIdMapping(dbRoute, subIdList, subIdMap, subEntryIdMap, "T_PUR_INVOICENTRY2_A");
                buildBizTypeLineTypeByScmc(biztypeParms, linetypeParms, subIdMap, subEntryIdMap, "T_PM_PURORDERBILL",
                        "T_PM_PURORDERBILLENTRY");

                // Only entry line types are written for invoices; no header business type update
                // is issued on this path.
                if (!linetypeParms.isEmpty()) {
                    updateLineTypeData(dbRoute, linetypeParms, "T_PUR_INVOICENTRY2");
                }

            }
        }
        return true;
    }

    /**
     * 查询采购订单要修改的分录id
     *
     * @param processInfo
     * @param dbKey
     * @return
     */
    public static boolean upgradeOrderData(StringBuilder processInfo, String dbKey) {
        DBRoute dbRoute = new DBRoute(dbKey);
        // Order candidates miss a line type or header business type and have an finvoiceqty below
        // fqty; there is no date bound.
        String sqlAll="select tp.fentryid from T_PUR_ORDER t,T_PUR_ORDERENTRY tp,T_PUR_ORDERENTRY_A tpa where t.fid =tp.fid and tp.fid =tpa.fid "
                + "and tp.fentryid =tpa.fentryid and (tp.flinetypeid =0 or tp.flinetypeid is null or t.fbusinesstypeid=0 or t.fbusinesstypeid is null) and tpa.finvoiceqty<fqty order by tp.fentryid desc";
        try (DataSet dataSet = DB.queryDataSet("LineTypeBussiTypeUpgradePluginUtils.upgradeOrderData", dbRoute,
                sqlAll, null)) {
            List<Object> idList = new ArrayList<>();
            dataSet.forEach(row -> idList.add(row.getLong(FENTRYID)));
            processInfo.append(getTotalNumTips()).append(idList.size()).append("\n");
            //总页数
            int totalPages = getTotalPage(idList);
            for (int pageIndex = 0; pageIndex < totalPages; pageIndex++) {
                List<Object> subIdList = getSubIdList(idList, pageIndex);
                if (subIdList.isEmpty()) {
                    continue;
                }
                //数据库更新参数
                List<Object[]> biztypeParms = new ArrayList<>(PAGE_SIZE);
                List<Object[]> linetypeParms = new ArrayList<>(PAGE_SIZE);

                //生命映射关系集合
                Map<Long, Long> subIdMap = new HashMap<>(PAGE_SIZE);
                Map<Long, Long> subEntryIdMap = new HashMap<>(PAGE_SIZE);

                //构建映射关系
                setPoEntryIdMapping(dbRoute, subIdList, subIdMap, subEntryIdMap, "T_PUR_ORDERENTRY_A");
                buildBizTypeLineTypeByScmc(biztypeParms, linetypeParms, subIdMap, subEntryIdMap, "T_PM_PURORDERBILL",
                        "T_PM_PURORDERBILLENTRY");

                if (!linetypeParms.isEmpty()) {
                    updateLineTypeData(dbRoute, linetypeParms, "T_PUR_ORDERENTRY");
                }
                if (!biztypeParms.isEmpty()) {
                    // Business types are written to the order header by fid under the same
                    // 0-or-null guard.
                    updateBussinessTypeData(dbRoute, biztypeParms, "T_PUR_ORDER");
                }
            }
        }
        return true;
    }
    /**
     * 查询采购收货单要修改的分录id
     *
     * @param processInfo
     * @param dbKey
     * @return
     */
    public static boolean upgradeReceiptData(StringBuilder processInfo, String dbKey) {

        DBRoute dbRoute = new DBRoute(dbKey);
        Calendar calendar = Calendar.getInstance();
        // Same bill date lower bound as the return and instock upgrades.
        Date date = DateUtil.getPreviousSomeMonth(calendar.getTime(),6);

        Object[] params = new Object[]{date};
        String sqlAll="select tp.fentryid from T_PUR_RECEIPT t,T_PUR_RECEIPTENTRY tp,T_PUR_RECEIPTENTRY_A tpa where t.fid =tp.fid and tp.fid =tpa.fid "
                + "and tp.fentryid =tpa.fentryid and (tp.flinetypeid =0 or tp.flinetypeid is null or t.fbusinesstypeid=0 or t.fbusinesstypeid is null) and (tpa.FSumCheckQty=0 or t.fbilldate>=?) order by tp.fentryid  desc";
        try (DataSet dataSet = DB.queryDataSet("LineTypeBussiTypeUpgradePluginUtils.upgradeReceiptData", dbRoute,
                sqlAll, params)) {
            List<Object> idList = new ArrayList<>();
            // The id column is read as "FEntryID" here, while the query selects fentryid and the
            // other methods read it through FENTRYID.
            dataSet.forEach(row -> idList.add(row.getLong("FEntryID")));
            processInfo.append(getTotalNumTips()).append(idList.size()).append("\n");

            //总页数
            int totalPages = getTotalPage(idList);
            for (int pageIndex = 0; pageIndex < totalPages; pageIndex++) {
                List<Object> subIdList = getSubIdList(idList, pageIndex);
                if (subIdList.isEmpty()) {
                    continue;
                }
                //数据库更新参数
                List<Object[]> biztypeParms = new ArrayList<>(PAGE_SIZE);
                List<Object[]> linetypeParms = new ArrayList<>(PAGE_SIZE);

                //生命映射关系集合
                Map<Long, Long> subIdMap = new HashMap<>(PAGE_SIZE);
                Map<Long, Long> subEntryIdMap = new HashMap<>(PAGE_SIZE);

                //构建映射关系
                setSrcEntryIdMapping(dbRoute, subIdList, subIdMap, subEntryIdMap, "T_PUR_RECEIPTENTRY_A");
                // Receipts take their source types from T_IM_PURRECBILL and T_IM_PURRECBILLENTRY,
                // not from the instock bill tables.
                buildBizTypeLineTypeByScmc(biztypeParms, linetypeParms, subIdMap, subEntryIdMap, "T_IM_PURRECBILL",
                        "T_IM_PURRECBILLENTRY");

                if (!linetypeParms.isEmpty()) {
                    updateLineTypeData(dbRoute, linetypeParms, "T_PUR_RECEIPTENTRY");
                }
                if (!biztypeParms.isEmpty()) {
                    updateBussinessTypeData(dbRoute, biztypeParms, "T_PUR_RECEIPT");
                }
            }
        }
        return true;
    }

    /**
     * 查询采购结案单要修改的分录id
     *
     * @param processInfo
     * @param dbKey
     * @return
     */
    public static boolean upgradeCheckData(StringBuilder processInfo, String dbKey) {
        DBRoute dbRoute = new DBRoute(dbKey);
        // Check candidates keep both type ids on the entry table itself and are limited to entries
        // whose fsuminvqty is below fqty; the query needs no bind values.
        String sqlAll="select tp.fentryid from T_PUR_CHECKENTRY2 tp,T_PUR_CHECKENTRY2_A tpa where  tp.fid =tpa.fid "
                + "and tp.fentryid =tpa.fentryid and (tp.flinetypeid =0 or tp.flinetypeid is null or tp.fbusinesstypeid=0 or tp.fbusinesstypeid is null) and tpa.fsuminvqty<fqty order by tp.fentryid  desc";
        try (DataSet dataSet = DB.queryDataSet("LineTypeBussiTypeUpgradePluginUtils.upgradeCheckData", dbRoute,
                sqlAll, null)) {
            List<Object> idList = new ArrayList<>();
            dataSet.forEach(row -> idList.add(row.getLong(FENTRYID)));
            processInfo.append(getTotalNumTips()).append(idList.size()).append("\n");
            //总页数
            int totalPages = getTotalPage(idList);
            for (int pageIndex = 0; pageIndex < totalPages; pageIndex++) {
                List<Object> subIdList = getSubIdList(idList, pageIndex);
                if (subIdList.isEmpty()) {
                    continue;
                }

                //数据库更新参数
                List<Object[]> linetypeParms = new ArrayList<>(PAGE_SIZE);
                List<Object[]> biztypeParms = new ArrayList<>(PAGE_SIZE);

                //生命映射关系集合
                Map<Long, Long> instockEntryIdMap = new HashMap<>(PAGE_SIZE);
                Map<Long, Long> returnEntryIdMap = new HashMap<>(PAGE_SIZE);
                Map<Long, Long> receiptEntryIdMap = new HashMap<>(PAGE_SIZE);

                //构建映射关系
                setCheckMapping(dbRoute, subIdList, instockEntryIdMap, returnEntryIdMap, receiptEntryIdMap);

                //根据入库单退货单收货单去获取业务类型业务行类型
                buildCheckBizTypeLineTypeBySrc(dbRoute, linetypeParms, biztypeParms, instockEntryIdMap,
                        returnEntryIdMap, receiptEntryIdMap);

                if (!linetypeParms.isEmpty()) {
                    updateLineTypeData(dbRoute, linetypeParms, "T_PUR_CHECKENTRY2");
                }

                if (!biztypeParms.isEmpty()) {
                    // Business types for check documents live on the entry, so they go through the
                    // entry-level update instead of a header update by fid.
                    updateCheckBussiTypeData(dbRoute, biztypeParms);
                }
            }
        }
        return true;
    }

    /**
     * 根据T_PUR_CHECKENTRY2_A中的源单类型和源单分录id，构建源单分录与结案单分录的映射Map。
     *
     * @param dbRoute             数据库路由
     * @param subIdList           结案单分录ID列表
     * @param instockEntryIdMap   用于存储入库单分录与结案单分录映射关系的Map集合
     * @param returnEntryIdMap    用于存储退货单分录与结案单分录映射关系的Map集合
     * @param receiptEntryIdMap   用于存储收货单分录与结案单分录映射关系的Map集合
     * @throws KDBizException 查询过程中出现错误时抛出
     */
    private static void setCheckMapping(DBRoute dbRoute, List<Object> subIdList, Map<Long, Long> instockEntryIdMap,
                                        Map<Long, Long> returnEntryIdMap, Map<Long, Long> receiptEntryIdMap) {
        // Returns early for an empty page, because buildParamPlaceHolder gives null for size 0.
        StringBuilder placeHolder = buildParamPlaceHolder(subIdList.size());
        if (placeHolder == null) {
            return;
        }

        StringBuilder sqlSub = new StringBuilder();
        // fsrcbilltype decides which source document family the entry came from, and fsrcentryid
        // is stored as a string that must be parsed.
        sqlSub.append("select fsrcbilltype,fsrcentryid,fentryid,fid from T_PUR_CHECKENTRY2_A where fentryid in (")
                .append(placeHolder).append(")");

        try (DataSet dataSet = DB.queryDataSet("LineTypeBussiTypeUpgradePluginUtils.setCheckMapping", dbRoute, sqlSub.toString(),
                subIdList.toArray())) {
            // An empty or null result leaves all three maps empty, and the later lookup then
            // returns without running any query.
            if (dataSet != null && !dataSet.isEmpty()) {
                dataSet.forEach(entry -> {
                    Long entryId = entry.getLong(FENTRYID);
                    String srcEntryIdStr = entry.getString("fsrcentryid");
                    String fsrcbilltype = entry.getString("fsrcbilltype");
                    // Rows whose source id is empty, "0" or not a parseable long, for example
                    // "12x", are skipped and their check entry is left unchanged.
                    if (StringUtils.isEmpty(srcEntryIdStr) || DEFAULTVALUE.equals(srcEntryIdStr) || !isValidLong(srcEntryIdStr)) {
                        return;
                    }
                    Long srcEntryId = Long.valueOf(srcEntryIdStr);
                    // Both the "pur_" and "scp_" forms of each bill type go to the same map; any
                    // other bill type is ignored.
                    if ("pur_instock".equals(fsrcbilltype) || "scp_instock".equals(fsrcbilltype)) {
                        instockEntryIdMap.put(srcEntryId, entryId);
                    } else if ("pur_return".equals(fsrcbilltype) || "scp_return".equals(fsrcbilltype)) {
                        returnEntryIdMap.put(srcEntryId, entryId);
                    } else if ("pur_receipt".equals(fsrcbilltype) || "scp_receipt".equals(fsrcbilltype)) {
                        receiptEntryIdMap.put(srcEntryId, entryId);
                    }
                });
            }
        } catch (Exception e) {
            // Any failure is rethrown as a KDBizException carrying only the original message, so
            // the original exception type and stack are not kept.
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * 根据采购入库单、采购退货单、采购收货单获取对应要修改的结案单的id以及业务类型和源单类型
     *
     * @param dbRoute
     * @param linetypeParms
     * @param biztypeParms
     * @param instockEntryIdMap
     * @param returnEntryIdMap
     * @param receiptEntryIdMap
     */
    private static void buildCheckBizTypeLineTypeBySrc(DBRoute dbRoute, List<Object[]> linetypeParms, List<Object[]> biztypeParms, Map<Long, Long> instockEntryIdMap, Map<Long, Long> returnEntryIdMap, Map<Long, Long> receiptEntryIdMap) {
        // The DataSet is declared outside the try so the finally block can close whatever
        // buildDataSet returned, even when iteration fails.
        DataSet dataSet = null;
        try {
            // The null argument means the combined set starts empty and is only filled by the
            // source families that have entries.
            dataSet = buildDataSet(dbRoute, instockEntryIdMap, returnEntryIdMap, receiptEntryIdMap, dataSet);
            if (dataSet == null || dataSet.isEmpty()) {
                return;
            }

            dataSet.forEach(row -> {
                //获取入库单退货单收货单id
                Long srcentryid = row.getLong(FENTRYID);
                //获取结案单的entryid
                Long entryId = instockEntryIdMap.get(srcentryid);
                // Lookup falls through instock, then return, then receipt; an id present in more
                // than one map resolves to the first map that holds it.
                if (entryId == null) {
                    entryId = returnEntryIdMap.get(srcentryid);
                }
                if (entryId == null) {
                    entryId = receiptEntryIdMap.get(srcentryid);
                }
                // Source headers here expose fbusinesstypeid, unlike the "scm" tables, which use
                // fbiztypeid.
                Object fbusinesstypeid = row.get("fbusinesstypeid");
                Object flinetypeid = row.get("flinetypeid");
                // Null or 0L types are skipped so a missing source value never becomes an update;
                // the cast assumes the column is read as a Long.
                if (fbusinesstypeid != null && !fbusinesstypeid.equals(0L)) {
                    Long biztype = (Long) fbusinesstypeid;
                    // Parameter order matches the update SQL: the new value first, then the check
                    // entry id for the WHERE clause.
                    Object[] biztypeParam = new Object[]{biztype, entryId};
                    biztypeParms.add(biztypeParam);
                }
                if (flinetypeid != null && !flinetypeid.equals(0L)) {
                    Long linetype = (Long) flinetypeid;
                    Object[] linetypeParam = new Object[]{linetype, entryId};
                    linetypeParms.add(linetypeParam);
                }
            });
        } catch (Exception e) {
            // Errors from building or iterating the combined set are wrapped the same way as in
            // the mapping step.
            throw new KDBizException(e.getMessage());
        } finally {
            // Closes the combined set built by the join helpers; the per-query sets are already
            // closed by their own try blocks.
            if (dataSet != null) {
                dataSet.close();
            }
        }
    }

    /**
     * 依次查询入库单、退货单、收货单的业务类型和行类型并合并为一个DataSet
     *
     * @param dbRoute           数据路由
     * @param instockEntryIdMap 入库单分录与结案单分录的映射关系
     * @param returnEntryIdMap  退货单分录与结案单分录的映射关系
     * @param receiptEntryIdMap 收货单分录与结案单分录的映射关系
     * @param dataSet           当前数据集
     * @return 合并后的数据集
     */
    private static DataSet buildDataSet(DBRoute dbRoute, Map<Long, Long> instockEntryIdMap,
        Map<Long, Long> returnEntryIdMap, Map<Long, Long> receiptEntryIdMap, DataSet dataSet) {
        // The order matters: instock runs first and can only replace the incoming set, while
        // return and receipt are merged into whatever exists so far.
        dataSet = joinInstockDataSet(dbRoute, instockEntryIdMap, dataSet);

        dataSet = joinReturnDataSet(dbRoute, returnEntryIdMap, dataSet);

        dataSet = joinReceiptDataSet(dbRoute, receiptEntryIdMap, dataSet);
        return dataSet;
    }

    /**
     * 处理入库单数据集的查询和合并
     *
     * @param dbRoute           数据库路由
     * @param instockEntryIdMap 入库单分录与结案单分录的映射关系
     * @param dataSet           当前数据集
     * @return 合并后的数据集
     */
    private static DataSet joinInstockDataSet(DBRoute dbRoute, Map<Long, Long> instockEntryIdMap,
                                              DataSet dataSet) {
        // With no instock entries the incoming set passes through unchanged.
        if (!instockEntryIdMap.isEmpty()) {
            // Placeholder count equals the number of map keys, and the keys are bound in keySet
            // order to match it.
            final StringBuilder placeHolder = buildParamPlaceHolder(instockEntryIdMap.size());
            if (placeHolder != null) {
                final StringBuilder instockSql = new StringBuilder();
                instockSql.append(
                                "select pb.fid,pb.fbusinesstypeid,pe.fentryid,pe.flinetypeid from T_PUR_INSTOCK pb, ")
                        .append("T_PUR_INSTOCKENTRY pe where pb.fid=pe.fid and pe.fentryid in (").append(placeHolder).append(")");

                try (DataSet instockSet = DB.queryDataSet(
                        "LineTypeBussiTypeUpgradePluginUtils.buildCheckBizTypeLineTypeBySrc",
                        dbRoute, instockSql.toString(),
                        instockEntryIdMap.keySet().toArray())) {
                    if (instockSet != null) {
                        // A copy is kept because the queried set is closed when this try block
                        // ends; it replaces the incoming set rather than merging with it.
                        dataSet = instockSet.copy();
                    }
                }
            }
        }
        return dataSet;
    }

    /**
     * 处理退货单数据集的查询和合并
     *
     * @param dbRoute           数据库路由
     * @param returnEntryIdMap 退货单分录与结案单分录的映射关系
     * @param dataSet           当前数据集
     * @return 合并后的数据集
     */
    private static DataSet joinReturnDataSet(DBRoute dbRoute, Map<Long, Long> returnEntryIdMap,
                                              DataSet dataSet) {
        // No query runs when no check entry on the page came from a return.
        if (!returnEntryIdMap.isEmpty()) {
            final StringBuilder placeHolder = buildParamPlaceHolder(returnEntryIdMap.size());
            if (placeHolder != null) {
                final StringBuilder returnSql = new StringBuilder();
                returnSql.append(
                                "select pb.fid,pb.fbusinesstypeid,pe.fentryid,pe.flinetypeid from T_PUR_RETURN pb, ")
                        .append("T_PUR_RETURNENTRY pe where pb.fid=pe.fid and pe.fentryid in (").append(placeHolder).append(")");

                try (DataSet returnSet = DB.queryDataSet(
                        "LineTypeBussiTypeUpgradePluginUtils.buildCheckBizTypeLineTypeBySrc1",
                        dbRoute, returnSql.toString(),
                        returnEntryIdMap.keySet().toArray())) {
                    if (returnSet != null) {
                        // Merged through joinDataSet, which copies the result when nothing has
                        // been collected yet.
                        dataSet = joinDataSet(returnSet, dataSet);
                    }
                }
            }
        }
        return dataSet;
    }

    /**
     * 处理收货单数据集的查询和合并
     *
     * @param dbRoute           数据库路由
     * @param receiptEntryIdMap 收货单分录与结案单分录的映射关系
     * @param dataSet           当前数据集
     * @return 合并后的数据集
     */
    private static DataSet joinReceiptDataSet(DBRoute dbRoute, Map<Long, Long> receiptEntryIdMap,
                                               DataSet dataSet) {
        // No query runs when no check entry on the page came from a receipt.
        if (!receiptEntryIdMap.isEmpty()) {
            final StringBuilder placeHolder = buildParamPlaceHolder(receiptEntryIdMap.size());
            if (placeHolder != null) {
                final StringBuilder receiptSql = new StringBuilder();
                receiptSql.append(
                                "select pb.fid,pb.fbusinesstypeid,pe.fentryid,pe.flinetypeid from T_PUR_RECEIPT pb, ")
                        .append("T_PUR_RECEIPTENTRY pe where pb.fid=pe.fid and pe.fentryid in (").append(placeHolder).append(")");

                try (DataSet receiptSet = DB.queryDataSet(
                        "LineTypeBussiTypeUpgradePluginUtils.buildCheckBizTypeLineTypeBySrc2",
                        dbRoute, receiptSql.toString(),
                        receiptEntryIdMap.keySet().toArray())) {
                    if (receiptSet != null) {
                        // Same merge as for returns, applied last in the chain.
                        dataSet = joinDataSet(receiptSet, dataSet);
                    }
                }
            }
        }
        return dataSet;
    }

    /**
     * 合并数据集
     *
     * @param newSet 新数据集
     * @param dataSet 当前数据集
     * @return 合并后的数据集
     */
    private static DataSet joinDataSet(DataSet newSet, DataSet dataSet) {
        // When nothing has been collected yet, or the collected set is empty, a copy of the new
        // set is used so it outlives the caller's try block.
        if (dataSet == null || dataSet.isEmpty()) {
            dataSet = newSet.copy();
        } else {
            // Otherwise the current set is combined with the new one through DataSet.join.
            dataSet = dataSet.join(newSet);
        }
        return dataSet;
    }

    /**
     * 根据源单据查询业务类型和行类型，构建更新主表业务类型和分录行类型的参数
     *
     * @param biztypeParms   更新主表业务类型的参数集合
     * @param linetypeParms  更新分录行类型的参数集合
     * @param subIdMap       源单分录id与待更新单据id的映射
     * @param subEntryIdMap  源单分录id与待更新单据分录id的映射
     * @param tableName      源单主表
     * @param entryTableName 源单分录表
     */
    private static void buildBizTypeLineTypeByScmc(List<Object[]> biztypeParms,
                                                   List<Object[]> linetypeParms, Map<Long, Long> subIdMap,
                                                   Map<Long, Long> subEntryIdMap, String tableName, String entryTableName) {
        // Nothing to look up when the mapping step found no usable source ids for this page.
        if (subEntryIdMap.isEmpty()) {
            return;
        }
        // The source bill tables are always queried through the "scm" route, whatever dbKey the
        // caller passed.
        DBRoute dbRoute = new DBRoute("scm");
        final StringBuilder placeHolder = buildParamPlaceHolder(subEntryIdMap.size());
        if (placeHolder == null) {
            return;
        }
        final StringBuilder sqlPm = new StringBuilder();
        // Table names are appended into the SQL, so only the fixed names passed by the upgrade
        // methods reach this query; the ids are bound as parameters.
        sqlPm.append("select pb.fid,pb.fbiztypeid,pe.fentryid,pe.flinetypeid from ").append(tableName).append(" pb, ")
                .append(entryTableName).append(" pe where pb.fid=pe.fid and pe.fentryid in (").append(placeHolder).append(")");

        try (DataSet dataSet = DB.queryDataSet("LineTypeBussiTypeUpgradePluginUtils.buildReturnBizTypeLineTypeByScmc",
                dbRoute, sqlPm.toString(), subEntryIdMap.keySet().toArray())) {
            if (dataSet == null || dataSet.isEmpty()) {
                return;
            }

            dataSet.forEach(row -> {
                Long srcentryid = row.getLong(FENTRYID);
                // Each returned source entry id is a key of both maps, since both are filled
                // together in the mapping step.
                Long entryId = subEntryIdMap.get(srcentryid);
                Long id = subIdMap.get(srcentryid);
                Object fbiztypeid = row.get("fbiztypeid");
                Object flinetypeid = row.get("flinetypeid");
                // A null or 0L source value is not copied, so the target keeps its 0 or null value
                // and stays a candidate for a later run.
                if (fbiztypeid != null && !fbiztypeid.equals(0L)) {
                    Long biztype = (Long) fbiztypeid;
                    // Business type parameters use the target header fid from subIdMap, because
                    // the header update matches on fid.
                    Object[] biztypeParam = new Object[]{biztype, id};
                    biztypeParms.add(biztypeParam);
                }
                if (flinetypeid != null && !flinetypeid.equals(0L)) {
                    Long linetype = (Long) flinetypeid;
                    // Line type parameters use the target entry id from subEntryIdMap, because the
                    // entry update matches on fentryid.
                    Object[] linetypeParam = new Object[]{linetype, entryId};
                    linetypeParms.add(linetypeParam);
                }
            });
        } catch (Exception e) {
            // Query or cast failures are rethrown as a KDBizException with the original message.
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * 设置源单分录id与分录id的映射
     *
     * @param dbRoute       数据库路由器
     * @param subIdList     待更新的分录id集合
     * @param subIdMap      源单分录id与单据id集合
     * @param subEntryIdMap 源单分录id与分录id集合
     * @param tableName     分录表
     */
    private static void setSrcEntryIdMapping(DBRoute dbRoute, List<Object> subIdList, Map<Long, Long> subIdMap,
                                             Map<Long, Long> subEntryIdMap, String tableName) {

        // An empty page yields no placeholder string, so the method returns without querying and
        // leaves both maps empty.
        final StringBuilder placeHolder = buildParamPlaceHolder(subIdList.size());
        if (placeHolder == null) {
            return;
        }

        final StringBuilder sqlSub = new StringBuilder();
        // Only the extension table name varies; the query always reads fsrcentryid, fentryid and
        // fid for the page's entry ids.
        sqlSub.append("select fsrcentryid,fentryid,fid from ").append(tableName).append(" where fentryid in (")
                .append(placeHolder).append(")");

        try (DataSet dataSet = DB.queryDataSet("LineTypeBussiTypeUpgradePluginUtils.setReceiptInstockMapping", dbRoute,
                sqlSub.toString(), subIdList.toArray())) {

            if (dataSet != null && !dataSet.isEmpty()) {
                dataSet.forEach(entry -> {
                    Long entryId = entry.getLong(FENTRYID);
                    Long id = entry.getLong("fid");
                    String srcEntryId = entry.getString("fsrcentryid");
                    // Source ids that are empty, "0" or not numeric are dropped, so those entries
                    // get no source lookup and no update.
                    if (StringUtils.isNotEmpty(srcEntryId) && !DEFAULTVALUE.equals(srcEntryId)
                            && isValidLong(srcEntryId)) {
                        // Both maps are written with the same parsed key, which keeps their key
                        // sets equal for the lookup in buildBizTypeLineTypeByScmc.
                        subEntryIdMap.put(Long.valueOf(srcEntryId), entryId);
                        subIdMap.put(Long.valueOf(srcEntryId), id);
                    }
                });
            }
        } catch (Exception e) {
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * 判断字符串是否为有效的长整型数值
     *
     * @param value
     * @return
     */
    public static boolean isValidLong(String value) {
        // Parsing is the only check: null and text such as "abc" throw NumberFormatException and
        // give false, while values beyond the long range also fail.
        try {
            Long.parseLong(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 设置源订单分录id与分录id的映射
     *
     * @param dbRoute       数据库路由器
     * @param subIdList     待更新的分录id集合
     * @param subIdMap      订单分录id与单据id集合
     * @param subEntryIdMap 订单分录id与分录id集合
     * @param tableName     分录表
     */
    private static void setPoEntryIdMapping(DBRoute dbRoute, List<Object> subIdList, Map<Long, Long> subIdMap,
                                            Map<Long, Long> subEntryIdMap, String tableName) {

        // An empty page returns before any query, as in setSrcEntryIdMapping.
        final StringBuilder placeHolder = buildParamPlaceHolder(subIdList.size());
        if (placeHolder == null) {
            return;
        }

        final StringBuilder sqlSub = new StringBuilder();
        // Same layout as setSrcEntryIdMapping, but the link column is fpoentryid, the order entry
        // the document came from.
        sqlSub.append("select fpoentryid,fentryid,fid from ").append(tableName).append(" where fentryid in (")
                .append(placeHolder).append(")");

        try (DataSet dataSet = DB.queryDataSet("LineTypeBussiTypeUpgradePluginUtils.setPoEntryIdMapping", dbRoute,
                sqlSub.toString(), subIdList.toArray())) {

            if (dataSet != null && !dataSet.isEmpty()) {
                dataSet.forEach(entry -> {
                    Long entryId = entry.getLong(FENTRYID);
                    Long id = entry.getLong("fid");
                    String poEntryId = entry.getString("fpoentryid");
                    // The same filters as for fsrcentryid apply: empty, "0" and non-numeric order
                    // entry ids are skipped.
                    if (StringUtils.isNotEmpty(poEntryId) && !DEFAULTVALUE.equals(poEntryId) && isValidLong(poEntryId)) {
                        subEntryIdMap.put(Long.valueOf(poEntryId), entryId);
                        subIdMap.put(Long.valueOf(poEntryId), id);
                    }
                });
            }
        } catch (Exception e) {
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * Builds a comma separated list of "?" with one per bound value, for example size 3 gives
     * "?,?,?"; size 0 returns null, and every caller returns early on null.
     */
    private static StringBuilder buildParamPlaceHolder(int size) {
        if (size == 0) {
            return null;
        }
        final StringBuilder selectFields = new StringBuilder();
        for (int i = 0; i < size; i++) {
            selectFields.append("?").append(",");
        }
        // Removes the comma left after the last "?".
        selectFields.deleteCharAt(selectFields.length() - 1);
        return selectFields;
    }


    /**
     * 获取list中的数据的某一页集合
     *
     * @param idList    数据id集合
     * @param pageIndex 第几页
     * @return 对应页数的数据集合
     */
    private static List<Object> getSubIdList(List<Object> idList, int pageIndex) {
        final List<Object> subIdList;
        // Page indexes start at 0; with 1200 ids, page 0 is ids 0 to 499, page 1 is 500 to 999,
        // and page 2 hits this branch and gets 1000 to 1199.
        if ((pageIndex + 1) * PAGE_SIZE > idList.size()) {
            subIdList = idList.subList(pageIndex * PAGE_SIZE, idList.size());
        } else {
            subIdList = idList.subList(pageIndex * PAGE_SIZE, (pageIndex + 1) * PAGE_SIZE);
        }
        return subIdList;
    }

    /**
     * 计算总页数
     *
     * @param idList 总的数据量集合
     * @return 返回总页数
     */
    private static int getTotalPage(List<Object> idList) {
        int count = idList.size();
        // Integer division plus one for any remainder: 1200 ids give 1200 / 500 = 2 full pages and
        // a remainder of 200, so 3 pages; 1000 ids give exactly 2; 0 ids give 0.
        int totalPages = count / PAGE_SIZE;
        if (count % PAGE_SIZE != 0) {
            totalPages = totalPages + 1;
        }
        return totalPages;
    }

    /**
     * Each parameter array is {line type, entry id}; the guard on flinetypeid keeps values that
     * are already set, and the table name comes from the fixed names in the upgrade methods.
     */
    private static void updateLineTypeData(DBRoute dbRoute, List<Object[]> parms, String tableName) {
        DB.executeBatch(dbRoute, "update " + tableName + " set flinetypeid = ? where (flinetypeid=0 or flinetypeid is null) and fentryid = ?", parms);
    }

    /**
     * Each parameter array is {business type, header fid}; repeated rows for the same fid change
     * nothing once the first one has set a value.
     */
    private static void updateBussinessTypeData(DBRoute dbRoute, List<Object[]> parms, String tableName) {
        DB.executeBatch(dbRoute, "update  " + tableName + " set fbusinesstypeid = ? where (fbusinesstypeid=0 or fbusinesstypeid is null) and fid = ?", parms);
    }

    /**
     * Check documents keep their business type per entry, so this update matches fentryid on
     * T_PUR_CHECKENTRY2 and uses {business type, check entry id} parameters.
     */
    private static void updateCheckBussiTypeData(DBRoute dbRoute, List<Object[]> parms) {
        DB.executeBatch(dbRoute, "update T_PUR_CHECKENTRY2 set fbusinesstypeid = ? where (fbusinesstypeid=0 or fbusinesstypeid is null) and fentryid = ?", parms);
    }

}
