/*
 * Drives the network-backed screens under Robolectric against the servers StandIn starts once for
 * the class, and checks both what they show on success and how they handle failure. Each test
 * builds an activity, waits with await until a background request has changed the views or the
 * coupon database, and then asserts on the texts gathered with texts. Coupons reach CouponActivity
 * through openSaved, which stores them with the CouponManager singleton so the screen can load
 * them by database id. The stats service is read back through plays, and the @After hook closes
 * the singleton after each test.
 */
package hu.dravalor.tippmix.ui.activty;

import static android.os.Looper.getMainLooper;
import static hu.dravalor.tippmix.CouponFixtures.recorder;
import static hu.dravalor.tippmix.StandIn.await;
import static hu.dravalor.tippmix.StandIn.coupon;
import static hu.dravalor.tippmix.StandIn.layout;
import static hu.dravalor.tippmix.StandIn.response;
import static hu.dravalor.tippmix.StandIn.texts;
import static hu.dravalor.tippmix.StandIn.tip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import hu.dravalor.tippmix.CouponFixtures;
import hu.dravalor.tippmix.R;
import hu.dravalor.tippmix.StandIn;
import hu.dravalor.tippmix.manager.CouponManager;
import hu.dravalor.tippmix.manager.StatManager;
import hu.dravalor.tippmix.manager.model.Tip;
import hu.dravalor.tippmix.manager.model.coupon.Coupon;
import hu.dravalor.tippmix.manager.model.coupon.PreMatchCoupon;
import hu.dravalor.tippmix.network.DTO.DTOEventStat;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * The screens that talk to the betting API, the stats service and the
 * post-code page, against the stand-in servers over HTTP on 127.0.0.1, and what they show when a
 * request fails.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

    /**
     * Robolectric's application context, used for the database singleton, the intents and the
     * string lookups alike.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs once before any test of the class, because every test here sends real HTTP requests to
     * these servers.
     */
    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIn.start();
    }

    @After
    public void closeDatabase() {
        // The singleton outlives a single test, so it is closed here to keep the next test from
        // reading coupons through a handle this one left open.
        CouponManager.getInstance(context).close();
    }

    /**
     * The row of the list whose texts hold the text, laid out.
     */
    private static View row(RecyclerView list, String text) {
        // RecyclerView creates its child rows only during layout, so without this getChildCount
        // would be zero and every search would fail.
        layout(list);
        // Only the rows currently attached are searched, so the text must fall within the laid-out
        // part of the list.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The message lists every text found, so a failure shows what was on screen instead.
        throw new AssertionError(text + " is not listed in " + texts(list));
    }

    private CouponActivity openSaved(Coupon coupon) {
        // Saving gives the coupon the database id that the intent then carries, and setup runs
        // create, start and resume so the activity loads that stored row.
        CouponManager.getInstance(context).saveCoupon(coupon);
        Intent intent = new Intent(context, CouponActivity.class)
                .putExtra(CouponActivity.EXTRA_COUPON_DATABASE_ID, coupon.getDatabaseId());
        return Robolectric.buildActivity(CouponActivity.class, intent).setup().get();
    }

    private static AlertDialog openPostDialog(CouponActivity activity) {
        // The post button shows its dialog through a DialogFragment, whose transaction runs on the
        // main looper; idling it lets the fragment be found by its tag.
        activity.findViewById(R.id.fab_post).performClick();
        shadowOf(getMainLooper()).idle();
        // Reaches the AlertDialog inside the fragment tagged postDialog, so tests can press its
        // buttons and find its views.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("postDialog"))
                .getDialog();
    }

    private static long plays(final long eventId) throws Exception {
        // Asks the stats service for the event's statistics and blocks until the callback answers.
        DTOEventStat stat = response(l -> StatManager.getEventStat(eventId, l));
        // An event without markets counts as zero plays; otherwise the play count of the first
        // outcome of the first market is returned.
        return stat.getMarkets().isEmpty() ? 0 : stat.getMarkets().get(0).getOutcomes().get(0).getNumOfPlayed();
    }

    @Test
    public void liveBuilderListsEventsInPlayAndItsTicksBuildALiveCoupon() throws Exception {
        ActivityController<LiveEventsCouponActivity> controller = Robolectric.buildActivity(LiveEventsCouponActivity.class)
                .setup();
        LiveEventsCouponActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.list_liveEvents);
        // The adapter fills only once the live-events request returns; waiting on its count keeps
        // the test from reading an empty list.
        await("live events", () -> list.getAdapter().getItemCount() > 0);
        View row = row(list, "Debrecen - Paks");
        // The live score with its status in place of the start time.
        assertTrue(texts(row).toString(), texts(row).toString().matches(".*\\d+-\\d+ \\(\\d+\\. perc\\).*"));
        // Ticking the home odds adds a tip on that row's event to the activity's coupon, which is
        // event 1013.
        row.findViewById(R.id.chkBox_oddsH).performClick();
        assertEquals(1013, activity.coupon.getTips().get(0).getEvent().getEventId());
        // Clicking the row body instead starts the event screen with the same event id.
        row.findViewById(R.id.layout_list_item_inner).performClick();
        assertEquals(1013, shadowOf(activity).getNextStartedActivity().getLongExtra(EventActivity.EXTRA_EVENT_ID, 0));
        controller.pause();
    }

    @Test
    public void eventScreenShowsItsMarketsAndThePlaysTheStatsServiceCounted() throws Exception {
        Coupon posted = coupon(new PreMatchCoupon(), 500, tip(1023, 0, 1));
        // Sends one statistic first so the event screen has a play to count; sendStat answers with
        // the coupon it was given.
        assertEquals(posted, StandIn.<Coupon>response(l -> StatManager.sendStat(context, posted, l)));
        // The intent carries the event id and an empty pre-match coupon as a parcel.
        Intent intent = new Intent(context, EventActivity.class).putExtra(EventActivity.EXTRA_EVENT_ID, 1023L)
                .putExtra(EventActivity.EXTRA_COUPON, new PreMatchCoupon().writeToParcel());
        EventActivity activity = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        View stat = activity.findViewById(R.id.fab_stat);
        // The statistics button is enabled only after the event has loaded, so it marks the end of
        // the load.
        await("event", stat::isEnabled);
        RecyclerView list = activity.findViewById(R.id.list_market);
        layout(list);
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.contains("Gólszám 2,5") && shown.contains("Mindkét csapat szerez gólt"));
        // No play count is shown until the statistics button is pressed.
        assertFalse(shown.contains("1 db"));
        stat.performClick();
        // The counts arrive asynchronously, so the list is laid out again on every poll to rebind
        // its rows before reading them.
        await("statistics", () -> {
            layout(list);
            return texts(list).contains("1 db");
        });
    }

    @Test
    public void eventScreenReportsAFailedLoadAndAFullCouponRejectsItsTick() throws Exception {
        // 4242 is no event of the betting API.
        Intent intent = new Intent(context, EventActivity.class).putExtra(EventActivity.EXTRA_EVENT_ID, 4242L)
                .putExtra(EventActivity.EXTRA_COUPON, new PreMatchCoupon().writeToParcel());
        View loading = Robolectric.buildActivity(EventActivity.class, intent).setup().get().findViewById(R.id.layout_loading);
        // A failed load still hides the loading overlay, and the retry toast is shown.
        await("the failed load", () -> loading.getVisibility() == View.GONE);
        assertEquals(context.getString(R.string.network_error_please_retry), ShadowToast.getTextOfLatestToast());

        Coupon full = new PreMatchCoupon();
        // Fills a pre-match coupon up to its getMaximumTips limit, one tip per loop value, so any
        // further tick must be refused.
        for (int i = 1; i <= full.getMaximumTips(); i++) {
            full.addTip(context, CouponFixtures.tip(i, 10 * i, 1, 1.5f));
        }
        // Reuses the intent, replacing both extras, so the same screen opens event 1023 with the
        // full coupon.
        intent.putExtra(EventActivity.EXTRA_EVENT_ID, 1023L).putExtra(EventActivity.EXTRA_COUPON, full.writeToParcel());
        EventActivity activity = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        await("event", activity.findViewById(R.id.fab_stat)::isEnabled);
        List<String> told = new LinkedList<>();
        // The recorder collects into told what the adapter reports for each tick.
        activity.adapter.setOnTipClickListener(recorder(told));
        RecyclerView list = activity.findViewById(R.id.list_market);
        layout(list);
        // Clicks the checkboxes of the laid-out rows in order until the first report arrives; rows
        // without that checkbox are skipped.
        for (int i = 0; told.isEmpty(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.chkBox_marketItem);
            if (box != null) {
                box.performClick();
            }
        }
        // Exactly one report, error, shows that the full coupon refused the tip.
        assertEquals(Arrays.asList("error"), told);
    }

    @Test
    public void postingRechecksTheOddsMarksTheCouponPostedAndSendsItsStatistics() throws Exception {
        Tip tip = tip(1024, 0, 1);
        float current = tip.getOutcome().getFixedOdds();
        // Raises the tip's odds one above what the event offers, so the odds check run while
        // posting has to bring them back to current.
        tip.getOutcome().setFixedOdds(current + 1);
        CouponActivity activity = openSaved(coupon(new PreMatchCoupon(), 500, tip));
        openPostDialog(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CouponManager manager = CouponManager.getInstance(context);
        // The dialog saves from a background thread: the coupon row, then its tip rows anew.
        await("the coupon posted with the odds of the betslip check", () -> {
            // The condition needs exactly one active coupon, posted, whose single tip is back at
            // the original odds.
            List<Coupon> active = manager.getNotViewedCoupon(context);
            return active.size() == 1 && active.get(0).isPosted() && active.get(0).getTips().size() == 1
                    && active.get(0).getTips().get(0).getOutcome().getFixedOdds() == current;
        });
        // The statistics are sent after the save, so the stats service is polled every 100 ms up
        // to 50 times, about five seconds, before exactly one play is asserted.
        for (int i = 0; i < 50 && plays(1024) == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, plays(1024));
    }

    @Test
    public void postCodeButtonShowsAndStoresThePostCodePagesCode() throws Exception {
        Coupon coupon = coupon(new PreMatchCoupon(), 500, tip(1025, 0, 1), tip(1026, 0, 3));
        AlertDialog dialog = openPostDialog(openSaved(coupon));
        // Asks the post-code page for a code; the text view fills once the answer arrives.
        dialog.findViewById(R.id.btn_postCode).performClick();
        TextView code = dialog.findViewById(R.id.txt_postCode);
        await("post code", () -> code.getText().length() > 0);
        // The code shown must also be stored on the saved coupon in the database.
        assertEquals(code.getText().toString(),
                CouponManager.getInstance(context).getCoupon(context, coupon.getDatabaseId()).getPostCode());

        // The pre-match page refuses an event in play: the button comes back for another try.
        AlertDialog refused = openPostDialog(openSaved(coupon(new PreMatchCoupon(), 500, tip(1015, 0, 1))));
        refused.findViewById(R.id.btn_postCode).performClick();
        View button = refused.findViewById(R.id.layout_pstCodeButton);
        // Right after the click, the button layout is hidden while the request runs.
        assertEquals(View.GONE, button.getVisibility());
        await("the refusal", () -> button.getVisibility() == View.VISIBLE);
        // Once the refusal is handled, the progress indicator is hidden again as well.
        assertEquals(View.GONE, refused.findViewById(R.id.progress_updateOdds).getVisibility());
    }

    @Test
    public void openingAPostedCouponFetchesItsResultsAndSettlesIt() throws Exception {
        // 1006 ended in a draw, 1002 (a day ago) in a draw too.
        Coupon coupon = coupon(new PreMatchCoupon(), 200, tip(1006, 0, 2), tip(1002, 0, 1));
        // Marked posted so that opening it fetches results, which is what the test waits for.
        coupon.setPosted(true);
        openSaved(coupon);
        CouponManager manager = CouponManager.getInstance(context);
        // Settling moves the coupon into the viewed list, so a count of one there signals that the
        // results were applied.
        await("results", () -> manager.getViewedCoupon(context).size() == 1);
        Coupon settled = manager.getCoupon(context, coupon.getDatabaseId());
        // One failed tip is enough to make the whole coupon FAIL.
        assertEquals(Coupon.CouponWonType.FAIL, settled.isWon());
        for (Tip tip : settled.getTips()) {
            // Only the tip on event 1006 is expected as WON; the other is FAIL.
            assertEquals(tip.getEvent().getEventId() == 1006 ? Tip.ResultType.WON : Tip.ResultType.FAIL, tip.isWon());
        }
    }

    @Test
    public void resultsSearchRunsOnceTheFiltersArriveAndOpensAResultWithItsWinners() throws Exception {
        ResultsActivity activity = Robolectric.buildActivity(ResultsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list_results);
        // The adapter is set only once a search has run, and the search runs after the filters
        // arrive.
        await("results", () -> list.getAdapter() != null);
        assertTrue(texts(row(list, "Liverpool - Everton")).contains("1-1"));
        // The interval is one day; 1011 was offered live only.
        assertFalse(texts(list).contains("Arsenal - Chelsea"));
        assertFalse(texts(list).contains("Djokovic N. - Alcaraz C."));
        row(list, "Ferencváros - Újpest").findViewById(R.id.layout_list_item_inner).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The started intent is recorded, not launched, so the result screen is built from it by
        // hand.
        ResultEventActivity result = Robolectric.buildActivity(ResultEventActivity.class, started).setup().get();
        RecyclerView markets = result.findViewById(R.id.list_market);
        layout(markets);
        // Hazai and Törölve must both appear among the texts of the result's markets.
        assertTrue(texts(markets).toString(), texts(markets).contains("Hazai") && texts(markets).contains("Törölve"));
    }

    @Test
    public void failedFilterAndResultDownloadsHideTheLoadingOverlayAndAskForARetry() throws Exception {
        ResultsActivity activity = Robolectric.buildActivity(ResultsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list_results);
        // Waits for the first successful search, so the failures below start from a loaded screen.
        await("results", () -> list.getAdapter() != null);
        View loading = activity.findViewById(R.id.layout_loading);
        String retry = context.getString(R.string.network_error_please_retry);
        // The block returns null because offline takes a block that returns a value.
        StandIn.offline(() -> {
            // another sport: its countries are asked for
            activity.onItemSelected(activity.findViewById(R.id.spinner_sport), null, 1, 0);
            // The overlay shows as soon as the request starts, before any answer arrives.
            assertEquals(View.VISIBLE, loading.getVisibility());
            await("the failed filters", () -> loading.getVisibility() == View.GONE);
            assertEquals(retry, ShadowToast.getTextOfLatestToast());

            // Clears the recorded toast so the next check sees only the search's toast and not the
            // filters' toast, which has the same text.
            ShadowToast.reset();
            activity.findViewById(R.id.fab_search).performClick();
            assertEquals(View.VISIBLE, loading.getVisibility());
            await("the failed search", () -> loading.getVisibility() == View.GONE);
            assertEquals(retry, ShadowToast.getTextOfLatestToast());
            return null;
        });
    }
}
