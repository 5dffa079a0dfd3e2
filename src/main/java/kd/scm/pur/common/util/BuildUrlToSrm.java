/*
 * Builds links that open SRM-side bills for the entities named in a business event. The
 * constructor maps each purchase form id to its SRM counterpart. buildBillUrl turns every business
 * key in the event into a URL, keyed by that business key. Each URL is made of the configured
 * domain, the current account, the mapped form id and the primary key.
 */
package kd.scm.pur.common.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.context.RequestContext;
import kd.bos.url.UrlService;
import kd.scm.common.util.PurSysParamUtils;

/**
 * @desc 构建要跳转到SRM单据的URL的插件
 * 
 */
public class BuildUrlToSrm implements IEventServicePlugin {

	/**
	 * Static but filled by the constructor, so every new instance puts the same 15 pairs into the
	 * shared map again.
	 */
	private static final Map<String, String> BILL_FORM_ID = new HashMap<>(32);

	/**
	 * 初始化构建跳转url的插件
	 */
	public BuildUrlToSrm() {
		BILL_FORM_ID.put("pur_problemnotice", "scp_problemnotice");
		BILL_FORM_ID.put("pur_claim", "scp_claim");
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
	 * 根据事件中的单据构建跳转到SRM单据的URL，key为单据主键
	 */
	public Map<String, String> buildBillUrl(KDBizEvent evt) {

		Map<String, String> map = new HashMap<>(8);
		EntityEvent entityEvent = (EntityEvent) evt;
		String entityNumber = entityEvent.getEntityNumber();
		String domainContextUrl = UrlService.getDomainContextUrl();
		// The domain context URL is passed through the purchase system parameters before use as
		// the link base.
		String buildRealDomanContextUrl = PurSysParamUtils.buildUrl(domainContextUrl);
		String accountId = RequestContext.get().getAccountId();
		List<String> businessKeys = entityEvent.getBusinesskeys();
		for (String businessKey : businessKeys) {
			// Each business key must parse as a long, or Long.valueOf throws
			// NumberFormatException.
			Long pkid = Long.valueOf(businessKey);
			StringBuilder url = new StringBuilder();
			url.append(buildRealDomanContextUrl)
					.append("?accountId=").append(accountId)
					.append("&formId=").append(BILL_FORM_ID.get(entityNumber))
					.append("&pkId=").append(pkid);
			map.put(businessKey, url.toString());
		}
		return map;
	}
}
