/*
 * Static gateway to the betting server. Each method serializes a request DTO with NetworkManager's
 * Jackson mapper, POSTs it to an endpoint from Constants and maps the JSON reply to a response
 * DTO. The asynchronous methods each start a new Thread and report to an OnRequestCompleteListener
 * from it: onResponseSuccess on success, onNetworkError on a caught failure. Several calls pass a
 * deserializer that unwraps the reply's "data" field. getResultsByDateSyncronous and
 * getOddsUpdateSyncronous block and throw instead, which lets CouponManager run them inside its
 * own threads.
 */
package hu.dravalor.tippmix.manager;

import static hu.dravalor.tippmix.Constants.ACTIVE_BETS_ENDPOINT;
import static hu.dravalor.tippmix.Constants.EVENT_ENDPOINT;
import static hu.dravalor.tippmix.Constants.JSON_KEY_DATA;
import static hu.dravalor.tippmix.Constants.LIVE_EVENTS_ENDPOINT;
import static hu.dravalor.tippmix.Constants.LIVE_EVENT_ENDPOINT;
import static hu.dravalor.tippmix.Constants.ODDS_UPDATE_ENDPOINT;
import static hu.dravalor.tippmix.Constants.RESULT_ENDPOINT;
import static hu.dravalor.tippmix.Constants.SEARCH_FILTERS_ENDPOINT;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import hu.dravalor.tippmix.manager.model.Tip;
import hu.dravalor.tippmix.network.DTO.DTOEvent;
import hu.dravalor.tippmix.network.DTO.DTOEventList;
import hu.dravalor.tippmix.network.DTO.DTOLiveEventList;
import hu.dravalor.tippmix.network.DTO.DTOOddsUpdate;
import hu.dravalor.tippmix.network.DTO.DTOOddsUpdateFilter;
import hu.dravalor.tippmix.network.DTO.DTOOddsUpdateFilterEvent;
import hu.dravalor.tippmix.network.DTO.DTOResultListByDate;
import hu.dravalor.tippmix.network.DTO.DTOResultListByEvent;
import hu.dravalor.tippmix.network.DTO.DTOResultSearch;
import hu.dravalor.tippmix.network.DTO.DTOSearch;
import hu.dravalor.tippmix.network.DTO.DTOSearchFilter;
import hu.dravalor.tippmix.network.DTO.DTOSearchFilterList;
import hu.dravalor.tippmix.network.NetworkManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public class EventManager {

    /**
     * Chooses between the pre-match and live event endpoints in getEvent.
     */
    public static enum EventType {
        PRE_MATCH, LIVE;
    }

    /**
     * Sends the criteria as they are and maps only the reply's "data" subtree to DTOEventList.
     */
    public static void getActiveEvents(final DTOSearch searchCriteria, final OnRequestCompleteListener<DTOEventList> listener) {

        new Thread() {
            @Override
            public void run() {
                try {
                    DTOEventList result = NetworkManager.sendPostRequest(ACTIVE_BETS_ENDPOINT, null, NetworkManager.getMapper().writeValueAsString(searchCriteria), DTOEventList.class, new NetworkManager.JsonDeserializer<DTOEventList>() {
                        public DTOEventList deserialize(ObjectMapper mapper, InputStream stream) throws IOException {
                            // JsonNode.get returns null for a missing field, so a reply without
                            // "data" becomes an IOException and then onNetworkError.
                            JsonNode node = mapper.readTree(stream).get(JSON_KEY_DATA);

                            if (node == null) {
                                throw new IOException();
                            }

                            return mapper.readValue(node.traverse(), DTOEventList.class);
                        }


                    });

                    // The callback runs on this background thread, so Android view updates must be
                    // moved to the main thread by the listener.
                    listener.onResponseSuccess(result);

                } catch (IOException e) {
                    listener.onNetworkError(e);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Convenience overload that wraps the two ids in a DTOSearchFilter and delegates to the
     * request below.
     */
    public static void getSearchFilters(int sportId, int competitionGroupId, final OnRequestCompleteListener<DTOSearchFilterList> listener) {
        DTOSearchFilter filterDTO = new DTOSearchFilter();
        filterDTO.setSportId(sportId);
        filterDTO.setCompetitionGroupId(competitionGroupId);

        getSearchFilters(filterDTO, listener);
    }

    public static void getSearchFilters(final DTOSearchFilter filterDTO, final OnRequestCompleteListener<DTOSearchFilterList> listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    DTOSearchFilterList result = NetworkManager.sendPostRequest(SEARCH_FILTERS_ENDPOINT, null, NetworkManager.getMapper().writeValueAsString(filterDTO), DTOSearchFilterList.class, new NetworkManager.JsonDeserializer<DTOSearchFilterList>() {
                        public DTOSearchFilterList deserialize(ObjectMapper mapper, InputStream stream) throws IOException {
                            JsonNode node = mapper.readTree(stream).get(JSON_KEY_DATA);

                            if (node == null) {
                                throw new IOException();
                            }

                            return mapper.readValue(node.traverse(), DTOSearchFilterList.class);
                        }
                    });

                    listener.onResponseSuccess(result);

                } catch (IOException e) {
                    listener.onNetworkError(e);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * The request body is a DTOEvent carrying only the event id.
     */
    public static void getEvent(final EventType type, final long eventId, final OnRequestCompleteListener<DTOEvent> listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    final DTOEvent event = new DTOEvent();
                    event.setEventId(eventId);

                    String jsonData = NetworkManager.getMapper().writeValueAsString(event);

                    String endpoint = (type == EventType.PRE_MATCH) ? EVENT_ENDPOINT : LIVE_EVENT_ENDPOINT;

                    DTOEvent result = NetworkManager.sendPostRequest(endpoint, null, jsonData, DTOEvent.class, new NetworkManager.JsonDeserializer<DTOEvent>() {
                        public DTOEvent deserialize(ObjectMapper mapper, InputStream stream) throws IOException {
                            // "data" is read as an array and its first element is used. An empty
                            // array yields null and the IOException below. A missing "data" makes
                            // the chained get throw NullPointerException, which the broad catch
                            // passes to onNetworkError.
                            JsonNode node = mapper.readTree(stream).get(JSON_KEY_DATA).get(0);

                            if (node == null) {
                                throw new IOException();
                            }

                            return mapper.readValue(node.traverse(), DTOEvent.class);
                        }
                    });

                    listener.onResponseSuccess(result);

                } catch (Exception e) {
                    listener.onNetworkError(e);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public static void getResultsByDate(final DTOResultSearch filter, final OnRequestCompleteListener<DTOResultListByDate> listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    DTOResultListByDate result = getResultsByDateSyncronous(filter);
                    listener.onResponseSuccess(result);
                } catch (IOException e) {
                    listener.onNetworkError(e);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Sets the search type to DATE on the caller's filter object itself, changing it for any later
     * use.
     */
    public static DTOResultListByDate getResultsByDateSyncronous(final DTOResultSearch filter) throws IOException {
        filter.setType(DTOResultSearch.ResultSearchType.DATE);

        // Uses the sendPostRequest overload without a custom deserializer, so the whole reply maps
        // to DTOResultListByDate.
        return NetworkManager.sendPostRequest(RESULT_ENDPOINT, null, NetworkManager.getMapper().writeValueAsString(filter), DTOResultListByDate.class);

    }

    public static void getResultsByEvent(final DTOResultSearch filter,
                                         final OnRequestCompleteListener<DTOResultListByEvent> listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Sets the type to EVENT on the caller's filter inside the worker thread.
                    filter.setType(DTOResultSearch.ResultSearchType.EVENT);
                    DTOResultListByEvent result = NetworkManager.sendPostRequest(RESULT_ENDPOINT, null, NetworkManager.getMapper().writeValueAsString(filter), DTOResultListByEvent.class);

                    listener.onResponseSuccess(result);
                } catch (IOException e) {
                    listener.onNetworkError(e);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public static void getOddsUpdate(final List<Tip> tips,
                                     final OnRequestCompleteListener<DTOOddsUpdate> listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    DTOOddsUpdate result = getOddsUpdateSyncronous(tips);
                    listener.onResponseSuccess(result);
                } catch (IOException e) {
                    listener.onNetworkError(e);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Builds one entry per tip, in list order, from its event id, market id, outcome number and
     * the fixed odds the tip currently holds. An empty tip list sends an empty details list.
     */
    public static DTOOddsUpdate getOddsUpdateSyncronous(final List<Tip> tips) throws IOException {
        List<DTOOddsUpdateFilterEvent> events = new LinkedList<>();

        for (Tip tip : tips) {
            DTOOddsUpdateFilterEvent eventDto = new DTOOddsUpdateFilterEvent();
            eventDto.setEventId(tip.getEvent().getEventId());
            eventDto.setFixedOdds(tip.getOutcome().getFixedOdds());
            eventDto.setMarketId(tip.getMarket().getMarketId());
            eventDto.setOutcomeNo(tip.getOutcome().getOutcomeNo());

            events.add(eventDto);
        }

        DTOOddsUpdateFilter filter = new DTOOddsUpdateFilter();
        filter.setDetails(events);
        return NetworkManager.sendPostRequest(ODDS_UPDATE_ENDPOINT, null, NetworkManager.getMapper().writeValueAsString(filter), DTOOddsUpdate.class);
    }

    public static void getLiveEvents(final OnRequestCompleteListener<DTOLiveEventList> listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The live bet page takes no criteria, so the body is an empty JSON object.
                    DTOLiveEventList eventList = NetworkManager.sendPostRequest(LIVE_EVENTS_ENDPOINT, null, "{}", DTOLiveEventList.class, new NetworkManager.JsonDeserializer<DTOLiveEventList>() {
                        public DTOLiveEventList deserialize(ObjectMapper mapper, InputStream stream) throws IOException {
                            JsonNode node = mapper.readTree(stream).get(JSON_KEY_DATA);

                            if (node == null) {
                                throw new IOException();
                            }

                            return mapper.readValue(node.traverse(), DTOLiveEventList.class);
                        }


                    });

                    listener.onResponseSuccess(eventList);
                } catch (IOException e) {
                    listener.onNetworkError(e);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Success and failure callbacks both run on the request's worker thread.
     */
    public static interface OnRequestCompleteListener<T> extends BaseDownloadListener {
        void onResponseSuccess(T response);
    }
}
