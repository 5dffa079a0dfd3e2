/*
 * Turns received entry rows into request payloads for two ApiUtil calls. getBotpRule sends the
 * order bill and entry ids that getBillIdInfo collects, together with the target bill type.
 * toRecive sends per-entry receipt details that getBillInfo builds and groupDataBySrcBillId
 * buckets by outbound bill id. getBillInfo and getAvailableData append the suffix index to every
 * field name they read, so one row can carry several suffixed field sets. getAvailableData uses
 * that suffix to drop rows, or lower their receive quantity, against quantities queried from the
 * sales outbound entries.
 */
package kd.scm.pur.common;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.ApiUtil;
import kd.scm.common.util.CommonUtil;
import kd.scm.common.util.DynamicObjectUtil;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class ReceiptUtil {

    private static final String TO_RECEIVE = "toReceive";
    /**
     * Fields copied into each detail map: a null value becomes an empty string, and a
     * DynamicObject value is replaced by its base data number.
     */
    private static final String[] VALID_PRO = {"warehouse", "location", "lot", "project", "trace", "unit", "basicUnit", "note"};

    /**
     * 获取botprule
     */
    public static String getBotpRule(List<DynamicObject> list, String targetBillType) {
        Map<String, Object> billInfoMap = getBillIdInfo(list);
        String rules = "";
        // getBillIdInfo always puts both keys for a non-empty list, even when the sets are empty,
        // so this is false only for an empty list, and then an empty string is returned.
        if (billInfoMap.size() > 0) {
            Map<String, Object> param = new HashMap<>();
            // The target bill type travels inside the same data map as the billId and entryId
            // sets.
            billInfoMap.put("targetBillType", targetBillType);
            param.put("data", billInfoMap);
            param.put("code", "200");
            rules = ApiUtil.botpQuery(param);
        }
        return rules;
    }

    /**
     * 源头单据信息
     */
    public static Map<String, Object> getBillIdInfo(List<DynamicObject> list) {
        Map<String, Object> dataMap = new HashMap<>(8);
        if (list.size() == 0) {
            return dataMap;
        }
        Set<String> entryIdSet = new HashSet<>();
        Set<String> billIdSet = new HashSet<>();

        for (DynamicObject entry : list) {
            // 源头单据分录内码
            String srcEntryId = entry.getString("poentryid");
            // Rows with a null or blank order entry id are skipped, and their bill id is not
            // collected either; a null pobillid is stored as the string "null" by String.valueOf.
            if (null != srcEntryId && srcEntryId.trim().length() > 0) {
                entryIdSet.add(srcEntryId);
                // 源头单据内码
                String billId = String.valueOf(entry.get("pobillid"));
                billIdSet.add(billId);
            }
        }
        dataMap.put("billId", billIdSet);
        dataMap.put("entryId", entryIdSet);
        return dataMap;
    }

    /**
     * 调用销售出库下推收货单接口
     */
    public static String toRecive(List<DynamicObject> list, String botpNumber, String index) {
        String msg = null;
        // 源头单据id，{分录1，数量1}
        Map<String, Object> billInfoMap = getBillInfo(list, index);
        // The grouped map is empty when no row had a non-blank suffixed order entry id; then no
        // call is made and null is returned.
        if (billInfoMap.size() > 0) {
            billInfoMap.put("botpNumber", botpNumber);
            Map<String, Object> param = new HashMap<>();
            param.put("tobilltype", "receive");
            param.put("billtype", "pur_outstock");
            param.put("data", billInfoMap);
            param.put("action", TO_RECEIVE);
            param.put("code", "200");
            msg = ApiUtil.purSaloutToRec(param);
        }
        return msg;
    }

    /**
     * 源头单据信息
     */
    public static Map<String, Object> getBillInfo(List<DynamicObject> list, String index) {
        Map<String, Object> dataMap = new HashMap<>(8);
        // 结果集，key为分录行id
        for (DynamicObject entry : list) {
            Map<String, Object> detailMap = new HashMap<>();
            // 源头单据分录内码
            Object srcEntryId = entry.get("poentryid" +index);
            if (srcEntryId == null || srcEntryId.toString().trim().isEmpty()) {
                continue;
            }
            for (String property : VALID_PRO) {
                Object val = entry.get(property +index);
                if (null == val) {
                    detailMap.put(property, "");
                } else if (val instanceof DynamicObject) {
                    Object number = DynamicObjectUtil.getBDNumberOfValue((DynamicObject) val);
                    detailMap.put(property, number);
                } else {
                    detailMap.put(property, val);
                }
            }

            BigDecimal recieveQty = CommonUtil.getBigDecimalPro(entry.get("receiveqty" +index));
            // The outbound entry id keys the flat map, so a later row with the same entry id
            // replaces the earlier one.
            String entryIdStr = entry.getString("entryid" +index);
            String billIdStr = entry.getString("billid" +index);
            detailMap.put("entryId", srcEntryId);
            detailMap.put("billid", entry.get("pobillid" +index));
            detailMap.put("qty",  recieveQty);
            detailMap.put("srcEntryId",  entryIdStr);
            detailMap.put("srcBillId",  billIdStr);
            // Each detail holds the order ids (entryId, billid), the quantity to receive and the
            // outbound ids (srcEntryId, srcBillId) used for grouping.
            dataMap.put(entryIdStr, detailMap);

        }
        // Example: rows with outbound entry ids "11" and "12" that share outbound bill "5" become
        // {"5": [detail11, detail12]}.
        return groupDataBySrcBillId(dataMap);
    }

	/**
	 * 按srcBillId分组
	 */
	public static Map<String, Object> groupDataBySrcBillId(Map<String, Object> dataMap) {
		Map<String, Object> groupedData = new HashMap<>();
		// 遍历原始数据，按srcBillId分组
		dataMap.forEach((key, val) -> {
			@SuppressWarnings("unchecked")
			Map<String, Object> data = (Map<String, Object>) val;
			// String.valueOf turns a missing srcBillId into "null", so such details share one
			// "null" group.
			String srcBillId = String.valueOf(data.get("srcBillId"));
			// 如果该srcBillId对应的列表已存在，则追加到列表中；否则创建新列表
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> list = (List<Map<String, Object>>) groupedData.get(srcBillId);
			if (list == null) {
				list = new ArrayList<>();
			}
			list.add(data);
			// Putting the list back is needed only for a new list; re-putting an existing list is
			// harmless.
			groupedData.put(srcBillId, list);

		});

		return groupedData;
	}
    
    /**
     * 获取可用的数据
     */
    public static List<DynamicObject> getAvailableData(List<DynamicObject> list, String index){
        // 容量: 避免频繁扩容
        List<DynamicObject> availableData = new ArrayList<>(list.size());
        Map<Long, DynamicObject> salOutEntryIdOfData = new HashMap<>(list.size());
        for (DynamicObject entry: list) {
        	// 销售出库分录id
        	String entryid = entry.getString("entryid" +index);
            // Rows without a suffixed entry id are never looked up and so never appear in the
            // result; Long.parseLong throws on a non-numeric id, and duplicate ids keep only the
            // last row.
            if(entryid != null && !entryid.isEmpty()) {
                salOutEntryIdOfData.put(Long.parseLong(entryid), entry);
            }
        }
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), "scp_saloutstock",
                "id,materialentry.id entryid,materialentry.qty qty,materialentry.sumreceiptqty sumreceiptqty,materialentry.suminstockqty suminstockqty",
                new QFilter[]{new QFilter("materialentry.id", "in", salOutEntryIdOfData.keySet())}, "id");) {
            // Results are added in the query's id order, not in input order.
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                String entryid = row.getString("entryid");
                DynamicObject verifyData = salOutEntryIdOfData.get(Long.parseLong(entryid));
                if(verifyData == null) {
                	continue;
                }
                BigDecimal qty = row.getBigDecimal("qty");
                BigDecimal receiveqty = verifyData.getBigDecimal("receiveqty" +index);
                BigDecimal availableQty;
                BigDecimal sumreceiptqty = row.getBigDecimal("sumreceiptqty");
                BigDecimal suminstockqty = row.getBigDecimal("suminstockqty");
                // The larger of the received and stocked totals is subtracted; for example qty
                // 100, received 30 and stocked 40 leave 60.
                if (sumreceiptqty.compareTo(suminstockqty) >= 0) {
                    availableQty = qty.subtract(sumreceiptqty);
                } else {
                    availableQty = qty.subtract(suminstockqty);
                }
                // A remainder of zero or less (more received or stocked than ordered) drops the
                // entry.
                if(availableQty.compareTo(BigDecimal.ZERO) <= 0) {
                	continue;
                }
                // A row asking for no more than is left passes unchanged; for example 60 left and
                // 50 requested keeps 50.
                if(availableQty.compareTo(receiveqty) >= 0) {
                    availableData.add(verifyData);
                    continue;
                }
                // 设置可收货数量
                verifyData.set("receiveqty" +index, availableQty);
                availableData.add(verifyData);
            }
        }
        return availableData;
    }

}
