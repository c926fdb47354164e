package hu.dravalor.tippmix.network.DTO;

/**
 * Score list for an event.
 */
public class DTOScoreResult {
    private int scoreTypeNo;
    private String scoreTypeName;

    /**
     * Both scores default to 0, so a missing score reads the same as a score of 0.
     */
    private int scoreParticipant1;
    private int scoreParticipant2;

    /**
     * Jackson takes the property name from the accessors isCancelled and setCancelled, so the JSON
     * key is "cancelled". A key named "isCancelled" would be ignored, because unknown properties
     * are skipped and the private field is not auto-detected.
     */
    private boolean isCancelled;

    /**
     * @return Score type number.
     */
    public int getScoreTypeNo() {
        return scoreTypeNo;
    }

    /**
     * @param scoreTypeNo Score type number.
     */
    public void setScoreTypeNo(int scoreTypeNo) {
        this.scoreTypeNo = scoreTypeNo;
    }

    /**
     * @return Score type name.
     */
    public String getScoreTypeName() {
        return scoreTypeName;
    }

    /**
     * @param scoreTypeName Score type name.
     */
    public void setScoreTypeName(String scoreTypeName) {
        this.scoreTypeName = scoreTypeName;
    }

    /**
     * @return Score value for participant 1.
     */
    public int getScoreParticipant1() {
        return scoreParticipant1;
    }

    /**
     * @param scoreParticipant1 Score value for participant 1.
     */
    public void setScoreParticipant1(int scoreParticipant1) {
        this.scoreParticipant1 = scoreParticipant1;
    }

    /**
     * @return Score value for participant 2.
     */
    public int getScoreParticipant2() {
        return scoreParticipant2;
    }

    /**
     * @param scoreParticipant2 Score value for participant 2.
     */
    public void setScoreParticipant2(int scoreParticipant2) {
        this.scoreParticipant2 = scoreParticipant2;
    }

    /**
     * @return true if the score is cancelled.
     */
    public boolean isCancelled() {
        return isCancelled;
    }

    /**
     * @param isCancelled true if the score is cancelled.
     */
    public void setCancelled(boolean isCancelled) {
        this.isCancelled = isCancelled;
    }
}
