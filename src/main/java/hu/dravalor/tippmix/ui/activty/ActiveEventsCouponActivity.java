package hu.dravalor.tippmix.ui.activty;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import hu.dravalor.tippmix.Constants;
import hu.dravalor.tippmix.R;
import hu.dravalor.tippmix.manager.model.PageableEventList;
import hu.dravalor.tippmix.manager.model.coupon.Coupon;
import hu.dravalor.tippmix.manager.model.coupon.PreMatchCoupon;
import hu.dravalor.tippmix.network.DTO.DTOEvent;
import hu.dravalor.tippmix.network.DTO.DTOSearch;
import hu.dravalor.tippmix.network.DTO.DTOSearchFilter;
import hu.dravalor.tippmix.ui.activty.parent.EventSearchActivity;
import hu.dravalor.tippmix.ui.activty.parent.helper.CouponNavDrawerHelper;
import hu.dravalor.tippmix.ui.adapter.ActiveEventsAdapter;
import hu.dravalor.tippmix.ui.adapter.spinner.DateAdapter;

import java.util.ArrayList;

/**
 * Searches the pre-match events by sport, competition group, championship and day, and builds a
 * pre-match coupon from them. The events load page by page as the list is scrolled to its end.
 * Opening an event passes the coupon to EventActivity and takes the edited coupon back in
 * onActivityResult.
 */
public class ActiveEventsCouponActivity extends EventSearchActivity implements ActiveEventsAdapter.OnEventClickListener,
		CouponNavDrawerHelper.OnCouponEventListener, View.OnClickListener {

	/**
	 * Used when starting EventActivity.
	 */
	public static final int COUPON_BACK_REQUEST_CODE = 4;

	private RecyclerView list;
	private LinearLayoutManager listManager;
	private ActiveEventsAdapter eventsAdapter;
	private Spinner date;
	private FloatingActionButton searchButton;

	/**
	 * The pages of the latest search; a new search replaces it.
	 */
	private PageableEventList eventList;

	Coupon coupon;
	CouponNavDrawerHelper couponHelper;

	@Override
	protected DTOSearchFilter createFilter() {
		// A pre-match filter: resultFilter stays unset.
		return new DTOSearchFilter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_events);

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		list = (RecyclerView) findViewById(R.id.list_events);
		date = (Spinner) findViewById(R.id.spinner_date);
		searchButton = (FloatingActionButton) findViewById(R.id.fab_search);

		// Today first, then the following days.
		date.setAdapter(new DateAdapter(Constants.SEARCH_DAYS));
		searchButton.setOnClickListener(this);

		listManager = new LinearLayoutManager(this);
		listManager.setOrientation(LinearLayoutManager.VERTICAL);
		list.setLayoutManager(listManager);

		eventsAdapter = new ActiveEventsAdapter(this, getString(R.string.ad_native_active_events), 3);
		list.setAdapter(eventsAdapter);
		list.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// The next page loads once the last row is on screen. An empty list (a new search
				// whose first page is not shown yet) has no last row.
				int last = listManager.findLastVisibleItemPosition();
				if (eventList != null && last != RecyclerView.NO_POSITION
						&& last >= eventsAdapter.getItemCount() - 1 && eventList.canStartDownload()) {
					eventList.getNextPage(new PageListener(eventList));
				}
			}
		});

		// Every new instance starts with an empty pre-match coupon.
		coupon = new PreMatchCoupon();
		couponHelper = new CouponNavDrawerHelper(this, coupon);
		couponHelper.setOnCouponEventListener(this);

		eventsAdapter.setOnTipSelectedListener(couponHelper);
		eventsAdapter.setCoupon(coupon);
		eventsAdapter.setOnEventClickListener(this);
	}

	/**
	 * Starts a new search from the chosen filters and day, and loads its first page. View v is
	 * never read, so onSearchFilterDownloaded can call this with null.
	 */
	@Override
	public void onClick(View v) {
		DTOSearch search = new DTOSearch();
		search.setSportId(searchFilter.getSportId());
		search.setCompetitionGroupId(searchFilter.getCompetitionGroupId());
		search.setCompetitionId(championshipId);
		search.setDate(((DateAdapter) date.getAdapter()).getDate(date.getSelectedItemPosition()));
		search.setHitsPerPage(Constants.EVENT_PER_PAGE);

		eventList = new PageableEventList(search);
		eventsAdapter.setEventList(new ArrayList<DTOEvent>());
		eventsAdapter.notifyDataSetChanged();
		showLoading();
		eventList.getNextPage(new PageListener(eventList));
	}

	@Override
	protected void onSearchFilterDownloaded() {
		// Runs the search by itself once the filters have been downloaded.
		onClick(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		couponHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		couponHelper.onPause();
	}

	@Override
	public void onEventClick(DTOEvent event) {
		Intent intent = new Intent(this, EventActivity.class);
		intent.putExtra(EventActivity.EXTRA_EVENT_ID, event.getEventId());
		intent.putExtra(EventActivity.EXTRA_COUPON, coupon.writeToParcel());
		startActivityForResult(intent, COUPON_BACK_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if (requestCode == COUPON_BACK_REQUEST_CODE) {
				// Replaces the local coupon with the one EventActivity returned, so tips added
				// there show up here.
				setCoupon(Coupon.couponFactory(this, data.getStringExtra(EventActivity.EXTRA_COUPON)));
			} else if (requestCode == CouponActivity.RESULT_CODE_COUPON_SAVED) {
				// The coupon was saved, so a new empty one starts.
				setCoupon(new PreMatchCoupon());
				couponHelper.closeDrawer();
			}
		}
	}

	private void setCoupon(Coupon newCoupon) {
		coupon = newCoupon;
		couponHelper.setCoupon(this, coupon);
		eventsAdapter.setCoupon(coupon);
		eventsAdapter.notifyDataSetChanged();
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
			// A coupon with tips is discarded only after confirmation.
			if (coupon.getTips().size() > 0 && !drawerLayout.isDrawerOpen(Gravity.START)) {
				showDiscardDialog();
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * Lets the dialog's listener reach the default back handling without going through the
	 * override above.
	 */
	private void superOnBackPress() {
		super.onBackPressed();
	}

	public void openCouponEditor(View v) {
		couponHelper.openDrawer();
	}

	private void showDiscardDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.coupon_discard_title);
		builder.setMessage(R.string.coupon_discard_message);

		// As elsewhere in the app, "yes" sits on the negative button.
		builder.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		}).setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				superOnBackPress();
			}
		});

		builder.create().show();
	}

	/**
	 * Shows the pages of one search. The answer of a search that a newer one has replaced is
	 * dropped.
	 */
	private class PageListener implements PageableEventList.OnNextPageAvailable {

		private final PageableEventList pages;

		PageListener(PageableEventList pages) {
			this.pages = pages;
		}

		@Override
		public void onNextPageAvailable() {
			// Called on the request's thread. The adapter gets a copy, so the list it shows never
			// changes under it while the next page arrives.
			runOnUiThread(new Runnable() {
				public void run() {
					if (pages == eventList) {
						hideLoading();
						eventsAdapter.setEventList(new ArrayList<>(pages.getEvents()));
						eventsAdapter.notifyDataSetChanged();
					}
				}
			});
		}

		@Override
		public void onError() {
			// Shows only while the loading layout is up, that is for a first page. A later page
			// is asked for again on the next scroll.
			if (pages == eventList) {
				showLoadingError();
			}
		}
	}
}
