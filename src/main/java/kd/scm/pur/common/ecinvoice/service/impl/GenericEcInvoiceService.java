/*
 * Shared flow for invoicing and receipt confirmation against an e-commerce platform; subclasses
 * supply the platform key and the order entity key. invoiceSubmit builds the parameters from the
 * form model, sends them under the platform key through EcGroupApiUtil.submitInvoice, and turns
 * the answer into a result. confirmRec calls doConfirmRec, then shows any child orders it returned
 * on the view. packageEcSubmitParam, parseResult and doConfirmRec do only the common part and can
 * be overridden to add platform data. The sum, address and time helpers are there for such
 * overrides.
 */
package kd.scm.pur.common.ecinvoice.service.impl;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.scm.common.ecapi.entity.EmalStatus;
import kd.scm.common.helper.apiconnector.api.ApiResult;
import kd.scm.common.helper.apiconnector.api.util.EcGroupApiUtil;
import kd.scm.pur.common.ecinvoice.beans.EcConfirmInfo;
import kd.scm.pur.common.ecinvoice.beans.EcConfirmRecParam;
import kd.scm.pur.common.ecinvoice.beans.EcInvSubmitParam;
import kd.scm.pur.common.ecinvoice.beans.EcInvSubmitResult;
import kd.scm.pur.common.ecinvoice.beans.EcInvoiceInfo;

import net.sf.json.JSONObject;

/**
 * 电商平台开票的通用实现，各平台的开票服务继承它并填写本平台的参数
 */
public abstract class GenericEcInvoiceService {

    /**
     * 开票提交：组装参数，调用电商平台开票接口，解析结果
     */
    public EcInvSubmitResult invoiceSubmit(IDataModel model, DynamicObjectCollection reportDyoCol) {
        // The base packageEcSubmitParam takes its values from the model alone, so reportDyoCol
        // reaches only overrides of it.
        EcInvSubmitParam ecInvSubmitParam = packageEcSubmitParam(model, reportDyoCol);
        // Capacity 1 because the map holds a single entry keyed by getPlatform(). The bean is
        // converted to JSON first, so the API receives its properties, such as title and markId,
        // as JSON keys.
        Map<String, Object> params = new HashMap<>(1);
        params.put(getPlatform(), JSONObject.fromObject(ecInvSubmitParam));
        // The raw answer, a map of maps, goes to parseResult along with the sent parameters, so
        // the result can carry the same markId.
        return parseResult(ecInvSubmitParam, EcGroupApiUtil.submitInvoice(params));
    }

    /**
     * 确认收货：调用电商平台确认收货接口，再在界面上提示结果
     */
    public ApiResult<List<EcConfirmInfo>> confirmRec(EcConfirmRecParam ecConfirmRecParam, IFormView view) {
        // The base doConfirmRec returns null and afterDoConfirmRec returns early on null, so by
        // default confirmRec shows nothing and returns null.
        ApiResult<List<EcConfirmInfo>> apiResult = doConfirmRec(ecConfirmRecParam);
        afterDoConfirmRec(apiResult, view);
        return apiResult;
    }

    /**
     * 组装开票参数：抬头、收票地址、收票联系方式取自界面，每次提交生成新的唯一标识
     */
    public EcInvSubmitParam packageEcSubmitParam(IDataModel model, DynamicObjectCollection reportDyoCol) {
        EcInvSubmitParam ecInvSubmitParam = new EcInvSubmitParam();
        ecInvSubmitParam.setTitle((String) model.getValue("title"));
        ecInvSubmitParam.setBillToAddress((String) model.getValue("billtoaddress"));
        ecInvSubmitParam.setBillToContact((String) model.getValue("billtocontact"));
        // A random UUID with its dashes removed, 32 hex characters and new on every call, so two
        // submissions of the same form get different markIds.
        ecInvSubmitParam.setMarkId(UUID.randomUUID().toString().replace("-", ""));
        return ecInvSubmitParam;
    }

    /**
     * 新的开票结果，带上提交参数的唯一标识，其余由各平台填写
     */
    protected EcInvSubmitResult parseResult(EcInvSubmitParam ecInvSubmitParam, Map<String, Map<String, Object>> res) {
        EcInvSubmitResult ecInvSubmitResult = new EcInvSubmitResult();
        ecInvSubmitResult.setMarkId(ecInvSubmitParam.getMarkId());
        return ecInvSubmitResult;
    }

