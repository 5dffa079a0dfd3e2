/*
 * Checks that the query field builder joins the field names it gets with commas, returning a
 * single name unchanged and an empty string when given none.
 */
package kd.scm.pur.common.constant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PurBlueprintShareConstantTest {

    @Test
    void queryFieldsAreJoinedByComma() {
        // The ID, MATERIEL_ID and VERSION constants resolve to id, materiel.id and version.
        assertEquals("id,materiel.id,version", PurBlueprintShareConstant.buildQueryParma(PurBlueprintShareConstant.ID,
            PurBlueprintShareConstant.MATERIEL_ID, PurBlueprintShareConstant.VERSION));
        assertEquals("id", PurBlueprintShareConstant.buildQueryParma("id"));
        assertEquals("", PurBlueprintShareConstant.buildQueryParma());
    }
}
