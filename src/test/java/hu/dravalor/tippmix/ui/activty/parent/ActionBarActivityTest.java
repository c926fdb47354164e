/*
 * Opens screens that share ActionBarActivity's left drawer and checks its rows, the navigation
 * their clicks start, and Back handling. row gets a drawer line straight from the adapter and
 * clickRow passes it to performItemClick, so no layout pass is needed. settledOpen drives the
 * drawer's slide by hand before reading its final state. The @After hook closes the CouponManager
 * singleton that the coupon screens open.
 */
package hu.dravalor.tippmix.ui.activty.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hu.dravalor.tippmix.R;
import hu.dravalor.tippmix.manager.CouponManager;
import hu.dravalor.tippmix.ui.activty.ActiveCouponsActivity;
import hu.dravalor.tippmix.ui.activty.NotPostedCouponsActivity;
import hu.dravalor.tippmix.ui.activty.OldCouponsActivity;
import hu.dravalor.tippmix.ui.view.FontTextView;

import java.time.Duration;

/**
 * The left navigation drawer of every ActionBarActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionBarActivityTest {

    @After
    public void closeDatabase() {
        CouponManager.getInstance(RuntimeEnvironment.getApplication()).close();
    }

    private static View row(ListView drawer, int position) {
        // Passing no recycled view makes the adapter build a fresh line, which works without the
        // ListView being laid out.
        return drawer.getAdapter().getView(position, null, drawer);
    }

    private static void clickRow(ListView drawer, int position) {
        drawer.performItemClick(row(drawer, position), position, 0);
    }

    @Test
    public void listsSevenScreensAndOpensThePickedOne() {
        NotPostedCouponsActivity activity = Robolectric.buildActivity(NotPostedCouponsActivity.class).setup().get();
        ListView drawer = activity.findViewById(R.id.list_drawer_left);

        // Each of the seven lines has an icon, and the font tells the current screen apart from
        // the others.
        assertEquals(7, drawer.getAdapter().getCount());
        for (int i = 0; i < 7; i++) {
            View line = row(drawer, i);
            assertNotNull(((ImageView) line.findViewById(R.id.image_menuIcon)).getDrawable());
            // Only the current screen's line (not posted, the second) is in Roboto-Medium.
            String font = i == 1 ? "Roboto-Medium.ttf" : "Roboto-Regular.ttf";
            assertSame(FontTextView.getFont(activity, font), ((FontTextView) line.findViewById(R.id.text_menuName)).getTypeface());
        }
        // Position 5 is the old coupons screen, the one clicked next.
        assertEquals(activity.getString(R.string.old_coupons), ((FontTextView) row(drawer, 5).findViewById(R.id.text_menuName)).getText().toString());

        clickRow(drawer, 5);

        assertEquals(OldCouponsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Navigating finishes the current screen instead of leaving it on the back stack.
        assertTrue(activity.isFinishing());
    }

    /**
     * Runs the drawer's slide animation to its end (nothing draws under Robolectric, so the scroll
     * steps are driven by hand) and tells whether the left drawer ended up open.
     */
    private static boolean settledOpen(ActionBarActivity activity) {
        // Twenty 50 ms steps give the slide one second of simulated time, and computeScroll is
        // called each step to move it on.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.drawerLayout.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity.drawerLayout.isDrawerOpen(Gravity.START);
    }

    @Test
    public void pickingTheCurrentScreenOnlyClosesTheDrawer() {
        NotPostedCouponsActivity activity = Robolectric.buildActivity(NotPostedCouponsActivity.class).setup().get();
        // Opened without animation, so the drawer is open at once.
        activity.drawerLayout.openDrawer(Gravity.START, false);

        // Row 1 is this screen itself, so nothing is started and only the drawer closes.
        clickRow((ListView) activity.findViewById(R.id.list_drawer_left), 1);

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertFalse(settledOpen(activity));
    }

    @Test
    public void backClosesTheDrawerThenLeadsToTheRootWhereItLeaves() {
        NotPostedCouponsActivity activity = Robolectric.buildActivity(NotPostedCouponsActivity.class).setup().get();
        activity.drawerLayout.openDrawer(Gravity.START, false);

        // The first Back only closes the open drawer.
        activity.onBackPressed();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertFalse(settledOpen(activity));

        // With the drawer closed, Back opens the active coupons screen and finishes this one.
        activity.onBackPressed();
        assertEquals(ActiveCouponsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        Activity root = Robolectric.buildActivity(ActiveCouponsActivity.class).setup().get();
        // On the active coupons screen itself Back starts nothing and just finishes.
        root.onBackPressed();
        assertNull(shadowOf(root).getNextStartedActivity());
        assertTrue(root.isFinishing());
    }
}
