package com.norrofen.lantingxu.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.norrofen.lantingxu.jizi.JiziHelper;

import org.junit.Test;

/** How a couplet's text is cut: into its two lines, into the image order, into single characters. */
public class StringUtilsTest {

    @Test
    public void splitsAtWhitespaceElseInHalvesWithTheOddCharacterRight() {
        assertArrayEquals(new String[]{"惠风和", "畅", "天朗"}, StringUtils.splitTwoParts("惠风和 畅\t 天朗"));
        assertArrayEquals(new String[]{"惠风", "和畅天"}, StringUtils.splitTwoParts("惠风和畅天"));
    }

    @Test
    public void duiLianOrderPairsEachLowerCharacterWithItsUpperOne() {
        assertEquals("天惠朗风气和清畅", StringUtils.sortAsDuiLian("惠风和畅 天朗气清"));
    }

    @Test
    public void coupletCharactersRoundTripWithAPickedReplacement() {
        JiziHelper.jilianWords = "清风明月";
        JiziHelper.jilianWordsArray = JiziHelper.stringToArray();
        assertArrayEquals(new String[]{"清", "风", "明", "月"}, JiziHelper.jilianWordsArray);
        JiziHelper.jilianWordsArray[2] = "暎";
        assertEquals("清风暎月", JiziHelper.arrayToString());
    }
}
