/*
 * Adapts the generic e-commerce invoice flow to the XY platform. It adds the three-level billing
 * address, settlement id, invoice date and amount to the submit parameters. It maps the platform's
 * reply to an invoice state, and it shows a tip that receipt confirmation is not needed when no
 * confirmation result is returned. The parent's packaging and parsing run first, so these
 * overrides only fill in or overwrite fields on what the parent built.
 */
package kd.scm.pur.common.ecinvoice.service.impl;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.ecapi.util.AddressUtil;
import kd.scm.common.enums.PurEcInvoiceEnum;
import kd.scm.common.helper.apiconnector.api.ApiResult;
import kd.scm.pur.common.ecinvoice.beans.EcConfirmInfo;
import kd.scm.pur.common.ecinvoice.beans.EcInvSubmitParam;
import kd.scm.pur.common.ecinvoice.beans.EcInvSubmitResult;
import kd.scm.pur.common.ecinvoice.exception.KDEcInvoiceException;

public class XyEcInvoiceService extends GenericEcInvoiceService {

    private static final Log log = LogFactory.getLog(XyEcInvoiceService.class.getName());

    @Override
    public EcInvSubmitParam packageEcSubmitParam(IDataModel model, DynamicObjectCollection dos) {
        EcInvSubmitParam ecInvSubmitParam = super.packageEcSubmitParam(model, dos);
        BigDecimal invoiceAmount = getInvoiceAmount(dos);
        // The revaddress value must be present and print as a decimal long, or this line throws
        // before the check below. The address id is converted to the platform's long number, which
        // getEcAddress turns into an array of codes.
        String ecAddressNum = AddressUtil.getLongNumber(Long.parseLong(model.getValue("revaddress").toString()), EcPlatformEnum.ECPLATFORM_XY.getVal());
        String[] ecAddress = getEcAddress(ecAddressNum);
        // Only the first three codes are used, as province, city and county, so an array of four
        // or more still passes. Fewer than three codes, or no array at all, falls through to the
        // logged exception.
        if (ecAddress != null && ecAddress.length >= 3) {
            int i = 0;
            ecInvSubmitParam.setBillToProvince(ecAddress[i]);// 省份编码
            ++i;
            ecInvSubmitParam.setBillToCity(ecAddress[i]);// 城市编码
            ++i;
            ecInvSubmitParam.setBillToCounty(ecAddress[i]);// 县或者区编码
            ecInvSubmitParam.setBillToTown("0");// 乡镇编码，没有赋值为0
            // The settlement id reuses the mark id from the parent's parameters. The price is the
            // plain decimal string of the amount, so a value held as 1.5E+3 is sent as 1500.
            ecInvSubmitParam.setSettlementId(ecInvSubmitParam.getMarkId());
            ecInvSubmitParam.setInvoiceDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date())); // 开票日期yyyy-MM-dd
            ecInvSubmitParam.setInvoicePrice(invoiceAmount.toPlainString());
            return ecInvSubmitParam;
        }
        log.error(
            "@@@kd.scm.pur.formplugin.util.PurNewEcInvoiceHelper.invoiceSubmit西域开票异常：地址没有3级编码。");
        throw new KDEcInvoiceException(
            ResManager.loadKDString("西域开票异常：地址没有3级编码。", "XyEcInvoiceService_0", "scm-pur-common"));
    }

    @Override
    protected EcInvSubmitResult parseResult(EcInvSubmitParam ecInvSubmitParam,
        Map<String, Map<String, Object>> res) {
        EcInvSubmitResult ecInvSubmitResult = super.parseResult(ecInvSubmitParam, res);
        // The reply map is keyed by platform value, so a missing XY entry makes the next line
        // fail. Success gives HANDLING; failure gives INVOICEFAILED and sets the error info to a
        // one-element list holding the current time and resultMessage.
        Map<String, Object> resultMap = res.get(EcPlatformEnum.ECPLATFORM_XY.getVal());
        ecInvSubmitResult.setSuccess((Boolean)resultMap.get("success"));
        if (ecInvSubmitResult.isSuccess()) {// 成功
            ecInvSubmitResult.setInvoiceState(PurEcInvoiceEnum.HANDLING.getVal());
        } else {// 失败
            ecInvSubmitResult.setInvoiceState(PurEcInvoiceEnum.INVOICEFAILED.getVal());
            List<String> errorInfos = new ArrayList<>();
            errorInfos.add(now() + ":" + resultMap.get("resultMessage"));
            ecInvSubmitResult.setErrorInfo(errorInfos);
        }
        ecInvSubmitResult.setPlatform(EcPlatformEnum.ECPLATFORM_XY.getVal());
        return ecInvSubmitResult;
    }

    @Override
    public String getPlatform() {
        return EcPlatformEnum.ECPLATFORM_XY.getVal();
    }

    @Override
    public String getEcOrderEntityKey() {
        return "pbd_order_xy";
    }

    @Override
    protected void afterDoConfirmRec(ApiResult<List<EcConfirmInfo>> apiResult, IFormView view) {
        if (apiResult == null) {
            view.showTipNotification(
                ResManager.loadKDString("西域商城订单无需确认收货。", "GenericEcInvoiceService_20", "scm-pur-common"));
            return;
        }
    }
}
