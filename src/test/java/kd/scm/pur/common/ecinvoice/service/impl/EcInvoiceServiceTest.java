/*
 * Exercises the cg, dl and xy e-commerce invoice services against receiving addresses and platform
 * orders saved once before all tests. Each service builds submit parameters from a form model and
 * report rows, submits them and reports an invoice state. Each service also confirms receipt of
 * child orders, reporting problems through a tip callback, and maps invoice query JSON plus a
 * status map back onto invoice info. The model helper supplies header values and the rows helper
 * supplies amount triples, so no form or report is needed.
 */
package kd.scm.pur.common.ecinvoice.service.impl;

import static kd.scm.pur.common.TestObjects.object;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.EntityStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.ecapi.entity.EmalStatus;
import kd.scm.common.enums.PurEcInvoiceEnum;
import kd.scm.common.helper.apiconnector.api.ApiResult;
import kd.scm.pur.common.ecinvoice.beans.EcConfirmInfo;
import kd.scm.pur.common.ecinvoice.beans.EcConfirmRecParam;
import kd.scm.pur.common.ecinvoice.beans.EcInvSubmitParam;
import kd.scm.pur.common.ecinvoice.beans.EcInvSubmitResult;
import kd.scm.pur.common.ecinvoice.beans.EcInvoiceInfo;
import kd.scm.pur.common.ecinvoice.exception.KDEcInvoiceException;

import net.sf.json.JSONObject;

class EcInvoiceServiceTest {

    @BeforeAll
    static void saveAddressesAndOrders() {
        // Address 6001 has one underscore-separated long number per platform, while 6002 has only
        // a two-level cg entry. Order C2 is already received, while C1 and D1 are not.
        SaveServiceHelper.save(new DynamicObject[] {
            object("pbd_ecaddress", "address", 6001L, "platform", "cg", "longnumber", "1_72_2799"),
            object("pbd_ecaddress", "address", 6001L, "platform", "dl", "longnumber", "2_30_400_5"),
            object("pbd_ecaddress", "address", 6001L, "platform", "xy", "longnumber", "3_5_7"),
            object("pbd_ecaddress", "address", 6002L, "platform", "cg", "longnumber", "1_72"),
            object("ec_order", "platform", "cg", "orderid", "C1", "received", false),
            object("ec_order", "platform", "cg", "orderid", "C2", "received", true),
            object("ec_order", "platform", "dl", "orderid", "D1", "received", false)});
    }

    /**
     * The method reference serves as the IDataModel, so every field the services read comes from
     * this map, and a key that is not in the map gives null.
     */
    private static IDataModel model(long revAddress) {
        Map<String, Object> values = new HashMap<>();
        values.put("revaddress", revAddress);
        values.put("title", "Acme");
        values.put("billtoaddress", "Road 1");
        values.put("billtocontact", "13800000000");
        values.put("email", "buyer@acme.test");
        return values::get;
    }

