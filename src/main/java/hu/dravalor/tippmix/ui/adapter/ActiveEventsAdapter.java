/*
 * Lists sport events, each showing one market's odds with up to three checkboxes, inside an
 * ad-capable recycler list, and keeps those checkboxes in step with an optional coupon. Binding
 * picks which market to show from the tips already on the coupon and ticks the outcomes found
 * there. Ticking or unticking a box builds a Tip, adds it to or removes it from the coupon, and
 * reports it to the tip-selection listener. If the coupon refuses a tip with TooMuchTipException,
 * the whole list is redrawn so the boxes are re-read from the coupon. Event clicks go to a
 * separate listener, and setEventList hands over the events and requests ads.
 */
package hu.dravalor.tippmix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hu.dravalor.tippmix.Constants;
import hu.dravalor.tippmix.R;
import hu.dravalor.tippmix.manager.model.Tip;
import hu.dravalor.tippmix.manager.model.coupon.Coupon;
import hu.dravalor.tippmix.manager.model.coupon.LiveCoupon;
import hu.dravalor.tippmix.network.DTO.DTOEvent;
import hu.dravalor.tippmix.network.DTO.DTOMarket;
import hu.dravalor.tippmix.network.DTO.DTOOutcome;
import hu.dravalor.tippmix.ui.adapter.ad.AdRecyclerAdapter;
import hu.dravalor.tippmix.util.FormatUtils;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

public class ActiveEventsAdapter extends AdRecyclerAdapter<ActiveEventsAdapter.ActiveEventViewHolder> {

    /**
     * The pattern comes from Constants.EVENT_DATE_FORMAT; it is used for rows that show a date
     * instead of a live score, and it is shared by all holders.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat(Constants.EVENT_DATE_FORMAT);

    private List<DTOEvent> eventList;
    private OnEventClickListener listener;
    private OnTipSelectedListener tipSelectedListener;
    /**
     * May stay null. In that case the checkboxes only report tips to the listener, and binding
     * ticks nothing.
     */
    private Coupon coupon;

    /**
     * One instance is made per checkbox per bind and fixed to that box's event, market and
     * outcome, so a toggle knows exactly which tip it stands for.
     */
    private class CheckboxListener implements CompoundButton.OnCheckedChangeListener {

        CheckBox otherCheck1, otherCheck2;
        DTOEvent event;
        DTOOutcome outcome;
        DTOMarket market;
        /**
         * This context is passed to the coupon's addTip and removeTip; the holder supplies the
         * context of one of its odds layouts.
         */
        Context context;

        public CheckboxListener(Context context, DTOEvent event, DTOMarket market, DTOOutcome outcome, CheckBox otherCheck1, CheckBox otherCheck2) {
            this.otherCheck1 = otherCheck1;
            this.otherCheck2 = otherCheck2;
            this.event = event;
            this.outcome = outcome;
            this.market = market;
            this.context = context;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // Each toggle builds a fresh Tip from this checkbox's market, outcome and event. The
            // coupon is changed only when one is set, and the selection listener is told unless
            // the coupon rejected the tip. tipSelectedListener must be set before a checkbox can
            // change, since it is called without a null check.
            if (checked) {
                Tip tip = new Tip(market, outcome, event);
                if (coupon != null) {
                    try {
                        coupon.addTip(context, tip);
                    } catch (Coupon.TooMuchTipException e) {
                        tipSelectedListener.onTipAddedError(tip);
                        notifyDataSetChanged();
                        return;
                    }
                }
                tipSelectedListener.onTipAdded(tip);
            } else {
                Tip tip = new Tip(market, outcome, event);
                if (coupon != null) {
                    coupon.removeTip(context, tip);
                }
                tipSelectedListener.onTipRemoved(tip);
            }
        }
    }

