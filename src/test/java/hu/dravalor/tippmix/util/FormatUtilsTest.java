/*
 * Checks the static formatters in FormatUtils. Robolectric supplies a Context so the suffix
 * strings can be read from resources. Currency results are compared by pattern after no-break
 * spaces are turned into plain spaces, so the tests do not depend on one exact grouping or
 * spacing.
 */
package hu.dravalor.tippmix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import hu.dravalor.tippmix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Market numbers, ordinal suffixes, outcome letters and currency amounts. */
@RunWith(RobolectricTestRunner.class)
public class FormatUtilsTest {

    @Test
    public void ordinalSuffixFollowsTheLastDigit() {
        Context context = RuntimeEnvironment.getApplication();
        // The suffix table is indexed by the last digit. For example, 13 uses index 3
        // (R.string.as) and 20 uses index 0 (R.string.es).
        int[] suffixes = {R.string.es, R.string.es, R.string.es, R.string.as, R.string.es,
                R.string.oos, R.string.os, R.string.es, R.string.as, R.string.es};
        for (int num = 0; num <= 20; num++) {
            assertEquals(num + context.getString(suffixes[num % 10]), FormatUtils.numberWithAffix(context, num));
        }
    }

    @Test
    public void outcomeNumbersBecomeHomeDrawAwayLetters() {
        // With three outcomes, 1, 2 and 3 become H, D and V. With two outcomes, 2 becomes V. A
        // number out of range ("4") or any other count (5) is returned unchanged, as is a
        // non-numeric value ("1X").
        assertEquals("H", FormatUtils.outcomeNumber("1", 3));
        assertEquals("D", FormatUtils.outcomeNumber("2", 3));
        assertEquals("V", FormatUtils.outcomeNumber("3", 3));
        assertEquals("V", FormatUtils.outcomeNumber("2", 2));
        assertEquals("4", FormatUtils.outcomeNumber("4", 3));
        assertEquals("2", FormatUtils.outcomeNumber("2", 5));
        assertEquals("1X", FormatUtils.outcomeNumber("1X", 3));
        assertEquals("1 2 3", FormatUtils.numberWithSpaces("123"));
    }

    @Test
    public void largeAmountsAreShortenedToThousandsAndMillions() {
        // An amount under a thousand is not shortened: 999.9 must come out exactly as the whole
        // 999 does.
        assertEquals(FormatUtils.formatCurrency(999), FormatUtils.formatCurrencyE(999.9f));
        // 25400 shows as whole thousands (25 e). 1234567 shows as millions with two decimals and
        // either decimal separator.
        assertTrue(plain(FormatUtils.formatCurrencyE(25400f)).matches("25 ?e Ft"));
        assertTrue(plain(FormatUtils.formatCurrencyE(1234567f)).matches("1[.,]23 ?m Ft"));
        // The thousands separator may be any single non-digit or none at all.
        assertTrue(plain(FormatUtils.formatCurrency(1500)).matches("1\\D?500 ?Ft"));
    }

    /** The currency pattern may use no-break spaces. */
    private static String plain(String text) {
        // Both U+00A0 and U+202F become plain spaces, so the literal spaces in the patterns match.
        return text.replace('\u00a0', ' ').replace('\u202f', ' ');
    }
}
