package hu.dravalor.tippmix.network.DTO;

import java.util.Objects;

/**
 * Tippmix data transfer object for a single outcome instance.
 */
public class DTOOutcome {
    private int outcomeNo;
    private String outcomeRealNo;
    private String outcomeName;
    /**
     * Odds are held as a float, so a decimal value such as 1.85 is stored only approximately.
     */
    private float fixedOdds;
    private int outcomeResult;

    /**
     * @return Outcome id.
     */
    public int getOutcomeNo() {
        return outcomeNo;
    }

    /**
     * @param outcomeNo
     *            Outcome id.
     */
    public void setOutcomeNo(int outcomeNo) {
        this.outcomeNo = outcomeNo;
    }

    /**
     * @return Outcome name.
     */
    public String getOutcomeName() {
        return outcomeName;
    }

    /**
     * @param outcomeName
     *            Outcome name.
     */
    public void setOutcomeName(String outcomeName) {
        this.outcomeName = outcomeName;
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

    /**
     * @return Outcome result.
     */
    public int getOutcomeResult() {
        return outcomeResult;
    }

    /**
     * @param outcomeResult
     *            Outcome result.
     */
    public void setOutcomeResult(int outcomeResult) {
        this.outcomeResult = outcomeResult;
    }

    /**
     * @return Real outcome id back from image path.
     */
    public String getOutcomeRealNo() {
        return outcomeRealNo;
    }

    /**
     * @param outcomeRealNo
     *            Real outcome id back from image path.
     */
    public void setOutcomeRealNo(String outcomeRealNo) {
        this.outcomeRealNo = outcomeRealNo;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DTOOutcome) {
            // Equality uses outcomeRealNo only, so outcomeNo, name, odds and result are ignored. A
            // null outcomeRealNo on this side throws NullPointerException, while a null on the
            // other side gives false.
            return getOutcomeRealNo().equals(((DTOOutcome) o).getOutcomeRealNo());
        }
        // Arguments that are not a DTOOutcome, including null, are never equal.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getOutcomeRealNo());
    }
}
