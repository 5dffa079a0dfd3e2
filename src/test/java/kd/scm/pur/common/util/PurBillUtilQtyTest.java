/*
 * Tests how PurBillUtil fills the basic and auxiliary quantities of an entry row from its quantity
 * and units, and how it lowers a row's quantity. Each unit carries a numerator and denominator:
 * ton 1000/1, kilogram 1/1 and gram 1/1000 give the factors 1000, 1 and 0.001. The cases cover a
 * row with no material, units of the same id, a full conversion, a unit without a rate and a row
 * without a unit. Exact equals is used where a quantity should be copied as it is, and compareTo
 * where a division may change the scale.
 */
package kd.scm.pur.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

class PurBillUtilQtyTest {

    private static DynamicObject unit(long id, String numerator, String denominator) {
        DynamicObject unit = new DynamicObject("bd_measureunits");
        unit.set("id", id);
        unit.set("numerator", numerator == null ? null : new BigDecimal(numerator));
        unit.set("denominator", denominator == null ? null : new BigDecimal(denominator));
        return unit;
    }

    private static DynamicObject row(String qty, DynamicObject unit, DynamicObject basicUnit, DynamicObject asstUnit) {
        DynamicObject row = new DynamicObject("materialentry");
        row.set("qty", new BigDecimal(qty));
        row.set("material", new DynamicObject("bd_material"));
        row.set("unit", unit);
        row.set("basicunit", basicUnit);
        row.set("asstunit", asstUnit);
        return row;
    }

    @Test
    void basicAndAuxiliaryQuantityOfAnEntryRow() {
        DynamicObject ton = unit(1L, "1000", "1");
        DynamicObject kilogram = unit(2L, "1", "1");
        DynamicObject gram = unit(3L, "1", "1000");

        DynamicObject noMaterial = row("5", ton, kilogram, gram);
        // Without a material both quantities are copied from qty unconverted, even though the
        // three units differ.
        noMaterial.set("material", null);
        PurBillUtil.updateEntryBasicQtyByLineIndex(noMaterial);
        assertEquals(new BigDecimal("5"), noMaterial.get("basicqty"));
        assertEquals(new BigDecimal("5"), noMaterial.get("asstqty"));

        // The basic and auxiliary units share id 2 with the row unit and carry no rate, yet 7
        // comes through, so matching ids need no rate.
        DynamicObject sameUnit = row("7", kilogram, unit(2L, null, null), unit(2L, null, null));
        PurBillUtil.updateEntryBasicQtyByLineIndex(sameUnit);
        assertEquals(new BigDecimal("7"), sameUnit.get("basicqty"));
        assertEquals(new BigDecimal("7"), sameUnit.get("asstqty"));

        DynamicObject converted = row("2", ton, kilogram, gram);
        // 2 t × 1000 ÷ 1 = 2000 kg, and 2 t × 1000 ÷ 0.001 = 2000000 g.
        PurBillUtil.updateEntryBasicQtyByLineIndex(converted);
        assertEquals(0, new BigDecimal("2000").compareTo(converted.getBigDecimal("basicqty")));
        assertEquals(0, new BigDecimal("2000000").compareTo(converted.getBigDecimal("asstqty")));

        // A basic unit with a null numerator gives a basic quantity of exactly BigDecimal.ZERO.
        DynamicObject noRate = row("2", ton, unit(4L, null, "1"), gram);
        PurBillUtil.updateEntryBasicQtyByLineIndex(noRate);
        assertEquals(BigDecimal.ZERO, noRate.get("basicqty"));

        // Without a row unit the preset basic quantity 9 is kept and no auxiliary quantity is
        // written.
        DynamicObject noUnit = row("2", null, kilogram, gram);
        noUnit.set("basicqty", new BigDecimal("9"));
        PurBillUtil.updateEntryBasicQtyByLineIndex(noUnit);
        assertEquals(new BigDecimal("9"), noUnit.get("basicqty"));
        assertEquals(null, noUnit.get("asstqty"));
    }

    @Test
    void basicQuantityOfTheSubMaterial() {
        DynamicObject row = new DynamicObject("subentry");
        row.set("subqty", new BigDecimal("3"));
        // With no submaterial, subqty 3 is copied unchanged to subbaseqty.
        PurBillUtil.updateEntryBasicQtyByLineIndex("subqty", "subbaseqty", row);
        assertEquals(new BigDecimal("3"), row.get("subbaseqty"));

        row.set("submaterial", new DynamicObject("bd_material"));
        row.set("subunit", unit(1L, "12", "1"));
        row.set("subbaseunit", unit(2L, "1", "1"));
        // 3 × 12 ÷ 1 = 36.
        PurBillUtil.updateEntryBasicQtyByLineIndex("subqty", "subbaseqty", row);
        assertEquals(0, new BigDecimal("36").compareTo(row.getBigDecimal("subbaseqty")));

        // Same id 1 as subunit and no rate, so 3 is copied again.
        row.set("subbaseunit", unit(1L, null, null));
        PurBillUtil.updateEntryBasicQtyByLineIndex("subqty", "subbaseqty", row);
        assertEquals(new BigDecimal("3"), row.get("subbaseqty"));
    }

    @Test
    void quantityIsLoweredToTheCachedOne() {
        DynamicObject bill = new DynamicObject("pur_receipt");
        DynamicObjectCollection entries = new DynamicObjectCollection();
        DynamicObject entry = new DynamicObject("materialentry");
        entry.set("qty", new BigDecimal("10"));
        entries.add(entry);
        bill.set("materialentry", entries);

        // 8 is below the entry's 10, so qty drops to 8.
        PurBillUtil.resetQty(bill, new BigDecimal("8"), 0);
        assertEquals(new BigDecimal("8"), entry.get("qty"));
        // 12 is above the current 8, so qty stays at 8: a larger value does not raise it.
        PurBillUtil.resetQty(bill, new BigDecimal("12"), 0);
        assertEquals(new BigDecimal("8"), entry.get("qty"));
    }
}
