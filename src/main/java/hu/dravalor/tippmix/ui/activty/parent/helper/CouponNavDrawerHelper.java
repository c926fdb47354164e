/*
 * Runs the right-side coupon drawer: it wires the drawer toggle, the list of the coupon's tips and
 * the save button, and keeps them in step with the coupon. updateLayout is the shared refresh: it
 * redraws the list and shows the save button only while the coupon has no error. Tip adds and
 * removes, pins, deletions and the background updater all end in it. onResume and onPause start
 * and stop a CouponUpdater thread that periodically fetches odds for the coupon's tips, applies
 * them and refreshes on the UI thread. The host activity must forward onPostCreate and
 * onConfigurationChanged so the toggle stays in sync.
 */
package hu.dravalor.tippmix.ui.activty.parent.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import hu.dravalor.tippmix.Constants;
import hu.dravalor.tippmix.R;
import hu.dravalor.tippmix.manager.EventManager;
import hu.dravalor.tippmix.manager.model.Tip;
import hu.dravalor.tippmix.manager.model.coupon.Coupon;
import hu.dravalor.tippmix.network.DTO.DTOOddsUpdate;
import hu.dravalor.tippmix.ui.activty.CouponActivity;
import hu.dravalor.tippmix.ui.adapter.ActiveEventsAdapter;
import hu.dravalor.tippmix.ui.adapter.CouponEventsAdapter;
import hu.dravalor.tippmix.util.FormatUtils;

import java.io.IOException;

public class CouponNavDrawerHelper implements ActiveEventsAdapter.OnTipSelectedListener, View.OnClickListener {
    /**
     * Read both on the UI thread and by CouponUpdater; setCoupon replaces it.
     */
    Coupon coupon;
    DrawerLayout rightDrawerLayout;
    FloatingActionButton btnSave;
    ActionBarDrawerToggle rightDrawerToggle;
    RecyclerView couponRecyclerView;
    CouponEventsAdapter couponAdapter;
    OnCouponEventListener onCouponEventListener;
    Activity activity;
    /**
     * The current polling thread, or null while paused.
     */
    CouponUpdater updater;

    /**
     * The activity must be an AppCompatActivity, since it is cast for the adapter. Its layout must
     * contain the right drawer, the save button and the coupon list.
     */
    public CouponNavDrawerHelper(Activity activity, Coupon coupon) {
        this.coupon = coupon;
        this.activity = activity;

        rightDrawerLayout = activity.findViewById(R.id.drawer_layout_right);
        btnSave = activity.findViewById(R.id.fab_save);

        //Setup Coupon drawer
        rightDrawerToggle = new ActionBarDrawerToggle(
                activity,
                rightDrawerLayout,
                R.string.drawer_open,
                R.string.drawer_close
        );
        // The toggle receives drawer open and close events so its state follows the drawer.
        rightDrawerLayout.setDrawerListener(rightDrawerToggle);
        rightDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.END);
        // Turns off the toggle's drawer indicator on the action bar's home button.
        rightDrawerToggle.setDrawerIndicatorEnabled(false);

        couponRecyclerView = activity.findViewById(R.id.list_drawer_coupon);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        couponRecyclerView.setHasFixedSize(false);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        couponRecyclerView.setLayoutManager(layoutManager);

        // define an adapter
        couponAdapter = new CouponEventsAdapter(coupon, (AppCompatActivity) activity);
        // Deletions, pins and update requests from list rows come back through
        // CouponAdapterListener, which holds this adapter and coupon.
        couponAdapter.setOnTipClickListener(new CouponAdapterListener(activity, couponAdapter, coupon));
        couponRecyclerView.setAdapter(couponAdapter);
        // Sets the save button's initial visibility from the coupon's error state.
        updateLayout();

