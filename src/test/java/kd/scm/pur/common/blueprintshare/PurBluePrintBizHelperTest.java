/*
 * Tests PurBluePrintBizHelper on blueprint groups saved under one org, with each test using its
 * own material ids. It covers the sort text and the single latest flag set by setGroupSort, the
 * refresh after delete or unaudit, and isLatestVersion's comparison with the group's flagged
 * version.
 */
package kd.scm.pur.common.blueprintshare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.EntityStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class PurBluePrintBizHelperTest {

    /**
     * Every bill uses creating org 9001, so groups differ only by material id.
     */
    private static final long ORG = 9001L;

    /**
     * Material and org objects carry only ids. Saving assigns the primary key that stored later
     * reads.
     */
    private static DynamicObject saveBlueprint(long materielId, String version, String status, boolean latest) {
        DynamicObject materiel = new DynamicObject("bd_material");
        materiel.set("id", materielId);
        DynamicObject org = new DynamicObject("bos_org");
        org.set("id", ORG);
        DynamicObject blueprint = new DynamicObject("pur_blueprint_share");
        blueprint.set("materiel", materiel);
        blueprint.set("createorg", org);
        blueprint.set("version", version);
        blueprint.set("status", status);
        blueprint.set("islatestversion", latest);
        SaveServiceHelper.save(new DynamicObject[] {blueprint});
        return blueprint;
    }

    /**
     * Reads the saved record by key, so assertions see what the helper saved rather than the
     * in-memory object.
     */
    private static DynamicObject stored(DynamicObject blueprint) {
        return EntityStore.get("pur_blueprint_share", blueprint.getPkValue());
    }

    @Test
    void groupIsSortedAndKeepsOneLatestVersion() {
        DynamicObject v1 = saveBlueprint(8001L, "V1", "C", true);
        DynamicObject v3 = saveBlueprint(8001L, "V3", "A", false);
        DynamicObject v2 = saveBlueprint(8001L, "V2", "C", true);
        // Set after saving, and only on the object passed to setGroupSort; all three expected sort
        // strings begin with this time.
        v2.set("modifytime", new Date(1700000000000L));

        PurBluePrintBizHelper.setGroupSort(new DynamicObject[] {v2});

        // The sort text reads modify time, a flag, then the version. The flag is 1 for status C
        // bills V1 and V2 and 0 for the status A bill V3.
        assertEquals("1700000000000_1_V1", stored(v1).getString("sort"));
        assertEquals("1700000000000_1_V2", stored(v2).getString("sort"));
        assertEquals("1700000000000_0_V3", stored(v3).getString("sort"));
        // V1 and V2 both held the flag, and only V2, the higher audited version, keeps it.
        assertFalse(stored(v1).getBoolean("islatestversion"));
        assertTrue(stored(v2).getBoolean("islatestversion"));

        // No bill of the group holds the flag: the highest audited version takes it.
        DynamicObject v9 = saveBlueprint(8002L, "V9", "C", false);
        // V10 beats V9 by number; plain text order would put "V10" first. V11 has status A, so it
        // does not take the flag.
        DynamicObject v10 = saveBlueprint(8002L, "V10", "C", false);
        DynamicObject v11 = saveBlueprint(8002L, "V11", "A", false);
        PurBluePrintBizHelper.setGroupSort(new DynamicObject[] {v11});
        assertFalse(stored(v9).getBoolean("islatestversion"));
        assertTrue(stored(v10).getBoolean("islatestversion"));
        assertFalse(stored(v11).getBoolean("islatestversion"));
    }

    @Test
    void latestVersionIsRefreshedOncePerGroupAfterDeleteOrUnaudit() {
        DynamicObject v1 = saveBlueprint(8003L, "V1", "C", false);
        DynamicObject v2 = saveBlueprint(8003L, "V2", "C", false);
        DynamicObject unaudited = saveBlueprint(8003L, "V3", "B", true);

        // The status B bill is passed twice alongside V1 of the same group, yet the group is
        // refreshed once.
        List<DynamicObject> refreshed = PurBluePrintBizHelper.refreshVersionAfterDeleteAndUnAudit(
            new DynamicObject[] {v1, unaudited, unaudited});

        // Two bills come back, and only the one with V2's key has the flag set.
        assertEquals(2, refreshed.size());
        for (DynamicObject blueprint : refreshed) {
            assertEquals(blueprint.getPkValue().equals(v2.getPkValue()), blueprint.getBoolean("islatestversion"));
        }
        // The store still holds false for V2, so the returned objects are changed only in memory
        // and saving is left to the caller.
        assertFalse(stored(v2).getBoolean("islatestversion"));
    }

    @Test
    void versionAtOrAboveTheGroupsLatestIsLatest() {
        // Group 8004 has V9 flagged as latest.
        saveBlueprint(8004L, "V9", "C", true);

        // V10 and V9 are at or above V9. V8 is below it, and a blank version sorts lowest.
        // Material 8005 has no bills, so any version counts as latest.
        assertTrue(PurBluePrintBizHelper.isLatestVersion("V10", ORG, 8004L));
        assertTrue(PurBluePrintBizHelper.isLatestVersion("V9", ORG, 8004L));
        assertFalse(PurBluePrintBizHelper.isLatestVersion("V8", ORG, 8004L));
        assertFalse(PurBluePrintBizHelper.isLatestVersion("", ORG, 8004L));
        assertTrue(PurBluePrintBizHelper.isLatestVersion("V1", ORG, 8005L));
    }
}
