/*
 * Lists live events and builds a fresh live coupon from tips picked on the list or inside
 * EventActivity. A LiveEventUpdater thread reloads the event list while the activity is resumed,
 * and each reply replaces the adapter's list on the UI thread. Opening an event passes the coupon
 * to EventActivity, and onActivityResult takes the edited coupon back and hands it to both the
 * drawer helper and the adapter. Back asks before throwing away a coupon that has tips.
 */
package hu.dravalor.tippmix.ui.activty;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hu.dravalor.tippmix.Constants;
import hu.dravalor.tippmix.R;
import hu.dravalor.tippmix.manager.EventManager;
import hu.dravalor.tippmix.manager.model.coupon.Coupon;
import hu.dravalor.tippmix.manager.model.coupon.LiveCoupon;
import hu.dravalor.tippmix.network.DTO.DTOEvent;
import hu.dravalor.tippmix.network.DTO.DTOLiveEventList;
import hu.dravalor.tippmix.ui.activty.parent.ActionBarActivity;
import hu.dravalor.tippmix.ui.activty.parent.helper.CouponNavDrawerHelper;
import hu.dravalor.tippmix.ui.adapter.ActiveEventsAdapter;

public class LiveEventsCouponActivity extends ActionBarActivity implements ActiveEventsAdapter.OnEventClickListener,
		CouponNavDrawerHelper.OnCouponEventListener, EventManager.OnRequestCompleteListener<DTOLiveEventList> {

	/**
	 * Used as a bit mask against the request code in onActivityResult.
	 */
	public static final int COUPON_BACK_REQUEST_CODE = 4;

	private RecyclerView list;

	private ActiveEventsAdapter eventsAdapter;

	private LiveEventUpdater updater;

	/**
	 * Shared by the adapter and the drawer helper; each replacement must be pushed to both.
	 */
	Coupon coupon;
	CouponNavDrawerHelper couponHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_events);
		list = (RecyclerView) findViewById(R.id.list_liveEvents);

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		list.setLayoutManager(manager);

		eventsAdapter = new ActiveEventsAdapter(this, getString(R.string.ad_native_live_bet), 3);
		list.setAdapter(eventsAdapter);

		coupon = new LiveCoupon();
		couponHelper = new CouponNavDrawerHelper(this, coupon);
		couponHelper.setOnCouponEventListener(this);

		eventsAdapter.setOnTipSelectedListener(couponHelper);
		eventsAdapter.setCoupon(coupon);
		eventsAdapter.setOnEventClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (updater != null) {
			updater.stopRunning();
		}

		updater = new LiveEventUpdater();

		// The loading overlay appears only on the first fill, so returning to a filled list
		// refreshes it quietly.
		if (eventsAdapter.getItemCount() == 0) {
			showLoading();
		}
		updater.start();
		couponHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

		if (updater != null) {
			updater.stopRunning();
		}
		updater = null;
		couponHelper.onPause();
	}

	@Override
	public void onEventClick(DTOEvent event) {
		Intent intent = new Intent(this, EventActivity.class);
		intent.putExtra(EventActivity.EXTRA_EVENT_ID, event.getEventId());
		// EventActivity returns the coupon in the same extra when it finishes, possibly with new
		// tips.
		intent.putExtra(EventActivity.EXTRA_COUPON, coupon.writeToParcel());
		startActivityForResult(intent, COUPON_BACK_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if ((requestCode & COUPON_BACK_REQUEST_CODE) != 0) {
				// Rebuilds the coupon from the string EventActivity put back, then repoints helper
				// and adapter at it.
				coupon = Coupon.couponFactory(this, data.getStringExtra(EventActivity.EXTRA_COUPON));
				couponHelper.setCoupon(this, coupon);
				eventsAdapter.setCoupon(coupon);
				eventsAdapter.notifyDataSetChanged();
			}

			// Resets to an empty live coupon and closes the drawer; when both bit tests match,
			// this check runs last, so the empty coupon wins.
			if ((requestCode & CouponActivity.RESULT_CODE_COUPON_SAVED) != 0) {
				coupon = new LiveCoupon();
				couponHelper.setCoupon(this, coupon);
				eventsAdapter.setCoupon(coupon);
				eventsAdapter.notifyDataSetChanged();
				couponHelper.closeDrawer();
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		couponHelper.onPostCreate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		couponHelper.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCouponEvent() {
		eventsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		if (!couponHelper.closeDrawer()) {
			// Only a non-empty coupon triggers the discard prompt; an empty one leaves straight
			// away.
			if (coupon.getTips().size() > 0 && !drawerLayout.isDrawerOpen(Gravity.START)) {
				showDiscardDialog();
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * Gives the dialog's listener a way to the base back handling without going through the tip
	 * check in onBackPressed again.
	 */
	private void superOnBackPress() {
		super.onBackPressed();
	}

	public void openCouponEditor(View v) {
		couponHelper.openDrawer();
	}

	private void showDiscardDialog() {

		// 1. Instantiate an AlertDialog.Builder with its constructor
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.coupon_discard_title);
		builder.setMessage(R.string.coupon_discard_message);

		// Add the buttons
		builder.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		}).setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				superOnBackPress();
			}
		});

		// Create the AlertDialog object and show it
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private class LiveEventUpdater extends Thread {
		private volatile boolean run;

		public LiveEventUpdater() {
			run = true;
		}

		public void stopRunning() {
			run = false;
		}

		@Override
		public void run() {
			// Unlike the EventActivity updater, this one requests first and sleeps after, since
			// onCreate issues no request and the list starts empty.
			while (run) {
				EventManager.getLiveEvents(LiveEventsCouponActivity.this);
				try {
					sleep(Constants.LIVE_COUPON_UPDATE_TIME);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onResponseSuccess(final DTOLiveEventList events) {
		Log.d("Tippmix", "On Event Update");
		runOnUiThread(new Runnable() {
			public void run() {
				hideLoading();

				// Each reply replaces the whole list with its live events rather than merging.
				eventsAdapter.setEventList(events.getLive());
				eventsAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onNetworkError(Exception e) {
		// Only the overlay is hidden; the next updater cycle is the retry.
		runOnUiThread(new Runnable() {
			public void run() {
				hideLoading();
			}
		});
	}
}
