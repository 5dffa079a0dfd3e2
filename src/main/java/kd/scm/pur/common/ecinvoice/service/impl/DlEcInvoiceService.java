/*
 * Adapts the generic e-commerce invoice flow to the platform given by
 * EcPlatformEnum.ECPLATFORM_DL. It fills that platform's fields on the parent's submit parameters,
 * reads the submit response into a result, and confirms receipt of child orders with one call per
 * order. Unlike the CG service, it sends a company name, an e-mail and an invoice count, and sends
 * no town, invoice address or invoice date. It leaves fetched invoice details entirely to the
 * parent's packageEcInvoiceInfo.
 */
package kd.scm.pur.common.ecinvoice.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.ecapi.util.AddressUtil;
import kd.scm.common.enums.PurEcInvoiceEnum;
import kd.scm.common.helper.apiconnector.api.ApiResult;
import kd.scm.common.helper.apiconnector.api.util.EcGroupApiUtil;
import kd.scm.pur.common.ecinvoice.beans.EcConfirmInfo;
import kd.scm.pur.common.ecinvoice.beans.EcConfirmRecParam;
import kd.scm.pur.common.ecinvoice.beans.EcInvSubmitParam;
import kd.scm.pur.common.ecinvoice.beans.EcInvSubmitResult;
import kd.scm.pur.common.ecinvoice.exception.KDEcInvoiceException;

/**
 * DL 电商平台开票实现
 */
public class DlEcInvoiceService extends GenericEcInvoiceService {
    private static final Log log = LogFactory.getLog(DlEcInvoiceService.class.getName());

    @Override
    public EcInvSubmitParam packageEcSubmitParam(IDataModel model, DynamicObjectCollection reportDyoCol) {
        EcInvSubmitParam ecInvSubmitParam = super.packageEcSubmitParam(model, reportDyoCol);
        // 货物或应税劳务名称
        ecInvSubmitParam.setBizInvoiceContent(ResManager.loadKDString("明细", "CgEcInvoiceService_0", "scm-pur-common", new Object[0]));
        // 抬头
        ecInvSubmitParam.setBillToParty(ecInvSubmitParam.getTitle());
        // 手机号
        ecInvSubmitParam.setInvoicePhone(ecInvSubmitParam.getBillToContact());
        // 公司名称
        ecInvSubmitParam.setCompanyName(ecInvSubmitParam.getTitle());
        // The email value is read straight from the model and cast to String, so a null value is
        // passed on as null.
        ecInvSubmitParam.setBillToEmail((String) model.getValue("email"));
        // The invoice count is the number of report rows as text, e.g. three rows give "3" and an
        // empty collection gives "0".
        ecInvSubmitParam.setInvoiceNum(String.valueOf(reportDyoCol.size()));
        BigDecimal invoiceAmount = getInvoiceAmount(reportDyoCol);
        // revaddress must be a non-null numeric id or this line throws. It is turned into this
        // platform's long address number before being split into levels.
        String ecAddressNum = AddressUtil.getLongNumber(Long.parseLong(model.getValue("revaddress").toString()), EcPlatformEnum.ECPLATFORM_DL.getVal());
        String[] ecAddress = getEcAddress(ecAddressNum);
        // Fewer than three address levels, or no address code, stops the submission with an
        // exception instead of sending a partial address.
        if (ecAddress == null || ecAddress.length < 3) {
            log.error("@@@开票异常：地址没有3级编码。");
            throw new KDEcInvoiceException(ResManager.loadKDString("地址没有3级编码。", "DlEcInvoiceService_1", "scm-pur-common", new Object[0]));
        }
        int billToProvinceId = 0;
        int billToCityId = 1;
        int billToCountyId = 2;
        ecInvSubmitParam.setBillToProvince(ecAddress[billToProvinceId]);
        ecInvSubmitParam.setBillToCity(ecAddress[billToCityId]);
        ecInvSubmitParam.setBillToCounty(ecAddress[billToCountyId]);
        // The settlement id copies the mark id, so the parent must have set the mark id for it to
        // carry a value.
        ecInvSubmitParam.setSettlementId(ecInvSubmitParam.getMarkId());
        // toPlainString keeps the amount out of exponent notation, so 1E+3 is sent as "1000".
        ecInvSubmitParam.setInvoicePrice(invoiceAmount.toPlainString());
        ecInvSubmitParam.setAmount(getAmount(reportDyoCol));// 不含税金额
        ecInvSubmitParam.setTax(getTax(reportDyoCol));// 税额
        return ecInvSubmitParam;
    }

