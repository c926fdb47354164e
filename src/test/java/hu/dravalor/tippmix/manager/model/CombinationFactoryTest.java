package hu.dravalor.tippmix.manager.model;

import static hu.dravalor.tippmix.CouponFixtures.settle;
import static hu.dravalor.tippmix.CouponFixtures.tip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import hu.dravalor.tippmix.manager.CombinationFactory;
import hu.dravalor.tippmix.manager.model.coupon.Coupon;
import hu.dravalor.tippmix.manager.model.coupon.PreMatchCoupon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The combinations offered for a tip list: singles, i-of-n, named systems, and the rules that
 * filter their variations (same event, minimum combination count, pinned tips).
 */
@RunWith(RobolectricTestRunner.class)
public class CombinationFactoryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Identifier to variation count ("?" while not calculated), in the offered order. */
    private Map<String, String> offered(Tip... tips) {
        Map<String, String> result = new LinkedHashMap<>();
        for (Combination c : CombinationFactory.getCombinations(context, new ArrayList<>(Arrays.asList(tips)))) {
            result.put(c.getUniqueIdentifier(), c.isCalculated() ? String.valueOf(c.getVariations().size()) : "?");
        }
        return result;
    }

    private Combination find(List<Combination> combinations, String id) {
        for (Combination c : combinations) {
            if (c.getUniqueIdentifier().equals(id)) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void fourTipsOnFourEventsOfferEveryStandardSizeAndTheFourTipSystems() {
        List<Tip> tips = Arrays.asList(tip(1, 11, 1, 2f), tip(2, 21, 2, 3f), tip(3, 31, 3, 1.5f), tip(4, 41, 1, 4f));
        List<Combination> combinations = CombinationFactory.getCombinations(context, tips);

        assertEquals("{1=4, 2=6, 3=4, 4=1, Yankee=11, Lucky 15=15}", offered(tips.toArray(new Tip[0])).toString());
        assertEquals("single", find(combinations, "1").getPostCode());
        assertEquals("2/4", find(combinations, "2").getPostCode());
        assertEquals("24", find(combinations, "Lucky 15").getPostCode());

        // 2-of-4 variations are the six pairs in index order, each the product of its odds
        Combination pairs = find(combinations, "2");
        assertEquals(6.0, pairs.getVariations().get(0).getOdds(), 1e-6);
        assertEquals(4.0 * 1.5, pairs.getVariations().get(5).getOdds(), 1e-6);
        assertEquals(6 + 3 + 8 + 4.5 + 12 + 6, pairs.getOdds(), 1e-6);

        // a system is the union of its standard parts, each over all four tips
        Combination yankee = find(combinations, "Yankee");
        assertEquals(3, yankee.getStandardRepresentation().size());
        for (StandardCombination part : yankee.getStandardRepresentation()) {
            assertEquals(4, part.getAllTip());
        }
    }

    @Test
    public void tipsOnOneEventAreNeverCombinedWithEachOther() {
        Tip a = tip(1, 11, 1, 2f);
        Tip b = tip(1, 12, 2, 3f);
        Tip c = tip(2, 21, 1, 1.5f);

        // pairs a-c and b-c only; no 3-of-3 and no Trixie/Patent, whose bet counts no longer fit
        assertEquals("{1=3, 2=2}", offered(a, b, c).toString());
    }

    @Test
    public void marketMinimumCombinationCountKeepsATipOutOfSmallerCombinations() {
        Tip needsThree = tip(1, 11, 1, 2f, 3);
        Tip b = tip(2, 21, 1, 2f);
        Tip c = tip(3, 31, 1, 2f);

        assertEquals("{1=2, 2=1, 3=1}", offered(needsThree, b, c).toString());
        assertEquals("{1=1, 2=1}", offered(tip(1, 11, 1, 2f, 2), b).toString());
    }

    @Test
    public void pinnedTipsAreInEveryVariationAndRaiseTheSmallestSize() {
        Tip[] five = {tip(1, 11, 1, 2f), tip(2, 21, 1, 2f), tip(3, 31, 1, 2f), tip(4, 41, 1, 2f), tip(5, 51, 1, 2f)};
        five[0].setIsPined(true);
        // one pinned tip: sizes still start at 2, every variation holds it, and no system fits
        assertEquals("{1=5, 2=4, 3=6, 4=4, 5=1}", offered(five).toString());

        five[1].setIsPined(true);
        five[2].setIsPined(true);
        // three pinned: sizes start at 3, and 3-of-5 is only the pinned trio
        assertEquals("{1=5, 3=1, 4=2, 5=1}", offered(five).toString());
    }

    @Test
    public void middleSizesOfManyTipsAreOfferedUncountedAndFilledWhenChosen() {
        Tip[] nine = new Tip[9];
        for (int i = 0; i < nine.length; i++) {
            nine[i] = tip(i + 1, 10 * (i + 1), 1, 1.1f);
        }
        Map<String, String> offered = offered(nine);
        assertEquals("?", offered.get("5"));
        assertEquals("126", offered.get("4"));
        assertEquals("84", offered.get("6"));

        Coupon coupon = new PreMatchCoupon();
        coupon.setTips(context, new ArrayList<>(Arrays.asList(nine)));
        coupon.addSelectedCombination(find(coupon.getCombinations(), "5"));
        assertEquals(126, coupon.getSelectedCombinations().get(0).getVariations().size());
    }

    @Test
    public void twentyTipsLeaveOutTheSizesFromSevenToThirteen() {
        Tip[] twenty = new Tip[20];
        for (int i = 0; i < twenty.length; i++) {
            twenty[i] = tip(i + 1, 10 * (i + 1), 1, 1.1f);
        }
        Map<String, String> offered = offered(twenty);
        assertTrue(offered.containsKey("6"));
        assertFalse(offered.containsKey("7"));
        assertFalse(offered.containsKey("13"));
        assertTrue(offered.containsKey("14"));
    }

    @Test
    public void aRefilledCombinationAndASystemWithTooFewTipsKeepTheirVariationsRight() {
        Tip a = tip(1, 11, 1, 2f);
        Tip b = tip(2, 21, 1, 3f);
        Tip c = tip(3, 31, 1, 4f);
        Combination pairs = find(CombinationFactory.getCombinations(context, Arrays.asList(a, b, c)), "2");
        pairs.setCalculated(false);
        pairs.fillCombination();
        assertEquals(3, pairs.getVariations().size());
        assertEquals(26.0, pairs.getOdds(), 1e-6);

        // a 2 and 3 of 3 system given only two tips
        SpecialCombination system = new SpecialCombination("Trixie", 3, 4, new int[]{2, 3}, Arrays.asList(a, b), "trixie");
        assertFalse(system.hasVariation());
        system.fillCombination();
        assertEquals(1, system.getVariations().size());
        assertFalse(system.isCombinationValid());
    }

    @Test
    public void combinationResultFollowsItsVariations() {
        Tip a = tip(1, 11, 1, 2f);
        Tip b = tip(2, 21, 1, 3f);
        Tip c = tip(3, 31, 1, 4f);
        Combination pairs = find(CombinationFactory.getCombinations(context, Arrays.asList(a, b, c)), "2");
        assertEquals(Coupon.CouponWonType.NO_RESULT, pairs.isWon());

        settle(a, "1");
        settle(b, "1");
        // a-b won, a-c and b-c wait for c
        assertEquals(Coupon.CouponWonType.WON_NOT_FINISHED, pairs.isWon());
        assertEquals(6.0, pairs.getWinOdds(), 1e-6);

        settle(c, "2");
        assertEquals(Coupon.CouponWonType.WON, pairs.isWon());
        assertEquals(Boolean.FALSE, pairs.getVariations().get(1).isWon());

        settle(a, "3");
        settle(b, "DELETED");
        // a lost; the deleted market counts as won, so only b-c could win, and c lost
        assertEquals(Coupon.CouponWonType.FAIL, pairs.isWon());
        assertEquals(0.0, pairs.getWinOdds(), 1e-6);
    }
}
