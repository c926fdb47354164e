/*
 * Builds the bet combinations offered for a list of tips. The result holds, in order, a singles
 * entry, then standard combinations of each size from a start size up to the tip count, then the
 * named special combinations whose checks pass. Pinned tips raise the smallest standard size, and
 * some sizes are left out for 19 and 20 tips. Middle sizes are only validated, while small and
 * large sizes have their variations filled and must have at least one.
 */
package hu.dravalor.tippmix.manager;

import android.content.Context;

import hu.dravalor.tippmix.R;
import hu.dravalor.tippmix.manager.model.Combination;
import hu.dravalor.tippmix.manager.model.SpecialCombination;
import hu.dravalor.tippmix.manager.model.StandardCombination;
import hu.dravalor.tippmix.manager.model.Tip;

import java.util.LinkedList;
import java.util.List;

public class CombinationFactory {

    public static List<Combination> getCombinations(Context context, List<Tip> tips) {
        List<Combination> combinations = new LinkedList<>();

        // Without enough pinned tips, standard combinations start at doubles.
        int startIndex = 2;

        List<Tip> pinnedTips = new LinkedList<>();

        for (Tip tip : tips) {
            if (tip.isPined()) {
                pinnedTips.add(tip);
            }
        }

        // Each tip whose market allows a minimum combination count of 1 or less becomes its own
        // one-tip variation.
        StandardCombination singleCombination = new StandardCombination(context.getString(R.string.one_combination), 1);
        for (Tip tip : tips) {
            if (tip.getMarket().getMinCombiCount() <= 1) {
                singleCombination.addVariation(new Combination.Variation(new Tip[]{tip}));
            }
        }

        // The singles entry still gets the whole tip list, including tips that formed no
        // variation.
        singleCombination.setTips(tips);
        singleCombination.setCalculated(true);
        // The singles entry is left out when no tip qualifies, for example when every market needs
        // at least two tips.
        if (singleCombination.getVariations().size() > 0) {
            combinations.add(singleCombination);
        }

        // With two or more pinned tips, the smallest size equals the pinned count. For example, 3
        // pinned out of 6 tips gives sizes 3 to 6. With a single pinned tip, the start stays at 2.
        if (pinnedTips.size() > 1) {
            startIndex = pinnedTips.size();
        }

        // The upper bound is inclusive; with fewer than two tips this loop does not run.
        for (int i = startIndex; i <= tips.size(); i++) {

            if (isStandardCombinationValid(i, tips.size())) {
                StandardCombination combination = new StandardCombination(context, i, tips.size());
                combination.setTips(tips);

                // Only sizes above 4 and at most four below the tip count are validated without
                // filling. With 12 tips, sizes 5 to 8 are validated, and sizes 2 to 4 and 9 to 12
                // are filled. With 8 or fewer tips, every size is filled.
                if (i > 4 && i <= tips.size() - 4) {
                    if (combination.isCombinationValid()) {
                        combinations.add(combination);
                    }
                } else {
                    combination.fillCombination();
                    if (combination.getVariations().size() > 0) {
                        combinations.add(combination);
                    }
                }
            }
        }

        // Special combinations always come after the standard ones.
        combinations.addAll(getSpecialCombinations(tips));

        return combinations;
    }

    private static List<Combination> getSpecialCombinations(List<Tip> tips) {
        List<Combination> specialCombinations = new LinkedList<>();

        for (SpecialCombination combination : getSpecialCombinationsList(tips)) {
            // A special combination is filled only after its tip check passes, and it is kept only
            // if it is valid once filled.
            if (combination.isValidForThisCombination(tips)) {
                combination.fillCombination();
                if (combination.isCombinationValid()) {
                    specialCombinations.add(combination);
                }
            }
        }

        return specialCombinations;
    }

    private static List<SpecialCombination> getSpecialCombinationsList(List<Tip> tips) {
        List<SpecialCombination> combinationList = new LinkedList<>();

        // For each entry, the third argument equals the sum of binomial counts over the listed
        // sizes taken from the second argument. For example, Trixie gives C(3,2)+C(3,3) = 3+1 = 4,
        // and Goliath gives 28+56+70+56+28+8+1 = 247.
        combinationList.add(new SpecialCombination("Trixie", 3, 4, new int[]{2, 3}, tips, "21"));
        combinationList.add(new SpecialCombination("Patent", 3, 7, new int[]{1, 2, 3}, tips, "22"));
        combinationList.add(new SpecialCombination("Yankee", 4, 11, new int[]{2, 3, 4}, tips, "23"));
        combinationList.add(new SpecialCombination("Lucky 15", 4, 15, new int[]{1, 2, 3, 4}, tips, "24"));
        combinationList.add(new SpecialCombination("Canadian", 5, 26, new int[]{2, 3, 4, 5}, tips, "25"));
        combinationList.add(new SpecialCombination("Lucky 31", 5, 31, new int[]{1, 2, 3, 4, 5}, tips, "26"));
        combinationList.add(new SpecialCombination("Heinz", 6, 57, new int[]{2, 3, 4, 5, 6}, tips, "27"));
        combinationList.add(new SpecialCombination("Lucky 63", 6, 63, new int[]{1, 2, 3, 4, 5, 6}, tips, "28"));
        combinationList.add(new SpecialCombination("Super Heinz", 7, 120, new int[]{2, 3, 4, 5, 6, 7}, tips, "29"));
        combinationList.add(new SpecialCombination("Goliath", 8, 247, new int[]{2, 3, 4, 5, 6, 7, 8}, tips, "30"));

        return combinationList;
    }

    /**
     * Rejects sizes 8 to 11 for 19 tips and sizes 7 to 13 for 20 tips, and accepts every other
     * pair. For example, (20, 7) is rejected while (20, 6) and (19, 7) are accepted.
     */
    private static boolean isStandardCombinationValid(int combi, int count) {
        if (count == 19 && (combi == 8 || combi == 9 || combi == 10 || combi == 11)) {
            return false;
        }

        if (count == 20 &&
                (combi == 7
                        || combi == 8
                        || combi == 9
                        || combi == 10
                        || combi == 11
                        || combi == 12
                        || combi == 13)) {
            return false;
        }

        return true;
    }

}
