/*
 * Lists the coupons CouponManager returns from getViewedCoupon and opens one in CouponActivity by
 * its database id. The list is reloaded in onResume, so it is current whenever the screen comes
 * back to the front.
 */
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
import hu.dravalor.tippmix.ui.adapter.ViewedCouponsAdapter;

public class OldCouponsActivity extends ActionBarActivity implements ViewedCouponsAdapter.OnCouponClickListener {

	ViewedCouponsAdapter adapter;
	RecyclerView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewed_coupons);

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		list = (RecyclerView) findViewById(R.id.list_coupons);

		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		list.setLayoutManager(manager);

		adapter = new ViewedCouponsAdapter(this, getString(R.string.ad_native_old_coupons), 2);
		adapter.setOnCouponClickListener(this);
		list.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume keeps the list current after returning from CouponActivity.
		adapter.setCoupons(CouponManager.getInstance(this).getViewedCoupon(this));
	}

	@Override
	public void onCouponClick(Coupon coupon) {
		Intent intent = new Intent(this, CouponActivity.class);
		intent.putExtra(CouponActivity.EXTRA_COUPON_DATABASE_ID, coupon.getDatabaseId());
		startActivity(intent);
	}
}
