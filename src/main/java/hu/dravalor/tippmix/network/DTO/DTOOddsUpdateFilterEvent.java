package hu.dravalor.tippmix.network.DTO;

/**
 * One outcome whose current odds are asked for, with the odds the tip holds now. Send to the
 * server only.
 */
public class DTOOddsUpdateFilterEvent extends DTOBase {
    private long eventId;
    private long marketId;
    private int outcomeNo;
    private float fixedOdds;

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
     * @return Fixed odds.
     */
    public float getFixedOdds() {
        return fixedOdds;
    }

    /**
     * @param fixedOdds
     *            Fixed odds.
     */
    public void setFixedOdds(float fixedOdds) {
        this.fixedOdds = fixedOdds;
    }
}
