/*
 * Drives the pre-match coupon builder screen end to end with StandIn started once for the class.
 * It waits for the automatic first search and loads a second page by scrolling. It then ticks an
 * odds box, opens an event, ticks a market there and hands the resulting coupon back. The tip
 * count of the builder's coupon field is checked after each step, and the unticked helper re-lays
 * out a list before searching it, because only attached children can be clicked.
 */
package hu.dravalor.tippmix.ui.activty;

import static hu.dravalor.tippmix.StandIn.await;
import static hu.dravalor.tippmix.StandIn.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import hu.dravalor.tippmix.Constants;
import hu.dravalor.tippmix.R;
import hu.dravalor.tippmix.StandIn;
import hu.dravalor.tippmix.manager.CouponManager;
import hu.dravalor.tippmix.manager.model.coupon.Coupon;
import hu.dravalor.tippmix.manager.model.coupon.PreMatchCoupon;
import hu.dravalor.tippmix.ui.adapter.ActiveEventsAdapter;

/**
 * The pre-match coupon builder against the stand-in betting API.
 */
@RunWith(RobolectricTestRunner.class)
public class ActiveEventsCouponActivityTest {

    /**
     * Runs once before any test, so StandIn serves every request made in this class.
     */
    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIn.start();
    }

    @After
    public void closeDatabase() {
        // CouponManager is fetched as a single instance per application, so it is closed after
        // each test before the next one opens it again.
        CouponManager.getInstance(RuntimeEnvironment.getApplication()).close();
    }

    /**
     * The first unticked check box with this id in the list, after laying the list out.
     */
    private static CheckBox unticked(RecyclerView list, int id) {
        // Layout first so rows bound since the last pass are attached. Otherwise getChildAt would
        // miss them.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(id);
            // Hidden boxes and boxes already ticked are skipped, so repeated calls pick fresh
            // outcomes. The AssertionError below fails the test when none is on screen.
            if (box != null && box.getVisibility() == View.VISIBLE && !box.isChecked()) {
                return box;
            }
        }
        throw new AssertionError("no unticked box");
    }

    @Test
    public void searchesPagesAndBuildsTheCouponWithEventActivity() throws Exception {
        ActivityController<ActiveEventsCouponActivity> controller = Robolectric.buildActivity(ActiveEventsCouponActivity.class).setup();
        ActiveEventsCouponActivity activity = controller.get();
        final RecyclerView list = activity.findViewById(R.id.list_events);
        final ActiveEventsAdapter events = (ActiveEventsAdapter) list.getAdapter();

        // The filters arrive and the first search runs by itself: today's first page.
        await("first page", () -> events.getRealItemCount() > 0);
        // The sport spinner must hold more than one entry, and the date spinner exactly
        // SEARCH_DAYS, before results are checked.
        assertTrue(((Spinner) activity.findViewById(R.id.spinner_sport)).getAdapter().getCount() > 1);
        assertEquals(Constants.SEARCH_DAYS, ((Spinner) activity.findViewById(R.id.spinner_date)).getAdapter().getCount());
        assertEquals(Constants.EVENT_PER_PAGE, events.getRealItemCount());

        // Scrolling to the end loads the rest of the day's events.
        list.scrollToPosition(events.getItemCount() - 1);
        await("next page", () -> {
            // Re-layout on every check so the rows appended by the second page are bound and the
            // paging can continue.
            layout(list);
            return events.getRealItemCount() > Constants.EVENT_PER_PAGE;
        });

        // Back at the top, the first unticked home-odds box becomes the coupon's first tip, and
        // the builder creates a PreMatchCoupon for it.
        list.scrollToPosition(0);
        unticked(list, R.id.chkBox_oddsH).performClick();
        assertEquals(1, activity.coupon.getTips().size());
        assertTrue(activity.coupon instanceof PreMatchCoupon);

        // The event opens with the coupon; a tip ticked there comes back with it.
        layout(list);
        // Tapping a row's inner layout starts EventActivity carrying a positive event id.
        list.getChildAt(0).findViewById(R.id.layout_list_item_inner).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getLongExtra(EventActivity.EXTRA_EVENT_ID, 0) > 0);

        // EventActivity is built separately from the started intent. Its result is then fed back
        // with receiveResult, since the two controllers are not linked.
        EventActivity event = Robolectric.buildActivity(EventActivity.class, open).setup().get();
        final RecyclerView markets = event.findViewById(R.id.list_market);
        await("markets", () -> markets.getAdapter().getItemCount() > 1);
        unticked(markets, R.id.chkBox_marketItem).performClick();
        event.finish();
        shadowOf(activity).receiveResult(open, shadowOf(event).getResultCode(), shadowOf(event).getResultIntent());

        // The builder now holds both tips. The coupon serialized into the result intent also
        // parses back with two tips.
        assertEquals(2, activity.coupon.getTips().size());
        assertEquals(2, Coupon.couponFactory(activity, shadowOf(event).getResultIntent()
                .getStringExtra(EventActivity.EXTRA_COUPON)).getTips().size());

        // Back with tips asks before discarding them.
        activity.onBackPressed();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(activity.isFinishing());
    }
}
