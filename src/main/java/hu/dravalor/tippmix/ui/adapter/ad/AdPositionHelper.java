/*
 * Converts between list positions that include ad rows and positions in the underlying item list,
 * and works out how many rows the list needs.
 */
package hu.dravalor.tippmix.ui.adapter.ad;

/**
 * Maps adapter positions, which include ad rows, to item positions. The first ad sits at
 * firstAdPos and then one every offset positions. maxAdCount caps the number of ads, and 0 means
 * no cap.
 */
public class AdPositionHelper {

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_AD = 1;

    private int firstAdPos, offset;
    private int maxAdCount = 0;

    public AdPositionHelper(int firstAdPos, int offset) {
        this.firstAdPos = firstAdPos;
        this.offset = offset;
    }

    public AdPositionHelper(int firstAdPos, int offset, int maxAdCount) {
        this(firstAdPos, offset);
        this.maxAdCount = maxAdCount;
    }

    /**
     * Subtracts the ads at or before the position; with firstAdPos 4 and offset 10, position 15
     * has ad index 1 and maps to item 15 - 2 = 13.
     */
    public int getRealItemPosition(int adapterPosition) {
        return adapterPosition >= firstAdPos ?
                adapterPosition - (getRealAdPosition(adapterPosition) + 1) :
                adapterPosition;
    }

    public int calcRealCount(int realItemCount) {
        if (realItemCount < firstAdPos) return realItemCount;
        // Each ad after the first covers offset - 1 items, so offset must be at least 2; e.g. 13
        // items, firstAdPos 4, offset 10 gives 9 / 9 + 1 = 2 ads and 15 rows, with the second ad
        // last at position 14.
        int adCount = (realItemCount - firstAdPos) / (offset - 1) + 1;
        return maxAdCount != 0 ?
                realItemCount + Math.min(adCount, maxAdCount) :
                realItemCount + adCount;
    }

    /**
     * Before firstAdPos this returns 0; with a cap the index stops at maxAdCount - 1, so item
     * positions past the last ad subtract exactly maxAdCount.
     */
    public int getRealAdPosition(int adapterPosition) {
        if (adapterPosition >= firstAdPos) {
            if (maxAdCount != 0)
                return Math.min((adapterPosition - firstAdPos) / offset, maxAdCount - 1);
            else
                return (adapterPosition - firstAdPos) / offset;
        } else {
            return 0;
        }
    }

    public int getItemViewType(int position) {
        // Rows at firstAdPos plus a multiple of offset are ads, unless their ad index reaches
        // maxAdCount.
        if (position >= firstAdPos && (position - firstAdPos) % offset == 0) {
            if (maxAdCount != 0 && (position - firstAdPos) / offset >= maxAdCount)
                return TYPE_ITEM;
            else
                return TYPE_AD;
        } else {
            return TYPE_ITEM;
        }
    }
}
