package hu.dravalor.tippmix.ui.adapter.ad;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules that interleave ad rows with list items.
 */
public class AdPositionHelperTest {

    /**
     * Walks every row of a list of itemCount items: returns "A" for an ad row and the item index
     * for an item row.
     */
    private static List<String> rows(AdPositionHelper helper, int itemCount) {
        List<String> rows = new ArrayList<>();
        for (int position = 0; position < helper.calcRealCount(itemCount); position++) {
            rows.add(helper.getItemViewType(position) == AdPositionHelper.TYPE_AD
                    ? "A" : String.valueOf(helper.getRealItemPosition(position)));
        }
        return rows;
    }

    @Test
    public void adsSitAtTheFirstPositionThenEveryOffsetRows() {
        AdPositionHelper helper = new AdPositionHelper(1, 5);

        assertEquals("[0, A, 1, 2, 3, 4, A, 5, 6, 7, 8, A, 9]", rows(helper, 10).toString());
        assertEquals(2, helper.getRealAdPosition(11));
    }

    @Test
    public void shortListsHaveNoAd() {
        assertEquals("[0, 1]", rows(new AdPositionHelper(3, 4), 2).toString());
    }

    @Test
    public void capStopsAddingAdsAndLaterSlotsHoldItems() {
        AdPositionHelper helper = new AdPositionHelper(3, 4, 1);

        assertEquals("[0, 1, 2, A, 3, 4, 5, 6, 7, 8]", rows(helper, 9).toString());
        assertEquals(0, helper.getRealAdPosition(9));
    }
}
