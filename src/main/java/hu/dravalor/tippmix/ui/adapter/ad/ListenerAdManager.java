/*
 * Pool variant that delivers ads to callbacks. getAd serves an index from its cached ad or the
 * next unclaimed loaded ad, and otherwise queues the listener. Each newly loaded ad goes to the
 * oldest waiting listener and is cached for its index. requestAds drops both the queue and the
 * cache before refilling the pool.
 */
package hu.dravalor.tippmix.ui.adapter.ad;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ListenerAdManager extends AdManager {

    private List<KeyListenerPair> listeners = new LinkedList<>();
    private HashMap<Integer, UnifiedNativeAd> adMap = new HashMap<>();

    public ListenerAdManager(Context context, String adID, int num) {
        super(context, adID, num);
    }

    @Override
    public synchronized void requestAds() {
        // The null checks cover the call from the superclass constructor, which runs before these
        // fields are initialised.
        if (listeners != null) listeners.clear();
        if (adMap != null) adMap.clear();
        super.requestAds();
    }

    public synchronized void getAd(int index, UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
        UnifiedNativeAd ret = adMap.get(index);
        if (ret != null) {
            listener.onUnifiedNativeAdLoaded(ret);
            return;
        }

        if (loadedAds.size() > this.index) {
            this.index++;
            adMap.put(index, loadedAds.get(this.index - 1));
            listener.onUnifiedNativeAdLoaded(loadedAds.get(this.index - 1));
        } else {
            // Keep only the latest listener waiting for this position
            listeners.remove(new KeyListenerPair(index, listener));
            // Re-adding moves this index to the back of the queue.
            listeners.add(new KeyListenerPair(index, listener));
        }
    }

    @Override
    public synchronized void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
        super.onUnifiedNativeAdLoaded(ad);
        // A listener is queued only once every loaded ad is claimed, so the ad at index is the one
        // just added.
        if (listeners.size() > 0) {
            index++;
            adMap.put(listeners.get(0).key, loadedAds.get(index - 1));
            listeners.get(0).listener.onUnifiedNativeAdLoaded(loadedAds.get(index - 1));
            listeners.remove(0);
        }

    }

    /**
     * Equality and hash use only key, so the removal in getAd matches any pair for the same index
     * whatever its listener.
     */
    private class KeyListenerPair implements Comparable<KeyListenerPair> {

        public int key;
        public UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener;

        public KeyListenerPair(int key, UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.key = key;
            this.listener = listener;
        }

        @Override
        public int compareTo(KeyListenerPair keyListenerPair) {
            return key - keyListenerPair.key;
        }

        @Override
        public int hashCode() {
            return key;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof KeyListenerPair)
                return key == ((KeyListenerPair) o).key;
            return super.equals(o);
        }
    }
}
