/*
 * Static helpers for purchase bill entry rows that share no state. Two overloads derive the basic
 * and auxiliary quantities from an entered quantity through unit conversion. compareQtyAndSumQty
 * checks a row against the order's available basic quantity. It does this by calling
 * assembleOrderVerifyBasicQty, which loads order data through queryOrderDataCoreEntryIds and takes
 * the smaller of two availability figures per order entry. resetQty caps a row's quantity at a
 * cached value, and revokeListBill unaudits audited bills and unsubmits the others.
 */
package kd.scm.pur.common.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.support.util.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.helper.SRMBillEntityTypeHelper;
import kd.scm.common.util.CommonUtil;
import kd.scm.sccore.business.OrderAvailableStockQtyHelper;

/**
 * @desc 采购单据工具类
 * 
 */
public class PurBillUtil {

	private static final Log log = LogFactory.getLog(PurBillUtil.class);

	/**
	 * 更新分录行的基本数量和辅助数量
	 * 1. 当物料不存在时,基本数量=辅助数量=数量
	 * 2. 当物料,单位,基本单位存在时,单位与基本单位相等则基本数量=数量,否则按换算关系折算,折算为空时为0
	 * 3. 当物料,单位,辅助单位存在时,单位与辅助单位相等则辅助数量=数量,否则按换算关系折算,折算为空时为0
	 *
	 * @param dynamicObject
	 */
	public static void updateEntryBasicQtyByLineIndex(DynamicObject dynamicObject) {
		if (null == dynamicObject) {
			return;
		}

		BigDecimal newQty = dynamicObject.getBigDecimal("qty");

		DynamicObject materialObj = dynamicObject.getDynamicObject("material");
		DynamicObject unitObj = dynamicObject.getDynamicObject("unit");
		DynamicObject basicUnitObj = dynamicObject.getDynamicObject("basicunit");
		DynamicObject asstUnitObj = dynamicObject.getDynamicObject("asstunit");


		// With no material, both derived quantities copy qty, and the two blocks below are
		// skipped.
		if (null == materialObj) {
			dynamicObject.set("basicqty", newQty);
			dynamicObject.set("asstqty", newQty);
		}

		// If a material is present but unit or basic unit is missing, basicqty keeps its old
		// value.
		if (null != materialObj && null != unitObj && null != basicUnitObj) {
			BigDecimal basicQty = null;
			// Matching primary keys skip the conversion. Example: with unit and basic unit both
			// "pcs", a qty of 12 gives a basicqty of 12.
			if (unitObj.getPkValue().equals(basicUnitObj.getPkValue())) {
				basicQty = newQty;
			} else {
				basicQty = CommonUtil.getDesQtyConv(materialObj, unitObj, newQty, basicUnitObj);
			}
			// A failed conversion stores zero rather than null.
			basicQty = null == basicQty ? BigDecimal.ZERO : basicQty;
			dynamicObject.set("basicqty", basicQty);
		}

		// Independent of the basic block, so asstqty is derived even when the basic unit is
		// missing.
		if (null != materialObj && null != unitObj && null != asstUnitObj) {
			BigDecimal asstQty = null;
			if (unitObj.getPkValue().equals(asstUnitObj.getPkValue())) {
				asstQty = newQty;
			} else {
				asstQty = CommonUtil.getDesQtyConv(materialObj, unitObj, newQty, asstUnitObj);
			}
			asstQty = null == asstQty ? BigDecimal.ZERO : asstQty;
			dynamicObject.set("asstqty", asstQty);
		}
	}

	/**
	 * 分录行填写数量后,更新该分录行的基本数量
	 * 1. 当物料不存在时,基本数量=数量
	 * 2. 当物料,单位,基本单位存在时
	 * 2.1  当前行数量单位与基本单位相等，基本数量=数量，否则基本数量=换算关系折算的值
	 *
	 * @param propertyName     数量名称
	 * @param basePropertyName 基本数量名称
	 * @param entryRowEntity   分录行实体
	 */
	public static void updateEntryBasicQtyByLineIndex(String propertyName, String basePropertyName, DynamicObject entryRowEntity) {
		if (null == entryRowEntity) {
			return;
		}
		// Same rules as the single-argument overload, but it reads the sub-entry fields
		// submaterial, subunit and subbaseunit, and writes only to the caller-named field.
		BigDecimal newQty = entryRowEntity.getBigDecimal(propertyName);
		DynamicObject materialObj = entryRowEntity.getDynamicObject("submaterial");
		DynamicObject unitObj = entryRowEntity.getDynamicObject("subunit");
		DynamicObject basicUnitObj = entryRowEntity.getDynamicObject("subbaseunit");
		if (null == materialObj) {
			entryRowEntity.set(basePropertyName, newQty);
		}
		if (null != materialObj && null != unitObj && null != basicUnitObj) {
			BigDecimal basicQty = null;
			if (unitObj.getPkValue().equals(basicUnitObj.getPkValue())) {
				basicQty = newQty;
			} else {
				basicQty = CommonUtil.getDesQtyConv(materialObj, unitObj, newQty, basicUnitObj);
			}
			basicQty = null == basicQty ? BigDecimal.ZERO : basicQty;
			entryRowEntity.set(basePropertyName, basicQty);
		}
	}


