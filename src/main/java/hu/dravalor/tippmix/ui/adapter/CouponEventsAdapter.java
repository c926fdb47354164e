/*
 * Shows a coupon in a RecyclerView as one header row followed by one row per tip. Position 0 is
 * the header, which shows the fee, combined odds, total price and maximum win, toggles two warning
 * layouts, opens a fee dialog and hosts the combination drawer. Every later position binds the tip
 * at index position - 1. Fee and combination changes from the header write straight into the
 * shared Coupon and then call needUpdate, which rebinds every row and forwards to the
 * OnTipClickListener. Tip rows send tap, delete and pin actions to that same listener, so it must
 * be set before the user can interact.
 */
package hu.dravalor.tippmix.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import hu.dravalor.tippmix.Constants;
import hu.dravalor.tippmix.R;
import hu.dravalor.tippmix.manager.model.Combination;
import hu.dravalor.tippmix.manager.model.Tip;
import hu.dravalor.tippmix.manager.model.coupon.Coupon;
import hu.dravalor.tippmix.ui.activty.parent.helper.CombinationDrawerHelper;
import hu.dravalor.tippmix.ui.dialog.FeeDialog;
import hu.dravalor.tippmix.util.FormatUtils;

public class CouponEventsAdapter extends RecyclerView.Adapter {
    /**
     * The same Coupon reference is handed to the header on every bind, so the fee dialog and the
     * combination listener mutate this object directly.
     */
    private Coupon coupon;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 0;

    private AppCompatActivity activity;
    private OnTipClickListener listener;

    public CouponEventsAdapter(Coupon coupon, AppCompatActivity activity) {
        this.coupon = coupon;
        this.activity = activity;
    }

    /**
     * Called after the header changed the coupon. It rebinds every row, including the header, so
     * the recomputed odds, price and warnings are redrawn, then notifies the listener. The
     * listener is dereferenced without a null check, so setOnTipClickListener must have been
     * called first.
     */
    public void needUpdate() {
        notifyDataSetChanged();
        listener.onUpdateNeeded();
    }

