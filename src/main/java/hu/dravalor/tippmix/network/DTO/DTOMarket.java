package hu.dravalor.tippmix.network.DTO;

import java.util.List;

/**
 * Tippmix data transfer object for a single market instance.
 */
public class DTOMarket {
    /**
     * Equality uses marketId alone, so version, outcomes, odds and winner fields are ignored.
     */
    private long marketId;
    private String marketName;
    private int marketType;
    /**
     * Both bounds default to 0 when omitted, which looks the same as an explicit 0.
     */
    private int minCombiCount;
    private int maxCombiCount;
    private int marketTypePriority;
    private int mainMarket;
    private String marketRealNo;
    private List<DTOOutcome> outcomes;
    /**
     * The two winner fields stay null until the event is finished and the market is won by live
     * score. winnerOutcomeRealNo holds the same kind of value as DTOOutcome.getOutcomeRealNo.
     */
    private String winnerOutcomeName;
    /**
     * This value is read from its own JSON field, and nothing here keeps it equal to
     * outcomes.size().
     */
    private int outcomeCount;
    private String winnerOutcomeRealNo;

    private long marketVersion;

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
     * @return Market name.
     */
    public String getMarketName() {
        return marketName;
    }

    /**
     * @param marketName
     *            Market name.
     */
    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    /**
     * @return Market type.
     */
    public int getMarketType() {
        return marketType;
    }

    /**
     * @param marketType
     *            Market type.
     */
    public void setMarketType(int marketType) {
        this.marketType = marketType;
    }

    /**
     * @return Minimal combination count for this market.
     */
    public int getMinCombiCount() {
        return minCombiCount;
    }

    /**
     * @param minCombiCount
     *            Minimal combination count for this market.
     */
    public void setMinCombiCount(int minCombiCount) {
        this.minCombiCount = minCombiCount;
    }

    /**
     * @return Maximum combination count for this market.
     */
    public int getMaxCombiCount() {
        return maxCombiCount;
    }

    /**
     * @param maxCombiCount
     *            Maximum combination count for this market.
     */
    public void setMaxCombiCount(int maxCombiCount) {
        this.maxCombiCount = maxCombiCount;
    }

    /**
     * @return Market type priority inside its event according to
     *         {@link MarketTypePriority}.
     */
    public int getMarketTypePriority() {
        return marketTypePriority;
    }

    /**
     * @param marketTypePriority
     *            Market type priority inside its event according to
     *            {@link MarketTypePriority}.
     */
    public void setMarketTypePriority(int marketTypePriority) {
        this.marketTypePriority = marketTypePriority;
    }

    /**
     * @return 0 if the market is top market, otherwise it is a drilldown market.
     */
    public int getMainMarket() {
        return mainMarket;
    }

    /**
     * @param mainMarket 0 if the market is top market, otherwise it is a drilldown market.
     */
    public void setMainMarket(int mainMarket) {
        this.mainMarket = mainMarket;
    }

    /**
     * @return Id of the market received from the image path.
     */
    public String getMarketRealNo() {
        return marketRealNo;
    }

    /**
     * @param marketRealNo
     *            Id of the market received from the image path.
     */
    public void setMarketRealNo(String marketRealNo) {
        this.marketRealNo = marketRealNo;
    }

    /**
     * @return List of outcomes.
     */
    public List<DTOOutcome> getOutcomes() {
        return outcomes;
    }

    /**
     * @param outcomes
     *            List of outcomes.
     */
    public void setOutcomes(List<DTOOutcome> outcomes) {
        this.outcomes = outcomes;
    }

    /**
     * @return If the event was finished and market is won by the live score
     *         then this is the outcome id back from the image path.
     */
    public String getWinnerOutcomeRealNo() {
        return winnerOutcomeRealNo;
    }

    /**
     * @param winnerOutcomeRealNo
     *            If the event was finished and market is won by the live score
     *            then this is the outcome id back from the image path.
     */
    public void setWinnerOutcomeRealNo(String winnerOutcomeRealNo) {
        this.winnerOutcomeRealNo = winnerOutcomeRealNo;
    }

    /**
     * @return Number of outcomes.
     */
    public int getOutcomeCount() {
        return outcomeCount;
    }

    /**
     * @param outcomeCount
     *            Number of outcomes.
     */
    public void setOutcomeCount(int outcomeCount) {
        this.outcomeCount = outcomeCount;
    }

    /**
     * @return If the event was finished and market is won by the live score
     *         then this is the winner outcome name.
     */
    public String getWinnerOutcomeName() {
        return winnerOutcomeName;
    }

    /**
     * @param winnerOutcomeName
     *            If the event was finished and market is won by the live score
     *            then this is the winner outcome name.
     */
    public void setWinnerOutcomeName(String winnerOutcomeName) {
        this.winnerOutcomeName = winnerOutcomeName;
    }

    /**
     * @return Market version.
     */
    public long getMarketVersion() {
        return marketVersion;
    }

    /**
     * @param marketVersion
     *            Market version.
     */
    public void setMarketVersion(long marketVersion) {
        this.marketVersion = marketVersion;
    }
    
    @Override
    public boolean equals(Object o) {
        if (o instanceof DTOMarket) {
            return getMarketId() == ((DTOMarket) o).getMarketId();
        }
        // Arguments that are not a DTOMarket, including null, are never equal.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return (int)getMarketId();
    }

}