	/**
	 * 填写数量时,验证指定行的订单可用基本数量是否小于该行基本数量
	 *
	 * @param dynamicObject
	 * @param indexRow
	 * @return 可用基本数量小于该行基本数量时返回true
	 */
	public static boolean compareQtyAndSumQty(DynamicObject dynamicObject, int indexRow) {
		// Holds exactly one entry, this row's order entry id mapped to its basic quantity. The
		// same map is both the input to the availability query and the source of the comparison
		// value.
		Map<String, BigDecimal> coreEntryIdBasicQtyMap = new HashMap<>(1);

		DynamicObjectCollection materialDynamicCollection = dynamicObject.getDynamicObjectCollection("materialentry");
		if (null == materialDynamicCollection) {
			return false;
		}
		DynamicObject entryDynamicObject = materialDynamicCollection.get(indexRow);
		if (null == entryDynamicObject) {
			return false;
		}

		Map<String, String> customParamMap = new HashMap<>(16);
		// Makes the query load the cumulative outbound basic quantity of the order.
		customParamMap.put("valueproperty", "sumoutstockbaseqty");

		String poentryid = entryDynamicObject.getString("poentryid");
		coreEntryIdBasicQtyMap.put(poentryid, entryDynamicObject.getBigDecimal("basicqty"));
		Map<String, BigDecimal> assembleOrderVerifyBasicQty = PurBillUtil.assembleOrderVerifyBasicQty(coreEntryIdBasicQtyMap, customParamMap);
		// An empty result means no order entry matched poentryid, so the row is not flagged.
		if (assembleOrderVerifyBasicQty.isEmpty()) {
			return false;
		}
		BigDecimal availableBasicQty = assembleOrderVerifyBasicQty.get(poentryid);
		BigDecimal coreAvailableBasicQty = coreEntryIdBasicQtyMap.getOrDefault(poentryid, BigDecimal.ZERO);

		// Example: available 8 and row basicqty 10 give true. Available 10 and basicqty 10 give
		// false.
		return null != availableBasicQty && availableBasicQty.compareTo(coreAvailableBasicQty) < 0;
	}

	/**
	 * 填写数量时,若指定行数量大于缓存的数量,则重置为缓存的数量
	 *
	 * @param dynamicObject
	 * @param cacheQty
	 * @param indexRow
	 */
	public static void resetQty(DynamicObject dynamicObject, BigDecimal cacheQty, int indexRow) {


		DynamicObjectCollection materialDynamicCollection = dynamicObject.getDynamicObjectCollection("materialentry");
		if (null == materialDynamicCollection) {
			return;
		}
		DynamicObject entryDynamicObject = materialDynamicCollection.get(indexRow);
		if (null == entryDynamicObject) {
			return;
		}
		BigDecimal newQty = CommonUtil.getBigDecimalPro(entryDynamicObject.getBigDecimal("qty"));
		// A null cacheQty disables the cap. A qty equal to the cache is left unchanged.
		if (null != cacheQty && newQty.compareTo(cacheQty) > 0) {
			entryDynamicObject.set("qty", cacheQty);
		}

	}

	/**
	 * 按订单分录计算基本单位可用数量。
	 * 取订单可用基本数量与(订单基本数量-累计出库基本数量+传入的基本数量)中的较小值。
	 *
	 * @param coreEntryIdBasicQtyMap
	 * @param customParamMap
	 * @return
	 */
	public static Map<String, BigDecimal> assembleOrderVerifyBasicQty(Map<String, BigDecimal> coreEntryIdBasicQtyMap, Map<String, String> customParamMap) {
		if (null == coreEntryIdBasicQtyMap || coreEntryIdBasicQtyMap.isEmpty()) {
			// An empty or null input throws before any query is made.
			throw new RuntimeException(ResManager.loadKDString("参数:orderEntryIds不允许为空，请检查入参。", "", ""));
		}


		//订单累计出库基本数量字段
		String valueProperty = "sumoutstockbaseqty";

		List<DynamicObject> orderData = queryOrderDataCoreEntryIds(coreEntryIdBasicQtyMap.keySet(), customParamMap);

		// Available quantities come back keyed by poentryid, but order basic quantities are keyed
		// by the Long order entry id. The lookups below use the matching key for each.
		Map<String, BigDecimal> orderAvailableBasicQtyMap = OrderAvailableStockQtyHelper.assembleOrderAvailableBasicQty(orderData, customParamMap);
		Map<Long, BigDecimal> orderBasicQtyMap = OrderAvailableStockQtyHelper.assembleOrderBasicQty(orderData, customParamMap);
		Map<String, BigDecimal> orderAvailableDataMap = new HashMap<>(1024);
		for (DynamicObject order : orderData) {
			String poentryid = order.getString("poentryid");
			Long entryId = order.getLong("orderentryid");
			BigDecimal coreSumBasicQty = coreEntryIdBasicQtyMap.get(poentryid);
			// Rows whose poentryid was not requested are skipped and get no entry in the result.
			if (coreSumBasicQty == null) {
				continue;
			}
			BigDecimal valuePropertyBasicQty = order.getBigDecimal(valueProperty);
			BigDecimal orderAvailableBasicQty = orderAvailableBasicQtyMap.getOrDefault(poentryid, BigDecimal.ZERO);
			BigDecimal orderBasicQty = orderBasicQtyMap.getOrDefault(entryId, BigDecimal.ZERO);
			// Example: order basic 100, already out 60, this row 10, giving 100 - 60 + 10 = 50.
			// The row's own quantity is added back so that it is not counted against itself.
			BigDecimal availableValueBasicQty = orderBasicQty.subtract(valuePropertyBasicQty).add(coreSumBasicQty);
			// Keeps the smaller value, and on a tie keeps the helper's available quantity. With
			// the helper at 45 and 50 from the line above, the result is 45.
			orderAvailableDataMap.put(poentryid, orderAvailableBasicQty.compareTo(availableValueBasicQty) <= 0 ? orderAvailableBasicQty : availableValueBasicQty);
		}

		if (log.isInfoEnabled()) {
			log.info("ScpAvailableStockBasicQtyHelper#getOrderStockBasicQty#rowMap:{}", SerializationUtils.toJsonString(orderAvailableDataMap));
		}
		return orderAvailableDataMap;
	}

