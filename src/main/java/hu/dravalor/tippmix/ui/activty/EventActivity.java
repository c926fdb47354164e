/*
 * Shows one betting event's markets in an expandable list and lets the user add tips to the coupon
 * passed in by the caller. onCreate unpacks the coupon and event id from the intent, wires the
 * adapter and coupon drawer helper, then requests the event once. Every reply goes through
 * onResponseSuccess, which refills the header and markets on the UI thread. For live coupons a
 * LiveEventUpdater thread repeats the request between onResume and onPause. finish hands the
 * possibly edited coupon back to the caller as the result.
 */
package hu.dravalor.tippmix.ui.activty;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import hu.dravalor.tippmix.Constants;
import hu.dravalor.tippmix.R;
import hu.dravalor.tippmix.manager.EventManager;
import hu.dravalor.tippmix.manager.StatManager;
import hu.dravalor.tippmix.manager.model.coupon.Coupon;
import hu.dravalor.tippmix.manager.model.coupon.LiveCoupon;
import hu.dravalor.tippmix.manager.model.coupon.PreMatchCoupon;
import hu.dravalor.tippmix.network.DTO.DTOEvent;
import hu.dravalor.tippmix.network.DTO.DTOEventStat;
import hu.dravalor.tippmix.ui.activty.parent.AdViewActivity;
import hu.dravalor.tippmix.ui.activty.parent.helper.CouponNavDrawerHelper;
import hu.dravalor.tippmix.ui.adapter.MarketAdapter;

import java.text.SimpleDateFormat;

