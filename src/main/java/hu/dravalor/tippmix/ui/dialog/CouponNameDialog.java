package hu.dravalor.tippmix.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import hu.dravalor.tippmix.R;

/**
 * Dialog for letting users enter a name for their (new) coupon.
 *
 */
public class CouponNameDialog extends DialogFragment {

    /**
     * The hint travels in the fragment arguments so it survives re-creation of the fragment.
     */
    private static final String HINT_KEY = "hint";

    private OnNameSelectedListener listener;

    private String hint;

    private EditText nameEdit;

    public interface OnNameSelectedListener {

        void onNameSelected(String name);

    }

    /**
     * Create a new dialog with the given default name.
     *
     * @param hint name to display as a hint in the EditText
     * @return newly created dialog object
     */
    public static CouponNameDialog newInstance(String hint) {
        CouponNameDialog frag = new CouponNameDialog();
        Bundle args = new Bundle();
        args.putString(HINT_KEY, hint);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires creation through newInstance. getArguments() is null for a fragment built
        // without arguments.
        hint = getArguments().getString(HINT_KEY);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_coupon_name, null);

        nameEdit = (EditText) view.findViewById(R.id.edit_couponName);
        nameEdit.setHint(hint);

        builder.setTitle(R.string.couponNameTitle).setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The listener is not kept in the arguments. After re-creation it is null
                        // until set again, and OK then does nothing.
                        if (listener != null) {
                            String name = nameEdit.getText().toString();
                            // An empty field returns the hint, so the hint acts as the default
                            // name. Whitespace-only input is not empty and is returned as typed.
                            listener.onNameSelected(name.length() == 0 ? hint : name);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel closes the dialog without notifying the listener.
                        CouponNameDialog.this.dismiss();
                    }
                });
        return builder.create();
    }

    /**
     * Set the listener. The Activity or Fragment hosting this dialog should implement
     * {@link OnNameSelectedListener} to be notified asynchronously when a name is selected.
     *
     * @param listener listener to set
     */
    public void setOnNameSelectedListener(OnNameSelectedListener listener) {
        this.listener = listener;
    }

}
