/*
 * Flattens a date, then sport, then event result tree into one sorted event list when the adapter
 * is built, and shows each event as a row in an ad-capable recycler. Binding fills a holder from
 * its event and passes it the adapter's current listener. The holder forwards a tap to that
 * listener only when one is set. numberWithSpaces is a static helper that the adapter's own
 * methods don't call.
 */
package hu.dravalor.tippmix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hu.dravalor.tippmix.Constants;
import hu.dravalor.tippmix.R;
import hu.dravalor.tippmix.network.DTO.DTODateResults;
import hu.dravalor.tippmix.network.DTO.DTOEvent;
import hu.dravalor.tippmix.network.DTO.DTOResultListByDate;
import hu.dravalor.tippmix.network.DTO.DTOSportResults;
import hu.dravalor.tippmix.ui.adapter.ad.AdRecyclerAdapter;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ResultsAdapter extends AdRecyclerAdapter<ResultsAdapter.ActiveEventViewHolder> {
    /**
     * The date pattern comes from Constants, and this one static formatter is shared by all
     * holders.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat(Constants.RESULT_EVENT_DATE_FORMAT);
    /**
     * Filled once in the constructor; after that it is only read.
     */
    private List<DTOEvent> eventList = new LinkedList<>();
    private OnEventClickListener listener;

    public ResultsAdapter(DTOResultListByDate resultList, OnEventClickListener listener, Context ctx, String adId, int maxAdNum) {
        super(ctx, adId, maxAdNum);

        // Dates whose sport competitions are null are skipped; for every other date, the events of
        // each sport are appended in order.
        for(DTODateResults date: resultList.getData()) {
            if ( date.getSportCompetitions() != null ){
                for(DTOSportResults sport:date.getSportCompetitions()) {
                    eventList.addAll(sport.getEvents());
                }
            }
        }

        // Sorts by DTOEvent's natural ordering, so the display order is whatever its compareTo
        // defines.
        Collections.sort(eventList);
        this.listener = listener;
    }

    @Override
    public int getRealItemCount() {
        return eventList.size();
    }

    @Override
    public ActiveEventViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_result, parent, false);

        return new ActiveEventViewHolder(parent.getContext(), itemView);
    }

    @Override
    public void onBindItemViewHolder(ActiveEventViewHolder holder, int position) {
        holder.init(eventList.get(position));
        // The listener is pushed again on every bind, so one changed through
        // setOnEventClickListener reaches each holder the next time it is bound.
        holder.setOnEventClickListener(listener);
    }

    /**
     * Puts a space between characters but none at the end; for example "123" becomes "1 2 3", and
     * an empty string stays empty.
     */
    public static String numberWithSpaces(String number) {
        StringBuffer sb = new StringBuffer();

        for(int i=0; i< number.length(); i++) {
            sb.append(number.charAt(i));

            if ( i != (number.length() - 1) ) {
                sb.append(" ");
            }
        }

        return sb.toString();
    }

    /**
     * Affects only holders bound after this call, since each holder keeps its own copy of the
     * listener.
     */
    public void setOnEventClickListener(OnEventClickListener listener) {
        this.listener = listener;
    }

    public interface OnEventClickListener {
        void onEventClick(DTOEvent event);
    }

    public static class ActiveEventViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView moreMarkets;
        public TextView type;
        public TextView championship;
        public TextView endTime;
        public TextView result;
        public View layoutBg;
        private DTOEvent event;
        private OnEventClickListener listener;

        public ActiveEventViewHolder(Context ctx, final View v) {
            super(v);

            name = (TextView) v.findViewById(R.id.text_betName);
            moreMarkets = (TextView) v.findViewById(R.id.text_betMarketNum);
            type = (TextView) v.findViewById(R.id.text_betType);
            championship = (TextView) v.findViewById(R.id.text_betChampionship);
            endTime = (TextView) v.findViewById(R.id.text_betEndTime);
            result = (TextView) v.findViewById(R.id.text_result);
            layoutBg = v.findViewById(R.id.layout_list_item_inner);
        }

        public void init(DTOEvent event) {
            this.event = event;
            name.setText(event.getEventName());
            // Shows the market count as plain text; for example 12 markets shows "12".
            moreMarkets.setText(""+event.getMarkets().size());
            type.setText(event.getSportName());
            championship.setText(event.getCompetitionName());
            endTime.setText(sdf.format(event.getEventDate()));

            // Only the first score result is shown, as participant1-participant2 (for example
            // 2-1); a null or empty list clears the text.
            if( event.getScoreResults() != null && event.getScoreResults().size() > 0 ){
                result.setText(event.getScoreResults().get(0).getScoreParticipant1() + "-" + event.getScoreResults().get(0).getScoreParticipant2());
            }else{
                result.setText("");
            }

            // The holder's listener field is read at tap time and may still be null, hence the
            // check.
            layoutBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ( listener != null ) {
                        listener.onEventClick(event);
                    }
                }
            });
        }

        public void setOnEventClickListener(OnEventClickListener listener) {
            this.listener = listener;
        }
    }
}
