/*
 * Shows a fixed list of market results in a RecyclerView, one row per DTOMarket.
 * onCreateViewHolder inflates the row layout and wraps it in a MarketViewHolder, which looks up
 * its four text views once. onBindViewHolder hands the market at that position to the holder's
 * init, which fills the texts. The adapter keeps the caller's list reference and reads it on every
 * count and bind, so changes to that list appear only after the caller notifies the adapter.
 */
package hu.dravalor.tippmix.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hu.dravalor.tippmix.R;
import hu.dravalor.tippmix.network.DTO.DTOMarket;
import hu.dravalor.tippmix.util.FormatUtils;

import java.util.List;

public class MarketResultAdapter extends RecyclerView.Adapter {

    /**
     * Caller-owned list; its size is the row count and its order is the display order.
     */
    private List<DTOMarket> markets;

    public MarketResultAdapter(List<DTOMarket> markets) {
        this.markets = markets;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_result_market_item, parent, false);

        return new MarketViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return markets.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MarketViewHolder) holder).init(markets.get(position));
    }

    public static class MarketViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView number;
        public TextView result;
        public TextView resultName;

        public MarketViewHolder(View v) {
            super(v);

            name = v.findViewById(R.id.text_marketName);
            number = v.findViewById(R.id.text_marketNumber);
            result = v.findViewById(R.id.text_marketResult);
            resultName = v.findViewById(R.id.text_marketResultName);
        }

        /**
         * Each call overwrites all four texts, so a recycled holder keeps nothing from the market
         * it showed before.
         */
        public void init(DTOMarket market) {
            name.setText(market.getMarketName());
            number.setText(FormatUtils.numberWithSpaces(market.getMarketRealNo()));
            // The winner's number is formatted together with the market's outcome count.
            result.setText(FormatUtils.outcomeNumber(market.getWinnerOutcomeRealNo(), market.getOutcomeCount()));
            resultName.setText(market.getWinnerOutcomeName());
        }
    }
}
