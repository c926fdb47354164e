package hu.dravalor.tippmix.network.DTO;

import java.util.List;

/**
 * Tippmix data transfer object for a list of statistics of {@link DTOOutcomeStat}s.
 */
public class DTOMarketStat {

    /**
     * The statistics carry numeric ids only: marketId here and outcomeNo in each entry. They hold
     * no outcomeRealNo.
     */
    private long marketId;
    private List<DTOOutcomeStat> outcomes;

    /**
     * @return List of outcome statistics.
     */
    public List<DTOOutcomeStat> getOutcomes() {
        return outcomes;
    }

    /**
     * @param outcomes
     *            List of outcome statistics.
     */
    public void setOutcomes(List<DTOOutcomeStat> outcomes) {
        this.outcomes = outcomes;
    }
    
    /**
     * @return Id of the market.
     */
    public long getMarketId() {
        return marketId;
    }

    /**
     * @param marketId Id of the market.
     */
    public void setMarketId(long marketId) {
        this.marketId = marketId;
    }
}
