/*
 * Shows a confirmation dialog that refreshes a coupon's bets and then marks the coupon posted, and
 * also offers an optional code request shown after an interstitial ad. The coupon travels through
 * the fragment arguments as a string and is rebuilt in onCreate. Pressing OK disables both buttons
 * and calls CouponManager.updateCoupon with this dialog as listener. Either callback, success or
 * network error, leads to postCoupon, which stamps, saves, reports and closes. The code request
 * runs showAd, then getPostCode, then fillPostCode; its UI changes go through runOnUiThread, and
 * the request button comes back on a network failure.
 */
package hu.dravalor.tippmix.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import hu.dravalor.tippmix.R;
import hu.dravalor.tippmix.manager.CouponManager;
import hu.dravalor.tippmix.manager.EventManager;
import hu.dravalor.tippmix.manager.PostCodeGenerator;
import hu.dravalor.tippmix.manager.StatManager;
import hu.dravalor.tippmix.manager.model.coupon.Coupon;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dialog for posting the coupon. The coupon is updated before it is posted.
 *
 * A Poszt kód can also be requested, after showing an interstitial ad.
 *
 */
public class PostDialog extends DialogFragment implements CouponManager.OnBetsUpdatedListener {

    /**
     * Argument key for the coupon serialized by writeToParcel.
     */
    private static final String COUPON_KEY = "coupon";

    private OnPostedListener listener;

    private Coupon coupon;

    /**
     * Starts true and chooses the OK action: true runs the bet update before posting, false calls
     * postCoupon directly. The update callbacks also post only while this is true.
     */
    private boolean updateSucces = true;

    /**
     * Progress bar used both while the bets update and while the ad and code request run.
     */
    private ProgressBar progressUpdateOdds;

    /**
     * The dialog buttons exist only after the dialog is shown, so this field and negative stay
     * null until onShow assigns them.
     */
    private Button positive;

    private Button negative;

    private TextView message;

    private View postButtonLayout;

    private View postCodeLayout;

    private TextView postCode;

    private TextView postCodeDate;

    private TextView postCodeInfo;

    private boolean isRequestedCode;

    /**
     * Created and preloaded in onCreateDialog, so an ad may already be loaded when the user asks
     * for a code.
     */
    private InterstitialAd interstitialAd;

    public interface OnPostedListener {

        /**
         * This method is called when the coupon has been posted.
         *
         */
        void onPosted();

        /**
         * This method is called when a Poszt kód has been received for the coupon.
         *
         */
        void onPostCodeRequested();

    }

    /**
     * Create a new dialog with the given coupon that will be posted.
     *
     * @param coupon coupon to post
     * @return newly created dialog object
     */
    public static PostDialog newInstance(Coupon coupon) {
        PostDialog frag = new PostDialog();
        Bundle args = new Bundle();
        // The coupon is kept as a string in the arguments, so a recreated fragment can rebuild it
        // in onCreate.
        args.putString(COUPON_KEY, coupon.writeToParcel());
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContext is available here because a fragment is attached before onCreate runs.
        coupon = Coupon.couponFactory(getContext(), getArguments().getString(COUPON_KEY));
    }

    /**
     * Reports a network only when an active network exists and is CONNECTED. A missing active
     * network, or one still connecting, gives false.
     */
    private boolean hasNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo network = cm.getActiveNetworkInfo();