    public ActiveEventsAdapter(Context context, String adUnitId, int maxAdNum) {
        super(context, adUnitId, maxAdNum);
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    /**
     * A null list is allowed; getRealItemCount then reports zero rows.
     */
    public void setEventList(List<DTOEvent> eventList) {
        this.eventList = eventList;
        requestAds();
    }

    @Override
    public ActiveEventViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_active_event, parent, false);
        return new ActiveEventViewHolder(v);
    }

    @Override
    public int getRealItemCount() {
        return eventList != null ? eventList.size() : 0;
    }

    @Override
    public void onBindItemViewHolder(ActiveEventViewHolder holder, int pos) {
        // The current coupon and click listener are applied on every bind, because a recycled
        // holder may still carry those of an earlier event.
        if (holder instanceof ActiveEventsAdapter.ActiveEventViewHolder) {
            holder.init(eventList.get(pos), coupon);
            holder.setOnEventClickListener(listener);
        }
    }

    public void setOnEventClickListener(OnEventClickListener listener) {
        this.listener = listener;
    }

    public void setOnTipSelectedListener(OnTipSelectedListener listener) {
        this.tipSelectedListener = listener;
    }

    public interface OnTipSelectedListener {
        public void onTipAdded(Tip tip);
        public void onTipAddedError(Tip tip);
        public void onTipRemoved(Tip tip);
    }

    public interface OnEventClickListener {
        public void onEventClick(DTOEvent event);
    }

    /**
     * Looks up the row's views once. The H, D and V columns hold the first, second and third
     * outcome of the shown market.
     */
    public class ActiveEventViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView number;
        public TextView moreMarkets;
        public TextView type;
        public TextView championship;
        public TextView endTime;
        private TextView oddsNameH;
        public TextView oddsH;
        public TextView oddsD;
        public TextView oddsV;
        public View layoutOddsH;
        public View layoutOddsD;
        public View layoutOddsV;
        public View layoutBg;
        private CheckBox checkH;
        private CheckBox checkD;
        private CheckBox checkV;
        private OnEventClickListener listener;
        private DTOEvent event;
        private TextView marketName;

        public ActiveEventViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.text_betName);
            number = (TextView) itemView.findViewById(R.id.text_betNumber);
            moreMarkets = (TextView) itemView.findViewById(R.id.text_betMarketNum);
            type = (TextView) itemView.findViewById(R.id.text_betType);
            championship = (TextView) itemView.findViewById(R.id.text_betChampionship);
            endTime = (TextView) itemView.findViewById(R.id.text_betEndTime);
            oddsH = (TextView) itemView.findViewById(R.id.text_oddsH);
            oddsD = (TextView) itemView.findViewById(R.id.text_oddsD);
            oddsV = (TextView) itemView.findViewById(R.id.text_oddsV);
            layoutOddsH = itemView.findViewById(R.id.layout_oddsH);
            layoutOddsD = itemView.findViewById(R.id.layout_oddsD);
            layoutOddsV = itemView.findViewById(R.id.layout_oddsV);
            layoutBg = itemView.findViewById(R.id.layout_list_item_inner);
            checkH = (CheckBox) itemView.findViewById(R.id.chkBox_oddsH);
            checkD = (CheckBox) itemView.findViewById(R.id.chkBox_oddsD);
            checkV = (CheckBox) itemView.findViewById(R.id.chkBox_oddsV);
            marketName = (TextView) itemView.findViewById(R.id.text_marketName);
            oddsNameH = (TextView) itemView.findViewById(R.id.text_oddsNameH);
        }

        /**
         * Binds in order: the text fields, then the time or live score, the row click, the market
         * choice, and finally the odds columns. It stops early when the event has no markets or
         * betting is disabled.
         */
        public void init(DTOEvent event, Coupon coupon) {
            this.event = event;

            name.setText(event.getEventName());
            // The "+N" count is always set but shown only when N > 0. INVISIBLE keeps its space,
            // so the row layout does not shift.
            if (event.getRemainingPrematchMarketCount() > 0) {
                moreMarkets.setVisibility(View.VISIBLE);
            } else {
                moreMarkets.setVisibility(View.INVISIBLE);
            }
            moreMarkets.setText("+"+event.getRemainingPrematchMarketCount());
            type.setText(event.getSportName());
            championship.setText(event.getCompetitionName());

            // The live score replaces the date only for a live coupon with a non-blank score. A
            // non-blank status is appended in parentheses, so a score "2:1" with status "HT"
            // becomes "2:1 (HT)". In every other case the event date is formatted.
            if (coupon instanceof LiveCoupon && event.getCurrentScore() != null && event.getCurrentScore().trim().length() > 0) {
                String text = event.getCurrentScore();
                if (event.getLiveScoreStatusDesc() != null && event.getLiveScoreStatusDesc().trim().length() > 0) {
                    text = text + " ("+event.getLiveScoreStatusDesc()+")";
                }
                endTime.setText(text);
            } else {
                endTime.setText(sdf.format(event.getEventDate()));
            }

            // The click reads the holder's listener when it fires, so the listener set right after
            // init in onBindItemViewHolder is the one used. A null listener makes the click do
            // nothing.
            layoutBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onEventClick(event);
                    }
                }
            });

            // With no markets, the odds columns hide and the number and name are cleared. The
            // method returns before the checkboxes are touched.
            if (event.getMarkets().size() == 0) {
                layoutOddsH.setVisibility(View.INVISIBLE);
                layoutOddsD.setVisibility(View.INVISIBLE);
                layoutOddsV.setVisibility(View.INVISIBLE);
                number.setText("");
                marketName.setText("");
                return;
            }

            // Market choice: the first market is shown if the coupon has tips on it. Otherwise, if
            // the coupon has any tip on this event, the market of the first such tip is shown. For
            // example, if the first market has no tip but a tip sits on the second market, the
            // second market is shown with that tip ticked. A null from containsEvent(event,
            // market) counts as no tips, while containsEvent(event) is used without a null check.
            // With no coupon, nothing is selected.
            DTOMarket market = event.getMarkets().get(0);
            List<Tip> selectedTips = null;
            if (coupon != null) {
                selectedTips = coupon.containsEvent(event, market);
            }

            if (selectedTips == null || selectedTips.size() == 0) {
                selectedTips = coupon != null ? coupon.containsEvent(event) : new LinkedList<Tip>();
                if (selectedTips.size() > 0) {
                    market = selectedTips.get(0).getMarket();
                }
            }

            // The ticked state is decided by contains, which compares outcomes with
            // DTOOutcome.equals.
            List<DTOOutcome> selectedOutcomes = new LinkedList<>();
            for (Tip tip : selectedTips) {
                selectedOutcomes.add(tip.getOutcome());
            }

            number.setText(FormatUtils.numberWithSpaces(market.getMarketRealNo()));
            marketName.setText(market.getMarketName());
            // This label is reset on every bind because the fallback branch below replaces it, and
            // a recycled row would otherwise keep the old label.
            oddsNameH.setText("H");

            // A betting status of -1 puts the disabled string in all three odds texts and hides
            // the boxes, returning before any new listener is attached.
            if (event.getBettingStatus() == -1) {
                oddsH.setText(R.string.disabled_outcome);
                oddsD.setText(R.string.disabled_outcome);
                oddsV.setText(R.string.disabled_outcome);
                checkH.setVisibility(View.INVISIBLE);
                checkD.setVisibility(View.INVISIBLE);
                checkV.setVisibility(View.INVISIBLE);
                return;
            } else {
                checkH.setVisibility(View.VISIBLE);
                checkD.setVisibility(View.VISIBLE);
                checkV.setVisibility(View.VISIBLE);
            }

            // The columns follow the outcome count: three outcomes fill H, D and V; two fill H and
            // V with D hidden; one fills only H.
            if (market.getOutcomes().size() == 3) {
                layoutOddsH.setVisibility(View.VISIBLE);
                layoutOddsD.setVisibility(View.VISIBLE);
                layoutOddsV.setVisibility(View.VISIBLE);
                oddsH.setText(String.format("%.2f", market.getOutcomes().get(0).getFixedOdds()));
                oddsD.setText(String.format("%.2f", market.getOutcomes().get(1).getFixedOdds()));
                oddsV.setText(String.format("%.2f", market.getOutcomes().get(2).getFixedOdds()));

                // Each box's listener is removed before setChecked and attached again after it.
                // This way, restoring the ticked state never runs a listener, so it neither
                // changes the coupon nor reports a tip. Otherwise a recycled box's old listener
                // would fire for the previous event.
                checkH.setOnCheckedChangeListener(null);
                checkH.setChecked(selectedOutcomes.contains(market.getOutcomes().get(0)));
                checkH.setOnCheckedChangeListener(new CheckboxListener(layoutOddsD.getContext(), event, market, market.getOutcomes().get(0), checkD, checkV));

                checkD.setOnCheckedChangeListener(null);
                checkD.setChecked(selectedOutcomes.contains(market.getOutcomes().get(1)));
                checkD.setOnCheckedChangeListener(new CheckboxListener(layoutOddsD.getContext(), event, market, market.getOutcomes().get(1), checkH, checkV));

                checkV.setOnCheckedChangeListener(null);
                checkV.setChecked(selectedOutcomes.contains(market.getOutcomes().get(2)));
                checkV.setOnCheckedChangeListener(new CheckboxListener(layoutOddsD.getContext(), event, market, market.getOutcomes().get(2), checkH, checkD));

            } else if (market.getOutcomes().size() == 2) {
                layoutOddsH.setVisibility(View.VISIBLE);
                layoutOddsD.setVisibility(View.INVISIBLE);
                layoutOddsV.setVisibility(View.VISIBLE);
                oddsH.setText(String.format("%.2f", market.getOutcomes().get(0).getFixedOdds()));
                oddsV.setText(String.format("%.2f", market.getOutcomes().get(1).getFixedOdds()));

                checkH.setOnCheckedChangeListener(null);
                checkH.setChecked(selectedOutcomes.contains(market.getOutcomes().get(0)));
                checkH.setOnCheckedChangeListener(new CheckboxListener(layoutOddsD.getContext(), event, market, market.getOutcomes().get(0), checkD, checkV));

                checkV.setOnCheckedChangeListener(null);
                checkV.setChecked(selectedOutcomes.contains(market.getOutcomes().get(1)));
                checkV.setOnCheckedChangeListener(new CheckboxListener(layoutOddsD.getContext(), event, market, market.getOutcomes().get(1), checkH, checkD));

            } else if (market.getOutcomes().size() == 1) {
                layoutOddsH.setVisibility(View.VISIBLE);
                layoutOddsD.setVisibility(View.INVISIBLE);
                layoutOddsV.setVisibility(View.INVISIBLE);
                oddsH.setText(String.format("%.2f", market.getOutcomes().get(0).getFixedOdds()));

                checkH.setOnCheckedChangeListener(null);
                checkH.setChecked(selectedOutcomes.contains(market.getOutcomes().get(0)));
                checkH.setOnCheckedChangeListener(new CheckboxListener(layoutOddsD.getContext(), event, market, market.getOutcomes().get(0), checkD, checkV));

            } else if (market.getOutcomes().size() > 0 && selectedTips.size() > 0) {
                // Reached with more than three outcomes and at least one tip on the coupon. Only
                // the first selected tip is shown in the H column, labelled with its outcome
                // number. Its box is bound to that tip's own market and outcome, so unticking it
                // removes exactly that tip.
                layoutOddsH.setVisibility(View.VISIBLE);
                layoutOddsD.setVisibility(View.INVISIBLE);
                layoutOddsV.setVisibility(View.INVISIBLE);
                oddsNameH.setText(selectedTips.get(0).getOutcome().getOutcomeRealNo());
                oddsH.setText(String.format("%.2f", selectedTips.get(0).getOutcome().getFixedOdds()));

                checkH.setOnCheckedChangeListener(null);
                // Always true here, because the outcome comes from selectedTips itself.
                checkH.setChecked(selectedOutcomes.contains(selectedTips.get(0).getOutcome()));
                checkH.setOnCheckedChangeListener(new CheckboxListener(layoutOddsH.getContext(), event, selectedTips.get(0).getMarket(), selectedTips.get(0).getOutcome(), checkD, checkV));
            } else {
                // More than three outcomes and none of them on the coupon: nothing to tick here.
                layoutOddsH.setVisibility(View.INVISIBLE);
                layoutOddsD.setVisibility(View.INVISIBLE);
                layoutOddsV.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Set by onBindItemViewHolder right after init on each bind.
         */
        public void setOnEventClickListener(OnEventClickListener listener) {
            this.listener = listener;
        }
    }
}
