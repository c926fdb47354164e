package hu.dravalor.tippmix;

import hu.dravalor.tippmix.manager.model.Tip;
import hu.dravalor.tippmix.network.DTO.DTOEvent;
import hu.dravalor.tippmix.network.DTO.DTOMarket;
import hu.dravalor.tippmix.network.DTO.DTOOutcome;
import hu.dravalor.tippmix.ui.adapter.ActiveEventsAdapter;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Test data: tips built from the betting API's DTOs the way the app's adapters build them (an
 * event with one H/D/V market whose outcomes are numbered 1 to 3, real numbers "1" to "3").
 */
public final class CouponFixtures {

    public static final long DAY = 24L * 60 * 60 * 1000;

    private CouponFixtures() {
    }

    /** A tip on outcome outcomeNo of market marketId of event eventId, minimum combination 1. */
    public static Tip tip(long eventId, long marketId, int outcomeNo, float odds) {
        return tip(eventId, marketId, outcomeNo, odds, 1);
    }

    public static Tip tip(long eventId, long marketId, int outcomeNo, float odds, int minCombi) {
        DTOEvent event = new DTOEvent();
        event.setEventId(eventId);
        event.setEventName("Home" + eventId + " - Away" + eventId);
        event.setEventDate(new Date(1700000000000L + eventId * DAY));
        event.setSportName("Labdarúgás");
        event.setCompetitionName("NB I");
        event.setEventVersion(3);
        DTOMarket market = new DTOMarket();
        market.setMarketId(marketId);
        market.setMarketName("1X2 " + marketId);
        market.setMarketRealNo(String.valueOf(100 + marketId));
        market.setMinCombiCount(minCombi);
        market.setOutcomeCount(3);
        market.setMarketVersion(5);
        DTOOutcome chosen = null;
        market.setOutcomes(new LinkedList<DTOOutcome>());
        for (int no = 1; no <= 3; no++) {
            DTOOutcome outcome = new DTOOutcome();
            outcome.setOutcomeNo(no);
            outcome.setOutcomeRealNo(String.valueOf(no));
            outcome.setOutcomeName(no == 1 ? "Hazai" : no == 2 ? "Döntetlen" : "Vendég");
            outcome.setFixedOdds(no == outcomeNo ? odds : 1.5f + no);
            market.getOutcomes().add(outcome);
            if (no == outcomeNo) {
                chosen = outcome;
            }
        }
        event.setMarkets(new LinkedList<>(Arrays.asList(market)));
        return new Tip(market, chosen, event);
    }

    /** A tick listener that writes down what it is told: "added", "error" or "removed". */
    public static ActiveEventsAdapter.OnTipSelectedListener recorder(final List<String> told) {
        return new ActiveEventsAdapter.OnTipSelectedListener() {
            @Override
            public void onTipAdded(Tip tip) {
                told.add("added");
            }

            @Override
            public void onTipAddedError(Tip tip) {
                told.add("error");
            }

            @Override
            public void onTipRemoved(Tip tip) {
                told.add("removed");
            }
        };
    }

    /** Settles the tip's market as the result server reports it: winner real number and name. */
    public static void settle(Tip tip, String winnerRealNo) {
        tip.getMarket().setWinnerOutcomeRealNo(winnerRealNo);
        tip.getMarket().setWinnerOutcomeName("result " + winnerRealNo);
    }
}
