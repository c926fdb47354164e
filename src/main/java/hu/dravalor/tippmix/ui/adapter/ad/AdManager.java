/*
 * Keeps a pool of native ads loaded through one configured AdLoader builder, topping it up to
 * adNum ads that are either loaded but unclaimed or still in flight. Subclasses claim ads from the
 * front of loadedAds by advancing index, and the next requestAds destroys those claimed ads and
 * resets index to 0. This object is both the native-ad and the ad listener, so every load result
 * adjusts adLoading. The constructor already issues the first request.
 */
package hu.dravalor.tippmix.ui.adapter.ad;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.LinkedList;
import java.util.List;

public class AdManager extends AdListener
        implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

    protected List<UnifiedNativeAd> loadedAds = new LinkedList<>();
    private AdLoader.Builder builder;
    protected List<AdLoader> loaders = new LinkedList<>();
    protected int adNum;

    /**
     * Number of ads at the front of loadedAds that subclasses have already handed out.
     */
    protected int index = 0;

    /**
     * Ads requested but not yet reported as loaded or failed.
     */
    protected int adLoading = 0;


    public AdManager(Context context, String adID, int adNum) {
        this.adNum = adNum;
        builder = new AdLoader.Builder(context, adID);
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);
        builder.forUnifiedNativeAd(this);
        builder.withAdListener(this);
        requestAds();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    public synchronized void requestAds() {
        int loaded = loadedAds.size();
        // Unclaimed ads and ads in flight are subtracted from the target; e.g. adNum 5, 3 loaded,
        // index 2, adLoading 1 gives 5 - (1 + 1) = 3.
        int needToLoad = adNum - (loaded - index + adLoading);
        Log.d("AdManager", "Need to load: " + needToLoad);
        if (needToLoad > 0) {
            AdLoader loader = builder.build();
            loader.loadAds(new AdRequest.Builder().build(), needToLoad);
            adLoading += needToLoad;
            loaders.add(loader);
        }

        // Finished loaders are dropped, so the list only keeps the ones still loading.
        List<AdLoader> newLoaders = new LinkedList<>();
        for (AdLoader l : loaders)
            if (l.isLoading()) newLoaders.add(l);

        loaders.clear();
        loaders.addAll(newLoaders);

        Log.d("AdManager", "AdSize:: " + loadedAds.size());
        Log.d("AdManager", "Index: " + index);
        // Destroy the ads that were already handed out
        for (int i = 0; i < index; i++) {
            // Always takes the head, so after the loop the first index entries are gone and the
            // unclaimed ads sit at the front.
            loadedAds.get(0).destroy();
            loadedAds.remove(0);
        }
        index = 0;
    }

    @Override
    public synchronized void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
        loadedAds.add(ad);
        adLoading--;
    }

    @Override
    public synchronized void onAdFailedToLoad(int i) {
        // A failure also counts down adLoading, so the next requestAds asks for a replacement.
        adLoading--;
    }

    private synchronized void destroy() {
        for (UnifiedNativeAd ad : loadedAds) ad.destroy();
    }
}
