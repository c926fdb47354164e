package hu.dravalor.tippmix.manager;

import static hu.dravalor.tippmix.StandIn.coupon;
import static hu.dravalor.tippmix.StandIn.error;
import static hu.dravalor.tippmix.StandIn.response;
import static hu.dravalor.tippmix.StandIn.tip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import hu.dravalor.tippmix.Constants;
import hu.dravalor.tippmix.StandIn;
import hu.dravalor.tippmix.manager.model.Tip;
import hu.dravalor.tippmix.manager.model.coupon.Coupon;
import hu.dravalor.tippmix.manager.model.coupon.LiveCoupon;
import hu.dravalor.tippmix.manager.model.coupon.PreMatchCoupon;
import hu.dravalor.tippmix.network.DTO.DTOEvent;
import hu.dravalor.tippmix.network.DTO.DTOEventList;
import hu.dravalor.tippmix.network.DTO.DTORoot;
import hu.dravalor.tippmix.network.DTO.DTOSearch;
import hu.dravalor.tippmix.network.DTO.DTOSearchFilterList;
import hu.dravalor.tippmix.network.DTOException;
import hu.dravalor.tippmix.network.NetworkManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * The rules and error paths of the network jobs, against the stand-in servers: EventManager's
 * data wrapper, NetworkManager's non-200 answers, PostCodeGenerator's cookie and failure answers,
 * StatManager's error codes and CouponManager's matching of results to posted tips.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {

    /**
     * Application context from Robolectric, needed by CouponManager and StatManager.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIn.start();
    }

    @After
    public void closeDatabase() {
        // Runs after every test, even one that never used CouponManager, so the singleton's
        // database is closed before the next test.
        CouponManager.getInstance(context).close();
    }

    @Test
    public void eventManagerUnwrapsDataAndReportsAnAnswerWithoutData() throws Exception {
        // Asks for page 2 of sport 1 at 5 hits per page. response hands a listener to
        // getActiveEvents and returns what it delivers, so page is the unwrapped list and not the
        // data wrapper.
        DTOSearch search = new DTOSearch();
        search.setSportId(1);
        search.setHitsPerPage(5);
        search.setPage(2);
        DTOEventList page = response(l -> EventManager.getActiveEvents(search, l));
        assertEquals(2, page.getPage());
        assertEquals(5, page.getEvents().size());
        // The count is the total over all pages, so more than 10 means page 2 of 5 hits can be
        // full.
        assertTrue(page.getCount() > 10);
        for (DTOEvent event : page.getEvents()) {
            assertEquals("Labdarúgás", event.getSportName());
        }
        DTOSearchFilterList filters = response(l -> EventManager.getSearchFilters(1, 44, l));
        assertEquals("Premier League", filters.getSportCompetitions().get(0).getCompetitions().get(0).getName());

        // The stand-in answers an unknown event without data.
        assertTrue(StandIn.<DTOEvent>error(l -> EventManager.getEvent(EventManager.EventType.LIVE, 4242, l))
                instanceof NullPointerException);
    }

    @Test
    public void networkManagerReadsNon200AnswersFromTheErrorStream() throws Exception {
        // 401 without the Authorization header: the JSON error body is parsed into the type.
        DTORoot<?> root = NetworkManager.sendPostRequest(Constants.ADD_COUPON_ENDPOINT, null, "{}", DTORoot.class);
        // The 401 answer is not thrown; its error body is read and parsed like a normal answer,
        // and the code comes from that body.
        assertEquals(401, root.getErrorCode());
        assertNotNull(root.getErrorMessage());
        // 405 with a body that is no JSON.
        try {
            // The 405 answer's error stream is not JSON, so parsing it as a Map throws
            // IOException. The AssertionError on the next line runs only if this call returns
            // normally.
            NetworkManager.sendRequest(Constants.ACTIVE_BETS_ENDPOINT, Map.class);
            throw new AssertionError("a GET of the search must fail");
        } catch (IOException expected) {
            // expected
        }
    }

    @Test
    public void postCodeComesFromThePageOfTheCouponsTypeOnly() throws Exception {
        // The live coupon gets its post code from the page for live coupons.
        Coupon live = coupon(new LiveCoupon(), 200, tip(1015, 0, 1));
        assertNotNull(StandIn.<Coupon>response(l -> PostCodeGenerator.getPostCode(live, l)).getPostCode());
        // The pre-match page does not take an event in play.
        Coupon preMatch = coupon(new PreMatchCoupon(), 200, tip(1015, 0, 1));
        // The returned exception is ignored; the check is that the post code stays null after the
        // failure.
        StandIn.<Coupon>error(l -> PostCodeGenerator.getPostCode(preMatch, l));
        assertNull(preMatch.getPostCode());
    }

    @Test
    public void postCodeNeedsTheCsrfCookie() throws Exception {
        // Kept so the finally block can restore it.
        OkHttpClient client = PostCodeGenerator.client;
        // This network interceptor removes Set-Cookie from every answer, so the CSRF cookie never
        // reaches the generator.
        PostCodeGenerator.client = client.newBuilder().addNetworkInterceptor(chain ->
                chain.proceed(chain.request()).newBuilder().removeHeader("Set-Cookie").build()).build();
        try {
            Coupon coupon = coupon(new PreMatchCoupon(), 200, tip(1020, 0, 1));
            // Without the cookie the post code request has to fail.
            StandIn.<Coupon>error(l -> PostCodeGenerator.getPostCode(coupon, l));
            assertNull(coupon.getPostCode());
        } finally {
            PostCodeGenerator.client = client;
        }
    }

    @Test
    public void postCodeTakesACookieWithoutAttributesAndFreesTheConnectionOfItsFirstStep() throws Exception {
        // Kept for the finally block; the new client below has its own connection pool, so the
        // pool count checked later holds only this test's connections.
        OkHttpClient client = PostCodeGenerator.client;
        // a pool of its own, and the cookie cut down to name=value
        PostCodeGenerator.client = new OkHttpClient.Builder().addNetworkInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            String cookie = response.header("Set-Cookie");
            // Answers without a cookie pass through unchanged; otherwise only the text before the
            // first ';' is kept, so a header such as a=b; Path=/ becomes a=b.
            return cookie == null ? response
                    : response.newBuilder().header("Set-Cookie", cookie.substring(0, cookie.indexOf(';'))).build();
        }).build();
        try {
            Coupon coupon = coupon(new LiveCoupon(), 200, tip(1015, 0, 1));
            assertNotNull(StandIn.<Coupon>response(l -> PostCodeGenerator.getPostCode(coupon, l)).getPostCode());
            // the post reused the connection that the page's answer gave back
            assertEquals(1, PostCodeGenerator.client.connectionPool().connectionCount());
        } finally {
            // Restores the shared client even if the assertions fail.
            PostCodeGenerator.client = client;
        }
    }

    @Test
    public void statServersErrorCodeBecomesADtoException() throws Exception {
        Exception error = StandIn.<Coupon>error(l -> StatManager.sendStat(context, new PreMatchCoupon(), l));
        assertEquals(400, ((DTOException) error).getErrorCode());
    }

    @Test
    public void resultsAreFoundByEventNameAndMatchedById() throws Exception {
        // 1021 is upcoming and shares its name with the finished 1002; 1001's goals market was
        // called off; 1007 ended with a home win.
        Coupon coupon = coupon(new PreMatchCoupon(), 200, tip(1021, 0, 1), tip(1001, 1, 2), tip(1007, 0, 1));
        // Marked as posted, because only the open tips of posted coupons are looked up for
        // results.
        coupon.setPosted(true);
        CouponManager manager = CouponManager.getInstance(context);
        manager.saveCoupon(coupon);
        // Carries the listener callback to the test thread. A network error completes it
        // exceptionally, so get rethrows that error.
        CompletableFuture<Boolean> done = new CompletableFuture<>();
        manager.updateTips(new CouponManager.OnBetsUpdatedListener() {
            @Override
            public void onBetsUpdated() {
                done.complete(true);
            }

            @Override
            public void onNetworkError(Exception exception) {
                done.completeExceptionally(exception);
            }
        });
        // Waits at most 15 seconds; if no callback arrives, get throws a TimeoutException.
        done.get(15, TimeUnit.SECONDS);
        // The coupon is read back from the database, so the check covers the stored results and
        // not the objects in memory.
        for (Tip tip : manager.getCoupon(context, coupon.getDatabaseId()).getTips()) {
            long id = tip.getEvent().getEventId();
            // 1021 stays NO_RESULT although the finished 1002 has the same name, because results
            // are found by name but matched by event id.
            Tip.ResultType expected = id == 1021 ? Tip.ResultType.NO_RESULT
                    : id == 1001 ? Tip.ResultType.DELETED : Tip.ResultType.WON;
            assertEquals("event " + id, expected, tip.isWon());
            if (id == 1001) {
                // A tip on a called-off market is stored with odds of 1.0.
                assertEquals(1.0f, tip.getOutcome().getFixedOdds(), 0);
            }
        }
        // Only 1021 is still open after the update.
        assertEquals(1, manager.getActiveEvents().size());
    }
}