	/**
	 * 查询订单自定义数据
	 *
	 * @param coreEntryIds
	 * @param customParamMap
	 * @return
	 */
	public static List<DynamicObject> queryOrderDataCoreEntryIds(Collection<String> coreEntryIds, Map<String, String> customParamMap) {
		Collection<String> properties = OrderAvailableStockQtyHelper.assmibleMustProperties();

		String valueProperty = customParamMap.getOrDefault("valueproperty", "sumoutstockbaseqty");

		// Adds the value field to the collection returned by the helper, so it is loaded along
		// with the required order fields.
		properties.add(valueProperty);

		String entityFields = SRMBillEntityTypeHelper.getEntityFields("pur_order", properties);

		// Matches orders that have any material entry whose poentryid is in the requested set.
		QFilter filter = new QFilter("materialentry.poentryid", "in", coreEntryIds);
		return OrderAvailableStockQtyHelper.queryOrderData(filter, entityFields, null, customParamMap);
	}

	/**
	 * 反审核,反提交列表的单据
	 *
	 * @param primaryKeyValues
	 * @param entityNumber
	 */
	public static OperationResult revokeListBill(Object[] primaryKeyValues, String entityNumber){

		QFilter qFilter = new QFilter("id", "in", primaryKeyValues);
		DynamicObjectCollection dynList = QueryServiceHelper.query(entityNumber,
				"id,billstatus", qFilter.toArray());

		// Bills in audit status go to unaudit. Every other status goes to unsubmit, including
		// bills that are only saved.
		List<Long> submitList = new ArrayList<>(dynList.size());
		List<Long> auditList = new ArrayList<>(dynList.size());
		for (DynamicObject dyn : dynList) {
			Long billid = dyn.getLong("id");
			String billstatus = dyn.getString("billstatus");
			if (BillStatusEnum.AUDIT.getVal().equals(billstatus)) {
				auditList.add(billid);
			} else {
				submitList.add(billid);
			}
		}
		OperateOption option = OperateOption.create();
		OperationResult unauditResult = null;
		if (!auditList.isEmpty()) {
			unauditResult = OperationServiceHelper.executeOperate("unaudit",
					entityNumber, auditList.toArray(), option);
			// A successful operation with an empty message gets the operation's configured success
			// text, read from entity metadata.
			if (null != unauditResult && unauditResult.isSuccess() && StringUtils.isEmpty(unauditResult.getMessage())) {
				Map<String, Object> entityOperate = EntityMetadataCache.getDataEntityOperate(entityNumber, "unaudit");
				unauditResult.setMessage(LocaleString.fromMap((Map<String, String>) entityOperate.get("successMsg")).getLocaleValue());
			}
		}

		OperationResult unsubmitResult = null;
		if (!submitList.isEmpty()) {
			unsubmitResult = OperationServiceHelper.executeOperate("unsubmit",
					entityNumber, submitList.toArray(), option);
			if (null != unsubmitResult && unsubmitResult.isSuccess() && StringUtils.isEmpty(unsubmitResult.getMessage())) {
				Map<String, Object> entityOperate = EntityMetadataCache.getDataEntityOperate(entityNumber, "unsubmit");
				unsubmitResult.setMessage(LocaleString.fromMap((Map<String, String>) entityOperate.get("successMsg")).getLocaleValue());
			}
		}

		// Returns null when no bill was found. With one list non-empty it returns that result.
		// With both non-empty, the unsubmit result is merged into the unaudit result.
		OperationResult operationResult = unauditResult;
		if (unsubmitResult != null) {
			if (operationResult == null) {
				operationResult = unsubmitResult;
			} else {
				operationResult.mergeOperateResult(unsubmitResult);
			}
		}
		return operationResult;
	}
}
