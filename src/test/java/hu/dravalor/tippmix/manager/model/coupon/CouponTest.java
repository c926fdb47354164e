/*
 * Checks how a Coupon derives its figures from its tips and the combinations selected on it: odds,
 * price, max win, win price and won state. It also covers the tip-count limits, equality of tips,
 * markets and outcomes, odds updates and the JSON round trip through couponFactory. Each test
 * builds a coupon with the three helpers below. They add tips with addTip, select combinations by
 * unique identifier, and read the selection back as "identifier x variation count" strings. Tips
 * come from CouponFixtures.tip, whose first four arguments line up with the event id, market id,
 * outcome number and odds that the update test sets on DTOOddsUpdateEvent, and settle(tip, result)
 * sets a tip's result before coupon.update recomputes the state.
 */
package hu.dravalor.tippmix.manager.model.coupon;

import static hu.dravalor.tippmix.CouponFixtures.settle;
import static hu.dravalor.tippmix.CouponFixtures.tip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import hu.dravalor.tippmix.manager.model.Combination;
import hu.dravalor.tippmix.manager.model.Tip;
import hu.dravalor.tippmix.network.DTO.DTOOddsUpdateEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/** The coupon's derived values (odds, price, max win, win price, won state), tip limits and JSON. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    /**
     * Application context from Robolectric, passed to every addTip, removeTip, update, updateTips
     * and couponFactory call.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Adds the tips in the given order and returns the same coupon. A TooMuchTipException from
     * addTip stops the loop and propagates to the test.
     */
    private static Coupon coupon(Coupon coupon, Context context, Tip... tips) throws Coupon.TooMuchTipException {
        for (Tip tip : tips) {
            coupon.addTip(context, tip);
        }
        return coupon;
    }

    /**
     * Selects every combination whose unique identifier equals one of the ids. An id that matches
     * nothing is skipped without error.
     */
    private static void select(Coupon coupon, String... ids) {
        for (String id : ids) {
            for (Combination c : coupon.getCombinations()) {
                if (c.getUniqueIdentifier().equals(id)) {
                    coupon.addSelectedCombination(c);
                }
            }
        }
    }

    /**
     * Lists the selection as identifier plus variation count, so a single pair left from three
     * tips reads "2x1". A LinkedList keeps the coupon's order for the equality checks.
     */
    private static List<String> selected(Coupon coupon) {
        List<String> ids = new LinkedList<>();
        for (Combination c : coupon.getSelectedCombinations()) {
            ids.add(c.getUniqueIdentifier() + "x" + c.getVariations().size());
        }
        return ids;
    }

    @Test
    public void oddsAreTheMeanOverAllBetsAndPriceIsFeeTimesBets() throws Exception {
        Coupon coupon = coupon(new PreMatchCoupon(), context, tip(1, 11, 1, 2f), tip(2, 21, 1, 1.5f), tip(3, 31, 1, 3f));
        // Three tips but no selection and no fee yet, so the coupon still reports an error.
        assertTrue(coupon.hasAnyError());

        select(coupon, "2", "3");
        coupon.setFee(100);
        // pairs 3.0 + 6.0 + 4.5 and the treble 9.0, over 4 bets
        assertEquals(22.5 / 4, coupon.getOdds(), 1e-6);
        // Price is fee times bet count, 100 × 4 = 400. Max win is the odds sum times fee, 22.5 ×
        // 100 = 2250.
        assertEquals(400, coupon.getPrice());
        assertEquals(2250, coupon.getMaxWin());
        assertFalse(coupon.hasAnyError());

        coupon.setFee(40);
        // With the same four bets, a fee of 40 is flagged as too low and a fee of 50 is not.
        assertTrue(coupon.isPriceTooLow());
        assertTrue(coupon.hasAnyError());

        coupon.setFee(50);
        assertFalse(coupon.isPriceTooLow());
    }

    @Test
    public void aSingleBetPayingOverAMillionInAnySelectedCombinationIsAnError() throws Exception {
        Coupon coupon = coupon(new PreMatchCoupon(), context, tip(1, 11, 1, 100f), tip(2, 21, 1, 100f));
        select(coupon, "1", "2");
        coupon.setFee(100);
        // The pair pays 100 × 100 odds × 100 fee = 1,000,000, which is not over the limit. At fee
        // 110 it pays 1,100,000, which is.
        assertFalse(coupon.isWinPriceTooHigh());

        coupon.setFee(110);
        assertTrue(coupon.isWinPriceTooHigh());
        assertTrue(coupon.hasAnyError());
    }

    @Test
    public void tipLimitsRejectOneTipTooManyAndIgnoreRepeats() throws Exception {
        Coupon live = coupon(new LiveCoupon(), context, tip(1, 11, 1, 2f), tip(2, 21, 1, 2f), tip(3, 31, 1, 2f), tip(4, 41, 1, 2f));
        // Adding a tip already on the coupon throws nothing and leaves the count at four, so only
        // a fifth distinct tip hits the live limit.
        live.addTip(context, tip(4, 41, 1, 2f));
        try {
            live.addTip(context, tip(5, 51, 1, 2f));
            fail("a fifth live tip was taken");
        } catch (Coupon.TooMuchTipException expected) {
            assertEquals(4, live.getTips().size());
        }

        Coupon preMatch = new PreMatchCoupon();
        // Twenty distinct pre-match tips are accepted. The 21st throws and the tip list stays at
        // 20.
        for (int i = 1; i <= 20; i++) {
            preMatch.addTip(context, tip(i, i * 10, 1, 1.2f));
        }
        try {
            preMatch.addTip(context, tip(21, 210, 1, 1.2f));
            fail("a 21st pre-match tip was taken");
        } catch (Coupon.TooMuchTipException expected) {
            assertEquals(20, preMatch.getTips().size());
        }
    }

    @Test
    public void wonStateAndWinPriceFollowTheSettledTips() throws Exception {
        Tip a = tip(1, 11, 1, 2f);
        Tip b = tip(2, 21, 1, 3f);
        Tip c = tip(3, 31, 1, 4f);
        Coupon coupon = coupon(new PreMatchCoupon(), context, a, b, c);
        select(coupon, "1", "3");
        coupon.setFee(100);
        assertEquals(Coupon.CouponWonType.NO_RESULT, coupon.isWon());
        // Counts tips, not bets: three tips without a result, although singles plus treble make
        // four bets.
        assertEquals(3, coupon.getNoResult());

        // Result "1" matches the tip's outcome number 1, so tip a is won. Only single a pays, 2 ×
        // 100 = 200.
        settle(a, "1");
        coupon.update(context);
        // singles: one won, two open; treble open
        assertEquals(Coupon.CouponWonType.WON_NOT_FINISHED, coupon.isWon());
        assertEquals(200, coupon.getWinPrice());

        settle(a, "2");
        coupon.update(context);
        // the treble lost, but open singles keep the coupon pending
        assertEquals(Coupon.CouponWonType.NO_RESULT, coupon.isWon());
        assertEquals(0, coupon.getWinPrice());

        settle(b, "1");
        settle(c, "DELETED");
        coupon.update(context);
        assertEquals(Coupon.CouponWonType.WON, coupon.isWon());
        // Single b pays 3 × 100 and single c pays 4 × 100, so 700. A tip settled as "DELETED" is
        // counted among the won tips here (getWon is 2), and the treble is lost through a.
        assertEquals(700, coupon.getWinPrice());
        assertEquals(2, coupon.getWon());
        assertEquals(1, coupon.getFail());
        assertEquals(0, coupon.getNoResult());

        settle(b, "3");
        settle(c, "2");
        coupon.update(context);
        assertEquals(Coupon.CouponWonType.FAIL, coupon.isWon());
        assertEquals(0, coupon.getWinPrice());

        // A won single beside doubles that all wait for their second tip is not finished.
        Tip single = tip(4, 41, 1, 2f);
        // The fifth argument 2 gives tips 5 and 6 a minimum combination size. Selecting "1"
        // therefore yields only tip 4's single, and the pairs stay open after it wins.
        Coupon mixed = coupon(new PreMatchCoupon(), context, single, tip(5, 51, 1, 3f, 2), tip(6, 61, 1, 4f, 2));
        select(mixed, "1", "2");
        settle(single, "1");
        mixed.update(context);
        assertEquals(Coupon.CouponWonType.WON_NOT_FINISHED, mixed.isWon());
    }

    @Test
    public void resultsAndEqualMarketsAndOutcomesGoByTheWholeNumber() {
        Tip home = tip(1, 11, 1, 2f);
        // Result "12" is compared with outcome number 1 as a whole value, not by prefix, so the
        // tip fails.
        settle(home, "12");
        assertEquals(Tip.ResultType.FAIL, home.isWon());

        Tip again = tip(1, 11, 1, 2.5f);
        // Same event, market and outcome numbers with different odds give equal markets and
        // outcomes, so each set collapses to one element.
        assertEquals(1, new HashSet<>(Arrays.asList(home.getMarket(), again.getMarket())).size());
        assertEquals(1, new HashSet<>(Arrays.asList(home.getOutcome(), again.getOutcome())).size());
    }

    @Test
    public void changingTheTipsKeepsOnlyTheSelectionsThatStillExist() throws Exception {
        Tip c = tip(3, 31, 1, 4f);
        Coupon coupon = coupon(new PreMatchCoupon(), context, tip(1, 11, 1, 2f), tip(2, 21, 1, 3f), c);
        select(coupon, "2", "3");
        coupon.setFee(100);

        // A fresh tip with the same numbers removes tip c by equality. The treble "3" no longer
        // exists and is dropped, and one pair remains: odds 2 × 3 = 6, price 1 × 100.
        coupon.removeTip(context, tip(3, 31, 1, 4f));
        assertEquals(Arrays.asList("2x1"), selected(coupon));
        assertEquals(6.0, coupon.getOdds(), 1e-6);
        assertEquals(100, coupon.getPrice());
    }

    @Test
    public void oddsUpdatesReachOnlyTheTipTheyNameAndRepriceTheCoupon() throws Exception {
        Tip a = tip(1, 11, 1, 2f);
        Tip b = tip(2, 21, 1, 3f);
        Coupon coupon = coupon(new LiveCoupon(), context, a, b);
        select(coupon, "2");
        coupon.setFee(100);

        DTOOddsUpdateEvent otherOutcome = new DTOOddsUpdateEvent();
        otherOutcome.setEventId(2);
        otherOutcome.setMarketId(21);
        otherOutcome.setOutcomeNo(2);
        otherOutcome.setFixedOdds(9f);
        DTOOddsUpdateEvent sameOdds = new DTOOddsUpdateEvent();
        sameOdds.setEventId(1);
        sameOdds.setMarketId(11);
        sameOdds.setOutcomeNo(1);
        sameOdds.setFixedOdds(2f);
        // otherOutcome names outcome 2 of b's market while b holds outcome 1, and sameOdds repeats
        // a's odds. Neither marks a tip changed or moves the odds off 2 × 3.
        coupon.updateTips(Arrays.asList(otherOutcome, sameOdds), context);
        assertFalse(a.isOddsChanged());
        assertFalse(b.isOddsChanged());
        assertEquals(6.0, coupon.getOdds(), 1e-6);

        // Now the update names b's outcome, so b's odds become 9: pair odds 2 × 9 = 18, max win 18
        // × 100 = 1800.
        otherOutcome.setOutcomeNo(1);
        coupon.updateTips(Arrays.asList(otherOutcome), context);
        assertTrue(b.isOddsChanged());
        assertEquals(18.0, coupon.getOdds(), 1e-6);
        assertEquals(1800, coupon.getMaxWin());
    }

    @Test
    public void jsonRoundTripRebuildsTheSameCoupon() throws Exception {
        Tip pinned = tip(1, 11, 2, 2.5f);
        pinned.setIsPined(true);
        // The third fixture argument becomes the outcome number, which the copy reports as outcome
        // real number "2".
        Coupon coupon = coupon(new LiveCoupon(), context, pinned, tip(2, 21, 3, 3f), tip(3, 31, 1, 1.5f));
        select(coupon, "2", "3");
        coupon.setFee(300);
        coupon.setName("Hétvége");
        coupon.setPosted(true);
        coupon.setPostCode("ABC123");
        coupon.setPostCodeRequestDate(new Date(1700000000000L));
        coupon.setDatabaseId(7);

        // writeToParcel yields the string that couponFactory parses back. The coupon subclass,
        // tips, pin flag, selection, fee, name, post data and database id all survive.
        Coupon copy = Coupon.couponFactory(context, coupon.writeToParcel());

        assertTrue(copy instanceof LiveCoupon);
        assertEquals(coupon.getTips(), copy.getTips());
        assertTrue(copy.getTips().get(0).isPined());
        assertEquals("2", copy.getTips().get(0).getOutcome().getOutcomeRealNo());
        assertEquals(2.5f, copy.getTips().get(0).getOutcome().getFixedOdds(), 0f);
        assertEquals(selected(coupon), selected(copy));
        assertEquals(coupon.getOdds(), copy.getOdds(), 1e-9);
        assertEquals(coupon.getPrice(), copy.getPrice());
        assertEquals("Hétvége", copy.getName());
        assertTrue(copy.isPosted());
        assertFalse(copy.isViewed());
        assertEquals("ABC123", copy.getPostCode());
        assertEquals(coupon.getPostCodeRequestDate(), copy.getPostCodeRequestDate());
        assertEquals(coupon.getDate(), copy.getDate());
        assertEquals(7, copy.getDatabaseId());

        assertTrue(Coupon.couponFactory(context, new PreMatchCoupon().writeToParcel()) instanceof PreMatchCoupon);
        // couponFactory returns null for text that is not valid JSON instead of throwing.
        assertNull(Coupon.couponFactory(context, "{not json"));
    }
}
