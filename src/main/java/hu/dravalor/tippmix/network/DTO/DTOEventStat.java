package hu.dravalor.tippmix.network.DTO;

import java.util.List;

/**
 * Tippmix data transfer object for statistics of {@link DTOMarket}s.
 */
public class DTOEventStat extends DTOBase {
    /**
     * This list is null when the JSON has no markets field, and each entry carries its own
     * marketId.
     */
    private List<DTOMarketStat> markets;

    /**
     * @return List of market statistics.
     */
    public List<DTOMarketStat> getMarkets() {
        return markets;
    }

    /**
     * @param markets
     *            List of market statistics.
     */
    public void setMarkets(List<DTOMarketStat> markets) {
        this.markets = markets;
    }
}
