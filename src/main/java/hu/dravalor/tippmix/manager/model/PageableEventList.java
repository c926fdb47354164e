/*
 * Accumulates event search results page by page. getNextPage writes the next page number into the
 * shared search criteria and starts EventManager.getActiveEvents. The inner listener then appends
 * the page, records the server's page number and total count, clears the downloading flag and
 * notifies the caller. canStartDownload adds the busy check that getNextPage itself does not make.
 */
package hu.dravalor.tippmix.manager.model;

import android.util.Log;

import hu.dravalor.tippmix.manager.EventManager;
import hu.dravalor.tippmix.network.DTO.DTOEvent;
import hu.dravalor.tippmix.network.DTO.DTOEventList;
import hu.dravalor.tippmix.network.DTO.DTOSearch;

import java.util.LinkedList;
import java.util.List;

public class PageableEventList {

    private List<DTOEvent> events;
    private DTOSearch searchCriteria;
    /**
     * 0 means no page has arrived yet, so hasNextPage answers true before the total is known.
     */
    private int lastPage = 0;
    private int allItem;
    private boolean isDowloading = false;

    public PageableEventList(DTOSearch searchCriteria) {
        this.searchCriteria = searchCriteria;
        this.events = new LinkedList<>();
    }

    public boolean hasNextPage() {
        if (lastPage == 0)
            return true;

        // Example: with allItem 45 and 40 events loaded there is another page; with 45 loaded
        // there is not.
        return (events.size() < allItem);
    }

    public boolean canStartDownload() {
        return hasNextPage() && !isDowloading;
    }


    public boolean getNextPage(OnNextPageAvailable listener) {
        if (hasNextPage()) {
            Log.d("Tippmix", "Page Downloading: " + (lastPage + 1));
            // Mutates the criteria object passed to the constructor, so the caller sees the page
            // number change.
            searchCriteria.setPage(lastPage + 1);
            isDowloading = true;
            EventManager.getActiveEvents(searchCriteria, new RequestCompleteListener(listener));

            return true;
        }

        return false;
    }

    public List<DTOEvent> getEvents() {
        return this.events;
    }

    public interface OnNextPageAvailable {
        void onNextPageAvailable();

        void onError();
    }

    private class RequestCompleteListener implements EventManager.OnRequestCompleteListener<DTOEventList> {

        OnNextPageAvailable listener;

        public RequestCompleteListener(OnNextPageAvailable listener) {

            this.listener = listener;
        }

        @Override
        public void onResponseSuccess(DTOEventList list) {
            events.addAll(list.getEvents());
            // The page number comes from the response, not from the request, so the next request
            // asks for the page after the one the server returned.
            lastPage = list.getPage();
            allItem = list.getCount();
            isDowloading = false;
            listener.onNextPageAvailable();
        }

        @Override
        public void onNetworkError(Exception e) {
            // lastPage is left unchanged, so a retry asks for the same page again.
            isDowloading = false;
            listener.onError();
        }
    }
}
