package hu.dravalor.tippmix.ui.activty;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hu.dravalor.tippmix.R;
import hu.dravalor.tippmix.manager.CouponManager;
import hu.dravalor.tippmix.manager.model.coupon.Coupon;
import hu.dravalor.tippmix.ui.activty.parent.ActionBarActivity;
import hu.dravalor.tippmix.ui.adapter.ActiveCouponsAdapter;

/**
 * The root screen: lists the posted coupons that have not been viewed yet. Tapping a coupon opens
 * it in CouponActivity by its database id. Every resume refreshes the results of the posted
 * coupons and reloads the list when that ends.
 */
public class ActiveCouponsActivity extends ActionBarActivity implements ActiveCouponsAdapter.OnCouponClickListener,
		CouponManager.OnBetsUpdatedListener {

	ActiveCouponsAdapter adapter;
	RecyclerView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_coupons);

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		list = (RecyclerView) findViewById(R.id.list_coupons);

		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		list.setLayoutManager(manager);

		adapter = new ActiveCouponsAdapter(this, getString(R.string.ad_native_active_coupons), 2);
		adapter.setOnCouponClickListener(this);
		list.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on every resume, so a coupon viewed or posted in the meantime moves in or out.
		adapter.setCoupons(CouponManager.getInstance(this).getNotViewedCoupon(this));
		CouponManager.getInstance(this).updateTips(this);
	}

	@Override
	public void onCouponClick(Coupon coupon) {
		Intent intent = new Intent(this, CouponActivity.class);
		intent.putExtra(CouponActivity.EXTRA_COUPON_DATABASE_ID, coupon.getDatabaseId());
		startActivity(intent);
	}

	@Override
	public void onBetsUpdated() {
		// Called on the update's own thread; the list changes on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.setCoupons(CouponManager.getInstance(ActiveCouponsActivity.this).getNotViewedCoupon(ActiveCouponsActivity.this));
			}
		});
	}

	@Override
	public void onNetworkError(Exception e) {
		// The list keeps the coupons as they were; the next resume tries again.
	}
}