public class EventActivity extends AdViewActivity
		implements EventManager.OnRequestCompleteListener<DTOEvent>, CouponNavDrawerHelper.OnCouponEventListener {

	public static final String EXTRA_COUPON = "eventCoupon";
	public static final String EXTRA_EVENT_ID = "eventId";

	/**
	 * SharedPreferences key whose presence alone marks the first-visit info dialog as already
	 * shown.
	 */
	private static String PREF_INFO_DIALOG = "infoDialog";

	/**
	 * Built from the serialized coupon extra, then edited by the adapter and drawer helper through
	 * tip clicks, and serialized back into the result intent in finish.
	 */
	private Coupon coupon;

	/**
	 * Bundle key under which the list's expanded/collapsed group state survives recreation.
	 */
	public static final String SAVED_STATE_EXPANDABLE_ITEM_MANAGER = "SAVED_STATE_EXPANDABLE_ITEM_MANAGER";

	/**
	 * Event to load; 0 when the launching intent has no EXTRA_EVENT_ID.
	 */
	long eventId;

	RecyclerViewExpandableItemManager expandableItemManager;

	/**
	 * Non-null only while the activity is resumed with a live coupon.
	 */
	LiveEventUpdater updater;

	MarketAdapter adapter;

	CouponNavDrawerHelper couponHelper;

	RecyclerView listView;

	Toolbar toolbar;
	CollapsingToolbarLayout collapsingToolbar;

	TextView sport;
	TextView champ;
	TextView date;
	TextView scoreType;

	FloatingActionButton fabStat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("");
		setContentView(R.layout.activity_event);
		listView = (RecyclerView) findViewById(R.id.list_market);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
		sport = (TextView) findViewById(R.id.txt_eventSport);
		champ = (TextView) findViewById(R.id.txt_eventChamp);
		date = (TextView) findViewById(R.id.txt_eventDate);
		scoreType = (TextView) findViewById(R.id.txt_eventResultStatus);
		fabStat = (FloatingActionButton)findViewById(R.id.fab_stat);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// Both extras are written by the launching screen, e.g.
		// LiveEventsCouponActivity.onEventClick.
		eventId = getIntent().getLongExtra(EXTRA_EVENT_ID, 0);
		coupon = Coupon.couponFactory(this, getIntent().getStringExtra(EXTRA_COUPON));

		adapter = new MarketAdapter(coupon, this, getString(R.string.ad_native_event_markets), 2);
		couponHelper = new CouponNavDrawerHelper(this, coupon);
		couponHelper.setOnCouponEventListener(this);

		collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
		collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);

		// restore recyclerview state
		Parcelable eimSavedState = null;
		if (savedInstanceState != null) {
			// Null on a fresh start, so the manager begins with default group states.
			eimSavedState = savedInstanceState.getParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER);
		}

		// setup expandable item manager
		expandableItemManager = new RecyclerViewExpandableItemManager(eimSavedState);
		GeneralItemAnimator animator = new RefactoredDefaultItemAnimator();
		animator.setSupportsChangeAnimations(false);
		listView.setItemAnimator(animator);

		// setup list
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		listView.setLayoutManager(manager);
		listView.setHasFixedSize(false);
		// The manager must be attached before the wrapped adapter is set below, since that adapter
		// is created from it.
		expandableItemManager.attachRecyclerView(listView);

		adapter.setOnTipClickListener(couponHelper);

		listView.setAdapter(expandableItemManager.createWrappedAdapter(adapter));

		// The first load happens here rather than in the updater, which is why the updater sleeps
		// before its first request.
		showLoading();
		EventManager.getEvent(coupon instanceof LiveCoupon ? EventManager.EventType.LIVE : EventManager.EventType.PRE_MATCH, eventId, this);

		// Stays disabled until onResponseSuccess has shown the event, so stats are never requested
		// before the markets are on screen.
		fabStat.setEnabled(false);

		fabStat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
				// Both callbacks switch to the UI thread before touching the adapter or toasts.
				StatManager.getEventStat(eventId, new EventManager.OnRequestCompleteListener<DTOEventStat>() {
					@Override
					public void onResponseSuccess(final DTOEventStat response) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								adapter.setStat(response);
								hideLoading();
							}
						});
					}

					@Override
					public void onNetworkError(Exception e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoading();
								Toast.makeText(EventActivity.this, R.string.network_error_please_retry, Toast.LENGTH_SHORT).show();
							}
						});

					}
				});
			}
		});


		showInfoDialogIfNeeded();
	}

	@Override
	public void onResume() {
		// Any leftover updater is stopped before a new one starts, so at most one thread polls for
		// this activity.
		super.onResume();

		if (updater != null) {
			updater.stopRunning();
		}

		if (coupon instanceof LiveCoupon) {
			updater = new LiveEventUpdater();
			updater.start();
		}

		couponHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

		// stopRunning only clears the flag. A thread caught mid-sleep still wakes, sees it and ends
		// without another request.
		if (updater != null) {
			updater.stopRunning();
		}
		updater = null;
		couponHelper.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (expandableItemManager != null) {
			outState.putParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER, expandableItemManager.getSavedState());
		}
	}

	@Override
	public void onResponseSuccess(final DTOEvent response) {
		runOnUiThread(new Runnable() {
			public void run() {
				collapsingToolbar.setTitle(response.getEventName());
				sport.setText(response.getSportName());
				champ.setText(response.getCompetitionName());

				SimpleDateFormat dateFormatter = new SimpleDateFormat(Constants.EVENT_DATE_FORMAT);
				date.setText(dateFormatter.format(response.getEventDate()));

				adapter.setEvent(response.getMarkets(), response);

				// Runs after setEvent so the newly set groups are the ones expanded.
				expandableItemManager.expandAll();
				fabStat.setEnabled(true);
				hideLoading();
			}
		});
	}

	@Override
	public void finish() {
		Intent intent = getIntent();
		intent.putExtra(EXTRA_COUPON, coupon.writeToParcel());
		setResult(RESULT_OK, intent);

		super.finish();
	}

	/**
	 * Event load failures hide the loading overlay and ask for a retry. For live coupons the
	 * updater also tries again on its next cycle.
	 */
	@Override
	public void onNetworkError(Exception e) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideLoading();
				Toast.makeText(EventActivity.this, R.string.network_error_please_retry, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onCouponEvent() {
		adapter.notifyDataSetChanged();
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
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back first closes the coupon drawer; the activity only handles back itself when
		// closeDrawer returns false.
		if (!couponHelper.closeDrawer()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if ((resultCode & CouponActivity.RESULT_CODE_COUPON_SAVED) != 0) {
				// The current coupon is swapped for a new one of the same type, built from its
				// type id; without a coupon a pre-match one is used.
				if (coupon != null) {
					coupon = Coupon.couponFactory(coupon.getCouponTypeUniqueId());
				} else {
					coupon = Coupon.couponFactory(new PreMatchCoupon().getCouponTypeUniqueId());
				}

				couponHelper.setCoupon(EventActivity.this, coupon);
				if (adapter != null) {
					adapter.setCoupon(coupon);
				}
				// finish then returns this new coupon to the caller as the result.
				finish();
			}
		}
	}

	public void openCouponEditor(View v) {
		couponHelper.openDrawer();
	}

	private void showInfoDialogIfNeeded() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(EventActivity.this);

		// The flag is written right after show, not in the OK handler, so the dialog appears once
		// however it is dismissed.
		if (!prefs.contains(PREF_INFO_DIALOG)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.event_info_title);
			builder.setMessage(R.string.event_info_message);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			// Create the AlertDialog object and show it
			AlertDialog dialog = builder.create();
			dialog.show();

			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(PREF_INFO_DIALOG, true);
			// commit writes synchronously, so the flag is stored before onCreate returns.
			editor.commit();
		}
	}

	/**
	 * Polls the event for live coupons while the activity is resumed, reusing the activity as the
	 * request listener.
	 */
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
			// An interrupt is only logged; the loop keeps going as long as run is still true.
			while (run) {
				try {
					sleep(Constants.LIVE_COUPON_UPDATE_TIME);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				// The second check stops a request from going out when stopRunning was called
				// during the sleep.
				if (run) EventManager.getEvent(coupon instanceof LiveCoupon ? EventManager.EventType.LIVE : EventManager.EventType.PRE_MATCH, eventId, EventActivity.this);
			}
		}
	}
}
