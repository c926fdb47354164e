/*
 * Represents one betting selection: an event, one market of that event, and the chosen outcome in
 * that market. The selection converts to and from a JSON string through the nested DTOTip carrier.
 * Reading JSON rebuilds the event from flat fields and finds the chosen outcome inside the stored
 * market by its real number. One static Jackson mapper, shared by all instances, ignores unknown
 * properties on read and leaves out null fields on write. Odds updates change the held outcome in
 * place and raise a flag that nothing here clears. Restrictions hold the other tips on the same
 * event and are rebuilt from a list the caller supplies.
 */
package hu.dravalor.tippmix.manager.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import hu.dravalor.tippmix.Constants;
import hu.dravalor.tippmix.network.DTO.DTOEvent;
import hu.dravalor.tippmix.network.DTO.DTOMarket;
import hu.dravalor.tippmix.network.DTO.DTOOddsUpdateEvent;
import hu.dravalor.tippmix.network.DTO.DTOOutcome;
import hu.dravalor.tippmix.network.DTO.DTOScoreResult;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class Tip {

    public enum ResultType {

        NO_RESULT,

        WON,

        FAIL,

        DELETED

    }

    /**
     * Flat JSON shape of a tip. Event fields are copied one by one and the whole market is kept.
     * Only the real number of the chosen outcome is stored, and the JSON constructor resolves it
     * back to an outcome object from the market's outcome list.
     */
    public static class DTOTip {
        private long eventId;

        private String eventName;

        private Date eventDate;

        private String sportName;

        private String competitionName;

        private List<DTOScoreResult> scoreResults;

        private long eventVersion;

        private DTOMarket market;

        private String outcomeRealNo;

        private boolean pined;

        public long getEventId() {
            return eventId;
        }

        public void setEventId(long eventId) {
            this.eventId = eventId;
        }

        public String getEventName() {
            return eventName;
        }

        public void setEventName(String eventName) {
            this.eventName = eventName;
        }

        public Date getEventDate() {
            return eventDate;
        }

        public void setEventDate(Date eventDate) {
            this.eventDate = eventDate;
        }

        public String getSportName() {
            return sportName;
        }

        public void setSportName(String sportName) {
            this.sportName = sportName;
        }

        public String getCompetitionName() {
            return competitionName;
        }

        public void setCompetitionName(String competitionName) {
            this.competitionName = competitionName;
        }

        public List<DTOScoreResult> getScoreResults() {
            return scoreResults;
        }

        public void setScoreResults(List<DTOScoreResult> scoreResults) {
            this.scoreResults = scoreResults;
        }

        public DTOMarket getMarket() {
            return market;
        }

        public void setMarket(DTOMarket market) {
            this.market = market;
        }

        public String getOutcomeRealNo() {
            return outcomeRealNo;
        }

        public void setOutcomeRealNo(String outcomeRealNo) {
            this.outcomeRealNo = outcomeRealNo;
        }

        public boolean isPined() {
            return pined;
        }

        public void setPined(boolean pined) {
            this.pined = pined;
        }

        public long getEventVersion() {
            return eventVersion;
        }

        public void setEventVersion(long eventVersion) {
            this.eventVersion = eventVersion;
        }
    }

    private DTOMarket market;

    private DTOOutcome outcome;

    private DTOEvent event;

    /**
     * Set to true by update when an accepted odds update differs from the current odds; no method
     * in this class sets it back to false.
     */
    private boolean oddsChanged;

    private boolean isPined = false;

    /**
     * Other tips that share this tip's event; filled only by setRestrictions, empty after either
     * constructor.
     */
    private List<Tip> restrictions;

    /**
     * Shared by every Tip; configured once in the static block below before any instance reads or
     * writes JSON.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    static {

        // Lets JSON with extra fields still deserialize into DTOTip instead of throwing.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        // Null fields are omitted from written JSON, so a DTOTip with a null event name simply has
        // no such key.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }

    /**
     * Stores the given objects by reference, so later odds updates through this tip also change
     * the caller's outcome object.
     */
    public Tip(DTOMarket market, DTOOutcome outcome, DTOEvent event) {

        this.market = market;
        this.outcome = outcome;
        this.event = event;

        restrictions = new LinkedList<>();
    }

    /**
     * Restores a tip from the JSON that writeToParcel produces. On an IOException the stack trace
     * is printed, and the tip keeps whatever fields were set before the failure, possibly all
     * null.
     */
    public Tip(String json) {

        // Created before the try block so the list exists even when parsing fails.
        restrictions = new LinkedList<>();

        try {

            DTOTip dtoTip = mapper.readValue(json, DTOTip.class);

            // A new event is built from the flat fields; any event properties not copied here stay
            // at their defaults.
            event = new DTOEvent();
            event.setEventId(dtoTip.getEventId());
            event.setEventName(dtoTip.getEventName());
            event.setEventDate(dtoTip.getEventDate());
            event.setSportName(dtoTip.getSportName());
            event.setCompetitionName(dtoTip.getCompetitionName());
            event.setScoreResults(dtoTip.getScoreResults());
            event.setEventVersion(dtoTip.getEventVersion());

            market = dtoTip.getMarket();

            // Linear search for the outcome whose real number equals the stored one. For example,
            // if the stored number is B and the outcomes are A, B, C, the loop stops at index 1.
            int outcomeId = 0;

            while(outcomeId < market.getOutcomes().size()
                    && !dtoTip.getOutcomeRealNo().equals(market.getOutcomes().get(outcomeId).getOutcomeRealNo())) {

                outcomeId++;
            }

            // When no outcome matches, the index reaches the list size and outcome is left unset.
            if(outcomeId < market.getOutcomes().size()) {

                outcome = market.getOutcomes().get(outcomeId);
            }

            isPined = dtoTip.isPined();
        }
        catch (IOException e) {

            e.printStackTrace();
        }
    }

    public DTOMarket getMarket() {
        return market;
    }

    public DTOOutcome getOutcome() {
        return outcome;
    }

    public DTOEvent getEvent() {
        return event;
    }

    public void setIsPined(boolean isPined) {
        this.isPined = isPined;
    }

    public boolean isPined() {
        return isPined;
    }

    /**
     * Two tips are equal when market, outcome and event are all equal. For a non-Tip argument the
     * call falls back to Object.equals, which is false because that object is not this one.
     */
    @Override
    public boolean equals(Object obj) {

        if(obj instanceof Tip) {

            return market.equals(((Tip)obj).getMarket())
                    && outcome.equals(((Tip)obj).getOutcome())
                    && event.equals(((Tip)obj).getEvent());
        }

        return super.equals(obj);
    }

    /**
     * Matches on event and market only and ignores the chosen outcome; Coupon.containsEvent uses
     * it to find every tip on one market.
     */
    public boolean isMarketEquals(DTOEvent event, DTOMarket market) {

        return event.equals(getEvent()) && market.equals(getMarket());
    }

    /**
     * Same as isMarketEquals, but the chosen outcome must also be equal.
     */
    public boolean isOutcomeEquals(DTOEvent event, DTOMarket market, DTOOutcome outcome) {

        return event.equals(getEvent())
                && market.equals(getMarket())
                && outcome.equals(getOutcome());
    }

    public List<Tip> getRestrictions() {
        return restrictions;
    }

    /**
     * Clears the list, then refills it from the given tips. It keeps each tip with an equal event
     * except tips equal to this one, so this tip and any duplicate of it are skipped.
     */
    public void setRestrictions(List<Tip> tips) {

        restrictions.clear();

        for(Tip tip : tips) {

            if(!equals(tip) && tip.getEvent().equals(getEvent())) {

                restrictions.add(tip);
            }
        }
    }

    /**
     * A null winner means NO_RESULT and the literal "DELETED" means DELETED. Otherwise WON needs
     * the winner to equal this outcome's real number.
     */
    public ResultType isWon() {

        if(market.getWinnerOutcomeRealNo() != null) {

            if(Constants.DELETED_EVENT_STRING.equals(market.getWinnerOutcomeRealNo())) {

                return ResultType.DELETED;
            }
            else if(market.getWinnerOutcomeRealNo().equals(outcome.getOutcomeRealNo())) {

                return ResultType.WON;
            }
            else {

                return ResultType.FAIL;
            }
        }

        return ResultType.NO_RESULT;
    }

    /**
     * An update applies only when event id, market id and outcome number all match by value; the
     * outcome's real number plays no part here.
     */
    public boolean isUpdateValid(DTOOddsUpdateEvent updateEvent) {

        return event.getEventId() == updateEvent.getEventId()
                && market.getMarketId() == updateEvent.getMarketId()
                && outcome.getOutcomeNo() == updateEvent.getOutcomeNo();

    }

    /**
     * For a matching update, the flag is raised only when the odds differ, but the new odds are
     * stored in either case.
     */
    public void update(DTOOddsUpdateEvent updateEvent) {

        if(isUpdateValid(updateEvent)){

            if(updateEvent.getFixedOdds() != outcome.getFixedOdds()) {

                oddsChanged = true;
            }

            outcome.setFixedOdds(updateEvent.getFixedOdds());
        }
    }

    public boolean isOddsChanged() {
        return oddsChanged;
    }

    /**
     * Serializes the tip into the JSON that the string constructor reads back, and returns null if
     * Jackson fails. Only the outcome's real number is written, so reading back finds the outcome
     * only if the written market still lists it.
     */
    public String writeToParcel() {

        DTOTip dtoTip = new DTOTip();

        dtoTip.setEventId(event.getEventId());
        dtoTip.setEventName(event.getEventName());
        dtoTip.setEventDate(event.getEventDate());
        dtoTip.setSportName(event.getSportName());
        dtoTip.setCompetitionName(event.getCompetitionName());
        dtoTip.setScoreResults(event.getScoreResults());
        dtoTip.setEventVersion(event.getEventVersion());
        dtoTip.setMarket(market);
        dtoTip.setOutcomeRealNo(outcome.getOutcomeRealNo());
        dtoTip.setPined(isPined);

        try {

            return mapper.writeValueAsString(dtoTip);
        }
        catch (JsonProcessingException e) {

            e.printStackTrace();
        }

        return null;
    }
}
