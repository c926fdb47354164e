/*
 * Abstract base for bet combinations over a coupon's tips. Subclasses build variations in
 * fillCombination, where each variation is a group of tips whose odds multiply. The base class
 * sums variation odds and folds the per-variation results into one outcome. Equality goes through
 * getUniqueIdentifier and ordering through getNameOnCoupon. The calculated flag marks that
 * variations are current.
 */
package hu.dravalor.tippmix.manager.model;

import hu.dravalor.tippmix.manager.model.coupon.Coupon;

import java.util.LinkedList;
import java.util.List;

public abstract class Combination implements Comparable<Combination> {

    private List<Variation> variations;
    private String name;
    /**
     * Holds the caller's list reference as given; later changes to that list are seen here.
     */
    protected List<Tip> tips;
    /**
     * Set by fillCombination in the subclasses; StandardCombination skips refilling while it is
     * true.
     */
    protected boolean calculated = false;
    protected int winTip;

    public Combination(String name) {
        this.name = name;
        variations = new LinkedList<>();
    }

    abstract protected boolean hasVariation();

    abstract public void fillCombination();

    abstract public boolean isCombinationValid();

    abstract public String getUniqueIdentifier();

    abstract public String getNameOnCoupon();

    abstract public String getPostCode();

    abstract public List<StandardCombination> getStandardRepresentation();

    public boolean isCalculated() {
        return calculated;
    }

    public void setCalculated(boolean calculated) {
        this.calculated = calculated;
    }

    public void setTips(List<Tip> chosenTips) {
        this.tips = chosenTips;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Variation> getVariations() {
        return variations;
    }

    public void setVariations(List<Variation> variations) {
        this.variations = variations;
    }

    public void addVariation(Variation variation) {
        this.variations.add(variation);
    }


    /**
     * Sum of all variation odds; for example variations at 2.0 and 3.5 give 5.5. No variations
     * gives 0.
     */
    public double getOdds() {
        double result = 0;

        for (Variation variation : getVariations())
            result += variation.getOdds();
        return result;
    }

    /**
     * Only variations whose result is true count; unfinished (null) and lost ones add nothing.
     */
    public double getWinOdds() {
        double result = 0;

        for (Variation variation : getVariations()) {
            if (variation.isWon() != null && variation.isWon())
                result += variation.getOdds();
        }
        return result;
    }

    public int getWinTip() {
        return winTip;
    }

    public void setWinTip(int winTip) {
        this.winTip = winTip;
    }

    /**
     * Example: one won, one unfinished and one lost variation give WON_NOT_FINISHED. With no
     * variations both counters stay 0, so the result is FAIL.
     */
    public Coupon.CouponWonType isWon() {
        int unfinished = 0, success = 0;
        for (Variation variation : getVariations()) {
            if (variation.isWon() == null)
                unfinished++;
            else if (variation.isWon())
                success++;
        }
        if (unfinished > 0) {
            if (success > 0)
                return Coupon.CouponWonType.WON_NOT_FINISHED;
            else
                return Coupon.CouponWonType.NO_RESULT;
        } else {
            if (success > 0)
                return Coupon.CouponWonType.WON;
            else
                return Coupon.CouponWonType.FAIL;
        }
    }

    @Override
    public int compareTo(Combination o) {
        // Plain string order, so names "10" and "2" sort with "10" first.
        return getNameOnCoupon().compareTo(o.getNameOnCoupon());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Combination) {
            return getUniqueIdentifier().equals(((Combination) obj).getUniqueIdentifier());
        } else {
            // Any non-Combination object falls back to identity equality, which is false for
            // different objects.
            return super.equals(obj);
        }
    }

    /**
     * Caches the product of its tips' odds. It is recomputed only on construction, setTips or an
     * explicit calcOdds call.
     */
    public static class Variation {
        private double odds;
        private Tip[] tips;

        public Variation(Tip[] tips) {
            this.tips = tips;
            calcOdds();
        }

        /**
         * Example: tips at 1.5 and 2.0 give 3.0; an empty array gives 1.0.
         */
        public void calcOdds() {
            odds = 1d;
            for (Tip tip : tips)
                odds *= tip.getOutcome().getFixedOdds();
        }

        public double getOdds() {
            return odds;
        }

        public Tip[] getTips() {
            return tips;
        }

        public void setTips(Tip[] tips) {
            this.tips = tips;
            calcOdds();
        }

        /**
         * Any FAIL makes the variation lost, even with unfinished tips. Otherwise any NO_RESULT
         * gives null, meaning undecided. Any other value counts like WON.
         */
        public Boolean isWon() {
            int fail = 0, nonFinished = 0;
            for (Tip tip : tips) {
                switch (tip.isWon()) {
                    case FAIL:
                        fail++;
                        break;
                    case NO_RESULT:
                        nonFinished++;
                        break;
                    case WON:
                        break;
                }
            }

            if (fail != 0)
                return false;
            if (nonFinished != 0)
                return null;
            return true;
        }
    }
}