        btnSave.setOnClickListener(this);
    }

    /**
     * Any earlier updater is told to stop before a new one starts, so the old thread leaves its
     * loop after its current pass.
     */
    public void onResume() {
        if (updater != null) updater.stopRunning();
        updater = new CouponUpdater();
        updater.start();
    }

    /**
     * stopRunning only clears a flag and does not interrupt the thread. The thread ends after its
     * current sleep and skips the network call on that last pass.
     */
    public void onPause() {
        if (updater != null) updater.stopRunning();
        updater = null;
    }

    /**
     * Builds a new adapter and listener, because both keep the coupon they were created with. The
     * running updater reads the coupon field and so uses the new coupon on its next pass.
     */
    public void setCoupon(Context context, Coupon coupon) {
        this.coupon = coupon;
        couponAdapter = new CouponEventsAdapter(coupon, (AppCompatActivity) context);
        couponAdapter.setOnTipClickListener(new CouponAdapterListener(context, couponAdapter, coupon));
        couponRecyclerView.setAdapter(couponAdapter);
        updateLayout();
    }

    public void onPostCreate() {
        rightDrawerToggle.syncState();
    }

    public void onConfigurationChanged(Configuration configuration) {
        rightDrawerToggle.onConfigurationChanged(configuration);
    }

    public void setOnCouponEventListener(OnCouponEventListener onCouponEventListener) {
        this.onCouponEventListener = onCouponEventListener;
    }

    @Override
    public void onTipAdded(Tip tip) {
        updateLayout();
    }

    @Override
    public void onTipRemoved(Tip tip) {
        updateLayout();
    }

    /**
     * Called when a tip cannot be added. The message is formatted with the coupon's maximum tip
     * count.
     */
    @Override
    public void onTipAddedError(Tip tip) {
        // Create an AlertDialog.Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Configure the title
        builder.setTitle(R.string.too_much_tip_title);
        builder.setMessage(String.format(activity.getResources().getString(R.string.too_much_tip_message), coupon.getMaximumTips()));

        // OK button only closes the dialog
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.create().show();
    }

    /**
     * Save button click. It does nothing while the coupon has errors, and updateLayout also hides
     * the button in that state.
     */
    @Override
    public void onClick(View v) {
        // Save coupon if no error
        if (!coupon.hasAnyError()) {
            Intent couponIntent = new Intent(activity, CouponActivity.class);
            couponIntent.putExtra(CouponActivity.EXTRA_COUPON, coupon.writeToParcel());
            // The result returns to the host activity's onActivityResult under this request code.
            activity.startActivityForResult(couponIntent, CouponActivity.RESULT_CODE_COUPON_SAVED);
        }
    }

    /**
     * Returns true only when the end drawer was open and has now been closed, so the caller knows
     * whether the call had any effect.
     */
    public boolean closeDrawer() {
        if (rightDrawerLayout.isDrawerOpen(Gravity.END)) {
            rightDrawerLayout.closeDrawer(Gravity.END);
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the end drawer was closed and is now being opened.
     */
    public boolean openDrawer() {
        if (!rightDrawerLayout.isDrawerOpen(Gravity.END)) {
            rightDrawerLayout.openDrawer(Gravity.END);
            return true;
        }
        return false;
    }

    /**
     * Touches views, so it must run on the UI thread; CouponUpdater posts it through
     * runOnUiThread.
     */
    public void updateLayout() {
        couponAdapter.notifyDataSetChanged();
        if (coupon.hasAnyError()) {
            btnSave.setVisibility(View.GONE);
        } else {
            btnSave.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Background poller that refreshes the odds of the coupon's tips every LIVE_COUPON_UPDATE_TIME
     * milliseconds until stopRunning is called.
     */
    private class CouponUpdater extends Thread {
        /**
         * Volatile so a stop set from the UI thread is seen by this thread's loop.
         */
        private volatile boolean run = true;

        public CouponUpdater() {

        }

        public void stopRunning() {
            run = false;
        }

        @Override
        public void run() {
            while (run) {
                try {
                    // An interrupt only prints its trace; the loop goes on and checks run again.
                    Thread.sleep(Constants.LIVE_COUPON_UPDATE_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    // An empty coupon skips the network call but keeps looping. A stop during
                    // the sleep skips it too.
                    if (run && coupon.getTips().size() > 0) {
                        // A blocking network call on this thread. An IOException skips the rest of
                        // this pass, and the loop tries again after the next sleep.
                        DTOOddsUpdate update = EventManager.getOddsUpdateSyncronous(coupon.getTips());
                        // The coupon is modified here, off the UI thread.
                        coupon.updateTips(update.getData(), activity);
                        // The refresh is posted to the UI thread because views may not be touched
                        // from this thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateLayout();
                            }
                        });
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles actions from rows of the coupon list.
     */
    private class CouponAdapterListener implements CouponEventsAdapter.OnTipClickListener {
        CouponEventsAdapter adapter;
        Coupon coupon;
        Context context;

        public CouponAdapterListener(Context context, CouponEventsAdapter adapter, Coupon coupon) {
            this.adapter = adapter;
            this.coupon = coupon;
            this.context = context;
        }

        /**
         * Tapping a tip has no effect.
         */
        @Override
        public void onTipClick(Tip tip) {
        }

        @Override
        public void onTipDeleted(final Tip tip) {
            // The confirmation shows the tip's market number with spaced digits, its event name
            // and its market name.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.tip_delete_title);
            builder.setMessage(context.getResources().getString(R.string.tip_delete_message) +
                    "\n\n" +
                    FormatUtils.numberWithSpaces(tip.getMarket().getMarketRealNo()) +
                    "\n" +
                    tip.getEvent().getEventName() +
                    "\n" +
                    tip.getMarket().getMarketName());
            // The buttons are swapped: the positive button answers "no" and only closes the
            // dialog, while the negative "yes" deletes the tip.
            builder.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            })
                    .setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // After removal, the list and the save button are refreshed, then the
                            // host is told through onCouponEvent.
                            coupon.removeTip(context, tip);
                            adapter.notifyDataSetChanged();
                            updateLayout();

                            if (onCouponEventListener != null)
                                onCouponEventListener.onCouponEvent();
                        }
                    });
            builder.create().show();
        }

        @Override
        public void onTipPined(Tip tip, boolean select) {
            // The pin flag is set on the tip first, so coupon.update sees it before the layout is
            // refreshed.
            tip.setIsPined(select);
            coupon.update(context);
            updateLayout();
        }

        @Override
        public void onUpdateNeeded() {
            updateLayout();
        }

    }

    /**
     * Notified after a tip is deleted from the drawer.
     */
    public interface OnCouponEventListener {
        void onCouponEvent();
    }
}
