/*
 * Stores coupons through the CouponManager singleton, then opens StatisticActivity and compares
 * each summary TextView with the expected counts and sums. save builds a coupon with one tip whose
 * market winner is set, stakes it, marks it posted or not, and saves it; the activity reads those
 * rows during setup. The lifecycle hook runs both before and after each test, so the test starts
 * and ends on a closed instance.
 */
package hu.dravalor.tippmix.ui.activty;

import static hu.dravalor.tippmix.CouponFixtures.tip;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import hu.dravalor.tippmix.R;
import hu.dravalor.tippmix.manager.CouponManager;
import hu.dravalor.tippmix.manager.model.Tip;
import hu.dravalor.tippmix.manager.model.coupon.Coupon;
import hu.dravalor.tippmix.manager.model.coupon.PreMatchCoupon;
import hu.dravalor.tippmix.util.FormatUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Statistics over the posted coupons stored in the app's database. */
@RunWith(RobolectricTestRunner.class)
public class StatisticActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** CouponManager is a singleton: drop any instance left open on another test's database. */
    @Before
    @After
    public void closeDatabase() {
        CouponManager.getInstance(context).close();
    }

    /**
     * Both the tip's arguments and the stake come from fee, so each coupon has its own tip; in the
     * test the winner "1" counts as won, "2" as failed and null as neither.
     */
    private void save(boolean posted, int fee, String winner) throws Exception {
        Tip tip = tip(fee, fee, 1, 3f);
        tip.getMarket().setWinnerOutcomeRealNo(winner);
        tip.getMarket().setWinnerOutcomeName(winner);
        Coupon coupon = new PreMatchCoupon();
        coupon.addTip(context, tip);
        coupon.addSelectedCombination(coupon.getCombinations().get(0));
        coupon.setFee(fee);
        coupon.setPosted(posted);
        CouponManager.getInstance(context).saveCoupon(coupon);
    }

    private String text(StatisticActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void postedCouponsAreCountedAndBalanced() throws Exception {
        // Only the three posted coupons are counted; the 5000 coupon saved unposted stays out of
        // every figure, which makes the stakes 1000 + 2000 + 500 = 3500.
        save(true, 1000, "1");
        save(true, 2000, "2");
        save(true, 500, null);
        save(false, 5000, "1");

        StatisticActivity activity = Robolectric.buildActivity(StatisticActivity.class).setup().get();

        assertEquals(activity.getString(R.string.playedCoupons) + " 3", text(activity, R.id.text_allCoupon));
        assertEquals(activity.getString(R.string.won) + " 1", text(activity, R.id.text_won));
        assertEquals(activity.getString(R.string.failed) + " 1", text(activity, R.id.text_fail));
        assertEquals(activity.getString(R.string.allFee) + " " + FormatUtils.formatCurrency(3500), text(activity, R.id.text_allFee));
        // The 3000 in winnings is the won 1000 stake at odds 3, and the balance is 3000 - 3500 =
        // -500.
        assertEquals(activity.getString(R.string.allPrice) + " " + FormatUtils.formatCurrency(3000), text(activity, R.id.text_allPrice));
        assertEquals(FormatUtils.formatCurrency(-500), text(activity, R.id.text_ballance));
        // A balance of -500 is expected in the colorNoResult color.
        assertEquals(activity.getResources().getColor(R.color.colorNoResult),
                ((TextView) activity.findViewById(R.id.text_ballance)).getCurrentTextColor());
    }
}
