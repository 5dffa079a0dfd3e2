/*
 * Adapts the generic e-commerce invoice flow to the platform given by
 * EcPlatformEnum.ECPLATFORM_CG. It fills that platform's fields on the submit parameters built by
 * the parent, reads the platform's submit response, marks fetched invoices as successful, and
 * confirms receipt of child orders one at a time. Every platform lookup uses the same enum value,
 * so request parameters and response maps are keyed by that code. A submission leaves an invoice
 * in HANDLING and only the later invoice fetch sets INVOICESUCCESS, so the two steps must run in
 * that order for the state to move on.
 */
package kd.scm.pur.common.ecinvoice.service.impl;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.ecapi.entity.EmalStatus;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.ecapi.util.AddressUtil;
import kd.scm.common.enums.PurEcInvoiceEnum;
import kd.scm.common.helper.apiconnector.api.ApiResult;
import kd.scm.common.helper.apiconnector.api.util.EcGroupApiUtil;
import kd.scm.pur.common.ecinvoice.beans.EcConfirmInfo;
import kd.scm.pur.common.ecinvoice.beans.EcConfirmRecParam;
import kd.scm.pur.common.ecinvoice.beans.EcInvSubmitParam;
import kd.scm.pur.common.ecinvoice.beans.EcInvSubmitResult;
import kd.scm.pur.common.ecinvoice.beans.EcInvoiceInfo;
import kd.scm.pur.common.ecinvoice.exception.KDEcInvoiceException;

import net.sf.json.JSONObject;

/**
 * CG 电商平台开票实现
 */
public class CgEcInvoiceService extends GenericEcInvoiceService {
    private static final Log log = LogFactory.getLog(CgEcInvoiceService.class.getName());

    /**
     * Starts from the parent's parameters and then overwrites or adds fields for this platform.
     * Parent values such as title, bill-to address and bill-to contact must already be set, or the
     * copies below carry nothing.
     */
    @Override
    public EcInvSubmitParam packageEcSubmitParam(IDataModel model, DynamicObjectCollection reportDyoCol) {
        EcInvSubmitParam ecInvSubmitParam = super.packageEcSubmitParam(model, reportDyoCol);
        // 货物或应税劳务名称
        ecInvSubmitParam.setBizInvoiceContent(ResManager.loadKDString("明细", "CgEcInvoiceService_0", "scm-pur-common", new Object[0]));
        // 抬头
        ecInvSubmitParam.setBillToParty(ecInvSubmitParam.getTitle());
        // 地址
        ecInvSubmitParam.setInvoiceAddress(ecInvSubmitParam.getBillToAddress());
        // 电话
        ecInvSubmitParam.setInvoicePhone(ecInvSubmitParam.getBillToContact());
        BigDecimal invoiceAmount = getInvoiceAmount(reportDyoCol);
        // The revaddress value must be present and hold a numeric id, or toString on null or
        // parseLong on non-digits throws before any address check. The id is turned into the
        // platform's long address number, which getEcAddress splits into levels.
        String ecAddressNum = AddressUtil.getLongNumber(Long.parseLong(model.getValue("revaddress").toString()), EcPlatformEnum.ECPLATFORM_CG.getVal());
        String[] ecAddress = getEcAddress(ecAddressNum);
        // Province, city and county are all required. A code with only two levels, or no code at
        // all, stops the submission with an exception instead of sending a partial address.
        if (ecAddress == null || ecAddress.length < 3) {
            log.error("@@@开票异常：地址没有3级编码。");
            throw new KDEcInvoiceException(ResManager.loadKDString("地址没有3级编码。", "CgEcInvoiceService_1", "scm-pur-common", new Object[0]));
        }
        int billToProvinceId = 0;
        int billToCityId = 1;
        int billToCountyId = 2;
        ecInvSubmitParam.setBillToProvince(ecAddress[billToProvinceId]);
        ecInvSubmitParam.setBillToCity(ecAddress[billToCityId]);
        ecInvSubmitParam.setBillToCounty(ecAddress[billToCountyId]);
        // Town is always sent as "0", since only three address levels are read.
        ecInvSubmitParam.setBillToTown("0");
        ecInvSubmitParam.setSettlementId(ecInvSubmitParam.getMarkId());
        // The invoice date is today in the JVM default time zone, formatted as zero-padded
        // year-month-day.
        ecInvSubmitParam.setInvoiceDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        // toPlainString keeps the amount out of exponent notation, e.g. a BigDecimal of 1E+3 is
        // sent as "1000".
        ecInvSubmitParam.setInvoicePrice(invoiceAmount.toPlainString());

        ecInvSubmitParam.setAmount(getAmount(reportDyoCol));// 不含税金额
        ecInvSubmitParam.setTax(getTax(reportDyoCol));// 税额
        return ecInvSubmitParam;
    }

