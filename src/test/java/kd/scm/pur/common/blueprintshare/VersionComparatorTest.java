/*
 * Checks that the version comparator orders version strings segment by segment by their numbers
 * rather than as text, and how null and blank strings rank against real versions.
 */
package kd.scm.pur.common.blueprintshare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.scm.pur.common.blueprintshare.support.VersionComparator;

class VersionComparatorTest {

    @Test
    void versionsCompareSegmentBySegmentOnTheirNumbers() {
        VersionComparator comparator = new VersionComparator();
        assertTrue(comparator.compare("V2", "V10") < 0);
        // 1.10 ranks above 1.2 because the second segments compare as 10 against 2, although 1.10
        // sorts first as plain text.
        assertTrue(comparator.compare("1.10", "1.2") > 0);
        assertTrue(comparator.compare("1.2", "1.2.1") < 0);
        assertEquals(0, comparator.compare("V3", "V3"));
        // Null and blank strings rank below any real version, and null and the empty string
        // compare equal.
        assertTrue(comparator.compare(null, "V1") < 0);
        assertTrue(comparator.compare("V1", " ") > 0);
        assertEquals(0, comparator.compare(null, ""));
    }
}