    /**
     * Takes strings in groups of three (amount with tax, amount, tax) and makes one report row per
     * group. The argument count must be a multiple of three, or the loop reads past the end of the
     * array.
     */
    private static DynamicObjectCollection rows(String... amountAndTaxAmountTax) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (int i = 0; i < amountAndTaxAmountTax.length; i += 3) {
            rows.add(object("report", "amountandtax", new BigDecimal(amountAndTaxAmountTax[i]),
                "amount", new BigDecimal(amountAndTaxAmountTax[i + 1]), "tax", new BigDecimal(amountAndTaxAmountTax[i + 2])));
        }
        return rows;
    }

    @Test
    void cgInvoiceSubmit() {
        CgEcInvoiceService service = new CgEcInvoiceService();
        // Rows 113/100/13 and 226/200/26 give the sums checked below: 339 with tax, 300 as amount
        // and 39 as tax.
        EcInvSubmitParam param = service.packageEcSubmitParam(model(6001L), rows("113", "100", "13", "226", "200", "26"));
        // cg splits 1_72_2799 into province, city and county, and fills the town with 0 because
        // the long number has no fourth level.
        assertEquals(Arrays.asList("1", "72", "2799", "0"),
            Arrays.asList(param.getBillToProvince(), param.getBillToCity(), param.getBillToCounty(), param.getBillToTown()));
        assertEquals(Arrays.asList("Acme", "Road 1", "13800000000", "明细"),
            Arrays.asList(param.getBillToParty(), param.getInvoiceAddress(), param.getInvoicePhone(), param.getBizInvoiceContent()));
        assertEquals(param.getMarkId(), param.getSettlementId());
        // The invoice date is today, formatted yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), param.getInvoiceDate());
        assertEquals("339", param.getInvoicePrice());
        assertEquals(new BigDecimal("300"), param.getAmount());
        assertEquals(new BigDecimal("39"), param.getTax());

        EcInvSubmitResult accepted = service.invoiceSubmit(model(6001L), rows("113", "100", "13"));
        assertTrue(accepted.isSuccess());
        assertEquals(PurEcInvoiceEnum.HANDLING.getVal(), accepted.getInvoiceState());
        assertEquals("cg", accepted.getPlatform());
        // The submitted mark id differs from the one built above, so mark ids are not reused
        // between calls.
        assertNotEquals(param.getMarkId(), accepted.getMarkId());

        // An all-zero row is refused without an exception. The state becomes failed, and the
        // single error message starts with a yyyy-MM-dd HH:mm:ss timestamp followed by
        // invoicePrice 0.
        EcInvSubmitResult refused = service.invoiceSubmit(model(6001L), rows("0", "0", "0"));
        assertEquals(PurEcInvoiceEnum.INVOICEFAILED.getVal(), refused.getInvoiceState());
        assertEquals(1, refused.getErrorInfo().size());
        assertTrue(refused.getErrorInfo().get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d:invoicePrice 0 .*"));

        // For address 6002, which has only the two-level cg number 1_72, submission throws
        // KDEcInvoiceException instead of returning a failed result.
        assertThrows(KDEcInvoiceException.class, () -> service.invoiceSubmit(model(6002L), rows("113", "100", "13")));
    }

    @Test
    void dlInvoiceSubmit() {
        DlEcInvoiceService service = new DlEcInvoiceService();
        // dl takes the company name from title and the email from email, and gives invoice number
        // 2 for the two rows.
        EcInvSubmitParam param = service.packageEcSubmitParam(model(6001L), rows("113", "100", "13", "226", "200", "26"));
        assertEquals(Arrays.asList("Acme", "buyer@acme.test", "2"),
            Arrays.asList(param.getCompanyName(), param.getBillToEmail(), param.getInvoiceNum()));
        // dl keeps the first three levels of 2_30_400_5 and leaves both town and invoice date
        // null, unlike cg.
        assertEquals(Arrays.asList("2", "30", "400"),
            Arrays.asList(param.getBillToProvince(), param.getBillToCity(), param.getBillToCounty()));
        assertNull(param.getBillToTown());
        assertNull(param.getInvoiceDate());

        EcInvSubmitResult accepted = service.invoiceSubmit(model(6001L), rows("113", "100", "13"));
        assertEquals(PurEcInvoiceEnum.HANDLING.getVal(), accepted.getInvoiceState());
        assertEquals("dl", accepted.getPlatform());
    }

    @Test
    void xyInvoiceSubmit() {
        XyEcInvoiceService service = new XyEcInvoiceService();
        // For the three-level 3_5_7, xy fills the town with 0 and sends the single row's 113 as
        // the invoice price.
        EcInvSubmitParam param = service.packageEcSubmitParam(model(6001L), rows("113", "100", "13"));
        assertEquals(Arrays.asList("3", "5", "7", "0", "113"), Arrays.asList(param.getBillToProvince(),
            param.getBillToCity(), param.getBillToCounty(), param.getBillToTown(), param.getInvoicePrice()));

        EcInvSubmitResult accepted = service.invoiceSubmit(model(6001L), rows("113", "100", "13"));
        assertEquals(PurEcInvoiceEnum.HANDLING.getVal(), accepted.getInvoiceState());
        assertEquals("xy", accepted.getPlatform());
        // xy has no saved address for 6002, so submission throws.
        assertThrows(KDEcInvoiceException.class, () -> service.invoiceSubmit(model(6002L), rows("113", "100", "13")));
    }

    @Test
    void cgAndDlReceiptConfirmationListsTheFailedChildOrders() {
        // C1 is unreceived, C2 is already received, and C3 has no saved order at all.
        EcConfirmRecParam param = new EcConfirmRecParam();
        param.setEcChildOrderIds(new HashSet<>(Arrays.asList("C1", "C2", "C3")));
        List<String> tips = new ArrayList<>();

        ApiResult<List<EcConfirmInfo>> result = new CgEcInvoiceService().confirmRec(param, tips::add);

        assertTrue(result.isSuccess());
        List<String> failed = new ArrayList<>();
        // Only the child orders that failed come back, each with confirm state 2. C1 confirms
        // successfully and is left out.
        for (EcConfirmInfo info : result.getResult()) {
            assertEquals("2", info.getConfirmState());
            failed.add(info.getChildOrderId());
        }
        Collections.sort(failed);
        assertEquals(Arrays.asList("C2", "C3"), failed);
        // Both failures are reported together in one tip that names C2 and C3 but not C1.
        assertEquals(1, tips.size());
        assertTrue(tips.get(0).contains("C2:") && tips.get(0).contains("C3:") && !tips.get(0).contains("C1"));
        // Confirming C1 wrote received as true on its saved order.
        assertTrue(EntityStore.load("ec_order", new QFilter("orderid", "=", "C1").toArray())[0].getBoolean("received"));

        param.setEcChildOrderIds(Collections.singleton("D1"));
        // D1 confirms on dl without a problem, so the result is empty and no tip is added to the
        // one already collected.
        assertTrue(new DlEcInvoiceService().confirmRec(param, tips::add).getResult().isEmpty());
        assertEquals(1, tips.size());
    }

    @Test
    void xyOrdersNeedNoReceiptConfirmation() {
        List<String> tips = new ArrayList<>();

        // xy returns null instead of a result and only adds a fixed tip saying its orders need no
        // receipt confirmation.
        assertNull(new XyEcInvoiceService().confirmRec(new EcConfirmRecParam(), tips::add));

        assertEquals(Collections.singletonList("西域商城订单无需确认收货。"), tips);
    }

    @Test
    void invoicesReadBack() {
        JSONObject invoiceJo = new JSONObject();
        invoiceJo.put("invoiceId", "INV1");
        invoiceJo.put("invoiceCode", "044001");
        EmalStatus status = new EmalStatus();
        status.setStatus(PurEcInvoiceEnum.INVOICEFAILED.getVal());
        // The status map holds a failed status for INV1 only.
        Map<String, EmalStatus> statuses = Collections.singletonMap("INV1", status);

        // cg reports success and copies the invoice code even though the map holds a failed status
        // for INV1.
        EcInvoiceInfo cg = new CgEcInvoiceService().packageEcInvoiceInfo(new EcInvoiceInfo(), invoiceJo, statuses);
        assertEquals(PurEcInvoiceEnum.INVOICESUCCESS.getVal(), cg.getInvoiceState());
        assertEquals("044001", cg.getInvoiceCode());

        // dl takes the state from the map entry whose key matches the JSON invoiceId.
        EcInvoiceInfo dl = new DlEcInvoiceService().packageEcInvoiceInfo(new EcInvoiceInfo(), invoiceJo, statuses);
        assertEquals(PurEcInvoiceEnum.INVOICEFAILED.getVal(), dl.getInvoiceState());
        EcInvoiceInfo unknown = new EcInvoiceInfo();
        unknown.setInvoiceState(PurEcInvoiceEnum.HANDLING.getVal());
        // INV2 has no entry in the map, so dl keeps the state already set on the info.
        invoiceJo.put("invoiceId", "INV2");
        assertEquals(PurEcInvoiceEnum.HANDLING.getVal(),
            new DlEcInvoiceService().packageEcInvoiceInfo(unknown, invoiceJo, statuses).getInvoiceState());
    }
}
