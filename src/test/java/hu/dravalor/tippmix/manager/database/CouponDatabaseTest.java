/*
 * Tests CouponDatabase directly. JUnit builds a new instance of this class for each test, so each
 * test gets its own CouponDatabase, closed afterwards. saved adds the tips to a coupon, selects
 * the combination that uses every tip, and stores the coupon. storedTip then reads a single tip
 * back from the database, so the checks see what the updates actually wrote. The tests cover
 * storing, updating in place, deleting, odds updates, an upgrade from a version-1 file, the list
 * queries and the settling of markets by event results.
 */
package hu.dravalor.tippmix.manager.database;

import static hu.dravalor.tippmix.CouponFixtures.tip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import hu.dravalor.tippmix.manager.model.Combination;
import hu.dravalor.tippmix.manager.model.Tip;
import hu.dravalor.tippmix.manager.model.coupon.Coupon;
import hu.dravalor.tippmix.manager.model.coupon.LiveCoupon;
import hu.dravalor.tippmix.manager.model.coupon.PreMatchCoupon;
import hu.dravalor.tippmix.network.DTO.DTOEvent;
import hu.dravalor.tippmix.network.DTO.DTOMarket;
import hu.dravalor.tippmix.network.DTO.DTOOddsUpdate;
import hu.dravalor.tippmix.network.DTO.DTOOddsUpdateEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/** Saving, updating and deleting coupons, the list queries and the settling of markets. */
@RunWith(RobolectricTestRunner.class)
public class CouponDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each test runs on a fresh instance, because a field initializer runs once per test instance.
     */
    private final CouponDatabase db = new CouponDatabase(context);

    @After
    public void close() {
        db.close();
    }

    /**
     * Adds the tips, selects the combination that uses them all, sets the fee to 200 and stores
     * the coupon. addCoupon gives the coupon its database id.
     */
    private Coupon saved(Coupon coupon, String name, boolean posted, boolean viewed, Tip... tips) throws Exception {
        for (Tip tip : tips) {
            coupon.addTip(context, tip);
        }
        for (Combination c : coupon.getCombinations()) {
            // An identifier is the combination size as text, so two tips select "2", the double,
            // and one tip selects "1".
            if (c.getUniqueIdentifier().equals(String.valueOf(tips.length))) {
                coupon.addSelectedCombination(c);
            }
        }
        coupon.setFee(200);
        coupon.setName(name);
        coupon.setPosted(posted);
        coupon.setViewed(viewed);
        db.addCoupon(coupon);
        return coupon;
    }

    /**
     * Keeps the order returned by the query, so the tests can check both order and content.
     */
    private static List<String> names(List<Coupon> coupons) {
        List<String> names = new LinkedList<>();
        for (Coupon coupon : coupons) {
            names.add(coupon.getName());
        }
        return names;
    }

    /**
     * Reads the whole coupon from the database again on every call. Returns null if no stored tip
     * is on that event.
     */
    private Tip storedTip(Coupon coupon, long eventId) {
        for (Tip tip : db.getCoupon(coupon.getDatabaseId(), context).getTips()) {
            if (tip.getEvent().getEventId() == eventId) {
                return tip;
            }
        }
        return null;
    }

    @Test
    public void aSavedCouponReadsBackAndIsUpdatedAndDeletedInPlace() throws Exception {
        Tip pinned = tip(1, 11, 2, 2.5f);
        pinned.setIsPined(true);
        // Two tips, so saved selects the double. Its odds are 2.5 × 4 = 10, and the checks below
        // expect 10.0 odds and a maximum win of 200 × 10 = 2000.
        Coupon coupon = saved(new LiveCoupon(), "Első", false, false, pinned, tip(2, 21, 3, 4f, 2));
        // addCoupon has set the id.
        assertNotEquals(-1, coupon.getDatabaseId());

        Coupon read = db.getCoupon(coupon.getDatabaseId(), context);
        assertTrue(read instanceof LiveCoupon);
        assertEquals("Első", read.getName());
        assertEquals(coupon.getTips(), read.getTips());
        assertTrue(read.getTips().get(0).isPined());
        assertEquals(2, read.getTips().get(1).getMarket().getMinCombiCount());
        assertEquals("111", read.getTips().get(0).getMarket().getMarketRealNo());
        assertEquals(coupon.getTips().get(0).getEvent().getEventName(), read.getTips().get(0).getEvent().getEventName());
        assertEquals(coupon.getTips().get(0).getEvent().getEventDate(), read.getTips().get(0).getEvent().getEventDate());
        assertEquals(1, read.getSelectedCombinations().size());
        assertEquals(10.0, read.getOdds(), 1e-6);
        assertEquals(2000, read.getMaxWin());
        assertEquals(coupon.getDate(), read.getDate());

        coupon.setPosted(true);
        coupon.setPostCode("X1");
        // singles in place of the double
        coupon.removeSelectedCombination(coupon.getSelectedCombinations().get(0));
        coupon.addSelectedCombination(coupon.getCombinations().get(0));
        // Saving again with the same database id updates the row in place. The read below finds it
        // under that id with its 2 tips, not duplicated.
        db.addCoupon(coupon);
        read = db.getCoupon(coupon.getDatabaseId(), context);
        assertTrue(read.isPosted());
        assertEquals("X1", read.getPostCode());
        assertEquals(2, read.getTips().size());
        assertEquals(coupon.getSelectedCombinations(), read.getSelectedCombinations());

        // An odds update for event 2, market 21, outcome 3. updateActiveTips writes it into this
        // coupon's stored tip, so its odds go from 4 to 5.
        DTOOddsUpdateEvent update = new DTOOddsUpdateEvent();
        update.setEventId(2);
        update.setMarketId(21);
        update.setOutcomeNo(3);
        update.setFixedOdds(5f);
        DTOOddsUpdate odds = new DTOOddsUpdate();
        odds.setData(Arrays.asList(update));
        db.updateActiveTips(odds, coupon);
        assertEquals(5f, storedTip(coupon, 2).getOutcome().getFixedOdds(), 0f);

        db.deleteCoupon(coupon);
        // After deletion the id no longer finds a coupon.
        assertNull(db.getCoupon(coupon.getDatabaseId(), context));
    }

    @Test
    public void aVersionOneDatabaseUpgradedToThreeStoresAndReadsCoupons() throws Exception {
        // The test's own connection is closed before the "tips" file is deleted and rebuilt by
        // hand with the version-1 tables.
        db.close();
        context.deleteDatabase("tips");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("tips"), null);
        old.execSQL("CREATE TABLE tip (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, eventId INTEGER, "
                + "eventDate INTEGER, marketId INTEGER, marketNumber TEXT, marketName TEXT, minGroup INTEGER, "
                + "outcomeSize INTEGER, outcomeNum INTEGER, outcomeRealNum TEXT, outcomeName TEXT, "
                + "outcomeOdds REAL, marketResult TEXT, marketResultName TEXT, tipPinned INTEGER, couponID INTEGER);");
        old.execSQL("CREATE TABLE coupon (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, date TEXT, "
                + "fee INTEGER, couponPosted INTEGER, couponViewed INTEGER);");
        old.execSQL("CREATE TABLE combination (id INTEGER PRIMARY KEY AUTOINCREMENT, combinationIdentifier TEXT, couponID INTEGER);");
        // Version 1, so the next CouponDatabase opens an old file and has to upgrade it before it
        // stores a coupon.
        old.setVersion(1);
        old.close();

        CouponDatabase upgraded = new CouponDatabase(context);
        try {
            Coupon coupon = new LiveCoupon();
            coupon.addTip(context, tip(1, 11, 1, 2f));
            upgraded.addCoupon(coupon);
            Coupon read = upgraded.getCoupon(coupon.getDatabaseId(), context);
            assertTrue(read instanceof LiveCoupon);
            assertEquals(1, read.getTips().size());
        } finally {
            // Closed even when an assertion fails.
            upgraded.close();
        }
    }

    @Test
    public void listQueriesSplitCouponsByPostedViewedAndSettledState() throws Exception {
        // Its market's winner real number "1" matches its outcome, so this tip is settled as won.
        Tip settled = tip(3, 31, 1, 2f);
        settled.getMarket().setWinnerOutcomeRealNo("1");
        settled.getMarket().setWinnerOutcomeName("Hazai");
        saved(new PreMatchCoupon(), "draft", false, false, tip(1, 11, 1, 2f));
        Coupon older = saved(new PreMatchCoupon(), "older", true, false, tip(1, 11, 1, 2f));
        // Moves older back by a minute and saves it again, so the two posted coupons have a fixed
        // order. The not-viewed list gives active first, while the active list gives older first.
        older.setDate(new Date(older.getDate().getTime() - 60000));
        db.addCoupon(older);
        saved(new PreMatchCoupon(), "active", true, false, tip(2, 21, 1, 2f), settled);
        saved(new PreMatchCoupon(), "done", true, true, settled);

        assertEquals(Arrays.asList("draft"), names(db.getNotPostedCoupons(context)));
        assertEquals(Arrays.asList("active", "older"), names(db.getNotViewedCoupons(context)));
        assertEquals(Arrays.asList("done"), names(db.getViewedCoupons(context)));
        // older, active and done are posted; draft is not.
        assertEquals(3, db.getPostedCoupons(context).size());
        // done holds only the settled tip, so it is finished and not active. active still has the
        // open tip on event 2.
        assertEquals(Arrays.asList("older", "active"), names(db.getActiveCoupons(context)));
        assertEquals(Arrays.asList("done"), names(db.getFinishedCoupons(context)));
        // Its only tip is settled as won, so the coupon is won.
        assertEquals(Coupon.CouponWonType.WON, db.getFinishedCoupons(context).get(0).isWon());
    }

    @Test
    public void resultsSettleTheMarketOnEveryCouponThatHoldsIt() throws Exception {
        Coupon home = saved(new PreMatchCoupon(), "home", true, false, tip(1, 11, 1, 2f), tip(2, 21, 1, 3f));
        Coupon draw = saved(new PreMatchCoupon(), "draw", true, false, tip(1, 11, 2, 3.5f), tip(3, 31, 1, 1.8f));
        saved(new PreMatchCoupon(), "draft", false, false, tip(4, 41, 1, 2f));

        // A result for event 1: market 11 is won by outcome real number "1". Market 12 is held by
        // no coupon.
        DTOEvent result = new DTOEvent();
        result.setEventId(1);
        DTOMarket won = new DTOMarket();
        won.setMarketId(11);
        won.setWinnerOutcomeRealNo("1");
        won.setWinnerOutcomeName("Hazai");
        DTOMarket open = new DTOMarket();
        open.setMarketId(12);
        open.setWinnerOutcomeName(" ");
        result.setMarkets(Arrays.asList(won, open));
        // Writes the result into the stored tip of every coupon that holds market 11.
        db.updateEvent(result);

        DTOEvent cancelled = new DTOEvent();
        cancelled.setEventId(2);
        DTOMarket deleted = new DTOMarket();
        deleted.setMarketId(21);
        // This winner name marks the market as deleted. The checks below show the tip settled as
        // DELETED with odds of 1.
        deleted.setWinnerOutcomeName("Törölve");
        cancelled.setMarkets(Arrays.asList(deleted));
        db.updateEvent(cancelled);

        assertEquals(Tip.ResultType.WON, storedTip(home, 1).isWon());
        assertEquals("Hazai", storedTip(home, 1).getMarket().getWinnerOutcomeName());
        // draw picked outcome 2 on market 11, which lost.
        assertEquals(Tip.ResultType.FAIL, storedTip(draw, 1).isWon());
        assertEquals(Tip.ResultType.DELETED, storedTip(home, 2).isWon());
        assertEquals(1f, storedTip(home, 2).getOutcome().getFixedOdds(), 0f);
        // No result was sent for event 3.
        assertEquals(Tip.ResultType.NO_RESULT, storedTip(draw, 3).isWon());
        // home's tips are won and deleted, and the coupon counts as won.
        assertEquals(Coupon.CouponWonType.WON, db.getCoupon(home.getDatabaseId(), context).isWon());

        // only the open tips of posted coupons are looked up
        assertEquals(1, db.getActiveEvents().size());
        // Event 3 on draw is the only open one. Event 4 is open too, but it is on the unposted
        // draft, and events 1 and 2 are settled.
        assertEquals(3, db.getActiveEvents().iterator().next().getEventId());
        // Both tips of home are settled, so it is no longer active.
        assertFalse(names(db.getActiveCoupons(context)).contains("home"));
    }
}
