/*
 * Checks how the disposal type enum resolves codes to constants and names, and how the problem
 * type enum gives descriptions for codes.
 */
package kd.scm.pur.common.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PurEnumsTest {

    @Test
    void disposalTypeByCode() {
        assertEquals(DisposaltypeEnum.Disposaltype2, DisposaltypeEnum.fromVal("2"));
        assertEquals("取消索赔", DisposaltypeEnum.fromVal("2").getName());
        // toString gives the name followed by a colon and the code.
        assertEquals("不处理:3", DisposaltypeEnum.Disposaltype3.toString());
        // An unknown code falls back to the first type, and its name is empty.
        assertEquals(DisposaltypeEnum.Disposaltype1, DisposaltypeEnum.fromVal("9"));
        assertEquals("", DisposaltypeEnum.Disposaltype1.getName("9"));
    }

    @Test
    void problemTypeDescription() {
        // getDesc with a code argument looks up that code, D here, and an unknown code such as X
        // gives an empty string.
        assertEquals("打回", ProblemTypeEnum.CONFIRMED.getDesc("D"));
        assertEquals("ICA和PCA确认", ProblemTypeEnum.ICAPCACONFIRMED.getDesc());
        assertEquals("", ProblemTypeEnum.CONFIRMED.getDesc("X"));
    }
}
