package hu.dravalor.tippmix.network.DTO;

import java.util.Date;
import java.util.List;

/**
 * Tippmix data transfer object for a single event instance.
 */
public class DTOEvent implements Comparable<DTOEvent> {
    /**
     * Identity is eventId alone: equals and hashCode ignore every other field. Two snapshots of
     * one event with different eventVersion, score or markets are equal and collide in sets and
     * maps.
     */
    private long eventId;
    private String eventName;
    /**
     * The date is parsed by the shared mapper's default Date handling. compareTo requires it to be
     * non-null on both events.
     */
    private Date eventDate;
    private int sportId;
    private String sportName;
    private String competitionName;
    /**
     * Stored as an int flag, 1 for live and 0 otherwise; it defaults to 0 when absent.
     */
    private int isLive;
    private boolean hasVisiblePrematchMarket;

    private List<DTOTeam> eventParticipants;

    /**
     * The markets list holds only the markets returned with the event. Markets cut off by the
     * response limit are counted separately in remainingPrematchMarketCount.
     */
    private List<DTOMarket> markets;
    private List<DTOScoreResult> scoreResults;

    /**
     * The full prematch market count is markets.size() plus this value. For example, 5 returned
     * and 12 remaining means 17 in total.
     */
    private int remainingPrematchMarketCount;

    /**
     * The status is stored as received; nothing here checks it against BettingStatus.
     */
    private int bettingStatus;

    private String currentScore;
    private String liveScoreStatusDesc;

    private long eventVersion;

    /**
     * @return Event id.
     */
    public long getEventId() {
        return eventId;
    }

    /**
     * @param eventId
     *            Event id.
     */
    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    /**
     * @return Event name.
     */
    public String getEventName() {
        return eventName;
    }

    /**
     * @param eventName
     *            Event name.
     */
    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    /**
     * @return Event date.
     */
    public Date getEventDate() {
        return eventDate;
    }

    /**
     * @param eventDate
     *            Event date.
     */
    public void setEventDate(Date eventDate) {
        this.eventDate = eventDate;
    }

    /**
     * @return Sport id.
     */
    public int getSportId() {
        return sportId;
    }

    /**
     * @param sportId
     *            Sport id.
     */
    public void setSportId(int sportId) {
        this.sportId = sportId;
    }

    /**
     * @return Sport name.
     */
    public String getSportName() {
        return sportName;
    }

    /**
     * @param sportName
     *            Sport name.
     */
    public void setSportName(String sportName) {
        this.sportName = sportName;
    }

    /**
     * @return Competition name.
     */
    public String getCompetitionName() {
        return competitionName;
    }

    /**
     * @param competitionName
     *            Competition name.
     */
    public void setCompetitionName(String competitionName) {
        this.competitionName = competitionName;
    }

    /**
     * @return 1 if the event is live, 0 otherwise.
     */
    public int getIsLive() {
        return isLive;
    }

    /**
     * @param isLive
     *            1 if the event is live, 0 otherwise.
     */
    public void setIsLive(int isLive) {
        this.isLive = isLive;
    }

    /**
     * @return true if the event has any visible market.
     */
    public boolean isHasVisiblePrematchMarket() {
        return hasVisiblePrematchMarket;
    }

    /**
     * @param hasVisiblePrematchMarket
     *            true if the event has any visible market.
     */
    public void setHasVisiblePrematchMarket(boolean hasVisiblePrematchMarket) {
        this.hasVisiblePrematchMarket = hasVisiblePrematchMarket;
    }

    /**
     * @return List of event participants.
     */
    public List<DTOTeam> getEventParticipants() {
        return eventParticipants;
    }

    /**
     * @param eventParticipants
     *            List of event participants.
     */
    public void setEventParticipants(List<DTOTeam> eventParticipants) {
        this.eventParticipants = eventParticipants;
    }

    /**
     * @return List of event markets. Note: Sports events do not contain visible
     *         markets by default.
     */
    public List<DTOMarket> getMarkets() {
        return markets;
    }

    /**
     * @param markets
     *            List of event markets. Note: Sports events do not contain
     *            visible markets by default.
     */
    public void setMarkets(List<DTOMarket> markets) {
        this.markets = markets;
    }

    /**
     * @return When fetching the active events there is a limit on the maximum
     *         number of markets in the response. This field contains the number
     *         of the markets that were left out from the market list.
     */
    public int getRemainingPrematchMarketCount() {
        return remainingPrematchMarketCount;
    }

    /**
     * @param remainingPrematchMarketCount
     *            When fetching the active events there is a limit on the
     *            maximum number of markets in the response. This field contains
     *            the number of the markets that were left out from the market
     *            list.
     */
    public void setRemainingPrematchMarketCount(int remainingPrematchMarketCount) {
        this.remainingPrematchMarketCount = remainingPrematchMarketCount;
    }

    /**
     * @return Score list for the event.
     */
    public List<DTOScoreResult> getScoreResults() {
        return scoreResults;
    }

    /**
     * @param scoreResults
     *            Score list for the event.
     */
    public void setScoreResults(List<DTOScoreResult> scoreResults) {
        this.scoreResults = scoreResults;
    }

    /**
     * Betting status according to {@link BettingStatus}.
     */
    public int getBettingStatus() {
        return bettingStatus;
    }
    
    /**
     * Set betting status according to {@link BettingStatus}.
     * @param bettingStatus Betting status.
     */
    public void setBettingStatus(int bettingStatus) {
        this.bettingStatus = bettingStatus;
    }

    /**
     * @return String representation of the score, e.g. 1-0. If the live score is not available then the returned value will be null.
     */
    public String getCurrentScore() {
        return currentScore;
    }

    /**
     * @param currentScore
     *            String representation of the score, e.g. 1-0. If the live score is not available then the returned value will be null.
     */
    public void setCurrentScore(String currentScore) {
        this.currentScore = currentScore;
    }

    /**
     * Display name of the current status of the event, e.g. Half time. 
     * If live score status is not available then the returned value will be null.
     */
    public String getLiveScoreStatusDesc() {
        return liveScoreStatusDesc;
    }
    
    /**
     * Set display name of the current status of the event, e.g. Half time.
     * If live score status is not available then the returned value will be null.
     * @param liveScoreStatusDesc
     */
    public void setLiveScoreStatusDesc(String liveScoreStatusDesc) {
        this.liveScoreStatusDesc = liveScoreStatusDesc;
    }

    /**
     * @return Event version.
     */
    public long getEventVersion() {
        return eventVersion;
    }

    /**
     * @param eventVersion
     *            Event version.
     */
    public void setEventVersion(long eventVersion) {
        this.eventVersion = eventVersion;
    }

    @Override
    public int compareTo(DTOEvent another) {
        // Events are ordered by eventDate only. Sorted sets and maps therefore treat two different
        // events with the same date as the same key. A null date on either side throws
        // NullPointerException.
        return getEventDate().compareTo(another.getEventDate());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DTOEvent) {
            return getEventId() == ((DTOEvent) o).getEventId();
        }
        // Arguments that are not a DTOEvent, including null, fall through to Object.equals and are
        // never equal.
        return super.equals(o);
    }
    
    @Override
    public int hashCode() {
        // The long id is truncated to its low 32 bits. For example, ids 1 and 4294967297 (2^32 +
        // 1) both hash to 1. Equal ids still always give equal hashes.
        return (int)getEventId();
    }
}
