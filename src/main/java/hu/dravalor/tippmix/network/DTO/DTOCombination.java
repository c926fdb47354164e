package hu.dravalor.tippmix.network.DTO;

/**
 * Tippmix data transfer object for a single combination instance.
 */
public class DTOCombination extends DTOBase {
    /**
     * Both fields are primitive ints, so a count missing from the JSON reads as 0 rather than
     * null.
     */
    private int winTip;
    private int allTip;

    /**
     * @return Number of correct tip in this combination.
     */
    public int getWinTip() {
        return winTip;
    }

    /**
     * @param winTip
     *            Number of correct tip in this combination.
     */
    public void setWinTip(int winTip) {
        this.winTip = winTip;
    }

    /**
     * @return Total number of tip in this combination.
     */
    public int getAllTip() {
        return allTip;
    }

    /**
     * @param allTip
     *            Total number of tip in this combination.
     */
    public void setAllTip(int allTip) {
        this.allTip = allTip;
    }
}
