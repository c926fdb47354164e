/*
 * Lists coupons that have not been posted yet. AdRecyclerAdapter supplies the list machinery and
 * the ad rows, while this subclass supplies the ad layout, the real item count and the coupon
 * holders. setCoupons must run before the list is laid out, because getRealItemCount reads
 * coupons.size() and the field starts out null. Each holder fills in the name, the start date, the
 * live tag and a fixed pool of tip rows, and it forwards taps on the card and on the post button
 * to the registered listener.
 */
package hu.dravalor.tippmix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hu.dravalor.tippmix.R;
import hu.dravalor.tippmix.manager.model.Tip;
import hu.dravalor.tippmix.manager.model.coupon.Coupon;
import hu.dravalor.tippmix.manager.model.coupon.LiveCoupon;
import hu.dravalor.tippmix.ui.adapter.ad.AdRecyclerAdapter;
import hu.dravalor.tippmix.util.FormatUtils;

import java.text.SimpleDateFormat;
import java.util.List;

public class NotPostedCouponsAdapter extends AdRecyclerAdapter<NotPostedCouponsAdapter.ActiveCouponViewHolder> {
    /**
     * Pattern is month.day hour:minute with no year. The field is static, so every adapter and
     * holder shares this one formatter.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("MM.dd HH:mm");
    private List<Coupon> coupons;
    private OnCouponClickListener listener;

    /**
     * ctx, adId and maxAdNum go to the superclass along with two fixed ints whose meaning is set
     * there. The coupon list stays null until setCoupons is called.
     */
    public NotPostedCouponsAdapter(Context ctx, String adId, int maxAdNum) {
        super(ctx, adId, maxAdNum, 3, 4);
    }

    @Override
    public int getAdViewId() {
        return R.layout.list_item_not_posted_ad;
    }

    @Override
    public int getRealItemCount() {
        return coupons.size();
    }

    @Override
    public ActiveCouponViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_not_posted_coupon, parent, false);

        return new ActiveCouponViewHolder(itemView);
    }

    @Override
    public void onBindItemViewHolder(ActiveCouponViewHolder holder, int position) {
        holder.init(coupons.get(position));
    }

    public void setOnCouponClickListener(OnCouponClickListener listener) {
        this.listener = listener;
    }

    /**
     * Swaps in the caller's list without copying it, then rebinds every visible row because no
     * per-item change set is computed.
     */
    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
        notifyDataSetChanged();
    }

    /**
     * Two callbacks: one for tapping the coupon card and one for tapping its post button.
     */
    public interface OnCouponClickListener {
        void onCouponClick(Coupon coupon);
        void onPostClick(Coupon coupon);
    }

    /**
     * Non-static so the click handlers can read the adapter's listener field when a tap happens.
     */
    public class ActiveCouponViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView date;
        public TextView live;
        public View innerLayout;
        public ImageButton postButton;
        public LinearLayout tipHolder;

        public ActiveCouponViewHolder(View v) {
            super(v);

            name = (TextView) v.findViewById(R.id.text_couponName);
            date = (TextView) v.findViewById(R.id.text_couponDate);
            live = (TextView) v.findViewById(R.id.text_live);
            postButton = (ImageButton) v.findViewById(R.id.btn_post);
            tipHolder = (LinearLayout) v.findViewById(R.id.linearLayout_activeCouponBet);
            innerLayout = v.findViewById(R.id.layout_list_item_inner);
        }

        public void init(final Coupon coupon) {
            name.setText(coupon.getName());

            Coupon.AvailabilityDates availabilityDates = coupon.getAvailabilityDates();
            // A null start date clears the text, so a recycled holder doesn't keep the previous
            // coupon's date.
            if ( availabilityDates.start != null ){
                date.setText(sdf.format(availabilityDates.start));
            }else{
                date.setText("");
            }

            // Both branches set visibility because holders are reused between live and non-live
            // coupons.
            if (coupon instanceof LiveCoupon) {
                live.setVisibility(View.VISIBLE);
            } else {
                live.setVisibility(View.GONE);
            }

            // The listener is read at tap time, so a listener set after binding still receives the
            // click.
            innerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onCouponClick(coupon);
                }
            });

            postButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onPostClick(coupon);
                }
            });

            // The index is declared outside the loops so the hiding loop starts right after the
            // last filled tip row.
            int i = 0;

            // Tip i goes into child i of tipHolder, so the layout must have at least as many child
            // rows as the coupon has tips.
            for(; i< coupon.getTips().size(); i++) {
                View v = tipHolder.getChildAt(i);
                Tip tip = coupon.getTips().get(i);

                TextView tmpTxt = v.findViewById(R.id.txt_coupon_item_number);
                tmpTxt.setText(FormatUtils.numberWithSpaces(tip.getMarket().getMarketRealNo()));

                tmpTxt = v.findViewById(R.id.txt_coupon_item_name);
                tmpTxt.setText(tip.getEvent().getEventName());

                tmpTxt = v.findViewById(R.id.txt_coupon_item_result);
                tmpTxt.setText(FormatUtils.outcomeNumber(tip.getOutcome().getOutcomeRealNo(), tip.getMarket().getOutcomeCount()));

                tmpTxt = v.findViewById(R.id.txt_coupon_item_odds);
                // Odds are rounded to two decimals in the default locale; for example 1.857
                // becomes 1.86.
                tmpTxt.setText(String.format("%.2f", tip.getOutcome().getFixedOdds()));

                // Made visible again because a recycled row may have been hidden while showing a
                // shorter coupon.
                v.setVisibility(View.VISIBLE);
            }

            // hide the unused tip rows
            for(;i < 20; i++) {
                // Rows from the tip count up to index 19 are hidden; a coupon with 3 tips hides
                // rows 3 to 19, which assumes tipHolder has 20 children.
                tipHolder.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }
}