    /**
     * Builds on the parent's result and then decides success only from the "success" entry of this
     * platform's response map. The cast requires that entry to be a Boolean, not a string.
     */
    @Override
    protected EcInvSubmitResult parseResult(EcInvSubmitParam ecInvSubmitParam, Map<String, Map<String, Object>> res) {
        EcInvSubmitResult ecInvSubmitResult = super.parseResult(ecInvSubmitParam, res);
        Map<String, Object> resultMap = res.get(EcPlatformEnum.ECPLATFORM_CG.getVal());
        ecInvSubmitResult.setSuccess((Boolean) resultMap.get("success"));

        // A successful submit only means the request was accepted, so the state becomes HANDLING.
        // On failure the state becomes INVOICEFAILED and the platform's resultMessage is kept,
        // prefixed by now() and a colon, as the only error entry.
        if (ecInvSubmitResult.isSuccess()) {
            ecInvSubmitResult.setInvoiceState(PurEcInvoiceEnum.HANDLING.getVal());
        } else {
            ecInvSubmitResult.setInvoiceState(PurEcInvoiceEnum.INVOICEFAILED.getVal());
            List<String> errorInfos = new ArrayList<>();
            errorInfos.add(now() + ":" + resultMap.get("resultMessage"));
            ecInvSubmitResult.setErrorInfo(errorInfos);
        }
        ecInvSubmitResult.setPlatform(EcPlatformEnum.ECPLATFORM_CG.getVal());
        return ecInvSubmitResult;
    }

    @Override
    public String getEcOrderEntityKey() {
        return "pbd_order_cg";
    }

    @Override
    public String getPlatform() {
        return EcPlatformEnum.ECPLATFORM_CG.getVal();
    }

    /**
     * Called for invoices fetched back from the platform; whatever state the parent set is
     * overwritten with INVOICESUCCESS.
     */
    @Override
    public EcInvoiceInfo packageEcInvoiceInfo(EcInvoiceInfo ecInvoiceInfo, JSONObject invoiceJo,
                                              Map<String, EmalStatus> emalStatusMap) {
        ecInvoiceInfo = super.packageEcInvoiceInfo(ecInvoiceInfo, invoiceJo, emalStatusMap);
        // 开票成功
        ecInvoiceInfo.setInvoiceState(PurEcInvoiceEnum.INVOICESUCCESS.getVal());
        return ecInvoiceInfo;
    }

    // 逐个子订单调用确认收货接口，只收集失败的结果
    @Override
    protected ApiResult<List<EcConfirmInfo>> doConfirmRec(EcConfirmRecParam ecConfirmRecParam) {
        // Both maps are created once and reused. Each pass replaces the orderId entry and puts the
        // same platform map back, so each API call carries exactly one child order id.
        Map<String, Object> params = new HashMap<>(ecConfirmRecParam.getEcChildOrderIds().size());
        Map<String, Object> platformParams = new HashMap<>(ecConfirmRecParam.getEcChildOrderIds().size());
        ApiResult<List<EcConfirmInfo>> apiResult = new ApiResult<>();
        List<EcConfirmInfo> ecConfirmInfos = new ArrayList<>();
        Iterator<String> it = ecConfirmRecParam.getEcChildOrderIds().iterator();
        while (it.hasNext()) {
            String orderId = it.next();
            platformParams.put("orderId", orderId);
            params.put(getPlatform(), platformParams);
            Map<String, Map<String, String>> res = EcGroupApiUtil.confirmOrderReceive(params);
            Map<String, Object> confirmMap = new HashMap<>();
            Map<String, String> resMap = res.get(getPlatform());
            // The response flag is a string, and anything other than "true" in any letter case
            // counts as failure, including a missing value. A missing platform entry in res makes
            // resMap null and throws.
            if (!Boolean.parseBoolean(resMap.get("success"))) {
                confirmMap.put("errorMsg", resMap.get("message"));
                // "2" marks a failed confirmation; orders confirmed successfully get no entry at
                // all.
                confirmMap.put("confirmState", "2");
                confirmMap.put("childOrderId", orderId);
                EcConfirmInfo ecConfirmInfo = new EcConfirmInfo(confirmMap);
                ecConfirmInfos.add(ecConfirmInfo);
            }
        }
        // Success is set to true even when some orders failed, so callers learn of failures only
        // from the list. For example, ids [a, b] where b fails give one entry for b, and an empty
        // id set gives an empty list with no API calls.
        apiResult.setSuccess(true);
        apiResult.setResult(ecConfirmInfos);
        return apiResult;
    }
}
