/*
 * Pool variant that hands out ads on demand: getAd returns the ad already tied to an index, else
 * claims the next unclaimed loaded ad, else null.
 */
package hu.dravalor.tippmix.ui.adapter.ad;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.HashMap;

public class AvailableAdManager extends AdManager {

    private HashMap<Integer, UnifiedNativeAd> adMap = new HashMap<>();

    public AvailableAdManager(Context context, String adID, int num) {
        super(context, adID, num);
    }

    public synchronized UnifiedNativeAd getAd(int index) {
        UnifiedNativeAd ret = adMap.get(index);
        if (ret != null) return ret;

        if (loadedAds.size() > this.index) {
            this.index++;
            adMap.put(index, loadedAds.get(this.index - 1));
            return loadedAds.get(this.index - 1);
        }

        return null;

    }

    @Override
    public synchronized void requestAds() {
        // adMap is still null when the superclass constructor calls this override, because
        // subclass field initialisers run afterwards.
        if (adMap != null) adMap.clear();
        super.requestAds();
    }
}
