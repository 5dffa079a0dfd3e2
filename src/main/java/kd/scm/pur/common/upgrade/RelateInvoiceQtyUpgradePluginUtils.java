/*
 * Upgrade steps that rewrite purchase tables with direct SQL on the route named by dbKey.
 * upgradeCheckData first overwrites each check entry's related invoice quantity and amount with
 * its cumulative invoiced values. It then adds the quantity and matched tax-inclusive amount of
 * invoices from the last 12 months onto that base, grouped by source entry, in batches of
 * PAGE_SIZE rows. upgradeInvoiceActchecktaxData recomputes the actual matched tax on every invoice
 * line. Both methods return true once their statements have run.
 */
package kd.scm.pur.common.upgrade;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.util.DateUtil;

/**
 * @desc relateInvoiceQty 升级工具类
 * 
 */
public class RelateInvoiceQtyUpgradePluginUtils {

	/**
	 * 日志
	 */
	private static final Log LOG = LogFactory.getLog(RelateInvoiceQtyUpgradePluginUtils.class);

	/**
	 * 默认分页大小
	 */
	private static final int PAGE_SIZE = 500;

	/**
	 * 总数据量提示
	 */
	private static String getTotalNumTips() {
		return ResManager.loadKDString("获取总数据量。", "LineTypeBussiTypeUpgradePluginUtils_1", "scm-pur-common");
	}

	/**
	 * 升级采购对账单分录的已关联发票数量、已关联发票金额：
	 * 1.先以累计开票数量、累计开票金额初始化
	 * 2.再取近一年的采购发票（状态A/B），按源单分录（fsrcentryid、fsrcbillid、fsrcbilltype）汇总数量和实际匹配价税合计，分批累加
	 */
	public static boolean upgradeCheckData(final StringBuilder pProcessInfo, String dbKey) {

		DBRoute dbRoute = new DBRoute(dbKey);
		// Overwrites the related amount with the cumulative invoiced amount, and the related
		// quantity with the cumulative invoiced quantity. The batch below adds onto this base, so
		// it must run first. Because it overwrites, a rerun does not add twice.
		String updateSql = "update t_pur_checkentry2_a set frelateinvoiceamt =fsuminvamt,frelateinvoiceqty = fsuminvqty";
		DB.execute(dbRoute, updateSql);

		Calendar calender = Calendar.getInstance();
		// Cutoff is the current time minus 12 months; only invoices whose bill date is on or after
		// it are summed.
		Date date = DateUtil.getPreviousSomeMonth(calender.getTime(), 12);
		Object[] params = {date};
		// 取近一年的采购发票（A/B），按源单分组（fsrcentryid、fsrcbillid、fsrcbilltype）
		String sqlAll = "select  tea.fsrcentryid,tea.fsrcbillid,tea.fsrcbilltype,sum(te.fqty) fqty ,sum(te.factchecktaxamount) factchecktaxamount from t_pur_invoice t left join t_pur_invoicentry2 te on t.fid = te.fid " +
				"left join t_pur_invoicentry2_a tea on te.fentryid = tea.fentryid where (t.fbillstatus ='A' or t.fbillstatus ='B') and tea.fcheckbillno !=' ' and t.fbilldate >=?  group by tea.fsrcentryid,tea.fsrcbillid,tea.fsrcbilltype";
		// Try-with-resources closes the DataSet. All grouped rows are copied into memory before
		// any update runs.
		try (DataSet dataSet = DB.queryDataSet("RelateInvoiceQtyUpgradePluginUtils.upgradeCheckData", dbRoute, sqlAll, params)) {
			List<Object[]> relateinvoiceqtyParms = new ArrayList<>(PAGE_SIZE);
			dataSet.forEach(row -> {
				// Element order must match the placeholders of the batch update below: quantity,
				// amount, source entry id, source bill id. fsrcbilltype is a grouping column, but
				// the update matches rows only on entry id and bill id.
				Object[] parm = {row.get("fqty"), row.get("factchecktaxamount"), row.get("fsrcentryid"), row.get("fsrcbillid")};
				relateinvoiceqtyParms.add(parm);
			});
			pProcessInfo.append(getTotalNumTips()).append(relateinvoiceqtyParms.size()).append("\n");
			// Example: 1201 grouped rows give 3 pages of 500, 500 and 201.
			int totalPages = getTotalPage(relateinvoiceqtyParms);
			for (int pageIndex = 0; pageIndex < totalPages; pageIndex++) {
				List<Object[]> subIdList = getSubIdList(relateinvoiceqtyParms, pageIndex);

				if (!subIdList.isEmpty()) {
					DB.executeBatch(dbRoute, "update t_pur_checkentry2_a set frelateinvoiceqty = frelateinvoiceqty+?,frelateinvoiceamt = frelateinvoiceamt+? where  fsrcentryid = ? and  fsrcbillid = ?", subIdList);
				}
			}
		}
		return true;
	}

	/**
	 * Returns a subList view of idList for the page, not a copy. Example: with 1201 rows, page 2
	 * spans indexes 1000 to 1201, which is 201 rows.
	 */
	private static List<Object[]> getSubIdList(List<Object[]> idList, int pageIndex) {

		List<Object[]> subIdList;
		if ((pageIndex + 1) * PAGE_SIZE > idList.size()) {
			subIdList = idList.subList(pageIndex * PAGE_SIZE, idList.size());
		} else {
			subIdList = idList.subList(pageIndex * PAGE_SIZE, (pageIndex + 1) * PAGE_SIZE);
		}

		return subIdList;
	}

	/**
	 * Ceiling division. Zero rows give zero pages, so the update loop does not run.
	 */
	private static int getTotalPage(List<?> idList) {

		int count = idList.size();
		int totalPages = count / PAGE_SIZE;
		if (0 != count % PAGE_SIZE) {
			totalPages++;
		}
		return totalPages;
	}

	/**
	 * 采购发票行实际匹配税额 = 实际匹配价税合计 - 实际匹配金额
	 */
	public static boolean upgradeInvoiceActchecktaxData(final StringBuilder pProcessInfo, String dbKey) {
		DBRoute dbRoute = new DBRoute(dbKey);
		// No WHERE clause, so every invoice line is recomputed. Because it is an assignment,
		// running it again gives the same result.
		String updateSql = "update t_pur_invoicentry2 set factchecktax = factchecktaxamount -factcheckamount";
		DB.execute(dbRoute, updateSql);
		return true;
	}
}
