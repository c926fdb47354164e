/*
 * Part of the stand-in for the betting API: the sports, countries (competition groups),
 * competitions and events of the data file, and what each event looks like at a given moment
 * (upcoming, live with its current score and moving odds, or finished with its results).
 */
package hu.dravalor.tippmix.stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The events of the data file. Start times in the file are minutes from the server's start, and
 * an event lasts its sport's minutes: before that it is upcoming, then live, then finished.
 */
final class Catalogue {

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            .withZone(ZoneOffset.UTC);
    private static final long MINUTE = 60000L;

    enum State {
        UPCOMING, LIVE, FINISHED
    }

    final Map<Integer, JsonNode> sports = new LinkedHashMap<>();
    final Map<Integer, JsonNode> groups = new LinkedHashMap<>();
    final Map<Integer, JsonNode> competitions = new LinkedHashMap<>();
    final List<Event> events = new ArrayList<>();

    Catalogue(JsonNode data, long startMillis) {
        for (JsonNode sport : data.get("sports")) {
            sports.put(sport.get("id").asInt(), sport);
        }
        for (JsonNode group : data.get("competitionGroups")) {
            groups.put(group.get("id").asInt(), group);
        }
        for (JsonNode competition : data.get("competitions")) {
            competitions.put(competition.get("id").asInt(), competition);
        }
        JsonNode kinds = data.get("marketKinds");
        for (JsonNode node : data.get("events")) {
            Event event = new Event();
            event.id = node.get("id").asLong();
            event.version = node.get("version").asLong();
            event.competition = competitions.get(node.get("competitionId").asInt());
            event.sport = sports.get(event.competition.get("sportId").asInt());
            event.participants = node.get("participants");
            event.name = event.participants.get(0).asText() + " - " + event.participants.get(1).asText();
            event.start = startMillis + node.get("start").asLong() * MINUTE;
            event.end = event.start + event.sport.get("minutes").asLong() * MINUTE;
            event.prematch = node.path("prematch").asBoolean(true);
            event.score = node.get("score");
            for (JsonNode m : node.get("markets")) {
                Market market = new Market();
                market.id = m.get("id").asLong();
                market.version = m.get("version").asLong();
                market.number = m.get("number").asText();
                market.kind = kinds.get(m.get("kind").asText());
                market.odds = m.get("odds");
                market.winner = m.get("winner").asText();
                event.markets.add(market);
            }
            events.add(event);
        }
    }

    static String date(long millis) {
        return ISO.format(Instant.ofEpochMilli(millis));
    }

    /**
     * @return the event with the id, or null
     */
    Event event(long id) {
        for (Event event : events) {
            if (event.id == id) {
                return event;
            }
        }
        return null;
    }

    static final class Market {
        long id;
        long version;
        String number;
        JsonNode kind;
        JsonNode odds;
        /**
         * The winning outcome's real number, or DELETED for a market that was called off.
         */
        String winner;

        JsonNode outcome(int outcomeNo) {
            for (JsonNode outcome : kind.get("outcomes")) {
                if (outcome.get("outcomeNo").asInt() == outcomeNo) {
                    return outcome;
                }
            }
            return null;
        }

        boolean deleted() {
            return "DELETED".equals(winner);
        }
    }

    final class Event {
        long id;
        long version;
        String name;
        JsonNode sport;
        JsonNode competition;
        JsonNode participants;
        long start;
        long end;
        /**
         * false for an event offered only live.
         */
        boolean prematch;
        JsonNode score;
        final List<Market> markets = new ArrayList<>();

        State state(long now) {
            return now < start ? State.UPCOMING : now < end ? State.LIVE : State.FINISHED;
        }

        int sportId() {
            return sport.get("id").asInt();
        }

        int groupId() {
            return competition.get("competitionGroupId").asInt();
        }

        int competitionId() {
            return competition.get("id").asInt();
        }

        /**
         * Share of the playing time gone, in whole minutes: 0 before the start, 1 from the end.
         */
        double progress(long now) {
            long minutes = Math.max(0, Math.min(end, now) - start) / MINUTE;
            return (double) minutes / ((end - start) / MINUTE);
        }

        Market market(long marketId) {
            for (Market market : markets) {
                if (market.id == marketId) {
                    return market;
                }
            }
            return null;
        }

