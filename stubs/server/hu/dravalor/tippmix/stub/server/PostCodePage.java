/*
 * Stand-in for the betting site's post-code pages (/sportfogadas for pre-match coupons, /elo for
 * live ones): a GET hands out a CSRF cookie, a form POST of the coupon with that token answers a
 * new post code (wagerId) when every item can be bet on that page.
 */
package hu.dravalor.tippmix.stub.server;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The form holds, for each item, items[event-market-outcome][eventId], [marketId] and
 * [outcomeNo] (and the versions and banker flag), then multiple[...][selected] and globalStake,
 * and the CSRF token under the cookie's name.
 */
final class PostCodePage implements HttpHandler {

    private static final String COOKIE_NAME = "CSRF_TOKEN";
    private static final String CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final Catalogue catalogue;
    private final SecureRandom random = new SecureRandom();
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());

    PostCodePage(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    private String randomText(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(CODE_LETTERS.charAt(random.nextInt(CODE_LETTERS.length())));
        }
        return sb.toString();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean live = "/elo".equals(path);
        if (!live && !"/sportfogadas".equals(path)) {
            StandInServer.reply(exchange, 404, "text/plain", "Not found");
        } else if ("GET".equals(exchange.getRequestMethod())) {
            String token = randomText(32);
            tokens.add(token);
            exchange.getResponseHeaders().add("Set-Cookie", COOKIE_NAME + "=" + token + "; Path=/; HttpOnly");
            StandInServer.reply(exchange, 200, "text/html",
                    "<html><body><h1>" + (live ? "Élő fogadás" : "Sportfogadás") + "</h1></body></html>");
        } else {
            Map<String, String> form = form(StandInServer.body(exchange));
            boolean success = tokenMatches(exchange, form) && itemsBettable(form, live);
            ObjectNode answer = StandInServer.MAPPER.createObjectNode().put("success", success);
            if (success) {
                answer.put("wagerId", randomText(8));
            }
            StandInServer.replyJson(exchange, 200, answer);
        }
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /**
     * The Cookie header's CSRF token must be one this page handed out, and the form must carry the
     * same token under the cookie's name.
     */
    private boolean tokenMatches(HttpExchange exchange, Map<String, String> form) {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header == null) {
            return false;
        }
        for (String cookie : header.split(";")) {
            String[] parts = cookie.trim().split("=", 2);
            if (parts.length == 2 && parts[0].contains("CSRF")) {
                return tokens.contains(parts[1]) && parts[1].equals(form.get(parts[0]));
            }
        }
        return false;
    }

    /**
     * There is at least one item, and each names a known event that can be bet on this page
     * (upcoming and offered pre-match, or live), one of its markets and one of that market's
     * outcomes.
     */
    private boolean itemsBettable(Map<String, String> form, boolean live) {
        Map<String, Boolean> items = new HashMap<>();
        for (String field : form.keySet()) {
            if (!field.startsWith("items[")) {
                continue;
            }
            String item = field.substring(0, field.indexOf(']') + 1);
            if (!items.containsKey(item)) {
                items.put(item, itemBettable(form, item, live));
            }
        }
        return !items.isEmpty() && !items.containsValue(false);
    }

    private boolean itemBettable(Map<String, String> form, String item, boolean live) {
        try {
            Catalogue.Event event = catalogue.event(Long.parseLong(form.get(item + "[eventId]")));
            if (event == null) {
                return false;
            }
            Catalogue.State state = event.state(System.currentTimeMillis());
            if (live ? state != Catalogue.State.LIVE : state != Catalogue.State.UPCOMING || !event.prematch) {
                return false;
            }
            Catalogue.Market market = event.market(Long.parseLong(form.get(item + "[marketId]")));
            return market != null && market.outcome(Integer.parseInt(form.get(item + "[outcomeNo]"))) != null;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
