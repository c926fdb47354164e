/*
 * A k-of-n combination where each variation picks winTip tips from the coupon's tips.
 * fillCombination walks every index selection in lexicographic order and keeps those whose tips
 * come from distinct events. Each kept tip's market must allow winTip tips, and the selection must
 * include every pinned tip. hasVariation runs the same search without storing anything and stops
 * at the first match. Names come from string resources, and the post code is "single" or
 * "win/all".
 */
package hu.dravalor.tippmix.manager.model;

import android.content.Context;

import hu.dravalor.tippmix.R;
import hu.dravalor.tippmix.network.DTO.DTOEvent;
import hu.dravalor.tippmix.util.FormatUtils;

import java.util.LinkedList;
import java.util.List;

public class StandardCombination extends Combination {

    /**
     * Total tip count; set by the three-argument constructor or by fillCombination.
     */
    private int allTip;

    public StandardCombination(String name, int winTipRule) {
        super(name);
        this.winTip = winTipRule;
    }

    public StandardCombination(Context context, int winTipRule, int allTipRule) {
        super(buildName(context, winTipRule, allTipRule));
        this.winTip = winTipRule;
        this.allTip = allTipRule;
    }

    private static String buildName(Context context, int winTipRule, int allTipRule) {
        if (winTipRule == allTipRule) {
            // Equal rules give a binding name, for example numberWithAffix for 3 plus the binding
            // string; otherwise winTip 2 and allTip 3 give "2/3 " plus the combination string.
            return FormatUtils.numberWithAffix(context, winTipRule) + " " + context.getResources().getString(R.string.binding);
        } else {
            return winTipRule + "/" + allTipRule + " " + context.getResources().getString(R.string.combination);
        }
    }

    public int getAllTip() {
        return allTip;
    }

    public void setAllTip(int allTip) {
        this.allTip = allTip;
    }

    @Override
    public String getNameOnCoupon() {
        return getWinTip() + "";
    }

    @Override
    public String getPostCode() {
        // winTip 1 always gives "single" whatever allTip is; winTip 2 with allTip 4 gives "2/4".
        if (getWinTip() == 1)
            return "single";
        else
            return getWinTip() + "/" + getAllTip();
    }

    @Override
    public List<StandardCombination> getStandardRepresentation() {
        // A new one-element list is returned on each call.
        List<StandardCombination> result = new LinkedList<>();
        result.add(this);
        return result;
    }

    /**
     * Runs only once, until calculated is reset, and then replaces the variations and overwrites
     * allTip with the tip count. Index tuples are visited in lexicographic order: 4 tips with
     * winTip 2 give (0,1), (0,2), (0,3), (1,2), (1,3), (2,3), which is 6 candidates.
     */
    @Override
    public void fillCombination() {
        // Copies the tip list so the enumeration works on a snapshot of the current tips.
        List<Tip> tips = new LinkedList<>(this.tips);
        if (calculated)
            return;

        allTip = tips.size();
        getVariations().clear();

        // A winTip of 0, or more than the tips, leaves x at -1, so the loop never runs and no
        // variation is added.
        int[] selection = new int[getWinTip()];
        List<Tip> basic = new LinkedList<>();


        for (Tip tip : tips) {
            if (tip.isPined()) {
                basic.add(tip);
            }
        }

        for (int i = 0; i < getWinTip(); i++)
            selection[i] = i;

        int x = getWinTip() > tips.size() ? -1 : getWinTip() - 1;
        while (x >= 0) {
            Tip[] combination = new Tip[getWinTip()];
            List<DTOEvent> events = new LinkedList<>();

            List<Tip> tmpBasic = new LinkedList<>(basic);

            boolean isGood = true;
            for (int k = 0; k < getWinTip(); k++) {
                combination[k] = tips.get(selection[k]);

                // A selection is rejected when a tip's market needs more tips than winTip, or when
                // two tips share an event; for example tips A and B on event E make the pair (A,B)
                // invalid.
                if (combination[k].getMarket().getMinCombiCount() > getWinTip() || events.contains(combination[k].getEvent())) {
                    isGood = false;
                }
                events.add(combination[k].getEvent());
                // Removing each chosen tip leaves tmpBasic empty only when every pinned tip was
                // chosen.
                tmpBasic.remove(combination[k]);
            }

            // every pinned tip must be part of the variation
            if (isGood && tmpBasic.size() == 0) {
                addVariation(new Variation(combination));
            }

            boolean endLoop = false;

            // advance the index selection to the next combination
            while (!endLoop && x >= 0) {
                // The position x is raised and the positions after it are reset to consecutive
                // values. If the last one still fits, scanning restarts at the last position;
                // otherwise x steps left. With 4 tips and k=2, (0,3) cannot raise position 1, so
                // position 0 gives (1,2). From (2,3), position 0 gives (3,4), which does not fit,
                // and x falls to -1, ending the walk.
                if (selection[x] + 1 < tips.size()) {
                    selection[x]++;
                    for (int y = (x + 1); y < selection.length; y++) {
                        selection[y] = selection[y - 1] + 1;
                    }
                    if (selection[selection.length - 1] < tips.size()) {
                        x = selection.length - 1;
                        endLoop = true;
                        // endLoop is true, so continue leaves the inner loop and the outer loop
                        // builds the new selection.
                        continue;
                    }
                }
                x--;
            }
        }
        calculated = true;
    }

    /**
     * Ignores and never changes calculated or the variations, so it can be called before or after
     * filling.
     */
    protected boolean hasVariation() {
        List<Tip> tips = new LinkedList<>(this.tips);

        int[] selection = new int[getWinTip()];
        List<Tip> basic = new LinkedList<>();


        for (Tip tip : tips) {
            if (tip.isPined()) {
                basic.add(tip);
            }
        }

        for (int i = 0; i < getWinTip(); i++)
            selection[i] = i;

        int x = getWinTip() > tips.size() ? -1 : getWinTip() - 1;
        while (x >= 0) {
            Tip[] combination = new Tip[getWinTip()];
            List<DTOEvent> events = new LinkedList<>();

            List<Tip> tmpBasic = new LinkedList<>(basic);

            boolean isGood = true;
            for (int k = 0; k < getWinTip(); k++) {
                combination[k] = tips.get(selection[k]);

                if (combination[k].getMarket().getMinCombiCount() > getWinTip() || events.contains(combination[k].getEvent())) {
                    isGood = false;
                }
                events.add(combination[k].getEvent());
                tmpBasic.remove(combination[k]);
            }

            if (isGood && tmpBasic.size() == 0) {
                return true;
            }

            boolean endLoop = false;

            // advance the index selection to the next combination
            while (!endLoop && x >= 0) {
                if (selection[x] + 1 < tips.size()) {
                    selection[x]++;
                    for (int y = (x + 1); y < selection.length; y++) {
                        selection[y] = selection[y - 1] + 1;
                    }
                    if (selection[selection.length - 1] < tips.size()) {
                        x = selection.length - 1;
                        endLoop = true;
                        continue;
                    }
                }
                x--;
            }
        }
        return false;
    }

    @Override
    public String getUniqueIdentifier() {
        // The win count alone is the identity, so two standard combinations with the same winTip
        // are equal even if allTip differs.
        return String.valueOf(getWinTip());
    }

    @Override
    public boolean isCombinationValid() {
        return hasVariation();
    }
}