    /**
     * Unlike needUpdate, swapping the coupon only rebinds the rows and does not call
     * onUpdateNeeded.
     */
    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
        notifyDataSetChanged();
    }

    public void setOnTipClickListener(OnTipClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // The view type comes from getItemViewType, which only returns TYPE_HEADER or TYPE_ITEM,
        // so the trailing null return is reached for no other type it produces.
        if (viewType == TYPE_ITEM) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_coupon_event, parent, false);

            return new CouponEventsViewHolder(v);
        } else if (viewType == TYPE_HEADER) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_right_navbar_header, parent, false);

            return new HeaderViewHolder(v);
        }

        return null;
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the header row, so an empty coupon still yields a count of 1 and the
        // header always shows.
        return coupon.getTips().size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CouponEventsViewHolder) {
            CouponEventsViewHolder tipHolder = (CouponEventsViewHolder) holder;

            // Positions are shifted by one for the header: position 3, for example, binds tip
            // index 2.
            Tip tip = coupon.getTips().get(position - 1);
            tipHolder.init(tip);
            // Holders are recycled, so the listener is reassigned on every bind instead of once at
            // creation.
            tipHolder.setOnTipClickListener(listener);
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            // The adapter itself is passed in so the header's callbacks can trigger needUpdate.
            headerHolder.init(activity, coupon, this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }

        return TYPE_ITEM;
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private CombinationDrawerHelper combinationDrawer;

        private TextView fee;
        private View layoutFee;
        private TextView odds;
        private TextView price;
        private TextView maxWin;

        /**
         * Error layouts for a too-low price and a too-high maximum win, shown or hidden on each
         * init.
         */
        private View layoutFeeToLow;
        private View layoutMaxWinToHigh;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            fee = (TextView) itemView.findViewById(R.id.txt_fee);
            layoutFee = itemView.findViewById(R.id.layout_fee);
            odds = (TextView) itemView.findViewById(R.id.txt_resultantOdds);
            price = (TextView) itemView.findViewById(R.id.txt_allFee);
            maxWin = (TextView) itemView.findViewById(R.id.txt_maxPrize);

            layoutFeeToLow = itemView.findViewById(R.id.layout_minFeeError);
            layoutMaxWinToHigh = itemView.findViewById(R.id.layout_maxPriceError);

            combinationDrawer = new CombinationDrawerHelper(itemView);
        }

        /**
         * Runs on every bind. setOnClickListener and the combination drawer listener are replaced
         * each time, so they always capture the current coupon and adapter.
         */
        public void init(AppCompatActivity activity, Coupon coupon, CouponEventsAdapter adapter) {
            layoutFee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog starts from the coupon's current fee and is capped by
                    // Constants.MAX_FEE.
                    FeeDialog d = FeeDialog.newInstance(coupon.getFee(), Constants.MAX_FEE);
                    d.setOnFeeSelectedListener(new FeeDialog.OnFeeSelectedListener() {
                        @Override
                        public void onFeeSelected(int selectedFee) {
                            coupon.setFee(selectedFee);
                            // Updates the fee text at once. needUpdate then rebinds the header,
                            // which sets the same text again from the coupon.
                            CouponEventsAdapter.HeaderViewHolder.this.fee.setText(FormatUtils.formatCurrency(selectedFee));
                            adapter.needUpdate();
                        }
                    });
                    d.show(activity.getSupportFragmentManager(), "feeDialog");
                }
            });

            fee.setText(FormatUtils.formatCurrency(coupon.getFee()));
            odds.setText(String.format("%.2f", coupon.getOdds()));
            price.setText(FormatUtils.formatCurrency(coupon.getPrice()));
            maxWin.setText(FormatUtils.formatCurrency(coupon.getMaxWin()));

            // A price of 0 suppresses the low-price warning. For example, a coupon with price 0
            // keeps the layout GONE even if isPriceTooLow is true.
            if(coupon.isPriceTooLow() && coupon.getPrice() != 0) {
                layoutFeeToLow.setVisibility(View.VISIBLE);
            } else {
                layoutFeeToLow.setVisibility(View.GONE);
            }

            if(coupon.isWinPriceTooHigh()) {
                layoutMaxWinToHigh.setVisibility(View.VISIBLE);
            } else {
                layoutMaxWinToHigh.setVisibility(View.GONE);
            }

            // The drawer is filled from the coupon before its listener is replaced, so the
            // listener installed by the previous bind is the one attached while the combinations
            // are set.
            combinationDrawer.setCombinations(coupon);

            combinationDrawer.setOnCombinationAddedListener(new CombinationListener(coupon, adapter));
        }

        /**
         * Adding or removing a combination edits the coupon's selected combinations and then
         * rebinds the whole list through needUpdate.
         */
        private class CombinationListener implements CombinationDrawerHelper.OnCombinationAdded {
            private Coupon coupon;
            private CouponEventsAdapter adapter;

            public CombinationListener(Coupon coupon,CouponEventsAdapter adapter) {
                this.coupon = coupon;
                this.adapter = adapter;
            }

            @Override
            public void onCombinationAdded(Combination combination) {
                coupon.addSelectedCombination(combination);
                adapter.needUpdate();
            }

            @Override
            public void onCombinationRemoved(Combination combination) {
                coupon.removeSelectedCombination(combination);
                adapter.needUpdate();
            }
        }
    }

    public static class CouponEventsViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView number;
        public TextView tip;
        public TextView marketName;
        public TextView odds;
        public View layoutBg;

        /**
         * Read when a click happens rather than when init runs.
         */
        private OnTipClickListener listener;
        private CheckBox pinBtn;
        private ImageButton deleteBtn;
        private View layoutRestriction;
        private TextView restriction;
        private View layoutMinCombi;
        private TextView minCombi;
        private View layoutOddsChanged;

        public CouponEventsViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.text_tipName);
            number = (TextView) itemView.findViewById(R.id.text_tipNumber);
            tip = (TextView) itemView.findViewById(R.id.text_tip);
            marketName = (TextView) itemView.findViewById(R.id.text_tipMarketName);
            odds = (TextView) itemView.findViewById(R.id.text_tipMarketOdds);
            layoutBg = itemView.findViewById(R.id.layout_list_item_inner);
            pinBtn = (CheckBox) itemView.findViewById(R.id.imgBtn_pin);
            deleteBtn = (ImageButton) itemView.findViewById(R.id.imgBtn_delete);
            layoutRestriction = itemView.findViewById(R.id.layout_restriction);
            restriction = (TextView) itemView.findViewById(R.id.txt_restriction);
            layoutMinCombi = itemView.findViewById(R.id.layout_minCombi);
            minCombi = (TextView) itemView.findViewById(R.id.txt_minCombi);
            layoutOddsChanged = itemView.findViewById(R.id.layout_oddsModified);
        }

        public void init(Tip tip) {
            name.setText(tip.getEvent().getEventName());
            number.setText(FormatUtils.numberWithSpaces(tip.getMarket().getMarketRealNo()));
            // The outcome label is derived from the outcome's real number and the market's outcome
            // count.
            this.tip.setText(FormatUtils.outcomeNumber(tip.getOutcome().getOutcomeRealNo(), tip.getMarket().getOutcomeCount()));
            marketName.setText(tip.getMarket().getMarketName());
            odds.setText(String.format("%.2f", tip.getOutcome().getFixedOdds()));

            layoutOddsChanged.setVisibility(tip.isOddsChanged() ? View.VISIBLE : View.GONE);

            pinBtn.setChecked(tip.isPined());

            layoutBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps before setOnTipClickListener are ignored. The field is read at click
                    // time, so setting the listener after init works.
                    if(listener != null) {
                        listener.onTipClick(tip);
                    }
                }
            });

            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null) {
                        listener.onTipDeleted(tip);
                    }
                }
            });

            pinBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null) {
                        // Android toggles a CheckBox before its click listener runs, so isChecked
                        // here is the new pin state.
                        listener.onTipPined(tip, pinBtn.isChecked());
                    }
                }
            });

            // Builds one line per restricting tip in the form "market number   event (market -
            // outcome)". For two restrictions this gives two lines with a single newline between
            // them.
            if(tip.getRestrictions().size() > 0) {
                StringBuffer buffer = new StringBuffer();
                for(int i=0; i<tip.getRestrictions().size(); i++) {
                    Tip t = tip.getRestrictions().get(i);

                    buffer.append(FormatUtils.numberWithSpaces(t.getMarket().getMarketRealNo()));
                    buffer.append("   ");
                    buffer.append(t.getEvent().getEventName());
                    buffer.append(" (");
                    buffer.append(t.getMarket().getMarketName());
                    buffer.append(" - ");
                    buffer.append(t.getOutcome().getOutcomeName());
                    buffer.append(")");

                    // Skips the newline after the last entry, so no trailing blank line is added.
                    if(i != tip.getRestrictions().size() - 1) {
                        buffer.append("\n");
                    }
                }
                restriction.setText(buffer.toString());
                layoutRestriction.setVisibility(View.VISIBLE);
            } else {
                layoutRestriction.setVisibility(View.GONE);
            }

            // Shown only for a minimum combination count above 1. A count of 0 or 1 hides the
            // layout.
            if(tip.getMarket().getMinCombiCount() > 1) {
                minCombi.setText(tip.getMarket().getMinCombiCount() + "");
                layoutMinCombi.setVisibility(View.VISIBLE);
            } else {
                layoutMinCombi.setVisibility(View.GONE);
            }
        }

        public void setOnTipClickListener(OnTipClickListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Implemented by the screen hosting the coupon. onUpdateNeeded fires after any header-driven
     * change to fees or combinations.
     */
    public interface OnTipClickListener {
        void onTipClick(Tip tip);
        void onTipDeleted(Tip tip);
        void onTipPined(Tip tip, boolean pined);
        void onUpdateNeeded();
    }
}
