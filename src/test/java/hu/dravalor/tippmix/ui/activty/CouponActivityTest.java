/*
 * Exercises CouponActivity on a coupon passed in as JSON or loaded by database id. It covers the
 * displayed figures, saving under the offered name, sharing as a PNG image, and the remove and
 * delete confirmations. Saved state is read back through CouponManager, which is closed before and
 * after each test so no open instance carries over. Native graphics mode lets the share action
 * render a real PNG file.
 */
package hu.dravalor.tippmix.ui.activty;

import static android.os.Looper.getMainLooper;
import static hu.dravalor.tippmix.CouponFixtures.tip;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import org.robolectric.RuntimeEnvironment;

import hu.dravalor.tippmix.R;
import hu.dravalor.tippmix.manager.CouponManager;
import hu.dravalor.tippmix.manager.model.Combination;
import hu.dravalor.tippmix.manager.model.coupon.Coupon;
import hu.dravalor.tippmix.manager.model.coupon.PreMatchCoupon;
import hu.dravalor.tippmix.util.FormatUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.List;

/** The coupon screen and saving, and its delete, remove and share actions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CouponActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** CouponManager is a singleton: drop any instance left open on another test's database. */
    @Before
    @After
    public void closeDatabase() {
        // Runs both before and after each test, so a manager left open elsewhere is dropped before
        // this test's database is used.
        CouponManager.getInstance(context).close();
    }

    /**
     * Tips with odds 2 and 3 and only the pair "2" selected, at fee 300. That makes odds 2 × 3 =
     * 6, price 1 × 300 = 300 and max win 6 × 300 = 1800, as the first test expects.
     */
    private Coupon twoTipCoupon() throws Exception {
        Coupon coupon = new PreMatchCoupon();
        coupon.addTip(context, tip(1, 11, 1, 2f));
        coupon.addTip(context, tip(4, 41, 3, 3f));
        for (Combination c : coupon.getCombinations()) {
            if (c.getUniqueIdentifier().equals("2")) {
                coupon.addSelectedCombination(c);
            }
        }
        coupon.setFee(300);
        return coupon;
    }

    private CouponActivity open(Intent intent) {
        CouponActivity activity = Robolectric.buildActivity(CouponActivity.class, intent).setup().get();
        // Idling the main looper lets work posted during setup finish before views are read.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static void answer(int button) {
        // Clicks the given button of the newest dialog and idles the looper so its handler's
        // follow-up runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aCouponFromTheDrawerShowsAndIsSavedUnderTheOfferedName() throws Exception {
        Coupon coupon = twoTipCoupon();
        CouponActivity activity = open(new Intent(context, CouponActivity.class)
                .putExtra(CouponActivity.EXTRA_COUPON, coupon.writeToParcel()));

        // One bet-list row per tip, and "1" selected combination, matching the single pair.
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.layout_betList)).getChildCount());
        assertEquals(String.format("%.2f", 6.0), text(activity, R.id.text_resultantOdds));
        assertEquals(FormatUtils.formatCurrency(300), text(activity, R.id.text_fee));
        assertEquals(FormatUtils.formatCurrency(300), text(activity, R.id.text_price));
        assertEquals(FormatUtils.formatCurrency(1800), text(activity, R.id.text_expectedPrice));
        assertEquals("1", text(activity, R.id.txt_coupon_allcombiNum));
        ViewGroup combinationTable = activity.findViewById(R.id.layout_combinationTable);
        int combinationRows = combinationTable.getChildCount();
        SimpleDateFormat day = new SimpleDateFormat("yyyy.MM.dd");
        // The availability range runs from the first tip's event day to the second tip's, in
        // yyyy.MM.dd form.
        assertEquals(day.format(coupon.getTips().get(0).getEvent().getEventDate()) + " - "
                + day.format(coupon.getTips().get(1).getEvent().getEventDate()), text(activity, R.id.text_availablityDate));
        // The post button stays hidden until the coupon has been saved.
        assertEquals(View.GONE, activity.findViewById(R.id.fab_post).getVisibility());

        activity.findViewById(R.id.fab_save).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog nameDialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("nameDialog")).getDialog();
        // The name field is left empty, so accepting the dialog saves the coupon under the hint it
        // offers.
        String offered = ((EditText) nameDialog.findViewById(R.id.edit_couponName)).getHint().toString();
        nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        // Exactly one not-posted coupon is stored, with that name, the same tips and price 300.
        List<Coupon> notPosted = CouponManager.getInstance(context).getNotPostedCoupon(context);
        assertEquals(1, notPosted.size());
        assertEquals(offered, notPosted.get(0).getName());
        assertEquals(coupon.getTips(), notPosted.get(0).getTips());
        assertEquals(300, notPosted.get(0).getPrice());
        assertEquals(View.GONE, activity.findViewById(R.id.fab_save).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_post).getVisibility());
        // Refreshing after the save must not add or drop combination table rows.
        assertEquals(combinationRows, combinationTable.getChildCount());
        activity.finish();
        // Finishing after a save returns RESULT_OK to the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aPostedCouponIsSharedAsPngThenRemovedAndDeleted() throws Exception {
        Coupon coupon = twoTipCoupon();
        coupon.setPosted(true);
        // Saving the posted coupon assigns the database id that the intent uses to open it.
        CouponManager.getInstance(context).saveCoupon(coupon);
        Intent byId = new Intent(context, CouponActivity.class)
                .putExtra(CouponActivity.EXTRA_COUPON_DATABASE_ID, coupon.getDatabaseId());
        CouponActivity activity = open(byId);

        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps a send intent in a chooser. Its stream points at a file that must start with
        // the four-byte PNG signature.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        byte[] magic = new byte[4];
        try (FileInputStream png = new FileInputStream(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath())) {
            assertEquals(4, png.read(magic));
        }
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, magic);

        shadowOf(activity).clickMenuItem(R.id.action_remove);
        // In the remove dialog the negative button is the one that acts. The coupon is marked
        // viewed, so the not-viewed list empties, and the screen closes.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertTrue(CouponManager.getInstance(context).getCoupon(context, coupon.getDatabaseId()).isViewed());
        assertTrue(CouponManager.getInstance(context).getNotViewedCoupon(context).isEmpty());

        activity = open(byId);
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        // In the delete dialog the positive button keeps the coupon open. The negative one deletes
        // it, after which getCoupon returns null.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertNull(CouponManager.getInstance(context).getCoupon(context, coupon.getDatabaseId()));
    }
}
