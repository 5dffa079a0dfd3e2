/*
 * Resolves which supplier users should receive a bill-related event. batchParseSourceToOthers
 * first collects bizpartner ids per source entry through the inherited parseUserIds. For each
 * entry it then looks up the organization and the enabled supplier users of those partners, and
 * filters them by bill permission using the purchase-to-SRM form map. parseSourceToOthers looks up
 * the supplier and organization field names for the bill, then delegates to getResultByMap.
 */
package kd.scm.pur.common.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.scm.common.util.BizPartnerUtil;
import kd.scm.common.util.IParseEvtSource;
import kd.scm.common.util.UserPermissionByBillKey;

/**
 * @desc 解析业务指定的供应商权限组
 * 
 */
public class ParseSourceToSupSpecUsers implements IParseEvtSource {


	/**
	 * Static map shared by all instances. The constructor re-puts the same 13 pairs each time an
	 * instance is created.
	 */
	private static final Map<String, String> BILL_FORM_ID = new HashMap<String, String>(1024);

	/**
	 * 初始化解析方案源用户查找的插件
	 */
	public ParseSourceToSupSpecUsers() {
		BILL_FORM_ID.put("pur_order", "scp_order");
		BILL_FORM_ID.put("pur_ordchange", "scp_ordchange");
		BILL_FORM_ID.put("pur_check", "scp_check");
		BILL_FORM_ID.put("pur_receipt", "scp_receipt");
		BILL_FORM_ID.put("pur_receipt_return", "scp_return_receipt");
		BILL_FORM_ID.put("pur_instock", "scp_instock");
		BILL_FORM_ID.put("pur_return", "scp_return");
		BILL_FORM_ID.put("pur_request", "scp_request");
		BILL_FORM_ID.put("pur_salreturn", "scp_salreturn");

		BILL_FORM_ID.put("pur_invoice", "scp_invoice");
		BILL_FORM_ID.put("pur_pay", "scp_pay");
		BILL_FORM_ID.put("pur_payapply", "scp_payapply");
		BILL_FORM_ID.put("pur_chasing_plan", "scp_chasing_plan");
	}

	/**
	 * 供应商基础资料标识
	 */
	public String setBasedataName() {
		return "bd_supplier";
	}

	/**
	 * 组织基础资料标识
	 */
	public String setOrgDataName() {
		return "bos_org";
	}

	/**
	 * 业务指定的供应商权限组
	 */
	public Map<String, Set<Long>> batchParseSourceToOthers(String billKey, String source, String fieldName, String bosOrg) {

		// Example: fieldName "supplier" becomes "supplier.bizpartner", which splits into
		// ["supplier", "bizpartner"] as the property path to read.
		String bdSupplier = fieldName + ".bizpartner";
		String[] supplierKeys = bdSupplier.split("\\.");
		Map<String, Set<Long>> ids = this.parseUserIds(source, supplierKeys);

		// Only the values of keys that already exist are replaced, so the map's structure is
		// unchanged while its entrySet is being iterated.
		for (Map.Entry<String, Set<Long>> entry : ids.entrySet()) {
			// The key's ids are replaced by user ids that passed the permission check for billKey
			// in that organization.
			Long orgId = getOrgId(source, bosOrg, entry.getKey());
			List<Long> allUserIdList = BizPartnerUtil.getSupEnableUserIdsByBizPartner(entry.getValue());
			Set<Long> parseSourceToUserIds = UserPermissionByBillKey.parseSourceToUserIds(billKey, orgId, allUserIdList, BILL_FORM_ID);
			ids.put(entry.getKey(), parseSourceToUserIds);
		}
		return ids;
	}


	/**
	 * 采购domain的业务指定的供应商权限组
	 *
	 * @param source 单据源DO
	 * @param billKey 单据key
	 */
	@Override
	public Set<Long> parseSourceToOthers(String billKey, String source) {
		String fieldName = this.parseFieldNameByBillKey(source, billKey, "srm_supplier");
		String bosOrg = this.parseFieldNameByBillKey(source, billKey, "bos_org");

		return getResultByMap(billKey, source, fieldName, bosOrg);
	}
}
