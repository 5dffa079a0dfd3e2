/*
 * Checks that each error code tested here carries a code prefixed with pur. and a message. Some
 * messages are format patterns with one %s for a bill number.
 */
package kd.scm.pur.common.errorcode;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PurErrorCodeTest {

    @Test
    void codesArePrefixedAndCarryTheirMessages() {
        assertEquals("pur.systemError", PurErrorCode.SYSTEMERROR.getCode());
        assertEquals("系统内部异常。", PurErrorCode.SYSTEMERROR.getMessage());
        assertEquals("pur.confirmed", PurErrorCode.AUDITE.getCode());
        assertEquals("单据PO-001不是提交状态，不能审核。", String.format(PurErrorCode.AUDITE.getMessage(), "PO-001"));
        assertEquals("pur.unAduit", PurErrorCode.ANADUIT.getCode());
        // The message comes back as the raw pattern, and callers fill in the bill number
        // themselves.
        assertEquals("单据%s不是审核状态或已确认，不能反审核。", PurErrorCode.ANADUIT.getMessage());
    }
}
