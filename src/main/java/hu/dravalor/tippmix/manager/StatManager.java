/*
 * Sends coupon statistics and fetches per-event statistics through NetworkManager, each call on
 * its own new thread. sendStat turns the coupon's tips and selected combinations into DTOs,
 * serializes them to JSON and posts them with an Authorization header. That header holds a random
 * UUID that is generated once and then kept in SharedPreferences. getEventStat downloads the
 * statistics of one event id. Listener callbacks run on the worker thread.
 */
package hu.dravalor.tippmix.manager;

import android.content.Context;
import android.content.SharedPreferences;

import hu.dravalor.tippmix.Constants;
import hu.dravalor.tippmix.manager.model.Combination;
import hu.dravalor.tippmix.manager.model.StandardCombination;
import hu.dravalor.tippmix.manager.model.Tip;
import hu.dravalor.tippmix.manager.model.coupon.Coupon;
import hu.dravalor.tippmix.network.DTO.DTOCombination;
import hu.dravalor.tippmix.network.DTO.DTOCoupon;
import hu.dravalor.tippmix.network.DTO.DTOEventStat;
import hu.dravalor.tippmix.network.DTO.DTORoot;
import hu.dravalor.tippmix.network.DTO.DTOTip;
import hu.dravalor.tippmix.network.DTOException;
import hu.dravalor.tippmix.network.NetworkManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StatManager {

    private static String AUTHENTICATION_PREFS = "authenticationPrefs";
    private static String PREFS_KEY_AUTHENTICATION = "keyAuthentication";
    private static String HEADER_KEY_AUTHENTICATION = "Authorization";

    /**
     * The first call creates a UUID and saves it with apply, which writes in the background; later
     * calls read the same value back. A new map is built on each call. Mode 0 is MODE_PRIVATE.
     */
    private static Map<String, String> getAuthorizationHeader(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(AUTHENTICATION_PREFS, 0);
        String keyAuthentication = prefs.getString(PREFS_KEY_AUTHENTICATION, null);

        if (keyAuthentication == null) {
            keyAuthentication = UUID.randomUUID().toString();

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PREFS_KEY_AUTHENTICATION, keyAuthentication);
            editor.apply();
        }

        Map<String, String> header = new HashMap<>();
        header.put(HEADER_KEY_AUTHENTICATION, keyAuthentication);
        return header;
    }

    /**
     * The listener may be null here; the result is then silently dropped.
     */
    public static void sendStat(final Context context, final Coupon coupon, final EventManager.OnRequestCompleteListener<Coupon> listener) {
        new Thread() {
            public void run() {

                DTOCoupon dtoCoupon = new DTOCoupon();
                dtoCoupon.setFee(coupon.getFee());

                List<DTOTip> dtoTips = new LinkedList<>();
                for (Tip tip : coupon.getTips()) {
                    DTOTip t = new DTOTip();
                    t.setEventId(tip.getEvent().getEventId());
                    t.setMarketId(tip.getMarket().getMarketId());
                    // The fixed odds of the chosen outcome are sent as the tip's odds.
                    t.setOdds(tip.getOutcome().getFixedOdds());
                    t.setOutcomeNo(tip.getOutcome().getOutcomeNo());
                    t.setPinned(tip.isPined());
                    dtoTips.add(t);
                }
                List<DTOCombination> dtoCombinations = new LinkedList<>();
                // Each combination is flattened into standard win/all pairs: a StandardCombination
                // yields itself, a SpecialCombination yields its inner ones. allTip is the tip
                // count only after fillCombination has run for combinations built with the
                // name-only constructor.
                for (Combination combination : coupon.getSelectedCombinations())
                    for(StandardCombination c : combination.getStandardRepresentation()) {
                        DTOCombination combi = new DTOCombination();
                        combi.setWinTip(c.getWinTip());
                        combi.setAllTip(c.getAllTip());
                        dtoCombinations.add(combi);
                    }

                dtoCoupon.setTips(dtoTips);
                dtoCoupon.setCombinations(dtoCombinations);

                DTORoot result = null;
                try {
                    result = NetworkManager.sendPostRequest(Constants.ADD_COUPON_ENDPOINT, getAuthorizationHeader(context), NetworkManager.getMapper().writeValueAsString(dtoCoupon), DTORoot.class);
                    if (listener != null) {
                        // Any error code from 200 to 299 counts as success; every other code is
                        // wrapped in a DTOException.
                        if (result.getErrorCode() > 199 && result.getErrorCode() < 300) {
                            listener.onResponseSuccess(coupon);
                        } else {
                            listener.onNetworkError(new DTOException(result));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (listener != null)
                        listener.onNetworkError(e);
                }


            }
        }.start();


    }

    /**
     * Unlike sendStat, the listener is called without a null check, so it must be given. The id is
     * passed to sendRequest as its string form.
     */
    public static void getEventStat(final long eventId, final EventManager.OnRequestCompleteListener<DTOEventStat> listener) {
        new Thread() {
            public void run() {
                DTOEventStat result = null;
                try {
                    result = NetworkManager.sendRequest(Constants.EVENT_STAT_ENDPOINT, DTOEventStat.class, String.valueOf(eventId));
                    listener.onResponseSuccess(result);
                } catch (IOException e) {
                    listener.onNetworkError(e);
                }
            }
        }.start();
    }
}
