package hu.dravalor.tippmix.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import hu.dravalor.tippmix.R;
import hu.dravalor.tippmix.util.FormatUtils;

/**
 * Dialog for letting users select a coupon fee, based on available fee ticket icons.
 *
 */
public class FeeDialog extends DialogFragment implements CompoundButton.OnCheckedChangeListener {

    private static final String CURRENT_FEE_KEY = "currentFee";

    private static final String MAX_FEE_KEY = "maxFee";

    private OnFeeSelectedListener listener;

    private CheckBox[] checks;

    private TextView feeText;

    private TextView feeTextError;

    private int fee;

    /**
     * The total of the checked tickets. It is reported on OK and stays 0 when no ticket is
     * checked.
     */
    private int returnFee = 0;

    private int maxFee;

    public interface OnFeeSelectedListener {

        /**
         * This method is called when the user confirms the selected fee.
         *
         * @param fee the selected fee as an int
         */
        void onFeeSelected(int fee);

    }

    /**
     * Create a new dialog with the current fee and maximum allowed fee, if exceeded, the dialog
     * will display an error about the amount selected and disable the OK button.
     *
     * @param currentFee default fee. Will be displayed as selected item
     * @param maxFee maximum fee allowed. As the user selects fee, errors will be displayed
     *               and corresponding buttons disabled.
     * @return newly created dialog object
     */
    public static FeeDialog newInstance(int currentFee, int maxFee) {
        FeeDialog frag = new FeeDialog();
        Bundle args = new Bundle();
        args.putInt(CURRENT_FEE_KEY, currentFee);
        args.putInt(MAX_FEE_KEY, maxFee);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fee = getArguments().getInt(CURRENT_FEE_KEY);
        maxFee = getArguments().getInt(MAX_FEE_KEY);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fee, null);

        // Order matters: fillChecks scans from the last index down and picks the first ticket that
        // fits. It needs the tag values to be non-decreasing with the index.
        checks = new CheckBox[16];
        checks[0] = view.findViewById(R.id.check_10_1);
        checks[1] = view.findViewById(R.id.check_10_2);
        checks[2] = view.findViewById(R.id.check_10_3);
        checks[3] = view.findViewById(R.id.check_10_4);
        checks[4] = view.findViewById(R.id.check_100_1);
        checks[5] = view.findViewById(R.id.check_100_2);
        checks[6] = view.findViewById(R.id.check_100_3);
        checks[7] = view.findViewById(R.id.check_100_4);
        checks[8] = view.findViewById(R.id.check_1000_1);
        checks[9] = view.findViewById(R.id.check_1000_2);
        checks[10] = view.findViewById(R.id.check_1000_3);
        checks[11] = view.findViewById(R.id.check_1000_4);
        checks[12] = view.findViewById(R.id.check_10000_1);
        checks[13] = view.findViewById(R.id.check_10000_2);
        checks[14] = view.findViewById(R.id.check_10000_3);
        checks[15] = view.findViewById(R.id.check_10000_4);
        feeText = view.findViewById(R.id.text_fee);
        feeTextError = view.findViewById(R.id.text_fee_error);

        // fillChecks runs before the listeners are attached, so these initial checks do not add to
        // returnFee. returnFee is set from fee directly below instead.
        fillChecks(fee);
        if (fee != 0) {
            returnFee = fee;
            feeText.setText(FormatUtils.formatCurrency(returnFee));
        }

        // From here on, every check change, including user taps, updates returnFee through
        // onCheckedChanged.
        for (CheckBox check : checks) {
            check.setOnCheckedChangeListener(this);
        }

        builder.setTitle(R.string.feeDialogTitle).setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null) {
                            listener.onFeeSelected(returnFee);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        FeeDialog.this.dismiss();
                    }
                });

        return builder.create();
    }

    /*
     * Recursively check the largest unchecked fee tickets possible to reach the fee given as a
     * parameter. A fee of 0 checks nothing.
     */
    private void fillChecks(int fee) {

        // Greedy, largest ticket first. With the tag values the ids suggest, 1230 checks 1000,
        // 100, 100, 10, 10 and 10. The fee must be a sum the still-unchecked tickets can form.
        if (fee != 0) {
            int i = checks.length - 1;
            while(fee < Integer.valueOf((String)checks[i].getTag()) || checks[i].isChecked()) {
                --i;
            }
            int restFee = fee - Integer.valueOf((String)checks[i].getTag());
            checks[i].setChecked(true);
            fillChecks(restFee);
        }
    }

    /**
     * Set the listener. The Activity or Fragment hosting this dialog should implement
     * {@link OnFeeSelectedListener} to be notified asynchronously when a fee is selected.
     *
     * @param listener listener to set
     */
    public void setOnFeeSelectedListener(OnFeeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Every checkbox tag must be a numeric string. It is the ticket's value and is added or
        // subtracted as the box toggles.
        int checkFee = Integer.valueOf((String)compoundButton.getTag());
        if (b) {
            returnFee += checkFee;
        } else {
            returnFee -= checkFee;
        }

        // Going above maxFee disables OK, and dropping back re-enables it. This check runs only
        // when a box changes.
        if (returnFee > maxFee) {
            feeTextError.setText(String.format(getContext().getResources().getString(R.string.maximum_fee_error),
                    FormatUtils.formatCurrency(maxFee)));
            ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            feeTextError.setVisibility(View.VISIBLE);
        } else {
            ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            feeTextError.setVisibility(View.INVISIBLE);
        }
        // The running total is shown even when it is 0 or over the limit.
        feeText.setText(FormatUtils.formatCurrency(returnFee));
    }
}
