package hu.dravalor.tippmix.network.DTO;

/**
 * Tippmix data transfer object for single outcome statistics.
 */
public class DTOOutcomeStat {

    /**
     * Every field defaults to 0 when absent, so an outcome that was never played reads as 0 plays,
     * a 0.0 average and a 0 price.
     */
    private long numOfPlayed;
    private double averageOdds;
    private long price;
    /**
     * This is the numeric outcome number, not the string outcomeRealNo that DTOOutcome.equals
     * compares.
     */
    private int outcomeNo;

    /**
     * @return Number of times the outcome played on tip.
     */
    public long getNumOfPlayed() {
        return numOfPlayed;
    }

    /**
     * @param numOfPlayed Number of time the outcome played on tip.
     */
    public void setNumOfPlayed(long numOfPlayed) {
        this.numOfPlayed = numOfPlayed;
    }

    /**
     * @return Average odd value of the outcome played on tip.
     */
    public double getAverageOdds() {
        return averageOdds;
    }

    /**
     * @param averageOdds Average odd value of the outcome played on tip.
     */
    public void setAverageOdds(double averageOdds) {
        this.averageOdds = averageOdds;
    }

    /**
     * @return Total price of the outcome calculated with the average odd value.
     */
    public long getPrice() {
        return price;
    }

    /**
     * @param price Total price of the outcome calculated with the average odd value.
     */
    public void setPrice(long price) {
        this.price = price;
    }

    /**
     * @return Number of the outcome.
     */
    public int getOutcomeNo() {
        return outcomeNo;
    }

    /**
     * @param outcomeNo Number of the outcome.
     */
    public void setOutcomeNo(int outcomeNo) {
        this.outcomeNo = outcomeNo;
    }
    
    
}
