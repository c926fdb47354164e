/*
 * Checks the ad code when no ad is delivered: the not-posted coupons list must still show its
 * coupons with an empty ad row among them, and AdManager must count failed loads down and ask
 * again. Four saved coupons feed NotPostedCouponsActivity, and the main looper is idled so the
 * posted work runs before the checks. The @After hook closes the CouponManager singleton.
 */
package hu.dravalor.tippmix.ui.adapter.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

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
import hu.dravalor.tippmix.manager.model.coupon.Coupon;
import hu.dravalor.tippmix.manager.model.coupon.PreMatchCoupon;
import hu.dravalor.tippmix.ui.activty.NotPostedCouponsActivity;

/**
 * With the ads stand-in answering no fill, ad rows stay empty and the lists still work.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        CouponManager.getInstance(context).close();
    }

    @Test
    public void adRowStaysEmptyBetweenCoupons() throws Exception {
        // Four coupons, so the list has enough rows to include its one ad.
        for (int i = 1; i <= 4; i++) {
            Coupon coupon = new PreMatchCoupon();
            coupon.addTip(context, CouponFixtures.tip(i, 1, 1, 2f));
            coupon.setName("Szelvény " + i);
            CouponManager.getInstance(context).saveCoupon(coupon);
        }
        Activity activity = Robolectric.buildActivity(NotPostedCouponsActivity.class).setup().get();
        // Runs the posted work, such as the ad load's answer, before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.list_coupons);

        // The not-posted list puts its one ad at row 3, among the four coupons.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(AdPositionHelper.TYPE_AD, list.getAdapter().getItemViewType(3));
        // With no ad delivered, the ad row is hidden.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(3).itemView.getVisibility());
        for (int row : new int[]{0, 1, 2, 4}) {
            // Every other row is a coupon row with its name view.
            assertNotNull(list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.text_couponName));
        }
    }

    @Test
    public void failedAdsAreAskedForAgainOnTheNextRequest() {
        // A manager for three ads starts loading when it is built, so adLoading is already 3.
        AdManager manager = new AdManager(context, "ad-unit", 3);
        assertEquals(3, manager.adLoading);

        shadowOf(Looper.getMainLooper()).idle();
        // Once the failed answers are delivered on the main looper, the count drops back to 0.
        assertEquals(0, manager.adLoading);

        manager.requestAds();
        // After the failures, requestAds asks for all three again.
        assertEquals(3, manager.adLoading);
    }
}
