/*
 * Lists coupons as cards inside an ad-capable recycler list, filling each card with the coupon's
 * name, date, won, fail and no-result counts, a live marker, a header colored by result, and one
 * row per tip. Callers hand over the list through setCoupons, which redraws every row. An empty
 * list yields a single placeholder row with its own view type and holder instead of cards.
 * Clicking a card's inner layout passes that coupon to the listener set with
 * setOnCouponClickListener.
 */
package hu.dravalor.tippmix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ActiveCouponsAdapter extends AdRecyclerAdapter<ActiveCouponsAdapter.ActiveCouponViewHolder>{

    /**
     * Shared by every holder; it formats as month.day hour:minute, so 5 March at 14:07 becomes
     * "03.05 14:07".
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("MM.dd HH:mm");

    private List<Coupon> coupons;
    private OnCouponClickListener listener;

    /**
     * Passes the ad unit and ad cap to the base adapter together with the fixed values 1 and 5.
     */
    public ActiveCouponsAdapter(Context context, String adUnitID, int maxAdNum) {
        super(context, adUnitID, maxAdNum, 1, 5);
    }

    /**
     * Keeps the given list reference and redraws every row. It must be called before the list is
     * shown, since the count, type and bind methods read coupons without a null check.
     */
    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
        notifyDataSetChanged();
    }

    public List<Coupon> getCoupons() {
        return coupons;
    }

    @Override
    public ActiveCouponViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_active_coupon, parent, false);
        return new ActiveCouponViewHolder(itemView);
    }

    @Override
    public void onBindItemViewHolder(ActiveCouponViewHolder holder, final int position) {
        holder.init(coupons.get(position));
    }

    @Override
    public int getRealItemCount() {
        // An empty list still counts as one item so the placeholder row has a slot: 3 coupons give
        // 3, and 0 coupons give 1.
        return coupons.size() == 0 ? 1 : coupons.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 42 marks the placeholder row shown when there are no coupons
        if (viewType == 42) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_empty_active_coupon, parent, false);

            return new EmptyViewHolder(itemView);
        }

        // Every other view type, coupon cards and ads alike, is left to the base adapter.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position gets the placeholder type, and only while the list is empty.
        if (coupons.size() == 0 && position == 0) {
            return 42;
        }

        return super.getItemViewType(position);
    }

    public void setOnCouponClickListener(OnCouponClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getAdViewId() {
        return R.layout.list_item_not_posted_ad;
    }

    public interface OnCouponClickListener {
        public void onCouponClick(Coupon coupon);
    }

    /**
     * Looks up the card's views once per inflated view, so binding only sets values.
     */
    public class ActiveCouponViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView date;
        public TextView wonNum;
        public TextView noResultNum;
        public TextView failNum;
        public TextView live;
        public LinearLayout tipHolder;
        public View headerLayout;
        public View innerLayout;

        public ActiveCouponViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.text_couponName);
            date = (TextView) itemView.findViewById(R.id.text_couponDate);
            tipHolder = (LinearLayout) itemView.findViewById(R.id.linearLayout_activeCouponBet);
            innerLayout = itemView.findViewById(R.id.layout_list_item_inner);
            wonNum = (TextView) itemView.findViewById(R.id.text_couponBetWon);
            noResultNum = (TextView) itemView.findViewById(R.id.text_couponBetNoResult);
            failNum = (TextView) itemView.findViewById(R.id.text_couponBetFail);
            headerLayout = itemView.findViewById(R.id.layout_couponCardHeader);
            live = (TextView) itemView.findViewById(R.id.text_live);
        }

        /**
         * Runs on every bind, so each view it touches is set in every case to overwrite what a
         * recycled card showed before.
         */
        public void init(final Coupon coupon) {
            name.setText(coupon.getName());
            date.setText(sdf.format(coupon.getDate()));
            wonNum.setText(coupon.getWon()+"");
            failNum.setText(coupon.getFail()+"");
            noResultNum.setText(coupon.getNoResult()+"");

            // Live coupons show the live label; others hide it with GONE so it takes no space.
            if (coupon instanceof LiveCoupon) {
                live.setVisibility(View.VISIBLE);
            } else {
                live.setVisibility(View.GONE);
            }

            // NO_RESULT and WON_NOT_FINISHED share the no-result color; WON uses the primary color
            // and FAIL uses the fail color.
            switch (coupon.isWon()) {
                case NO_RESULT:
                    headerLayout.setBackgroundColor(headerLayout.getContext().getResources().getColor(R.color.colorNoResult));
                    break;
                case WON_NOT_FINISHED:
                    headerLayout.setBackgroundColor(headerLayout.getContext().getResources().getColor(R.color.colorNoResult));
                    break;
                case WON:
                    headerLayout.setBackgroundColor(headerLayout.getContext().getResources().getColor(R.color.colorPrimary));
                    break;
                case FAIL:
                    headerLayout.setBackgroundColor(headerLayout.getContext().getResources().getColor(R.color.colorFail));
                    break;
            }

            // A new click listener is attached on each bind so that it captures this coupon. The
            // adapter's listener is called without a null check, so setOnCouponClickListener must
            // come before any click.
            innerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onCouponClick(coupon);
                }
            });

            // Tip rows are existing children of tipHolder, reused by index. Tips 0..n-1 fill and
            // show children 0..n-1, and the second loop hides children n..19. For example, 3 tips
            // show rows 0–2 and hide rows 3–19. This needs at least 20 children and at most 20
            // tips, because getChildAt returns null past the last child.
            int i = 0;
            for ( ; i < coupon.getTips().size() ; i++) {
                View tipView = tipHolder.getChildAt(i);
                Tip tip = coupon.getTips().get(i);

                TextView number = (TextView) tipView.findViewById(R.id.txt_coupon_item_number);
                number.setText(FormatUtils.numberWithSpaces(tip.getMarket().getMarketRealNo()));

                TextView name = (TextView) tipView.findViewById(R.id.txt_coupon_item_name);
                name.setText(tip.getEvent().getEventName());

                TextView result = (TextView) tipView.findViewById(R.id.txt_coupon_item_result);
                result.setText(FormatUtils.outcomeNumber(tip.getOutcome().getOutcomeRealNo(), tip.getMarket().getOutcomeCount()));

                TextView odds = (TextView) tipView.findViewById(R.id.txt_coupon_item_odds);
                // Two decimals in the default locale, so odds of 1.5 show as "1.50", or "1,50"
                // where the comma is the decimal mark.
                odds.setText(String.format("%.2f", tip.getOutcome().getFixedOdds()));

                tipView.setVisibility(View.VISIBLE);
            }
            for ( ; i < 20 ; i++) {
                tipHolder.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holder for the placeholder row; it has nothing to bind.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