        if (network != null && network.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        } else {
            return false;
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        interstitialAd.loadAd(adRequest);
    }
    /**
     * With a network, this hides the request button, shows progress, and requests the code after
     * the ad is shown or fails to load. Without a network, only a toast appears and the request
     * button stays available.
     */
    private void showAd() {
        if (hasNetwork()) {
            postButtonLayout.setVisibility(View.GONE);
            progressUpdateOdds.setVisibility(View.VISIBLE);
            // A preloaded ad is shown at once, and the code is requested right away without
            // waiting for the ad to be closed.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                getPostCode();
            } else {
                // Otherwise the code request waits for the ad to either load, in which case it is
                // shown first, or fail to load.
                interstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Skips the request if the dialog is no longer attached, since
                        // getPostCode's callbacks rely on getActivity.
                        if (PostDialog.this.getActivity() != null) {
                            getPostCode();
                        }
                        // Detaches this listener once the load has failed.
                        interstitialAd.setAdListener(null);
                    }



                    @Override
                    public void onAdLoaded() {
                        final Activity activity = PostDialog.this.getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Showing the ad is sent to the UI thread through the
                                    // activity.
                                    interstitialAd.show();
                                    getPostCode();
                                }
                            });
                        }
                    }
                });

                // The preload started in onCreateDialog may still be running; a second load is
                // skipped, and the listener set above receives that load's result.
                if (!interstitialAd.isLoading()){
                    requestNewInterstitial();
                }

            }
        } else {
            Toast.makeText(getActivity(), R.string.network_error_please_retry, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Asks PostCodeGenerator for a code for the current coupon. On success it stores the result
     * and shows the code; on a network error it restores the request button.
     */
    private void getPostCode() {
        PostCodeGenerator.getPostCode(coupon, new EventManager.OnRequestCompleteListener<Coupon>() {
            @Override
            public void onResponseSuccess(Coupon result) {
                // The returned coupon carries the code and its request date; it is saved and
                // replaces the field that fillPostCode reads.
                CouponManager.getInstance(getActivity()).saveCoupon(result);
                coupon = result;
                isRequestedCode = true;
                if (isRequestedCode && listener != null) {
                    // The host is notified outside runOnUiThread, before the on-screen code
                    // appears.
                    listener.onPostCodeRequested();
                }
                final Activity activity = PostDialog.this.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fillPostCode();
                            // Both dialog buttons are enabled together with showing the code.
                            positive.setEnabled(true);
                            negative.setEnabled(true);

                        }
                    });
                }
            }
            @Override
            public void onNetworkError(Exception exception) {
                final Activity activity = PostDialog.this.getActivity();
                if (activity != null) {
                    // The request button comes back, so the code can be asked for again.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressUpdateOdds.setVisibility(View.GONE);
                            postButtonLayout.setVisibility(View.VISIBLE);
                            Toast.makeText(activity, R.string.network_error_please_retry, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
    /**
     * Shows the code with its expiry, computed as the request date plus two hours and printed as
     * month.day hour:minute; a request at 23:30 shows 01:30 with the next day's month and day. The
     * code layout then replaces the progress bar and the request button, and
     * coupon.getPostCodeRequestDate must be non-null.
     */
    private void fillPostCode() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM.dd HH:mm");
        postCode.setText(coupon.getPostCode());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(coupon.getPostCodeRequestDate());
        calendar.add(Calendar.HOUR_OF_DAY, 2);
        postCodeDate.setText(simpleDateFormat.format(calendar.getTime()));

        progressUpdateOdds.setVisibility(View.GONE);
        postCodeLayout.setVisibility(View.VISIBLE);
        postButtonLayout.setVisibility(View.GONE);
    }
    /**
     * Builds the content view, starts the ad preload, wires the code and help buttons, and
     * restores a recent code. The OK and Cancel behaviour is set later, in onShow.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_post, null);

        progressUpdateOdds = view.findViewById(R.id.progress_updateOdds);
        message = (TextView) view.findViewById(R.id.text_postMessage);

        postButtonLayout = view.findViewById(R.id.layout_pstCodeButton);
        postCodeLayout = view.findViewById(R.id.layout_postCode);
        postCode = view.findViewById(R.id.txt_postCode);
        postCodeDate = view.findViewById(R.id.txt_postCodeDate);
        postCodeInfo = view.findViewById(R.id.txt_postCodeInfo);

        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN");
        // Preloading here gives the ad time to load before the user presses the request button.
        requestNewInterstitial();

        ((Button)view.findViewById(R.id.btn_postCode)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               showAd();
            }
        });
        ((ImageView) view.findViewById(R.id.img_postCodeHelp)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder helpBuilder = new AlertDialog.Builder(PostDialog.this.getActivity());
                helpBuilder.setTitle(R.string.post_code_help_titile);
                helpBuilder.setMessage(R.string.post_code_help_message);
                helpBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                helpBuilder.create().show();
            }
        });
        // A post code requested less than two hours ago is still shown
        if(coupon.getPostCodeRequestDate() != null
                && ((System.currentTimeMillis() - coupon.getPostCodeRequestDate().getTime()) / (60.0 * 60.0 * 1000.0)) < 2) {
            // A code fetched 90 minutes ago gives 1.5, which passes the check, so the code is
            // shown; at exactly 120 minutes the value is 2.0 and the request button stays instead.
            fillPostCode();
        }


        builder.setTitle(R.string.postCouponTitle).setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    // These empty handlers only create the buttons; onShow replaces their click
                    // listeners, so a click does not close the dialog automatically.
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).setCancelable(false);
        // DialogFragment applies its own cancelable flag to its dialog, so the builder's setting
        // alone would not block back presses or outside taps.
        setCancelable(false);

        final AlertDialog dialog = builder.create();

        // getButton returns the buttons only after the dialog is shown, which is why they are
        // fetched and rewired here.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                // OK disables both buttons and starts the bet update. The result comes back to
                // onBetsUpdated or onNetworkError, and either one posts the coupon.
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (updateSucces) {
                            progressUpdateOdds.setVisibility(View.VISIBLE);
                            positive.setEnabled(false);
                            negative.setEnabled(false);
                            CouponManager.getInstance(getActivity()).updateCoupon(coupon, getContext(), PostDialog.this);
                        } else {
                            postCoupon();
                        }

                    }
                });

                negative.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        dismiss();
                    }
                });
            }
        });

        return dialog;
    }

    /**
     * Set the listener. The Activity or Fragment hosting this dialog should implement
     * {@link OnPostedListener} to be notified asynchronously when the coupon is successfully
     * posted.
     *
     * @param listener listener to set
     */
    public void setOnPostedListener(OnPostedListener listener) {
        this.listener = listener;
    }

    /**
     * Stamps the coupon with the current time, marks it posted and saves it, sends stats, notifies
     * the host, then closes the dialog.
     */
    private void postCoupon() {
        coupon.setDate(new Date(System.currentTimeMillis()));

        coupon.setPosted(true);
        CouponManager.getInstance(getActivity()).saveCoupon(coupon);
        Context context = getContext();
        if (context != null) {
            // Stats are sent only while a context is available; without one the coupon is still
            // saved and the host is still notified.
            StatManager.sendStat(context, coupon, null);
        }

        if (listener != null) {
            listener.onPosted();
        }
        // Any exception from dismiss is discarded, so a failed close does not stop the post, which
        // has already been saved and reported.
        try {
            dismiss();
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public void onBetsUpdated() {
        if (updateSucces) {
            postCoupon();
        }
    }

    /**
     * A failed bet update is only logged, and the coupon is still posted with the bets it already
     * holds.
     */
    @Override
    public void onNetworkError(Exception exception) {
        exception.printStackTrace();
        if (updateSucces) {
            postCoupon();
        }
    }
}
