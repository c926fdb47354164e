/*
 * Lists the coupons CouponManager returns from getNotPostedCoupon and lets the user open one for
 * editing or post it. The list is reloaded in onResume and after each PostDialog callback, so
 * changes made in CouponActivity or in the dialog show up.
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
import hu.dravalor.tippmix.ui.adapter.NotPostedCouponsAdapter;
import hu.dravalor.tippmix.ui.dialog.PostDialog;

public class NotPostedCouponsActivity extends ActionBarActivity implements NotPostedCouponsAdapter.OnCouponClickListener {

	NotPostedCouponsAdapter adapter;
	RecyclerView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_not_posted_coupons);

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		list = (RecyclerView) findViewById(R.id.list_coupons);

		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		list.setLayoutManager(manager);

		adapter = new NotPostedCouponsAdapter(this, getString(R.string.ad_native_not_posted_coupons), 1);
		adapter.setOnCouponClickListener(this);
		list.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here picks up edits made in CouponActivity once the user comes back.
		adapter.setCoupons(CouponManager.getInstance(this).getNotPostedCoupon(this));
	}

	@Override
	public void onCouponClick(Coupon coupon) {
		Intent intent = new Intent(this, CouponActivity.class);
		// Only the database id is passed; CouponActivity looks up the coupon itself.
		intent.putExtra(CouponActivity.EXTRA_COUPON_DATABASE_ID, coupon.getDatabaseId());
		startActivity(intent);
	}

	@Override
	public void onPostClick(Coupon coupon) {
		PostDialog postDialog = PostDialog.newInstance(coupon);
		// Both callbacks reload the list on the UI thread so it matches what the dialog changed.
		postDialog.setOnPostedListener(new PostDialog.OnPostedListener() {
			@Override
			public void onPosted() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.setCoupons(CouponManager.getInstance(NotPostedCouponsActivity.this).getNotPostedCoupon(NotPostedCouponsActivity.this));
					}
				});
			}

			@Override
			public void onPostCodeRequested() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.setCoupons(CouponManager.getInstance(NotPostedCouponsActivity.this).getNotPostedCoupon(NotPostedCouponsActivity.this));
					}
				});
			}
		});
		postDialog.show(getSupportFragmentManager(), "postDialog");
	}
}
