package hu.dravalor.tippmix.network.DTO;

/**
 * Tippmix data transfer object for a single tip of a coupon sent to the stats service.
 */
public class DTOTip extends DTOBase {
    private long eventId;
    private long marketId;
    private float odds;
    private int outcomeNo;
    private boolean pinned;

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
     * @return Market id.
     */
    public long getMarketId() {
        return marketId;
    }

    /**
     * @param marketId
     *            Market id.
     */
    public void setMarketId(long marketId) {
        this.marketId = marketId;
    }

    /**
     * @return Odds of the tip when it was posted.
     */
    public float getOdds() {
        return odds;
    }

    /**
     * @param odds
     *            Odds of the tip when it was posted.
     */
    public void setOdds(float odds) {
        this.odds = odds;
    }

    /**
     * @return Outcome number.
     */
    public int getOutcomeNo() {
        return outcomeNo;
    }

    /**
     * @param outcomeNo
     *            Outcome number.
     */
    public void setOutcomeNo(int outcomeNo) {
        this.outcomeNo = outcomeNo;
    }

    /**
     * @return true if the tip is pinned.
     */
    public boolean isPinned() {
        return pinned;
    }

    /**
     * @param pinned
     *            true if the tip is pinned.
     */
    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }
}
