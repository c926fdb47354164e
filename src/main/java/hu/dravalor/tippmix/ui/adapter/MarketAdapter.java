/*
 * Lists the markets of one event as expandable groups with their outcomes as children, and inserts
 * native ad groups at positions chosen by AdPositionHelper. Every group position is turned into a
 * market index through getRealItemPosition before markets is indexed. The outcome checkboxes of
 * one market share a CheckboxGroup: checking one builds a Tip and adds it to the coupon, and
 * unchecking one removes it, with each result reported to tipClickListener. Statistics passed to
 * setStat are indexed by market id and outcome number and shown beneath each outcome. setEvent
 * must supply both the markets and the event before children bind, because ChildHolder reads the
 * event's betting status.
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

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

import hu.dravalor.tippmix.R;
import hu.dravalor.tippmix.manager.model.Tip;
import hu.dravalor.tippmix.manager.model.coupon.Coupon;
import hu.dravalor.tippmix.network.DTO.DTOEvent;
import hu.dravalor.tippmix.network.DTO.DTOEventStat;
import hu.dravalor.tippmix.network.DTO.DTOMarket;
import hu.dravalor.tippmix.network.DTO.DTOMarketStat;
import hu.dravalor.tippmix.network.DTO.DTOOutcome;
import hu.dravalor.tippmix.network.DTO.DTOOutcomeStat;
import hu.dravalor.tippmix.ui.adapter.ad.AdPositionHelper;
import hu.dravalor.tippmix.ui.adapter.ad.AdRecyclerAdapter;
import hu.dravalor.tippmix.ui.adapter.ad.ListenerAdManager;
import hu.dravalor.tippmix.util.FormatUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MarketAdapter extends AbstractExpandableItemAdapter<RecyclerView.ViewHolder, MarketAdapter.ChildHolder> {
    Coupon coupon;
    DTOEvent event;
    AdPositionHelper adPositionHelper;
    ListenerAdManager adManager;
    List<DTOMarket> markets;
    /**
     * Keyed by market index, not group position, so ad slots never get a group. Entries are
     * created lazily while children bind and are not cleared by setEvent.
     */
    HashMap<Integer, CheckboxGroup> checkboxGroups;
    ActiveEventsAdapter.OnTipSelectedListener tipClickListener;
    /**
     * Maps market id to outcome number to stat. It stays null until setStat runs, and while it is
     * null the stat layout is hidden.
     */
    Map<Long, Map<Integer, DTOOutcomeStat>> eventStat;

    public MarketAdapter(Coupon coupon, Context context, String adUnitId, int maxAdNum) {
        super();
        this.coupon = coupon;
        adPositionHelper = new AdPositionHelper(1, 10, maxAdNum);
        // Ads are fetched by ListenerAdManager and placed by AdPositionHelper, both limited to
        // maxAdNum.
        adManager = new ListenerAdManager(context, adUnitId, maxAdNum);
        markets = new LinkedList<>();
        checkboxGroups = new HashMap<>();

        // Stable ids are required because getGroupId and getChildId return deterministic ids.
        setHasStableIds(true);
    }

    /**
     * Keeps the given list reference rather than a copy.
     */
    public void setEvent(List<DTOMarket> markets, DTOEvent event) {
        this.markets = markets;
        this.event = event;

        notifyDataSetChanged();
    }

    public void setStat(DTOEventStat stat) {
        // Rebuilds the whole index on each call. A market missing from a later stat loses its
        // entry, and its outcomes then fall back to the "0 Ft" / "-" / "0 db" placeholders.
        eventStat = new HashMap<>();

        for(DTOMarketStat marketStat : stat.getMarkets()) {
            HashMap<Integer, DTOOutcomeStat> map = new HashMap<>();
            for(DTOOutcomeStat outcomeStat : marketStat.getOutcomes()) {
                map.put(outcomeStat.getOutcomeNo(), outcomeStat);
            }
            eventStat.put(marketStat.getMarketId(), map);
        }

        notifyDataSetChanged();
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // The group count includes ad slots, computed by the helper from the number of markets.
        return adPositionHelper.calcRealCount(markets.size());
    }

    @Override
    public int getChildCount(int groupPosition) {
        // Ad groups have no children. Market groups have one child per outcome, as counted by
        // getOutcomeCount.
        return (getGroupItemViewType(groupPosition) == AdPositionHelper.TYPE_AD) ? 0 : markets.get(adPositionHelper.getRealItemPosition(groupPosition)).getOutcomeCount();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ad groups use their helper position plus 1000000, so position 2 gives 1000002. Market
        // groups use the market id.
        return (getGroupItemViewType(groupPosition) == AdPositionHelper.TYPE_AD) ? adPositionHelper.getRealItemPosition(groupPosition) + 1000000 : markets.get(adPositionHelper.getRealItemPosition(groupPosition)).getMarketId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Combines both parts as marketId * 100 + outcomeNo. For example, market 57 with outcome 3
        // gives 5703.
        return markets.get(adPositionHelper.getRealItemPosition(groupPosition)).getMarketId() * 100 + markets.get(adPositionHelper.getRealItemPosition(groupPosition)).getOutcomes().get(childPosition).getOutcomeNo();
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        return adPositionHelper.getItemViewType(groupPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case AdPositionHelper.TYPE_AD:
                View adView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_market_ad, parent, false);
                return new AdRecyclerAdapter.AdViewHolder((ViewGroup) adView);
            case AdPositionHelper.TYPE_ITEM:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_market_header, parent, false);
                return new HeaderHolder(view);
        }

        return null;
    }

    @Override
    public ChildHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_market_item, parent, false);
        return new ChildHolder(view);
    }

    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int viewType) {
        switch (viewType) {
            case AdPositionHelper.TYPE_AD:
                // The ad view holder is cast to the ad-loaded callback, and the manager hands it
                // the ad for that ad index.
                adManager.getAd(adPositionHelper.getRealAdPosition(groupPosition), (UnifiedNativeAd.OnUnifiedNativeAdLoadedListener) holder);
                break;
            case AdPositionHelper.TYPE_ITEM:
                ((HeaderHolder) holder).init(markets.get(adPositionHelper.getRealItemPosition(groupPosition)));
                break;
        }
    }


    @Override
    public void onBindChildViewHolder(ChildHolder holder, int groupPosition, int childPosition, int viewType) {
        // The group is created on the first child bind for a market and takes its context from
        // that holder.
        if(!checkboxGroups.containsKey(adPositionHelper.getRealItemPosition(groupPosition))) {
            checkboxGroups.put(adPositionHelper.getRealItemPosition(groupPosition), new CheckboxGroup(holder.getContext()));
        }
        holder.init(markets.get(adPositionHelper.getRealItemPosition(groupPosition)).getOutcomes().get(childPosition), markets.get(adPositionHelper.getRealItemPosition(groupPosition)).getOutcomeCount(), markets.get(adPositionHelper.getRealItemPosition(groupPosition)), checkboxGroups.get(adPositionHelper.getRealItemPosition(groupPosition)));
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(RecyclerView.ViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        // Returning false blocks expand and collapse by tap.
        return false;
    }

    public class HeaderHolder extends AbstractExpandableItemViewHolder {
        private TextView marketName;
        private TextView marketNumber;
        private TextView marketMinGroup;

        public HeaderHolder(View view) {
            super(view);

            marketName = (TextView) view.findViewById(R.id.text_marketName);
            marketNumber = (TextView) view.findViewById(R.id.text_marketNumber);
            marketMinGroup = (TextView) view.findViewById(R.id.text_marketMinGroup);
        }


        public void init(DTOMarket market) {
            itemView.setClickable(true);

            marketName.setText(market.getMarketName());
            marketNumber.setText(FormatUtils.numberWithSpaces(market.getMarketRealNo()));

            // The minimum label appears for any count above 0, followed by the localized "min"
            // prefix.
            if (market.getMinCombiCount() > 0) {
                marketMinGroup.setVisibility(View.VISIBLE);
                marketMinGroup.setText(itemView.getContext().getString(R.string.min)+market.getMinCombiCount());
            } else {
                marketMinGroup.setVisibility(View.GONE);
            }
        }
    }

    public class ChildHolder extends AbstractExpandableItemViewHolder {
        private TextView outcomeName;
        private TextView outcomeTip;
        private TextView outcomeOdds;
        private CheckBox marketCheckBox;
        /**
         * The group this holder's checkbox is currently registered in. It changes when the holder
         * is recycled into another market.
         */
        private CheckboxGroup checkboxGroup;

        private TextView feeCount;
        private TextView oddsAvg;
        private TextView tipCount;

        private View layoutEventStat;

        public ChildHolder(View view) {
            super(view);

            outcomeName = (TextView) view.findViewById(R.id.text_marketName);
            outcomeOdds = (TextView) view.findViewById(R.id.text_marketOdds);
            outcomeTip = (TextView) view.findViewById(R.id.text_marketTip);
            marketCheckBox = (CheckBox) view.findViewById(R.id.chkBox_marketItem);

            feeCount = (TextView) view.findViewById(R.id.txt_feeCount);
            oddsAvg = (TextView) view.findViewById(R.id.txt_oddsAvg);
            tipCount = (TextView) view.findViewById(R.id.txt_tipCount);

            layoutEventStat = view.findViewById(R.id.layout_eventStat);
        }

        public Context getContext() {
            return outcomeName.getContext();
        }

        public void init(DTOOutcome outcome, int outcomeCount, DTOMarket market, CheckboxGroup checkboxGroup) {
            // A recycled holder must leave its old group first. Otherwise that group would keep
            // the checkbox and the map would hold stale market and outcome data for it.
            if(this.checkboxGroup != null) {
                this.checkboxGroup.removeCheckbox(marketCheckBox);
            }

            this.checkboxGroup = checkboxGroup;
            this.checkboxGroup.addCheckbox(marketCheckBox, market, outcome);

            outcomeName.setText(outcome.getOutcomeName());

            // A betting status of -1 shows the disabled text instead of odds and hides the
            // checkbox, so nothing can be selected.
            if(event.getBettingStatus() != -1 /*DISABLED*/) {
                outcomeOdds.setText(String.format("%.2f", outcome.getFixedOdds()));
                marketCheckBox.setVisibility(View.VISIBLE);
            } else {
                outcomeOdds.setText(R.string.disabled_outcome);
                marketCheckBox.setVisibility(View.GONE);
            }
            outcomeTip.setText(FormatUtils.outcomeNumber(outcome.getOutcomeNo(), outcomeCount, outcome.getOutcomeRealNo()));

            // containsOutcome returns a coupon tip matching this event and market. The box is
            // checked only when that tip's outcome equals this outcome.
            Tip tip = coupon.containsOutcome(event, market, outcome);

            // The listener is removed so the programmatic setChecked below does not add or remove
            // tips. It is reattached at the end of init.
            marketCheckBox.setOnCheckedChangeListener(null);
            if (tip != null && tip.getOutcome().equals(outcome)) {
                marketCheckBox.setChecked(true);
            } else {
                marketCheckBox.setChecked(false);
            }

            if (eventStat != null) {
                Map<Integer, DTOOutcomeStat> map = eventStat.get(market.getMarketId());
                DTOOutcomeStat stat = null;
                if (map != null) {
                    stat = map.get(outcome.getOutcomeNo());
                }
                if (stat != null) {
                    // The stat price is cast to int before it is formatted as currency.
                    feeCount.setText(FormatUtils.formatCurrencyE( (int)stat.getPrice()));
                    oddsAvg.setText(String.format("%.2f", stat.getAverageOdds()));
                    tipCount.setText(stat.getNumOfPlayed() + " db");
                } else {
                    // Placeholders are shown when stats are loaded but this outcome has no entry.
                    feeCount.setText("0 Ft");
                    oddsAvg.setText("-");
                    tipCount.setText("0 db");
                }

                layoutEventStat.setVisibility(View.VISIBLE);
            } else {
                layoutEventStat.setVisibility(View.GONE);
            }

            marketCheckBox.setOnCheckedChangeListener(checkboxGroup);
        }
    }

    private class CheckboxData {
        public DTOMarket market;
        public DTOOutcome outcome;

        public CheckboxData(DTOMarket market, DTOOutcome outcome) {
            this.market = market;
            this.outcome = outcome;
        }
    }

    /**
     * One instance per market. It maps each registered checkbox to its market and outcome so a
     * single listener can serve every row of that market.
     */
    private class CheckboxGroup implements CompoundButton.OnCheckedChangeListener {
        private List<CheckBox> checkboxes;
        private HashMap<CheckBox, CheckboxData> data;
        private Context context;

        public CheckboxGroup(Context context) {
            this.context = context;
            checkboxes = new LinkedList<>();
            data = new HashMap<>();
        }

        public void addCheckbox(CheckBox checkBox, DTOMarket market, DTOOutcome outcome) {
            checkboxes.add(checkBox);
            data.put(checkBox, new CheckboxData(market, outcome));
        }

        public void removeCheckbox(CheckBox checkBox) {
            checkboxes.remove(checkBox);
            data.remove(checkBox);
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Looks up the market and outcome registered for the checkbox that changed.
            CheckboxData data = this.data.get(compoundButton);
            if (b) {
                Tip tip = new Tip(data.market, data.outcome, event);
                if (coupon != null) {
                    try {
                        // If the coupon rejects the tip as one too many, the error is reported and
                        // all rows are rebound so checkbox states are re-read from the coupon.
                        // onTipAdded is then skipped.
                        coupon.addTip(context, tip);
                    } catch (Coupon.TooMuchTipException e) {
                        tipClickListener.onTipAddedError(tip);
                        notifyDataSetChanged();
                        return;
                    }
                }

                // When coupon is null, nothing is stored but onTipAdded still fires.
                tipClickListener.onTipAdded(tip);
            } else {
                // Removal builds a fresh Tip from the same market, outcome and event. Whether it
                // matches a stored tip depends on Coupon.removeTip.
                Tip tip = new Tip(data.market, data.outcome, event);
                if (coupon != null) {
                    coupon.removeTip(context, tip);
                }

                tipClickListener.onTipRemoved(tip);
            }
        }
    }

    /**
     * Used without a null check in onCheckedChanged, so it must be set before the user toggles any
     * outcome.
     */
    public void setOnTipClickListener(ActiveEventsAdapter.OnTipSelectedListener tipClickListener) {
        this.tipClickListener = tipClickListener;
    }
}
