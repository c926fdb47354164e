package hu.dravalor.tippmix;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import hu.dravalor.tippmix.manager.EventManager;
import hu.dravalor.tippmix.manager.model.Combination;
import hu.dravalor.tippmix.manager.model.Tip;
import hu.dravalor.tippmix.manager.model.coupon.Coupon;
import hu.dravalor.tippmix.network.DTO.DTOEvent;
import hu.dravalor.tippmix.network.DTO.DTOMarket;

import java.net.ServerSocket;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Test helper for the network jobs: starts the stand-in servers of stubs/server once per test JVM
 * and checks that the app's setting points at them, waits for answers that arrive on background
 * threads, and builds tips and coupons from the stand-in's events.
 */
public final class StandIn {

    private StandIn() {
    }

    /**
     * Starts the stand-in on the port of the app.server setting, or on a free port that the
     * setting then names. It is loaded by the system class loader, outside Robolectric's sandbox,
     * so it keeps the real clock and one instance serves every test class.
     */
    public static void start() throws Exception {
        String base = System.getProperty("app.server");
        int port = (Integer) Class.forName("hu.dravalor.tippmix.stub.server.StandInServer", true,
                ClassLoader.getSystemClassLoader()).getMethod("start", int.class)
                .invoke(null, base == null ? 0 : new URL(base).getPort());
        if (base == null) {
            base = "http://127.0.0.1:" + port;
            System.setProperty("app.server", base);
            System.setProperty("app.statServer", base);
            System.setProperty("app.postCodeServer", base);
        }
        assertEquals("Constants read the setting before the stand-in was started", base, Constants.SERVER_ADDRESS);
    }

    /**
     * Runs the steps with the app's HTTP requests sent through a closed port of 127.0.0.1 as their
     * proxy, so that each one fails as it does when the network is down.
     */
    public static void offline(Callable<?> steps) throws Exception {
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closed));
        System.setProperty("http.nonProxyHosts", "");
        try {
            steps.call();
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
    }

    /**
     * Runs the main looper until the condition holds, for 15 seconds at most.
     */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 750; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("Timed out waiting for " + what);
    }

    /**
     * Sends a request whose listener is called on a background thread, and returns what the
     * listener got: the response, or the exception.
     */
    public static <T> Object answer(Consumer<EventManager.OnRequestCompleteListener<T>> request) throws Exception {
        final CompletableFuture<Object> result = new CompletableFuture<>();
        request.accept(new EventManager.OnRequestCompleteListener<T>() {
            @Override
            public void onResponseSuccess(T response) {
                result.complete(response);
            }

            @Override
            public void onNetworkError(Exception exception) {
                result.complete(exception);
            }
        });
        return result.get(15, TimeUnit.SECONDS);
    }

    @SuppressWarnings("unchecked")
    public static <T> T response(Consumer<EventManager.OnRequestCompleteListener<T>> request) throws Exception {
        Object answer = answer(request);
        assertFalse("request failed: " + answer, answer instanceof Exception);
        return (T) answer;
    }

    public static <T> Exception error(Consumer<EventManager.OnRequestCompleteListener<T>> request) throws Exception {
        Object answer = answer(request);
        assertTrue("an error was expected, got " + answer, answer instanceof Exception);
        return (Exception) answer;
    }

    /**
     * A tip on outcome outcomeNo of the event's market at marketIndex, as the stand-in serves the
     * event now, made before the event ended (the market knows no winner).
     */
    public static Tip tip(final long eventId, int marketIndex, int outcomeNo) throws Exception {
        DTOEvent event = response((EventManager.OnRequestCompleteListener<DTOEvent> l) ->
                EventManager.getEvent(EventManager.EventType.PRE_MATCH, eventId, l));
        DTOMarket market = event.getMarkets().get(marketIndex);
        market.setWinnerOutcomeRealNo(null);
        market.setWinnerOutcomeName(null);
        return new Tip(market, market.getOutcomes().get(outcomeNo - 1), event);
    }

    /**
     * The coupon with the tips, the fee and the combination of all its tips.
     */
    public static <C extends Coupon> C coupon(C coupon, int fee, Tip... tips) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (Tip tip : tips) {
            coupon.addTip(context, tip);
        }
        for (Combination combination : coupon.getCombinations()) {
            if (combination.getUniqueIdentifier().equals(String.valueOf(tips.length))) {
                coupon.addSelectedCombination(combination);
            }
        }
        coupon.setFee(fee);
        return coupon;
    }

    /**
     * Lays the view out on a 1080 pixel wide screen, as tall as its content.
     */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /**
     * The texts of the visible TextViews under the view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new LinkedList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
