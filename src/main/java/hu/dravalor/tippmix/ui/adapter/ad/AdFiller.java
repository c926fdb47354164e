package hu.dravalor.tippmix.ui.adapter.ad;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Fills one native-ad slot: a layout's layout_ad or the root of an ad row. The slot is hidden while
 * it has no ad and revealed once an ad is set.
 */
public class AdFiller {

    private ViewGroup slot;
    private UnifiedNativeAd ad;

    public AdFiller(ViewGroup slot) {
        this.slot = slot;
    }

    /**
     * Keeps the ad for this slot and reveals the slot.
     */
    public void setAd(UnifiedNativeAd ad) {
        this.ad = ad;
        setEmpty(false);
    }

    /**
     * An empty slot is GONE, so it takes no room in its list or layout.
     */
    public void setEmpty(boolean empty) {
        slot.setVisibility(empty ? View.GONE : View.VISIBLE);
    }
}
