/*
 * Holds a bet slip: a list of tips, the combinations built from them, the subset the user
 * selected, and a fee per variation. From these it derives the price, average odds, maximum win,
 * payout and result state. Changes to the tips go through update, which rebuilds combinations,
 * re-selects those equal to earlier selections, refreshes each tip's restrictions and then
 * recomputes totals in updateValues. Changes to the fee or the selection only rerun updateValues.
 * Subclasses supply the tip limit and a type id; couponFactory uses that id to pick the subclass
 * when reading JSON, then calls init.
 */
package hu.dravalor.tippmix.manager.model.coupon;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import hu.dravalor.tippmix.Constants;
import hu.dravalor.tippmix.manager.CombinationFactory;
import hu.dravalor.tippmix.manager.model.Combination;
import hu.dravalor.tippmix.manager.model.Tip;
import hu.dravalor.tippmix.network.DTO.DTOEvent;
import hu.dravalor.tippmix.network.DTO.DTOMarket;
import hu.dravalor.tippmix.network.DTO.DTOOddsUpdateEvent;
import hu.dravalor.tippmix.network.DTO.DTOOutcome;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public abstract class Coupon {

    /**
     * JSON shape of a coupon. Each tip is stored as that tip's own JSON string, and selected
     * combinations are stored only by unique identifier, so restoring needs the combinations
     * regenerated first.
     */
    public static class DTOCoupon {

        private int couponType;

        private int fee;

        private List<String> tips;

        private List<String> selectedCombinations;

        private Date date;

        private long databaseId;

        private String name;

        private boolean posted;

        private boolean viewed;

        private String postCode;

        private Date postCodeRequestDate;

        public int getFee() {
            return fee;
        }

        public void setFee(int fee) {
            this.fee = fee;
        }

        public List<String> getTips() {
            return tips;
        }

        public void setTips(List<String> tips) {
            this.tips = tips;
        }

        public List<String> getSelectedCombinations() {
            return selectedCombinations;
        }

        public void setSelectedCombinations(List<String> selectedCombinations) {
            this.selectedCombinations = selectedCombinations;
        }

        public Date getDate() {
            return date;
        }

        public void setDate(Date date) {
            this.date = date;
        }

        public long getDatabaseId() {
            return databaseId;
        }

        public void setDatabaseId(long databaseId) {
            this.databaseId = databaseId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isPosted() {
            return posted;
        }

        public void setPosted(boolean posted) {
            this.posted = posted;
        }

        public boolean isViewed() {
            return viewed;
        }

        public void setViewed(boolean viewed) {
            this.viewed = viewed;
        }

        public int getCouponType() {
            return couponType;
        }

        public void setCouponType(int couponType) {
            this.couponType = couponType;
        }

        public String getPostCode() {
            return postCode;
        }

        public void setPostCode(String postCode) {
            this.postCode = postCode;
        }

        public Date getPostCodeRequestDate() {
            return postCodeRequestDate;
        }

        public void setPostCodeRequestDate(Date postCodeRequestDate) {
            this.postCodeRequestDate = postCodeRequestDate;
        }
    }

    /**
     * Earliest and latest event dates among the coupon's tips; both stay null when there are no
     * tips.
     */
    public static class AvailabilityDates {

        public Date start;

        public Date end;
    }

    public enum CouponWonType {

        NO_RESULT,

        WON_NOT_FINISHED,

        WON,

        FAIL
    }

    /**
     * Thrown by addTip when a new tip would go past getMaximumTips(); as an inner class, each
     * instance belongs to a Coupon instance.
     */
    public class TooMuchTipException extends Exception {


    }

    /**
     * Starts at -1 until setDatabaseId or init assigns a value.
     */
    private long databaseId = -1;

    private List<Tip> tips;

    private int fee;

    /**
     * Average odds per variation across the selected combinations, or 0.0 when nothing is
     * selected; set only in updateValues.
     */
    private double odds;

    /**
     * Fee times the total number of variations in the selected combinations.
     */
    private int price;

    private int maxWin;

    private boolean isMaxWinToHigh = false;

    /**
     * Every combination that CombinationFactory builds from the tips; null until update first
     * runs.
     */
    private List<Combination> combinations;

    private List<Combination> selectedCombinations;

    private String name;

    private boolean posted;

    private boolean viewed;

    /**
     * Tip counts by result, recomputed in updateValues; deleted tips are counted under won.
     */
    private int won;

    private int fail;

    private int noResult;

    private int winPrice;

    /**
     * Coupon-level result; null until updateValues first runs.
     */
    private CouponWonType isWon = null;

    private String postCode;

    private Date postCodeRequestDate;

    private Date date;

    private static ObjectMapper mapper = new ObjectMapper();

    static {

        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }

    public Coupon() {

        won = 0;

        fail = 0;

        noResult = 0;

        winPrice = 0;

        tips = new LinkedList<>();

        selectedCombinations = new LinkedList<>();

        date = Calendar.getInstance().getTime();

        // Starts at time 0 rather than null.
        postCodeRequestDate = new Date(0);
    }

    /**
     * Adds a tip unless an equal tip is already present, in which case nothing happens. A new tip
     * past the subclass limit throws instead; for example, a live coupon holding 4 tips rejects a
     * fifth. A successful add rebuilds everything through update.
     */
    public void addTip(Context context, Tip tip) throws TooMuchTipException {

        if(!tips.contains(tip)) {

            if(tips.size() < getMaximumTips()) {

                tips.add(tip);

                update(context);
            }
            else {

                throw new TooMuchTipException();
            }
        }
    }

    public void removeTip(Context context, Tip tip) {

        // Removes the first tip equal to the argument, then rebuilds even if nothing was removed.
        tips.remove(tip);

        update(context);
    }

    public List<Tip> getTips() {

        return tips;
    }

    /**
     * Uses the caller's list itself, so later changes to that list also change the coupon's tips.
     */
    public void setTips(Context context, List<Tip> tips) {

        this.tips = tips;

        update(context);
    }

    /**
     * Tips on the given event and market, in coupon order; returns an empty list when none match.
     */
    public List<Tip> containsEvent(DTOEvent event, DTOMarket market) {

        List<Tip> tips = new LinkedList<>();

        for(Tip tip : this.tips) {

            if(tip.isMarketEquals(event, market)) {

                tips.add(tip);
            }
        }

        return tips;
    }

    /**
     * First tip with the same event, market and outcome, or null when there is none.
     */
    public Tip containsOutcome(DTOEvent event, DTOMarket market, DTOOutcome outcome) {

        int tipId = 0;

        while(tipId < tips.size() && !tips.get(tipId).isOutcomeEquals(event, market, outcome)) {

            tipId++;
        }

        if(tipId < tips.size()) {

            return tips.get(tipId);
        }

        return null;
    }

    /**
     * Tips on the given event, whatever their market.
     */
    public List<Tip> containsEvent(DTOEvent event) {

        List<Tip> tips = new LinkedList<>();

        for(Tip tip : this.tips) {

            if(tip.getEvent().equals(event)) {

                tips.add(tip);
            }
        }

        return tips;
    }

    public int getFee() {
        return fee;
    }

    /**
     * Changing the fee only recomputes totals; combinations and the selection are kept as they
     * are.
     */
    public void setFee(int fee) {

        this.fee = fee;

        updateValues();
    }

    public List<Combination> getCombinations() {
        return combinations;
    }

    public List<Combination> getSelectedCombinations() {
        return selectedCombinations;
    }

    public abstract int getMaximumTips();

    /**
     * Rebuilds all derived state after the tip list changes. Combinations, restrictions and totals
     * all come from the tips, so the tips must already be in place when this is called.
     */
    public void update(Context context) {

        combinations = CombinationFactory.getCombinations(context, tips);

        // A copy is taken before clearing because the loop still needs the old selection while the
        // field is being refilled.
        List<Combination> oldSelectedCombinations = new LinkedList<>(selectedCombinations);

        selectedCombinations.clear();

        // Each old selection is replaced by the equal combination from the new list, so a
        // selection survives only if the current tips still produce it; removing a tip drops any
        // selected combination that no longer appears.
        for(Combination selectedCombination : oldSelectedCombinations) {

            int combinationId = 0;

            while (combinationId < combinations.size() && !combinations.get(combinationId).equals(selectedCombination)) {

                combinationId++;
            }

            if (combinationId < combinations.size()) {

                // fillCombination is called on every combination before it is selected, here and
                // in addSelectedCombination and fillSelectedCombinations.
                combinations.get(combinationId).fillCombination();

                selectedCombinations.add(combinations.get(combinationId));
            }
        }

        // Each tip receives the full list, and setRestrictions keeps only the other tips on that
        // tip's own event.
        for (Tip tip : tips) {

            tip.setRestrictions(tips);
        }

        updateValues();
    }

    /**
     * Recomputes price, average odds, max win, the too-high flag, win payout, coupon result and
     * tip counts from the current selection and tips.
     */
    private void updateValues() {

        odds = 0.0;

        int variationCount = 0;

        // Example: two selected combinations with odds 6.0 and 4.0 and with 2 and 3 variations
        // give odds 10.0 / 5 = 2.0. With a fee of 100, price is 500 and maxWin is 1000.
        for (Combination combination : selectedCombinations) {

            odds += combination.getOdds();

            variationCount += combination.getVariations().size();
        }

        // With nothing selected the variation count is zero, so odds is set to 0.0 instead of
        // dividing.
        if (selectedCombinations.size() != 0) {

            odds = odds / variationCount;
        }
        else {

            odds = 0.0;
        }

        price = fee * variationCount;

        // The cast drops the fraction: 333 * 1.5 = 499.5 gives 499.
        maxWin = (int)(price * odds);

        isMaxWinToHigh = false;

        int combinationId = 0;

        // Flags the coupon when a single variation would pay out more than 1,000,000
        while(combinationId < selectedCombinations.size() && !isMaxWinToHigh) {

            Combination combination = selectedCombinations.get(combinationId);

            int variationId = 0;

            // Stops at the first variation whose odds times fee exceed Constants.MAX_WIN_PRICE;
            // reaching the end of the list means none did.
            while(variationId < combination.getVariations().size()
                    && combination.getVariations().get(variationId).getOdds() * fee <= Constants.MAX_WIN_PRICE) {

                variationId++;
            }

            if(variationId < combination.getVariations().size()) {

                isMaxWinToHigh = true;
            }

            combinationId++;
        }

        // Won and won-but-unfinished combinations add their win odds; failed combinations add
        // nothing, and the switch has no FAIL case.
        double totalWinOdds = 0.0;

        int wonCount = 0;

        int wonNotFinishedCount = 0;

        int noResultCount = 0;

        for (Combination combination : selectedCombinations) {

            switch (combination.isWon()) {

                case NO_RESULT:

                    noResultCount++;

                    break;

                case WON:

                    wonCount++;

                    totalWinOdds += combination.getWinOdds();

                    break;

                case WON_NOT_FINISHED:

                    wonNotFinishedCount++;

                    totalWinOdds += combination.getWinOdds();

                    break;
            }
        }

        if(selectedCombinations.size() != 0) {

            // Divided by the same variation count as the odds, so winPrice equals the fee times
            // the summed win odds. For example, a fee of 100 with 5 variations and win odds 3.0
            // gives 3.0 / 5 = 0.6, a price of 500 and a winPrice of 300.
            totalWinOdds = totalWinOdds / variationCount;
        }
        else {

            totalWinOdds = 0.0;
        }

        winPrice = (int)(price * totalWinOdds);

        // Precedence: WON_NOT_FINISHED (also a won combination beside an open one), then WON,
        // then NO_RESULT. FAIL is the result when none of these apply, including when nothing is
        // selected.
        if (wonNotFinishedCount > 0 || (wonCount > 0 && noResultCount > 0)) {

            isWon = CouponWonType.WON_NOT_FINISHED;
        } else if (wonCount > 0) {

            isWon = CouponWonType.WON;
        } else if (noResultCount > 0) {

            isWon = CouponWonType.NO_RESULT;
        } else {

            isWon = CouponWonType.FAIL;
        }

        // Reset before recounting so repeated calls do not add to earlier counts.
        won = 0;
        fail = 0;
        noResult = 0;

        for (Tip tip : tips) {

            // A deleted tip counts as won, not as failed or open.
            if (tip.isWon() == Tip.ResultType.WON || tip.isWon() == Tip.ResultType.DELETED) {

                won++;
            }
            if (tip.isWon() == Tip.ResultType.FAIL) {

                fail++;
            }
            if (tip.isWon() == Tip.ResultType.NO_RESULT) {

                noResult++;
            }
        }
    }

    /**
     * Adds without checking for duplicates, then recomputes totals.
     */
    public void addSelectedCombination(Combination combination) {

        combination.fillCombination();

        selectedCombinations.add(combination);

        updateValues();
    }

    public void removeSelectedCombination(Combination combination) {

        selectedCombinations.remove(combination);

        updateValues();
    }

    public double getOdds() {
        return odds;
    }

    public int getPrice() {
        return price;
    }

    public int getMaxWin() {
        return maxWin;
    }

    /**
     * True when the total price is below Constants.MIN_FEE, whatever the fee per variation is.
     */
    public boolean isPriceTooLow() {

        return  price < Constants.MIN_FEE;
    }

    public boolean isWinPriceTooHigh() {
        return isMaxWinToHigh;
    }

    /**
     * Any of these makes the coupon invalid: a single payout over the limit, too low a price, an
     * empty selection, or zero odds.
     */
    public boolean hasAnyError() {

        if (isWinPriceTooHigh()) {

            return true;
        }

        if (isPriceTooLow()) {

            return true;
        }

        if (selectedCombinations.size() == 0) {

            return true;
        }

        if (odds == 0.0) {

            return true;
        }

        return  false;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Scans all tips for the earliest and latest event date. The first tip sets both values, so a
     * coupon with one tip gets the same start and end.
     */
    public AvailabilityDates getAvailabilityDates() {

        AvailabilityDates availabilityDates = new AvailabilityDates();

        if(tips.size() > 0) {

            availabilityDates.start = tips.get(0).getEvent().getEventDate();
            availabilityDates.end = tips.get(0).getEvent().getEventDate();
        }

        for(Tip tip : tips) {

            if(tip.getEvent().getEventDate().getTime() < availabilityDates.start.getTime()) {

                availabilityDates.start = tip.getEvent().getEventDate();
            }
            if(tip.getEvent().getEventDate().getTime() > availabilityDates.end.getTime()) {

                availabilityDates.end = tip.getEvent().getEventDate();
            }
        }

        return availabilityDates;
    }

    public long getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(long databaseId) {
        this.databaseId = databaseId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {

        this.name = name;
    }

    public boolean isPosted() {
        return posted;
    }

    public void setPosted(boolean posted) {

        this.posted = posted;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {

        this.viewed = viewed;
    }

    public CouponWonType isWon() {

        return isWon;
    }

    public int getWon() {
        return won;
    }

    public int getFail() {
        return fail;
    }

    public int getNoResult() {
        return noResult;
    }

    public int getWinPrice() {
        return winPrice;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public Date getPostCodeRequestDate() {
        return postCodeRequestDate;
    }

    public void setPostCodeRequestDate(Date postCodeRequestDate) {
        this.postCodeRequestDate = postCodeRequestDate;
    }

    /**
     * Selects combinations by unique identifier, adding to the current selection without clearing
     * it first. Identifiers with no match among the current combinations are skipped. The
     * combinations must already be built, which is why init calls update before this.
     */
    public void fillSelectedCombinations(List<String> selectedCombinations) {

        for(String uniqueIdentifier : selectedCombinations) {

            int combinationId = 0;

            while (combinationId < combinations.size() && !combinations.get(combinationId).getUniqueIdentifier().equals(uniqueIdentifier)) {

                combinationId++;
            }

            if (combinationId < combinations.size()) {

                combinations.get(combinationId).fillCombination();

                this.selectedCombinations.add(combinations.get(combinationId));
            }
        }

        updateValues();
    }

    /**
     * Offers every update to every tip, and each tip applies only the updates matching its own
     * ids. The update call afterwards rebuilds combinations so the changed odds reach the totals.
     */
    public void updateTips(List<DTOOddsUpdateEvent> dtoOddsUpdateEvents, Context context) {

        for(Tip tip : tips) {
            for(DTOOddsUpdateEvent event : dtoOddsUpdateEvents) {

                tip.update(event);
            }
        }

        update(context);
    }

    /**
     * Restores a coupon from the JSON that writeToParcel produces; returns null when parsing
     * throws an IOException.
     */
    public static Coupon couponFactory(Context context, String json) {

        try {

            DTOCoupon dtoCoupon = mapper.readValue(json, DTOCoupon.class);

            Coupon coupon = couponFactory(dtoCoupon.getCouponType());

            coupon.init(context, dtoCoupon);

            return coupon;
        }
        catch (IOException e) {

            e.printStackTrace();
        }

        return null;
    }

    /**
     * Type id 0, the PreMatchCoupon id, gives a pre-match coupon, and any other value gives a live
     * coupon. A temporary PreMatchCoupon is created only to read its id.
     */
    public static Coupon couponFactory(int uniqueId) {

        if(uniqueId == new PreMatchCoupon().getCouponTypeUniqueId()) {

            return new PreMatchCoupon();
        }


        return new LiveCoupon();
    }

    /**
     * Replaces the tips and scalar fields with the stored values, then calls update to rebuild
     * combinations so that fillSelectedCombinations can find the stored identifiers.
     */
    protected void init(Context context, DTOCoupon dtoCoupon) {

        this.tips = new LinkedList<>();

        fee = dtoCoupon.getFee();

        date = dtoCoupon.getDate();

        databaseId = dtoCoupon.getDatabaseId();

        name = dtoCoupon.getName();

        posted = dtoCoupon.isPosted();

        viewed = dtoCoupon.isViewed();

        this.postCode = dtoCoupon.getPostCode();

        this.postCodeRequestDate = dtoCoupon.getPostCodeRequestDate();

        // Each stored string goes through Tip's JSON constructor, which keeps a partly built tip
        // if parsing fails.
        for(String serializedTip : dtoCoupon.getTips()) {

            tips.add(new Tip(serializedTip));
        }

        update(context);

        fillSelectedCombinations(dtoCoupon.getSelectedCombinations());
    }

    /**
     * Serializes tips as nested JSON strings and selected combinations by unique identifier. The
     * output is tagged with the subclass type id for couponFactory, and the method returns null if
     * Jackson fails.
     */
    public String writeToParcel() {

        List<String> serializedTips = new LinkedList<>();

        for(Tip tip : tips) {

            serializedTips.add(tip.writeToParcel());
        }

        List<String> selectedCombinationIds = new LinkedList<>();

        for(Combination combination : selectedCombinations) {

            selectedCombinationIds.add(combination.getUniqueIdentifier());
        }

        DTOCoupon dtoCoupon = new DTOCoupon();

        dtoCoupon.setFee(fee);
        dtoCoupon.setTips(serializedTips);
        dtoCoupon.setSelectedCombinations(selectedCombinationIds);
        dtoCoupon.setDate(date);
        dtoCoupon.setDatabaseId(databaseId);
        dtoCoupon.setName(name);
        dtoCoupon.setPosted(posted);
        dtoCoupon.setViewed(viewed);
        dtoCoupon.setCouponType(getCouponTypeUniqueId());
        dtoCoupon.setPostCode(postCode);
        dtoCoupon.setPostCodeRequestDate(postCodeRequestDate);

        try {

            return mapper.writeValueAsString(dtoCoupon);
        }
        catch (JsonProcessingException e) {

            e.printStackTrace();
        }

        return null;
    }

    /**
     * Written into the JSON and checked by couponFactory to choose which subclass to create.
     */
    public abstract int getCouponTypeUniqueId();
}
