/*
 * Part of the stand-in for the stats service: POST /api/coupon stores a posted coupon under the
 * device's Authorization key, GET /api/stat/event/{eventId} sums up the stored coupons' tips on
 * that event.
 */
package hu.dravalor.tippmix.stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers in the stats service's root shape: errorCode (200 on success) and errorMessage, with the
 * same code as HTTP status.
 */
final class StatsService implements HttpHandler {

    private static final String STAT_PATH = "/api/stat/event/";

    /**
     * Authorization key -> the coupons posted with it.
     */
    private final Map<String, List<JsonNode>> coupons = new LinkedHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("/api/coupon".equals(path) && "POST".equals(exchange.getRequestMethod())) {
            addCoupon(exchange);
        } else if (path.startsWith(STAT_PATH) && "GET".equals(exchange.getRequestMethod())) {
            long eventId;
            try {
                eventId = Long.parseLong(path.substring(STAT_PATH.length()));
            } catch (NumberFormatException e) {
                error(exchange, 400, "Hibás esemény azonosító");
                return;
            }
            StandInServer.replyJson(exchange, 200, eventStat(eventId));
        } else {
            error(exchange, 404, "Ismeretlen cím");
        }
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        ObjectNode root = StandInServer.MAPPER.createObjectNode().put("errorCode", code);
        StandInServer.replyJson(exchange, code, root.put("errorMessage", message));
    }

    private void addCoupon(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestHeaders().getFirst("Authorization");
        String body = StandInServer.body(exchange);
        if (key == null || key.trim().isEmpty()) {
            error(exchange, 401, "Hiányzó azonosító");
            return;
        }
        JsonNode coupon;
        try {
            coupon = StandInServer.MAPPER.readTree(body);
        } catch (IOException e) {
            coupon = null;
        }
        if (coupon == null || !coupon.path("tips").isArray() || coupon.get("tips").size() == 0
                || coupon.path("fee").asInt() <= 0) {
            error(exchange, 400, "Hibás szelvény");
            return;
        }
        synchronized (coupons) {
            coupons.computeIfAbsent(key, k -> new ArrayList<JsonNode>()).add(coupon);
        }
        StandInServer.replyJson(exchange, 200, StandInServer.MAPPER.createObjectNode().put("errorCode", 200));
    }

    /**
     * For each played market of the event, each played outcome's number of plays, average odds
     * and price: the stakes (coupon fees) on it times that average.
     */
    private JsonNode eventStat(long eventId) {
        // market id -> outcome number -> {plays, sum of odds, sum of stakes}
        Map<Long, Map<Integer, double[]>> markets = new LinkedHashMap<>();
        synchronized (coupons) {
            for (List<JsonNode> list : coupons.values()) {
                for (JsonNode coupon : list) {
                    for (JsonNode tip : coupon.get("tips")) {
                        if (tip.path("eventId").asLong() != eventId) {
                            continue;
                        }
                        double[] sums = markets.computeIfAbsent(tip.path("marketId").asLong(),
                                m -> new LinkedHashMap<Integer, double[]>())
                                .computeIfAbsent(tip.path("outcomeNo").asInt(), o -> new double[3]);
                        sums[0]++;
                        sums[1] += tip.path("odds").asDouble();
                        sums[2] += coupon.path("fee").asInt();
                    }
                }
            }
        }
        ObjectNode stat = StandInServer.MAPPER.createObjectNode();
        ArrayNode marketList = stat.putArray("markets");
        for (Map.Entry<Long, Map<Integer, double[]>> market : markets.entrySet()) {
            ArrayNode outcomes = marketList.addObject().put("marketId", market.getKey()).putArray("outcomes");
            for (Map.Entry<Integer, double[]> outcome : market.getValue().entrySet()) {
                double[] sums = outcome.getValue();
                double average = Math.round(sums[1] / sums[0] * 100) / 100.0;
                outcomes.addObject().put("outcomeNo", outcome.getKey()).put("numOfPlayed", (long) sums[0])
                        .put("averageOdds", average).put("price", Math.round(sums[2] * average));
            }
        }
        return stat;
    }
}
