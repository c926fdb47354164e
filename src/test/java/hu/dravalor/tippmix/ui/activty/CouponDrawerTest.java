/*
 * Tests the coupon drawer of the live builder, fed a three-tip coupon as if EventActivity had
 * returned it. Two of the tips share event 1, and the middle tip needs at least a pair. The
 * drawer's header row and tip rows drive the coupon: picking a combination and a fee reprices it,
 * pinning narrows the pairs, and deleting a tip rebuilds the list. refresh must run after each
 * change, because only measured and laid-out rows have view holders for row() to find.
 */
package hu.dravalor.tippmix.ui.activty;

import static android.os.Looper.getMainLooper;
import static hu.dravalor.tippmix.CouponFixtures.tip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import hu.dravalor.tippmix.R;
import hu.dravalor.tippmix.manager.model.coupon.Coupon;
import hu.dravalor.tippmix.manager.model.coupon.LiveCoupon;
import hu.dravalor.tippmix.util.FormatUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The coupon drawer of a coupon builder. The live builder takes a coupon back from
 * EventActivity, and the drawer lists its tips and sets its fee and combinations.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponDrawerTest {

    /**
     * Rebuilt before every test, so each test starts from the same three-tip coupon.
     */
    private LiveEventsCouponActivity activity;
    private RecyclerView drawer;

    @Before
    public void openBuilderWithCouponFromEventScreen() throws Exception {
        activity = Robolectric.buildActivity(LiveEventsCouponActivity.class).setup().get();
        Coupon edited = new LiveCoupon();
        edited.addTip(activity, tip(1, 11, 1, 2f));
        // Fifth argument 2: this tip shows a minimum combination of 2 in its row.
        edited.addTip(activity, tip(2, 21, 3, 3f, 2));
        // Same event 1 as the first tip but a different market, which is what removes one pair
        // below.
        edited.addTip(activity, tip(1, 12, 2, 1.5f));
        Intent data = new Intent().putExtra(EventActivity.EXTRA_COUPON, edited.writeToParcel());
        // The result is delivered directly with the builder's request code, in place of a real
        // EventActivity round trip.
        activity.onActivityResult(LiveEventsCouponActivity.COUPON_BACK_REQUEST_CODE, Activity.RESULT_OK, data);
        activity.openCouponEditor(null);
        drawer = activity.findViewById(R.id.list_drawer_coupon);
        refresh();
    }

    private void refresh() {
        shadowOf(getMainLooper()).idle();
        // Width 1080 exactly and height up to 20000 give every row room, so all positions get view
        // holders and row() never sees null.
        drawer.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        drawer.layout(0, 0, 1080, drawer.getMeasuredHeight());
    }

    private View row(int position) {
        return drawer.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void feeAndCombinationChosenInTheDrawerPriceTheCouponThatSaveOpens() {
        // Four items: a header at position 0 followed by one row per tip.
        assertEquals(4, drawer.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.layout_restriction).getVisibility());
        assertTrue(text(row(1), R.id.txt_restriction).contains("1X2 12"));
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.layout_minCombi).getVisibility());
        assertEquals("2", text(row(2), R.id.txt_minCombi));
        View fab = activity.findViewById(R.id.fab_save);
        assertEquals(View.GONE, fab.getVisibility());

        // singles (the two tips without a minimum) and 2 of 3 without the same-event pair
        CheckBox twoOfThree = row(0).findViewById(R.id.chk_combination_1);
        // Two of three tips make three pairs. The pair of the two event-1 tips is excluded,
        // leaving x2.
        assertTrue(twoOfThree.getText().toString().endsWith("(x2)"));
        twoOfThree.performClick();
        refresh();

        row(0).findViewById(R.id.layout_fee).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog feeDialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("feeDialog")).getDialog();
        ((CheckBox) feeDialog.findViewById(R.id.check_100_1)).performClick();
        ((CheckBox) feeDialog.findViewById(R.id.check_100_2)).performClick();
        feeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        refresh();

        View header = row(0);
        assertEquals(FormatUtils.formatCurrency(200), text(header, R.id.txt_fee));
        // Pairs 2 × 3 = 6 and 3 × 1.5 = 4.5 give mean odds 5.25. The total is 2 bets × 200 = 400,
        // and max prize 10.5 × 200 = 2100.
        assertEquals(String.format("%.2f", (2 * 3 + 3 * 1.5) / 2), text(header, R.id.txt_resultantOdds));
        assertEquals(FormatUtils.formatCurrency(400), text(header, R.id.txt_allFee));
        assertEquals(FormatUtils.formatCurrency(2100), text(header, R.id.txt_maxPrize));
        assertEquals(View.GONE, header.findViewById(R.id.layout_minFeeError).getVisibility());
        // The save button appears only once fee and combination make a valid coupon.
        assertEquals(View.VISIBLE, fab.getVisibility());

        fab.performClick();
        // Save starts CouponActivity for a result, with RESULT_CODE_COUPON_SAVED as the request
        // code, passing the coupon as JSON with price 400 and the pair selection.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CouponActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(CouponActivity.RESULT_CODE_COUPON_SAVED, started.requestCode);
        Coupon sent = Coupon.couponFactory(activity, started.intent.getStringExtra(CouponActivity.EXTRA_COUPON));
        assertEquals(400, sent.getPrice());
        assertEquals("2", sent.getSelectedCombinations().get(0).getUniqueIdentifier());
    }

    @Test
    public void pinningAndDeletingATipRebuildTheCombinations() {
        ((CheckBox) row(1).findViewById(R.id.imgBtn_pin)).performClick();
        refresh();
        assertTrue(activity.coupon.getTips().get(0).isPined());
        // every pair must now hold the pinned tip, and its same-event tip can't join it
        assertTrue(((CheckBox) row(0).findViewById(R.id.chk_combination_1)).getText().toString().endsWith("(x1)"));

        row(3).findViewById(R.id.imgBtn_delete).performClick();
        // In the delete dialog the positive button cancels, so the three tips remain.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(3, activity.coupon.getTips().size());

        row(3).findViewById(R.id.imgBtn_delete).performClick();
        // The negative button removes the last tip, leaving two tips and a header plus two rows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        refresh();
        assertEquals(2, activity.coupon.getTips().size());
        assertEquals(3, drawer.getAdapter().getItemCount());
    }
}
