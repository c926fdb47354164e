/*
 * Tests that ActiveCouponsActivity, NotPostedCouponsActivity and OldCouponsActivity list the right
 * saved coupons and open them. save stores coupons whose posted and viewed flags decide which
 * screen shows them. row looks up a row by its coupon name among the attached children.
 * assertListsAndOpens checks that the other coupons are absent, clicks the expected one and reads
 * the started CouponActivity intent for its database id.
 */
package hu.dravalor.tippmix.ui.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hu.dravalor.tippmix.CouponFixtures;
import hu.dravalor.tippmix.R;
import hu.dravalor.tippmix.manager.CouponManager;
import hu.dravalor.tippmix.manager.model.Tip;
import hu.dravalor.tippmix.manager.model.coupon.Coupon;
import hu.dravalor.tippmix.manager.model.coupon.PreMatchCoupon;

/**
 * The active, not posted and old coupon lists show the coupons saved in the app's
 * database, and tapping one opens it in CouponActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponListsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        // Closed after each test so the next test does not reuse this one's open manager.
        CouponManager.getInstance(context).close();
    }

    /**
     * Saves a coupon with one settled tip, so refreshing the active list needs no network.
     */
    static Coupon save(Context context, String name, boolean posted, boolean viewed) throws Exception {
        Coupon coupon = new PreMatchCoupon();
        // The event id is the name length. That keeps the three names in the test, whose lengths
        // differ, on separate events.
        Tip tip = CouponFixtures.tip(name.length(), 7, 1, 2.5f);
        // Settling the single tip with result "1" gives it a final result, so refreshing the
        // active list needs no network.
        CouponFixtures.settle(tip, "1");
        coupon.addTip(context, tip);
        coupon.setName(name);
        coupon.setPosted(posted);
        coupon.setViewed(viewed);
        CouponManager.getInstance(context).saveCoupon(coupon);
        return coupon;
    }

    /**
     * The list row showing this coupon name, or null.
     */
    static View row(Activity activity, String name) {
        // Pending work is run first so the list has its rows. Only attached children are searched,
        // and a name with no visible row returns null.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.list_coupons);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text_couponName);
            if (text != null && name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private void assertListsAndOpens(Class<? extends Activity> screen, Coupon shown, Coupon... hidden) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        for (Coupon other : hidden) {
            assertNull(row(activity, other.getName()));
        }

        // Clicking the row's inner layout must start CouponActivity with the saved coupon's
        // database id. The -1 default fails the check when the extra is missing.
        row(activity, shown.getName()).findViewById(R.id.layout_list_item_inner).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CouponActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(shown.getDatabaseId(), opened.getLongExtra(CouponActivity.EXTRA_COUPON_DATABASE_ID, -1));
    }

    @Test
    public void eachListShowsItsCouponsAndOpensThem() throws Exception {
        // Posted and not viewed appears as active, not posted as not posted, and posted and viewed
        // as old. Each coupon is expected on exactly one screen.
        Coupon active = save(context, "Aktív szelvény", true, false);
        Coupon notPosted = save(context, "Mentett szelvény", false, false);
        Coupon old = save(context, "Régi szelvény", true, true);

        assertListsAndOpens(ActiveCouponsActivity.class, active, notPosted, old);
        assertListsAndOpens(NotPostedCouponsActivity.class, notPosted, active, old);
        assertListsAndOpens(OldCouponsActivity.class, old, active, notPosted);
    }

    @Test
    public void emptyActiveListShowsThePlaceholderRow() {
        Activity activity = Robolectric.buildActivity(ActiveCouponsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.list_coupons);
        // With nothing saved, the list still has a first row, but it has no name view, so it is
        // the placeholder and not a coupon row.
        assertNotNull(list.getChildAt(0));
        assertNull(list.getChildAt(0).findViewById(R.id.text_couponName));
    }
}
