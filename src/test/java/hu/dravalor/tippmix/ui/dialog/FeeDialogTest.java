/*
 * Checks FeeDialog in Robolectric by showing it in a bare FragmentActivity and driving its
 * checkboxes and OK button. show() installs a listener that records every confirmed fee in
 * selected and returns the built AlertDialog. ticked() reads which boxes are on. Each test first
 * checks how a starting fee is spread over the boxes, then clicks boxes and reads the OK button's
 * state and the fee the listener received.
 */
package hu.dravalor.tippmix.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import hu.dravalor.tippmix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** The fee dialog fills the current fee with the largest tickets and sums what is ticked. */
@RunWith(RobolectricTestRunner.class)
public class FeeDialogTest {

    /**
     * There are four boxes for each ticket value, from 10 to 10000. ticked() walks them in this
     * order, so expected strings list small tickets first, whatever order the dialog fills them
     * in.
     */
    private final int[] ids = {R.id.check_10_1, R.id.check_10_2, R.id.check_10_3, R.id.check_10_4,
            R.id.check_100_1, R.id.check_100_2, R.id.check_100_3, R.id.check_100_4,
            R.id.check_1000_1, R.id.check_1000_2, R.id.check_1000_3, R.id.check_1000_4,
            R.id.check_10000_1, R.id.check_10000_2, R.id.check_10000_3, R.id.check_10000_4};

    /**
     * JUnit 4 makes a new test instance for each test, so this list starts empty in each test.
     */
    private final List<Integer> selected = new ArrayList<>();

    private AlertDialog show(int fee, int maxFee) {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        FeeDialog dialog = FeeDialog.newInstance(fee, maxFee);
        dialog.setOnFeeSelectedListener(new FeeDialog.OnFeeSelectedListener() {
            @Override
            public void onFeeSelected(int fee) {
                selected.add(fee);
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "feeDialog");
        // Runs the committed fragment transaction so the dialog is created before getDialog is
        // read.
        shadowOf(getMainLooper()).idle();
        return (AlertDialog) dialog.getDialog();
    }

    private String ticked(AlertDialog dialog) {
        StringBuilder ticked = new StringBuilder();
        for (int id : ids) {
            CheckBox check = dialog.findViewById(id);
            if (check.isChecked()) {
                // Each box's tag is appended with a space, and the trailing space is trimmed
                // below. If no box is ticked, the result is "".
                ticked.append(check.getTag()).append(' ');
            }
        }
        return ticked.toString().trim();
    }

    @Test
    public void theCurrentFeeIsTickedWithTheLargestTicketsFirst() {
        // 21230 is split as 10000+10000+1000+100+100+10+10+10, and ticked() prints that split in
        // ascending order.
        AlertDialog dialog = show(21230, 100000);
        assertEquals("10 10 10 100 100 1000 10000 10000", ticked(dialog));

        ((CheckBox) dialog.findViewById(R.id.check_10_1)).performClick();
        // The expected 21240 means this click ticks check_10_1 and adds 10. So the dialog must
        // leave that box clear when it ticks three tens.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("[21240]", selected.toString());
    }

    @Test
    public void aFeeOverTheMaximumDisablesOkUntilItDropsBack() {
        // The limit is 20000. Two 10000 tickets reach it exactly and OK stays enabled, so the
        // limit itself is allowed.
        AlertDialog dialog = show(0, 20000);
        assertEquals("", ticked(dialog));
        CheckBox first = dialog.findViewById(R.id.check_10000_1);
        CheckBox second = dialog.findViewById(R.id.check_10000_2);
        CheckBox ten = dialog.findViewById(R.id.check_10_1);
        first.performClick();
        second.performClick();
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

        // 20010 is over the limit, so OK is disabled and the error text is shown.
        ten.performClick();
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.text_fee_error).getVisibility());

        // Unticking one 10000 leaves 10010. That is back within the limit, so OK is enabled again
        // and that fee is sent.
        second.performClick();
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("[10010]", selected.toString());
    }
}
