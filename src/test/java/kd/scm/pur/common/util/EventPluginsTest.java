/*
 * Tests two event center plug-ins. BuildUrlToSrm is expected to turn an order event into one
 * supplier portal link per business key, built from the request context's account, the portal form
 * scp_order and the key. ParseSourceToSupSpecUsers is expected to read bills given as JSON and
 * return the enabled users of each bill's supplier partner who hold scp_order in that bill's org.
 * The second test registers the bill's base data fields and saves the users and form permissions
 * before calling it.
 */
package kd.scm.pur.common.util;

import static kd.scm.pur.common.TestObjects.object;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bec.model.EntityEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class EventPluginsTest {

    @Test
    void oneSupplierPortalUrlPerBusinessKey() {
        // The request context is one shared object, so the account set here stays set for later
        // tests too.
        RequestContext.get().setAccountId("2001");
        EntityEvent event = new EntityEvent();
        event.setEntityNumber("pur_order");
        event.setBusinesskeys(Arrays.asList("101", "102"));

        Map<String, String> urls = new BuildUrlToSrm().buildBillUrl(event);

        Map<String, String> expected = new HashMap<>();
        expected.put("101", "http://localhost:8080?accountId=2001&formId=scp_order&pkId=101");
        expected.put("102", "http://localhost:8080?accountId=2001&formId=scp_order&pkId=102");
        assertEquals(expected, urls);
    }

    @Test
    void supplierUsersHoldingThePortalFormInTheBillsOrg() {
        EntityMetadataCache.registerBaseDataField("pur_order", "supplier", "srm_supplier");
        EntityMetadataCache.registerBaseDataField("pur_order", "org", "bos_org");
        SaveServiceHelper.save(new DynamicObject[] {
            object("bos_bizpartneruser", "bizpartner", 21L, "user", 41L, "enable", true),
            object("bos_bizpartneruser", "bizpartner", 21L, "user", 42L, "enable", false),
            object("bos_bizpartneruser", "bizpartner", 21L, "user", 43L, "enable", true),
            object("bos_bizpartneruser", "bizpartner", 22L, "user", 44L, "enable", true),
            object("perm_userform", "user", 41L, "org", 31L, "formid", "scp_order"),
            object("perm_userform", "user", 42L, "org", 31L, "formid", "scp_order"),
            object("perm_userform", "user", 43L, "org", 31L, "formid", "scp_invoice"),
            object("perm_userform", "user", 44L, "org", 32L, "formid", "scp_order"),
            object("perm_userform", "user", 44L, "org", 31L, "formid", "scp_order")});
        // Bill 501 has partner 21 and org 31, so user 41 counts, 42 is disabled and 43 holds only
        // scp_invoice; bill 502 has partner 22 and org 32, so user 44 counts through its org 32
        // permission.
        String source = "[{\"id\":501,\"supplier\":{\"id\":11,\"bizpartner\":{\"id\":21}},\"org\":{\"id\":31}},"
            + "{\"id\":502,\"supplier\":{\"id\":12,\"bizpartner\":{\"id\":22}},\"org\":{\"id\":32}}]";

        assertEquals(new HashSet<>(Arrays.asList(41L, 44L)),
            new ParseSourceToSupSpecUsers().parseSourceToOthers("pur_order", source));
        // A single JSON object works as well as an array; 44 is left out here because it belongs
        // to partner 22, though it also holds scp_order in org 31.
        assertEquals(new HashSet<>(Arrays.asList(41L)), new ParseSourceToSupSpecUsers()
            .parseSourceToOthers("pur_order", "{\"id\":501,\"supplier\":{\"id\":11,\"bizpartner\":{\"id\":21}},\"org\":{\"id\":31}}"));
    }
}