    /**
     * 由平台返回的发票填写发票信息，开票状态取自状态集合中该发票的状态
     */
    public EcInvoiceInfo packageEcInvoiceInfo(EcInvoiceInfo ecInvoiceInfo, JSONObject invoiceJo,
                                              Map<String, EmalStatus> emalStatusMap) {
        // optString gives an empty string for a missing key, so absent fields become "" rather
        // than null.
        ecInvoiceInfo.setMarkId(invoiceJo.optString("markId"));
        ecInvoiceInfo.setInvoiceId(invoiceJo.optString("invoiceId"));
        ecInvoiceInfo.setInvoiceCode(invoiceJo.optString("invoiceCode"));
        // A null status map is handled like a missing entry. The lookup key is the invoice number
        // just read from the JSON.
        EmalStatus emalStatus = emalStatusMap == null ? null : emalStatusMap.get(ecInvoiceInfo.getInvoiceId());
        if (emalStatus != null) {
            ecInvoiceInfo.setInvoiceState(emalStatus.getStatus());
        }
        return ecInvoiceInfo;
    }

    /**
     * 确认收货，默认平台无需确认，返回null
     */
    protected ApiResult<List<EcConfirmInfo>> doConfirmRec(EcConfirmRecParam ecConfirmRecParam) {
        return null;
    }

    /**
     * 确认收货后，在界面上提示确认失败的子订单
     */
    protected void afterDoConfirmRec(ApiResult<List<EcConfirmInfo>> apiResult, IFormView view) {
        // Nothing is shown for a null result, a null list or an empty list.
        if (apiResult == null || apiResult.getResult() == null || apiResult.getResult().isEmpty()) {
            return;
        }
        StringBuilder failures = new StringBuilder();
        // The message lists every entry in the result, whatever its confirmState, one per line as
        // childOrderId:errorMsg, for example "C1:timeout" then "C2:null". trim removes only the
        // final newline.
        for (EcConfirmInfo ecConfirmInfo : apiResult.getResult()) {
            failures.append(ecConfirmInfo.getChildOrderId()).append(':').append(ecConfirmInfo.getErrorMsg()).append('\n');
        }
        // The joined list fills the %s of the localized message, which is shown as a tip on the
        // given view.
        view.showTipNotification(ResManager.loadKDString("以下子订单确认收货失败：%s", "GenericEcInvoiceService_0",
            "scm-pur-common", failures.toString().trim()));
    }

    public abstract String getEcOrderEntityKey();

    /**
     * Used as the single key of the map that invoiceSubmit sends.
     */
    public abstract String getPlatform();

    /**
     * 价税合计
     */
    protected BigDecimal getInvoiceAmount(DynamicObjectCollection reportDyoCol) {
        return sum(reportDyoCol, "amountandtax");
    }

    /**
     * 不含税金额
     */
    protected BigDecimal getAmount(DynamicObjectCollection reportDyoCol) {
        return sum(reportDyoCol, "amount");
    }

    /**
     * 税额
     */
    protected BigDecimal getTax(DynamicObjectCollection reportDyoCol) {
        return sum(reportDyoCol, "tax");
    }

    /**
     * Starts from zero and adds the field of each row, so an empty collection gives 0, and 10.50
     * plus 2.25 gives 12.75 at two decimal places.
     */
    private BigDecimal sum(DynamicObjectCollection reportDyoCol, String field) {
        BigDecimal total = BigDecimal.ZERO;
        for (DynamicObject row : reportDyoCol) {
            total = total.add(row.getBigDecimal(field));
        }
        return total;
    }

    /**
     * 电商平台地址长编码的各级编码，如"1_72_2799"为省、市、县；编码为空时返回null
     */
    protected String[] getEcAddress(String longNumber) {
        // A null or blank code gives null rather than an empty array, so callers check for null
        // before indexing.
        if (StringUtils.isBlank(longNumber)) {
            return null;
        }
        // Splits on underscores, so "1_72_2799" gives 1, 72 and 2799. String.split drops trailing
        // empty parts, so a trailing underscore adds no element.
        return longNumber.split("_");
    }

    /**
     * 当前时间，格式yyyy-MM-dd HH:mm:ss
     */
    protected String now() {
        // Uses a new formatter on each call, a 24-hour clock and the JVM's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
