/*
 * Requests a post code for a coupon in two HTTP steps on a background thread. A GET to the
 * pre-match or live endpoint is used only to collect a cookie whose text contains "CSRF". A
 * form-encoded POST to the same URL then carries the coupon's tips, selected combinations and
 * stake, plus that cookie both as a form field and as the Cookie header. The JSON reply is read
 * into DTOPostCodeResponse. On success the coupon gets the wager id and the current time, and the
 * listener receives the coupon; every other outcome reaches the listener as a network error, on
 * the worker thread.
 */
package hu.dravalor.tippmix.manager;

import android.util.Pair;

import hu.dravalor.tippmix.Constants;
import hu.dravalor.tippmix.manager.model.Combination;
import hu.dravalor.tippmix.manager.model.Tip;
import hu.dravalor.tippmix.manager.model.coupon.Coupon;
import hu.dravalor.tippmix.manager.model.coupon.PreMatchCoupon;
import hu.dravalor.tippmix.network.NetworkManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PostCodeGenerator {
    /**
     * Content type of the POST body built by getQuery.
     */
    public static final MediaType FORM = MediaType
            .parse("application/x-www-form-urlencoded; charset=utf-8");

    /**
     * One client is shared by every call, so connections are reused across requests; the pool
     * keeps up to 10 idle connections alive for 60 seconds.
     */
    static OkHttpClient client = new OkHttpClient.Builder()
            .connectionPool(new ConnectionPool(10, 60, TimeUnit.SECONDS))
            .build();


    /**
     * Returns at once; the result arrives only through the listener. The coupon passed in is
     * mutated on success, from the worker thread.
     */
    public static void getPostCode(final Coupon coupon, final EventManager.OnRequestCompleteListener<Coupon> listener) {
        new Thread() {
            public void run() {
                try {
                    String urlString;

                    // A fresh PreMatchCoupon is built only to read its type id; any coupon with
                    // another id goes to the live endpoint.
                    if (coupon.getCouponTypeUniqueId() == new PreMatchCoupon().getCouponTypeUniqueId()) {
                        urlString = Constants.POST_CODE_PRE_MATCH_ENDPOINT;
                    } else {
                        urlString = Constants.POST_CODE_LIVE_ENDPOINT;
                    }

                    Request request = new Request.Builder().url(urlString).build();
                    Response response = client.newCall(request).execute();
                    // Only the headers of the GET matter, which is why the response can be closed
                    // right after this; a missing header list ends the request with an error.
                    List<String> cookieList = response.headers().toMultimap().get("Set-Cookie");
                    response.close();
                    if (cookieList == null) {
                        listener.onNetworkError(new Exception());
                        return;
                    }
                    int i = 0;
                    // Linear search for the first cookie whose text contains "CSRF"; if none
                    // matches, i ends equal to the size and the else branch reports an error.
                    while (i < cookieList.size() && !cookieList.get(i).contains("CSRF")) {
                        i++;
                    }
                    if (i < cookieList.size()) {
                        // extract the CSRF cookie's name and value
                        String tmpCookie = cookieList.get(i);
                        // Example: "CSRF_T=ab; Path=/" is cut to "CSRF_T=ab", giving key "CSRF_T"
                        // and value "ab". The cookie text must contain "=", or substring throws;
                        // a cookie without attributes has no ";" and is kept whole.
                        tmpCookie = tmpCookie.substring(tmpCookie.indexOf("CSRF"));
                        tmpCookie = tmpCookie.split(";")[0];
                        String key = tmpCookie.substring(0, tmpCookie.indexOf("="));
                        String value = tmpCookie.substring(tmpCookie.indexOf("=") + 1, tmpCookie.length());

                        // The token pair is appended after the coupon fields, so it is the last
                        // field of the form body.
                        List<Pair<String, String>> postEntities = couponParams(coupon);
                        postEntities.add(new Pair<>(key, value));
                        RequestBody body = RequestBody.create(FORM, getQuery(postEntities));
                        // The Cookie header carries only the trimmed name=value text, not the
                        // cookie attributes.
                        request = new Request.Builder().url(urlString).post(body).addHeader("Cookie", tmpCookie).build();

                        response = client.newCall(request).execute();

                        // A JSON mapping failure is an IOException in Jackson, so it reaches the
                        // catch below like a network failure.
                        DTOPostCodeResponse dtoResponse = NetworkManager.getMapper().readValue(response.body().byteStream(), DTOPostCodeResponse.class);
                        if (dtoResponse.isSuccess()) {
                            coupon.setPostCode(dtoResponse.getWagerId());
                            coupon.setPostCodeRequestDate(Calendar.getInstance().getTime());
                            listener.onResponseSuccess(coupon);
                        } else {
                            listener.onNetworkError(new Exception());
                        }
                    } else {
                        listener.onNetworkError(new Exception());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onNetworkError(e);
                }
            }
        }.start();

    }

    /**
     * Builds the ordered form fields. A tip with event 12, market 34 and outcome 2 gives the
     * prefix "items[12-34-2]" and six fields such as "items[12-34-2][eventId]"=12, with
     * bankerSelection always "false". Each selected combination adds "multiple[<post
     * code>][selected]"=true, for example "multiple[2/3][selected]", and "globalStake" comes last.
     * A mutable LinkedList is returned so the caller can append the token.
     */
    private static List<Pair<String, String>> couponParams(Coupon coupon) {
        List<Pair<String, String>> collector = new LinkedList<>();
        for (Tip tip : coupon.getTips()) {
            String itemName = "items[" + tip.getEvent().getEventId() + "-" + tip.getMarket().getMarketId() + "-" + tip.getOutcome().getOutcomeNo() + "]";
            collector.add(new Pair<>(itemName + "[eventId]", String.valueOf(tip.getEvent().getEventId())));
            collector.add(new Pair<>(itemName + "[eventVersion]", String.valueOf(tip.getEvent().getEventVersion())));
            collector.add(new Pair<>(itemName + "[marketId]", String.valueOf(tip.getMarket().getMarketId())));
            collector.add(new Pair<>(itemName + "[marketVersion]", String.valueOf(tip.getMarket().getMarketVersion())));
            collector.add(new Pair<>(itemName + "[bankerSelection]", "false"));
            collector.add(new Pair<>(itemName + "[outcomeNo]", String.valueOf(tip.getOutcome().getOutcomeNo())));
        }
        for (Combination combination : coupon.getSelectedCombinations()) {
            collector.add(new Pair<>("multiple[" + combination.getPostCode() + "][selected]", "true"));
        }
        collector.add(new Pair<>("globalStake", String.valueOf(coupon.getFee())));

        return collector;
    }

    /**
     * Joins the pairs as key=value with "&", URL-encoding both sides as UTF-8, so brackets become
     * %5B and %5D and spaces become "+". For ("globalStake","500") and ("a b","x") the result is
     * "globalStake=500&a+b=x"; an empty list gives an empty string.
     */
    private static String getQuery(List<Pair<String, String>> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Pair<String, String> pair : params) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(pair.first, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.second, "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Jackson target for the POST reply; the bean properties success and wagerId are filled
     * through the setters.
     */
    public static class DTOPostCodeResponse {

        private boolean success;
        private String wagerId;

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public String getWagerId() {
            return wagerId;
        }

        public void setWagerId(String wagerId) {
            this.wagerId = wagerId;
        }
    }
}
