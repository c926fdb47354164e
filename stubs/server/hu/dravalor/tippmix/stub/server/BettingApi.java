/*
 * Part of the stand-in for the betting API: the /tippmix/... endpoints (search filters, event
 * search, one event, the live page, results and the odds check), answered from the Catalogue.
 */
package hu.dravalor.tippmix.stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every endpoint takes a JSON body by POST and answers JSON; most wrap their answer in "data".
 */
final class BettingApi implements HttpHandler {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final int DEFAULT_PAGE_SIZE = 20;

    private final Catalogue catalogue;

    BettingApi(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.reply(exchange, 405, "text/plain", "POST only");
            return;
        }
        JsonNode request;
        try {
            request = StandInServer.MAPPER.readTree(StandInServer.body(exchange));
        } catch (IOException e) {
            StandInServer.reply(exchange, 400, "text/plain", "Unreadable JSON body");
            return;
        }
        if (request == null || !request.isObject()) {
            StandInServer.reply(exchange, 400, "text/plain", "A JSON object is expected");
            return;
        }
        long now = System.currentTimeMillis();
        JsonNode data;
        switch (path) {
            case "/tippmix/search-filter":
                data = searchFilter(request, now);
                break;
            case "/tippmix/search":
                data = search(request, now);
                break;
            case "/tippmix/event":
            case "/tippmix/live-event":
                Catalogue.Event event = catalogue.event(request.path("eventId").asLong());
                // An unknown event is answered without data.
                data = event == null ? null
                        : StandInServer.MAPPER.createArrayNode().add(event.toJson(now, Integer.MAX_VALUE));
                break;
            case "/tippmix/live-bet-page":
                ArrayNode live = StandInServer.MAPPER.createArrayNode();
                for (Catalogue.Event e : sorted(now, Catalogue.State.LIVE)) {
                    live.add(e.toJson(now, 1));
                }
                data = StandInServer.MAPPER.createObjectNode().set("live", live);
                break;
            case "/tippmix/result":
                data = results(request, now);
                break;
            case "/tippmix/betslip-check":
                data = oddsCheck(request, now);
                break;
            default:
                StandInServer.reply(exchange, 404, "text/plain", "Unknown endpoint " + path);
                return;
        }
        ObjectNode answer = StandInServer.MAPPER.createObjectNode();
        if (data != null) {
            answer.set("data", data);
        }
        StandInServer.replyJson(exchange, 200, answer);
    }

    /**
     * The events in the given state, in date order.
     */
    private List<Catalogue.Event> sorted(long now, Catalogue.State state) {
        List<Catalogue.Event> list = new ArrayList<>();
        for (Catalogue.Event event : catalogue.events) {
            if (event.state(now) == state) {
                list.add(event);
            }
        }
        list.sort(Comparator.comparingLong(e -> e.start));
        return list;
    }

    /**
     * Whether the event passes the request's sport, competition group and competition ids, an id
     * of 0 passing every event.
     */
    private static boolean matches(JsonNode request, Catalogue.Event event) {
        int sportId = request.path("sportId").asInt();
        int groupId = request.path("competitionGroupId").asInt();
        int competitionId = request.path("competitionId").asInt();
        return (sportId == 0 || sportId == event.sportId()) && (groupId == 0 || groupId == event.groupId())
                && (competitionId == 0 || competitionId == event.competitionId());
    }

    /**
     * The sports, the competition groups of the chosen sport and the competitions of the chosen
     * sport and group that have upcoming pre-match events, or finished ones for a result filter.
     */
    private JsonNode searchFilter(JsonNode request, long now) {
        boolean results = request.path("resultFilter").asBoolean();
        int sportId = request.path("sportId").asInt();
        int groupId = request.path("competitionGroupId").asInt();
        Set<Integer> sportIds = new LinkedHashSet<>();
        Set<Integer> groupIds = new LinkedHashSet<>();
        Set<Integer> competitionIds = new LinkedHashSet<>();
        for (Catalogue.Event event : catalogue.events) {
            Catalogue.State state = event.state(now);
            if (results ? state != Catalogue.State.FINISHED : state != Catalogue.State.UPCOMING || !event.prematch) {
                continue;
            }
            sportIds.add(event.sportId());
            if (sportId == event.sportId()) {
                groupIds.add(event.groupId());
                if (groupId == 0 || groupId == event.groupId()) {
                    competitionIds.add(event.competitionId());
                }
            }
        }
        ObjectNode list = StandInServer.MAPPER.createObjectNode();
        list.set("sports", idNames(catalogue.sports, sportIds));
        list.set("competitionGroups", idNames(catalogue.groups, groupIds));
        ArrayNode sportCompetitions = list.putArray("sportCompetitions");
        if (!competitionIds.isEmpty()) {
            sportCompetitions.addObject().put("sportId", sportId)
                    .set("competitions", idNames(catalogue.competitions, competitionIds));
        }
        return list;
    }

    /**
     * The items of the map whose ids are in the set, in the data file's order, as id and name.
     */
    private static ArrayNode idNames(Map<Integer, JsonNode> items, Set<Integer> ids) {
        ArrayNode list = StandInServer.MAPPER.createArrayNode();
        for (Map.Entry<Integer, JsonNode> item : items.entrySet()) {
            if (ids.contains(item.getKey())) {
                list.addObject().put("id", item.getKey()).put("name", item.getValue().get("name").asText());
            }
        }
        return list;
    }

    /**
     * One page of the upcoming pre-match events that match the filters and the day (the 24 hours
     * from the given moment), in date order, each with its main market only.
     */
    private JsonNode search(JsonNode request, long now) {
        Long from = null;
        if (request.hasNonNull("date")) {
            from = StandInServer.MAPPER.convertValue(request.get("date"), Date.class).getTime();
        }
        List<Catalogue.Event> found = new ArrayList<>();
        for (Catalogue.Event event : sorted(now, Catalogue.State.UPCOMING)) {
            if (event.prematch && matches(request, event)
                    && (from == null || event.start >= from && event.start < from + DAY)) {
                found.add(event);
            }
        }
        int hitsPerPage = request.path("hitsPerPage").asInt() > 0 ? request.path("hitsPerPage").asInt()
                : DEFAULT_PAGE_SIZE;
        int page = Math.max(1, request.path("page").asInt());
        ObjectNode list = StandInServer.MAPPER.createObjectNode();
        list.put("hitsPerPage", hitsPerPage);
        list.put("page", page);
        list.put("count", found.size());
        ArrayNode events = list.putArray("events");
        float min = 0;
        float max = 0;
        for (int i = (page - 1) * hitsPerPage; i < Math.min(found.size(), page * hitsPerPage); i++) {
            ObjectNode event = found.get(i).toJson(now, 1);
            events.add(event);
            for (JsonNode market : event.get("markets")) {
                for (JsonNode outcome : market.get("outcomes")) {
                    float odds = outcome.get("fixedOdds").floatValue();
                    min = min == 0 ? odds : Math.min(min, odds);
                    max = Math.max(max, odds);
                }
            }
        }
        list.put("minOdds", min);
        list.put("maxOdds", max);
        return list;
    }

    /**
     * The finished events of the last interval days that match the filters, the market type and
     * searchBy (part of the event's name), grouped by day (type "date") and by sport and
     * competition, or only by sport and competition (type "event").
     */
    private JsonNode results(JsonNode request, long now) {
        long from = now - Math.max(1, request.path("interval").asInt(1)) * DAY;
        boolean preMatchOnly = !"ALL".equals(request.path("market").asText("PRE_MATCH"));
        String searchBy = request.path("searchBy").asText("").toLowerCase();
        boolean byEvent = "event".equals(request.path("type").asText());
        // day -> sport and competition -> events, the newest day first
        Map<String, Map<String, ObjectNode>> days = new LinkedHashMap<>();
        List<Catalogue.Event> finished = sorted(now, Catalogue.State.FINISHED);
        for (int i = finished.size() - 1; i >= 0; i--) {
            Catalogue.Event event = finished.get(i);
            if (event.start < from || preMatchOnly && !event.prematch || !matches(request, event)
                    || !event.name.toLowerCase().contains(searchBy)) {
                continue;
            }
            String day = byEvent ? ""
                    : Instant.ofEpochMilli(event.start).atZone(ZoneId.systemDefault()).toLocalDate().toString();
            Map<String, ObjectNode> groups = days.computeIfAbsent(day, d -> new LinkedHashMap<>());
            String key = event.sportId() + "/" + event.competitionId();
            ObjectNode group = groups.get(key);
            if (group == null) {
                group = StandInServer.MAPPER.createObjectNode();
                group.put("sportId", event.sportId());
                group.put("sportName", event.sport.get("name").asText());
                group.put("competitionId", event.competitionId());
                group.put("competitionName", event.competition.get("name").asText());
                group.putArray("events");
                groups.put(key, group);
            }
            ((ArrayNode) group.get("events")).add(event.toJson(now, Integer.MAX_VALUE));
        }
        ArrayNode data = StandInServer.MAPPER.createArrayNode();
        for (Map.Entry<String, Map<String, ObjectNode>> day : days.entrySet()) {
            if (byEvent) {
                data.addAll(day.getValue().values());
            } else {
                data.addObject().put("date", day.getKey()).putArray("sportCompetitions")
                        .addAll(day.getValue().values());
            }
        }
        return data;
    }

    /**
     * The current odds of each requested event, market and outcome that exists.
     */
    private JsonNode oddsCheck(JsonNode request, long now) {
        ArrayNode data = StandInServer.MAPPER.createArrayNode();
        for (JsonNode detail : request.path("details")) {
            Catalogue.Event event = catalogue.event(detail.path("eventId").asLong());
            Catalogue.Market market = event == null ? null : event.market(detail.path("marketId").asLong());
            if (market == null) {
                continue;
            }
            JsonNode outcomes = market.kind.get("outcomes");
            for (int i = 0; i < outcomes.size(); i++) {
                if (outcomes.get(i).get("outcomeNo").asInt() == detail.path("outcomeNo").asInt()) {
                    data.addObject().put("eventId", event.id).put("marketId", market.id)
                            .put("outcomeNo", outcomes.get(i).get("outcomeNo").asInt())
                            .put("fixedOdds", event.odds(market, i, now));
                }
            }
        }
        return data;
    }
}