        /**
         * The odds of an outcome at the moment. Once the event runs, the winning outcome's odds
         * fall towards 1 and the others' rise as the playing time goes; a called-off market keeps
         * its odds.
         */
        float odds(Market market, int index, long now) {
            double base = market.odds.get(index).asDouble();
            double progress = progress(now);
            if (progress > 0 && !market.deleted()) {
                String realNo = market.kind.get("outcomes").get(index).get("outcomeRealNo").asText();
                base = realNo.equals(market.winner) ? 1 + (base - 1) * (1 - progress) : base * (1 + 3 * progress);
            }
            return (float) (Math.max(101, Math.round(base * 100)) / 100.0);
        }

        /**
         * The score at the moment, the goals of the final score coming evenly over the playing
         * time.
         */
        int score(int participant, long now) {
            return (int) Math.floor(score.get(participant).asInt() * progress(now));
        }

        /**
         * The event as the betting API sends it at the moment.
         *
         * @param marketLimit how many markets to send (the main one first); the rest are counted
         *                    in remainingPrematchMarketCount
         */
        ObjectNode toJson(long now, int marketLimit) {
            State state = state(now);
            ObjectNode json = StandInServer.MAPPER.createObjectNode();
            json.put("eventId", id);
            json.put("eventVersion", version);
            json.put("eventName", name);
            json.put("eventDate", date(start));
            json.put("sportId", sportId());
            json.put("sportName", sport.get("name").asText());
            json.put("competitionName", competition.get("name").asText());
            json.put("isLive", state == State.LIVE ? 1 : 0);
            json.put("hasVisiblePrematchMarket", state == State.UPCOMING && prematch);
            json.put("bettingStatus", state == State.FINISHED ? -1 : 0);
            ArrayNode teams = json.putArray("eventParticipants");
            for (int i = 0; i < participants.size(); i++) {
                teams.addObject().put("id", i + 1).put("name", participants.get(i).asText());
            }
            if (state == State.LIVE) {
                json.put("currentScore", score(0, now) + "-" + score(1, now));
                json.put("liveScoreStatusDesc", ((now - start) / MINUTE + 1) + ". perc");
            } else if (state == State.FINISHED) {
                json.putArray("scoreResults").addObject().put("scoreTypeNo", 1)
                        .put("scoreTypeName", "Végeredmény").put("scoreParticipant1", score.get(0).asInt())
                        .put("scoreParticipant2", score.get(1).asInt()).put("cancelled", false);
            }
            ArrayNode marketList = json.putArray("markets");
            int count = Math.min(marketLimit, markets.size());
            for (int m = 0; m < count; m++) {
                marketList.add(marketJson(markets.get(m), m == 0, state == State.FINISHED, now));
            }
            json.put("remainingPrematchMarketCount", markets.size() - count);
            return json;
        }

        private ObjectNode marketJson(Market market, boolean main, boolean finished, long now) {
            ObjectNode json = StandInServer.MAPPER.createObjectNode();
            JsonNode outcomes = market.kind.get("outcomes");
            json.put("marketId", market.id);
            json.put("marketVersion", market.version);
            json.put("marketRealNo", market.number);
            json.put("marketName", market.kind.get("name").asText());
            json.put("marketType", market.kind.get("type").asInt());
            json.put("minCombiCount", market.kind.get("minCombiCount").asInt());
            json.put("mainMarket", main ? 0 : 1);
            json.put("outcomeCount", outcomes.size());
            ArrayNode list = json.putArray("outcomes");
            for (int i = 0; i < outcomes.size(); i++) {
                JsonNode outcome = outcomes.get(i);
                list.addObject().put("outcomeNo", outcome.get("outcomeNo").asInt())
                        .put("outcomeRealNo", outcome.get("outcomeRealNo").asText())
                        .put("outcomeName", outcome.get("name").asText())
                        .put("fixedOdds", odds(market, i, now));
                if (finished && outcome.get("outcomeRealNo").asText().equals(market.winner)) {
                    json.put("winnerOutcomeRealNo", market.winner);
                    json.put("winnerOutcomeName", outcome.get("name").asText());
                }
            }
            if (finished && market.deleted()) {
                // A called-off market has a winner name and no winning outcome.
                json.put("winnerOutcomeName", "Törölve");
            }
            return json;
        }
    }
}
