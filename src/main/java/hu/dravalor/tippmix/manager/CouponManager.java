/*
 * Single shared access point to the coupon database, which also refreshes stored events from the
 * results service. getInstance creates the one instance over a CouponDatabase on first use. close
 * shuts that database and clears the instance, so the next getInstance opens a new one. The coupon
 * queries pass straight through to the database. updateTips and updateCoupon each start a
 * background thread that calls EventManager's blocking requests, writes what it learns back, and
 * reports to an OnBetsUpdatedListener from that thread.
 */
package hu.dravalor.tippmix.manager;

import android.content.Context;

import hu.dravalor.tippmix.manager.database.CouponDatabase;
import hu.dravalor.tippmix.manager.model.coupon.Coupon;
import hu.dravalor.tippmix.network.DTO.DTODateResults;
import hu.dravalor.tippmix.network.DTO.DTOEvent;
import hu.dravalor.tippmix.network.DTO.DTOOddsUpdate;
import hu.dravalor.tippmix.network.DTO.DTOResultListByDate;
import hu.dravalor.tippmix.network.DTO.DTOResultSearch;
import hu.dravalor.tippmix.network.DTO.DTOSearch;
import hu.dravalor.tippmix.network.DTO.DTOSportResults;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CouponManager {

    /**
     * onBetsUpdated is called on the worker thread started by updateTips or updateCoupon, not on
     * the caller's thread.
     */
    public interface OnBetsUpdatedListener extends BaseDownloadListener {
        void onBetsUpdated();
    }

    private CouponDatabase database;

    private static CouponManager instance;

    /**
     * The context is used only when the instance is created; later calls ignore it.
     */
    public static CouponManager getInstance(Context context) {
        if (instance == null) {
            instance = new CouponManager(context);
        }

        return instance;
    }

    /**
     * Any reference kept from before close still points at the closed database; callers must call
     * getInstance again.
     */
    public void close() {
        database.close();
        instance = null;
    }

    private CouponManager(Context context) {
        database = new CouponDatabase(context);
    }

    public void saveCoupon(Coupon coupon) {
        database.addCoupon(coupon);
    }

    public List<Coupon> getActiveCoupons(Context context) {
        return database.getActiveCoupons(context);
    }

    public List<Coupon> getFinishedCoupon(Context context) {
        return database.getFinishedCoupons(context);
    }

    public List<Coupon> getPostedCoupon(Context context) {
        return database.getPostedCoupons(context);
    }

    public List<Coupon> getNotPostedCoupon(Context context) {
        return database.getNotPostedCoupons(context);
    }

    public List<Coupon> getNotViewedCoupon(Context context) {
        return database.getNotViewedCoupons(context);
    }

    public List<Coupon> getViewedCoupon(Context context) {
        return database.getViewedCoupons(context);
    }

    public void deleteCoupon(Coupon coupon) {
        database.deleteCoupon(coupon);
    }

    public Set<DTOEvent> getActiveEvents() {
        return database.getActiveEvents();
    }

    public Coupon getCoupon(Context context, long couponId) {
        return database.getCoupon(couponId, context);
    }

    /**
     * Splits events by age. Events whose day began five or more days ago are each searched by
     * name. The rest set the day span of one bulk date search. Only events that come back from a
     * search are written, and each write uses the server's copy from the results.
     */
    private void updateEvents(Collection<DTOEvent> events) {

        Set<DTOEvent> unfinishedEvents = new HashSet<>();
        Set<DTOEvent> foundEvents = new HashSet<>();

        long currentTime = System.currentTimeMillis();

        long diffDays = 0;

        for (DTOEvent event : events) {
            Calendar c = new GregorianCalendar();

            c.setTime(event.getEventDate());
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);

            // Counted from the event's date with hour and minute cleared. So an event at 21:30
            // yesterday is one whole day old at any time today, and a future event gives a
            // non-positive diff and is ignored.
            long diff = currentTime - c.getTime().getTime();

            if (diff > 0) {
                // Integer division floors to whole days; for example, 52 hours is 2.
                long eventDiffDays = diff / (24 * 60 * 60 * 1000);
                if (eventDiffDays >= 5) {
                    unfinishedEvents.add(event);
                } else {
                    if (eventDiffDays > diffDays) {
                        diffDays = eventDiffDays;
                    }
                }
            }
        }

        try {

            DTOResultSearch search = new DTOResultSearch();
            // The interval is the largest day count among recent events plus 2. For example, if
            // the oldest recent event is 2 days old, the interval is 4; if there are none, it is
            // 2.
            search.setInterval((int) (diffDays + 2));
            search.setMarket(DTOSearch.SearchType.ALL);

            DTOResultListByDate resultByDateDTO = EventManager.getResultsByDateSyncronous(search);

            if (resultByDateDTO.getData() != null) {

                for (DTODateResults dayResult : resultByDateDTO.getData()) {

                    if (dayResult.getSportCompetitions() != null) {

                        for (DTOSportResults sportResult : dayResult.getSportCompetitions()) {

                            if (sportResult.getEvents() != null) {

                                for (DTOEvent event : sportResult.getEvents()) {
                                    // Collection.contains matches by DTOEvent equality, so a
                                    // result is kept only when it equals one of the requested
                                    // events.
                                    if (events.contains(event)) {
                                        foundEvents.add(event);
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (IOException e) {

        }

        // Each older event gets its own one-day search by event name. A failure is caught per
        // event, so the remaining searches still run.
        for (DTOEvent event : unfinishedEvents) {
            try {

                DTOResultSearch search = new DTOResultSearch();
                search.setInterval(1);
                search.setMarket(DTOSearch.SearchType.ALL);
                search.setSearchBy(event.getEventName());

                DTOResultListByDate resultByDateDTO = EventManager.getResultsByDateSyncronous(search);

                if (resultByDateDTO.getData() != null) {

                    for (DTODateResults dayResult : resultByDateDTO.getData()) {

                        if (dayResult.getSportCompetitions() != null) {

                            for (DTOSportResults sportResult : dayResult.getSportCompetitions()) {

                                if (sportResult.getEvents() != null) {

                                    for (DTOEvent e : sportResult.getEvents()) {
                                        if (unfinishedEvents.contains(e)) {
                                            foundEvents.add(e);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (IOException e) {

            }
        }

        for (DTOEvent event : foundEvents) {
            database.updateEvent(event);
        }
    }

    /**
     * Returns the whole days since the event's day began. A future or same-instant event returns
     * 1. For example, 3 days ago gives 3 and next week gives 1.
     */
    private long calcDiffDays(Date date) {
        long currentTime = System.currentTimeMillis();
        Calendar c = new GregorianCalendar();

        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);

        long diff = currentTime - c.getTime().getTime();
        long diffDays = 0;

        if (diff > 0) {
            diffDays = diff / (24 * 60 * 60 * 1000);
        } else {
            diffDays = 1;
        }

        return diffDays;
    }

    /**
     * Runs one name search per event, with an interval of its day count plus 2. Results are
     * matched against the whole set, so one search can also find other active events. An
     * IOException skips just that event, and events that are not found are left unchanged.
     */
    private void updateEventsWithSearchFilter(Set<DTOEvent> events) {
        Set<DTOEvent> foundEvents = new HashSet<>();

        for (DTOEvent event : events) {
            long diffDays = calcDiffDays(event.getEventDate());

            DTOResultSearch search = new DTOResultSearch();
            search.setInterval(((int)diffDays) + 2);
            search.setSearchBy(event.getEventName());
            search.setMarket(DTOSearch.SearchType.ALL);

            try {
                DTOResultListByDate resultByDateDTO = EventManager.getResultsByDateSyncronous(search);

                if (resultByDateDTO.getData() != null) {

                    for (DTODateResults dayResult : resultByDateDTO.getData()) {

                        if (dayResult.getSportCompetitions() != null) {

                            for (DTOSportResults sportResult : dayResult.getSportCompetitions()) {

                                if (sportResult.getEvents() != null) {

                                    for (DTOEvent e : sportResult.getEvents()) {
                                        if (events.contains(e)) {
                                            foundEvents.add(e);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {

            }
        }

        for (DTOEvent event : foundEvents) {
            database.updateEvent(event);
        }
    }

    public void updateTips(final OnBetsUpdatedListener listener) {
        new Thread() {
            @Override
            public void run() {

                // An empty set skips the network entirely. The listener still gets onBetsUpdated,
                // even when every search failed, because this path never calls onNetworkError.
                Set<DTOEvent> unfinished = getActiveEvents();

                if (unfinished.size() > 0) {
                    updateEventsWithSearchFilter(unfinished);
                }

                listener.onBetsUpdated();
            }
        }.start();
    }

    public void updateCoupon(final Coupon coupon, final Context context, final OnBetsUpdatedListener listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Fetches current odds for all the coupon's tips in one request and applies
                    // them to the coupon on this worker thread. On IOException, only
                    // onNetworkError is called, and onBetsUpdated is not.
                    DTOOddsUpdate result = EventManager.getOddsUpdateSyncronous(coupon.getTips());
                    coupon.updateTips(result.getData(), context);
                    listener.onBetsUpdated();
                } catch (IOException e) {
                    listener.onNetworkError(e);
                }
            }
        }.start();
    }
}
