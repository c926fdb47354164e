/*
 * A named combination built from several StandardCombinations that share one tip list, one for
 * each win count in a win list. Filling it fills each inner combination and concatenates their
 * variations. It is valid only with an exact tip count, no pinned tip and an exact total of
 * variations. The post code is fixed at construction.
 */
package hu.dravalor.tippmix.manager.model;

import java.util.LinkedList;
import java.util.List;

public class SpecialCombination extends Combination {

    List<StandardCombination> innerCombinations = new LinkedList<>();

    private int tipNum;
    private int variationNum;
    private String postCode;

    public SpecialCombination(String name, int tipNum, int variationNum) {
        super(name);
        this.tipNum = tipNum;
        this.variationNum = variationNum;
    }

    /**
     * Example: win list {2,3} over 3 tips creates inner combinations "2" and "3"; when all events
     * differ and market minimums allow, they yield 3 pairs plus 1 triple, so 4 variations.
     */
    public SpecialCombination(String name, int tipNum, int variationNum, int[] winNumList, List<Tip> tips, String postCode) {
        this(name, tipNum, variationNum);
        this.tips = tips;
        this.postCode = postCode;
        // tips must be assigned before this call because each inner combination receives the same
        // list reference; the three-argument constructor leaves tips null.
        addCombinationsWithWinList(winNumList);
    }

    @Override
    public String getUniqueIdentifier() {
        // The name is the identity, so two specials with the same name are equal.
        return getName();
    }

    @Override
    public String getNameOnCoupon() {
        return getName();
    }

    @Override
    public String getPostCode() {
        return postCode;
    }

    @Override
    public List<StandardCombination> getStandardRepresentation() {
        return innerCombinations;
    }

    /**
     * Any pinned tip disqualifies the list, as does a size different from tipNum.
     */
    public boolean isValidForThisCombination(List<Tip> tips) {
        if (tips.size() != tipNum)
            return false;

        for (Tip t : tips) {
            if (t.isPined())
                return false;
        }

        return true;
    }

    protected void addCombinations(StandardCombination combination) {
        this.innerCombinations.add(combination);
    }

    @Override
    protected boolean hasVariation() {
        // Needs at least one variation in every inner combination; an empty inner list gives true.
        for(StandardCombination combination : innerCombinations)
            if(!combination.hasVariation())
                return false;
        return true;
    }

    @Override
    public void fillCombination() {
        List<Variation> variations = new LinkedList<>();
        for(Combination c : innerCombinations) {
            c.fillCombination();
            variations.addAll(c.getVariations());
        }
        setVariations(variations);
        calculated = true;
    }

    public void addCombinationsWithWinList(int[] wins) {
        for (int win : wins) {
            // Each inner combination is named by its win count, and its allTip stays 0 until it is
            // filled.
            StandardCombination combination = new StandardCombination(String.valueOf(win), win);
            combination.setTips(tips);
            addCombinations(combination);
        }

    }

    @Override
    public boolean isCombinationValid() {
        // The variation count is 0 until fillCombination has run, so this compares against a stale
        // count before filling.
        return isValidForThisCombination(tips) && getVariations().size() == variationNum;
    }
}
