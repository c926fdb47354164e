/*
 * Shows a coupon's combinations as a fixed bank of forty checkboxes and reports the user's ticks
 * through a listener. The constructor looks up every box and hides it. setCombinations then shows
 * one box per combination, labels it, restores its checked state from the coupon's selected
 * combinations, and hides the rest. Each shown box gets a CheckListener bound to its combination,
 * which sends a check to onCombinationAdded and an uncheck to onCombinationRemoved.
 */
package hu.dravalor.tippmix.ui.activty.parent.helper;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import hu.dravalor.tippmix.R;
import hu.dravalor.tippmix.manager.model.Combination;
import hu.dravalor.tippmix.manager.model.coupon.Coupon;

import java.util.LinkedList;
import java.util.List;

public class CombinationDrawerHelper {
    /**
     * Capacity is fixed at forty, and setCombinations indexes this array by combination position,
     * so it expects at most forty combinations.
     */
    private CheckBox[] checks = new CheckBox[40];
    private List<Combination> combinations;
    private OnCombinationAdded listener;

    public CombinationDrawerHelper(View view) {
        checks[0] = view.findViewById(R.id.chk_combination_0);
        checks[1] = view.findViewById(R.id.chk_combination_1);
        checks[2] = view.findViewById(R.id.chk_combination_2);
        checks[3] = view.findViewById(R.id.chk_combination_3);
        checks[4] = view.findViewById(R.id.chk_combination_4);
        checks[5] = view.findViewById(R.id.chk_combination_5);
        checks[6] = view.findViewById(R.id.chk_combination_6);
        checks[7] = view.findViewById(R.id.chk_combination_7);
        checks[8] = view.findViewById(R.id.chk_combination_8);
        checks[9] = view.findViewById(R.id.chk_combination_9);
        checks[10] = view.findViewById(R.id.chk_combination_10);
        checks[11] = view.findViewById(R.id.chk_combination_11);
        checks[12] = view.findViewById(R.id.chk_combination_12);
        checks[13] = view.findViewById(R.id.chk_combination_13);
        checks[14] = view.findViewById(R.id.chk_combination_14);
        checks[15] = view.findViewById(R.id.chk_combination_15);
        checks[16] = view.findViewById(R.id.chk_combination_16);
        checks[17] = view.findViewById(R.id.chk_combination_17);
        checks[18] = view.findViewById(R.id.chk_combination_18);
        checks[19] = view.findViewById(R.id.chk_combination_19);
        checks[20] = view.findViewById(R.id.chk_combination_20);
        checks[21] = view.findViewById(R.id.chk_combination_21);
        checks[22] = view.findViewById(R.id.chk_combination_22);
        checks[23] = view.findViewById(R.id.chk_combination_23);
        checks[24] = view.findViewById(R.id.chk_combination_24);
        checks[25] = view.findViewById(R.id.chk_combination_25);
        checks[26] = view.findViewById(R.id.chk_combination_26);
        checks[27] = view.findViewById(R.id.chk_combination_27);
        checks[28] = view.findViewById(R.id.chk_combination_28);
        checks[29] = view.findViewById(R.id.chk_combination_29);
        checks[30] = view.findViewById(R.id.chk_combination_30);
        checks[31] = view.findViewById(R.id.chk_combination_31);
        checks[32] = view.findViewById(R.id.chk_combination_32);
        checks[33] = view.findViewById(R.id.chk_combination_33);
        checks[34] = view.findViewById(R.id.chk_combination_34);
        checks[35] = view.findViewById(R.id.chk_combination_35);
        checks[36] = view.findViewById(R.id.chk_combination_36);
        checks[37] = view.findViewById(R.id.chk_combination_37);
        checks[38] = view.findViewById(R.id.chk_combination_38);
        checks[39] = view.findViewById(R.id.chk_combination_39);

        // Every box starts hidden, so nothing shows until setCombinations is called.
        for (CheckBox check: checks) {
            check.setVisibility(View.GONE);
        }
    }

    public void setCombinations(Coupon coupon) {
        combinations = coupon.getCombinations();
        // A null list is treated as empty, so the second loop hides all forty boxes.
        if (combinations == null) combinations = new LinkedList<>();
        for (int i = 0; i < combinations.size(); i++) {
            checks[i].setVisibility(View.VISIBLE);
            // The label is the name followed by "(x" and the variation count when calculated, or
            // "(?)" otherwise. For example, a calculated combination named "2/3" with 3 variations
            // reads "2/3 (x3)".
            checks[i].setText(combinations.get(i).getName() + " (" +
                    (combinations.get(i).isCalculated() ?
                            "x" + combinations.get(i).getVariations().size() :
                            "?") + ")");
            // The old listener is detached before setChecked so restoring the saved state does not
            // fire onCheckedChanged. Otherwise it would report a spurious add or remove; a fresh
            // listener for this combination is attached afterward.
            checks[i].setOnCheckedChangeListener(null);
            checks[i].setChecked(coupon.getSelectedCombinations().contains(combinations.get(i)));
            checks[i].setOnCheckedChangeListener(new CheckListener(combinations.get(i)));
        }
        // Hides boxes left visible by an earlier, longer combination list.
        for (int i = combinations.size(); i < checks.length; i++) {
            checks[i].setVisibility(View.GONE);
        }
    }

    /**
     * May be called before or after setCombinations, because CheckListener reads this field at the
     * moment a box changes; a null listener drops the events.
     */
    public void setOnCombinationAddedListener(OnCombinationAdded listener) {
        this.listener = listener;
    }

    /**
     * Inner class so each change reads the outer listener field as it is at that time, not when
     * the box was set up.
     */
    private class CheckListener implements CompoundButton.OnCheckedChangeListener {
        private Combination combination;

        public CheckListener(Combination combination) {
            this.combination = combination;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (listener != null) listener.onCombinationAdded(combination);
            } else {
                if (listener != null) listener.onCombinationRemoved(combination);
            }
        }
    }

    /**
     * Receives combination toggles made by the user on the checkboxes.
     */
    public interface  OnCombinationAdded {
        void onCombinationAdded(Combination combination);

        void onCombinationRemoved(Combination combination);
    }
}
