/*
 * Lists coupons the user has viewed, showing the date with its year and colouring each card's
 * header by the coupon's result state. As with the other coupon adapter, AdRecyclerAdapter handles
 * the ad rows, and setCoupons must supply a list before layout because getRealItemCount reads it
 * directly. Each holder binds the name, date, live tag and header colour, and forwards card taps
 * to the registered listener.
 */
package hu.dravalor.tippmix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hu.dravalor.tippmix.R;
import hu.dravalor.tippmix.manager.model.coupon.Coupon;
import hu.dravalor.tippmix.manager.model.coupon.LiveCoupon;
import hu.dravalor.tippmix.ui.adapter.ad.AdRecyclerAdapter;

import java.text.SimpleDateFormat;
import java.util.List;

public class ViewedCouponsAdapter extends AdRecyclerAdapter<ViewedCouponsAdapter.ActiveCouponViewHolder> {
    /**
     * Pattern is year.month.day hour:minute, shared statically by all holders.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
    private List<Coupon> coupons;
    private OnCouponClickListener listener;

    /**
     * The coupon list stays null until setCoupons is called; the two fixed ints are passed to the
     * superclass unexplained.
     */
    public ViewedCouponsAdapter(Context ctx, String adId, int maxAdNum) {
        super(ctx, adId, maxAdNum, 4, 7);
    }

    @Override
    public int getAdViewId() {
        return R.layout.list_item_not_posted_ad;
    }

    /**
     * Keeps the caller's list reference and rebinds every visible row.
     */
    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
        notifyDataSetChanged();
    }

    @Override
    public int getRealItemCount() {
        return coupons.size();
    }

    @Override
    public ActiveCouponViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_viewed_coupon, parent, false);

        return new ActiveCouponViewHolder(itemView);
    }

    @Override
    public void onBindItemViewHolder(ActiveCouponViewHolder holder, int position) {
        holder.init(coupons.get(position));
    }

    public void setOnCouponClickListener(OnCouponClickListener listener) {
        this.listener = listener;
    }

    public interface OnCouponClickListener {
        void onCouponClick(Coupon coupon);
    }

    public class ActiveCouponViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView date;
        public TextView live;
        public View innerLayout;
        public View headerLayout;

        public ActiveCouponViewHolder(View v) {
            super(v);

            name = v.findViewById(R.id.text_couponName);
            date = v.findViewById(R.id.text_couponDate);
            live = v.findViewById(R.id.text_live);
            innerLayout = v.findViewById(R.id.layout_list_item_inner);
            headerLayout = v.findViewById(R.id.layout_couponCardHeader);
        }

        public void init(final Coupon coupon) {
            name.setText(coupon.getName());
            // Uses the coupon's own date rather than its availability start date.
            date.setText(sdf.format(coupon.getDate()));

            // Both branches set visibility because holders are reused between live and non-live
            // coupons.
            if (coupon instanceof LiveCoupon) {
                live.setVisibility(View.VISIBLE);
            } else {
                live.setVisibility(View.GONE);
            }

            // WON uses the primary colour and FAIL the fail colour, while NO_RESULT and
            // WON_NOT_FINISHED share the no-result colour. Any other value leaves whatever
            // background a recycled holder last had.
            switch (coupon.isWon()) {
                case WON:
                    headerLayout.setBackgroundColor(headerLayout.getContext().getResources().getColor(R.color.colorPrimary));
                    break;

                case FAIL:
                    headerLayout.setBackgroundColor(headerLayout.getContext().getResources().getColor(R.color.colorFail));
                    break;

                case NO_RESULT:
                    headerLayout.setBackgroundColor(headerLayout.getContext().getResources().getColor(R.color.colorNoResult));
                    break;

                case WON_NOT_FINISHED:
                    headerLayout.setBackgroundColor(headerLayout.getContext().getResources().getColor(R.color.colorNoResult));
                    break;
            }

            // The listener is read at tap time, so one set after binding still gets the click.
            innerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onCouponClick(coupon);
                }
            });
        }
    }
}
