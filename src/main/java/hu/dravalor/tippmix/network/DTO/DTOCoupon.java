package hu.dravalor.tippmix.network.DTO;

import java.util.List;

/**
 * Tippmix data transfer object for a single coupon list instance.
 */
public class DTOCoupon extends DTOBase {
    /**
     * The fee defaults to 0 when it is absent from the JSON.
     */
    private int fee;
    /**
     * Both lists stay null, not empty, when the JSON omits them. The getters return the stored
     * lists, so changes made through them alter this coupon.
     */
    private List<DTOTip> tips;
    private List<DTOCombination> combinations;

    /**
     * @return Fee amount on the ticket.
     */
    public int getFee() {
        return fee;
    }

    /**
     * @param fee
     *            Fee amount on the ticket.
     */
    public void setFee(int fee) {
        this.fee = fee;
    }

    /**
     * @return List of tip for this coupon.
     */
    public List<DTOTip> getTips() {
        return tips;
    }

    /**
     * @param tips
     *            List of tip for this coupon.
     */
    public void setTips(List<DTOTip> tips) {
        this.tips = tips;
    }

    /**
     * @return List of combinations for this coupon.
     */
    public List<DTOCombination> getCombinations() {
        return combinations;
    }

    /**
     * @param combinations
     *            List of combinations for this coupon.
     */
    public void setCombinations(List<DTOCombination> combinations) {
        this.combinations = combinations;
    }

}