    @Override
    protected EcInvSubmitResult parseResult(EcInvSubmitParam ecInvSubmitParam, Map<String, Map<String, Object>> res) {
        // Success comes only from the Boolean "success" entry of this platform's response map, and
        // the cast needs that entry to be a Boolean.
        EcInvSubmitResult ecInvSubmitResult = super.parseResult(ecInvSubmitParam, res);
        Map<String, Object> resultMap = res.get(EcPlatformEnum.ECPLATFORM_DL.getVal());
        ecInvSubmitResult.setSuccess((Boolean) resultMap.get("success"));

        // Accepted submissions become HANDLING. Failures become INVOICEFAILED with one error entry
        // made of now(), a colon and the platform's resultMessage.
        if (ecInvSubmitResult.isSuccess()) {
            ecInvSubmitResult.setInvoiceState(PurEcInvoiceEnum.HANDLING.getVal());
        } else {
            ecInvSubmitResult.setInvoiceState(PurEcInvoiceEnum.INVOICEFAILED.getVal());
            List<String> errorInfos = new ArrayList<>();
            errorInfos.add(now() + ":" + resultMap.get("resultMessage"));
            ecInvSubmitResult.setErrorInfo(errorInfos);
        }
        ecInvSubmitResult.setPlatform(EcPlatformEnum.ECPLATFORM_DL.getVal());
        return ecInvSubmitResult;
    }

    @Override
    public String getEcOrderEntityKey() {
        return "pbd_order_dl";
    }

    @Override
    public String getPlatform() {
        return EcPlatformEnum.ECPLATFORM_DL.getVal();
    }

    @Override
    protected ApiResult<List<EcConfirmInfo>> doConfirmRec(EcConfirmRecParam ecConfirmRecParam) {
        // Both maps are reused across passes. Each call carries one orderId, which overwrites the
        // previous one in the same platform map.
        Map<String, Object> params = new HashMap<>(ecConfirmRecParam.getEcChildOrderIds().size());
        Map<String, Object> platformParams = new HashMap<>(ecConfirmRecParam.getEcChildOrderIds().size());
        ApiResult<List<EcConfirmInfo>> apiResult = new ApiResult<>();
        List<EcConfirmInfo> ecConfirmInfos = new ArrayList<>();
        Iterator<String> it = ecConfirmRecParam.getEcChildOrderIds().iterator();
        while (it.hasNext()){
            String orderId = it.next();
            platformParams.put("orderId", orderId);
            params.put(getPlatform(), platformParams);
            Map<String, Map<String, String>> res = EcGroupApiUtil.confirmOrderReceive(params);
            Map<String, Object> confirmMap = new HashMap<>();
            Map<String, String> resMap = res.get(getPlatform());
            // Any flag other than "true" in any letter case, including a missing one, is recorded
            // as a failure with state "2". Successful orders add nothing to the list.
            if (!Boolean.parseBoolean(resMap.get("success"))) {
                confirmMap.put("errorMsg", resMap.get("message"));
                confirmMap.put("confirmState", "2");
                confirmMap.put("childOrderId", orderId);
                EcConfirmInfo ecConfirmInfo = new EcConfirmInfo(confirmMap);
                ecConfirmInfos.add(ecConfirmInfo);
            }
        }
        // Success is always true, even if every order failed, so callers must read the returned
        // list to find failed child orders.
        apiResult.setSuccess(true);
        apiResult.setResult(ecConfirmInfos);
        return apiResult;
    }
}
