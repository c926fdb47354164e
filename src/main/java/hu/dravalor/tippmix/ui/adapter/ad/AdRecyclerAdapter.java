/*
 * Abstract RecyclerView adapter that interleaves native ad rows among the items a subclass
 * supplies. AdPositionHelper decides which rows are ads and converts positions, so getItemCount,
 * getItemViewType and binding all go through it, while subclasses see only item positions via
 * getRealItemCount, onCreateItemViewHolder and onBindItemViewHolder. Ad rows ask ListenerAdManager
 * for the ad with their ad index, and the holder is filled at once or when a later load completes.
 */
package hu.dravalor.tippmix.ui.adapter.ad;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import hu.dravalor.tippmix.R;

public abstract class AdRecyclerAdapter<T extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ListenerAdManager adManager;
    private AdPositionHelper adPositionHelper;
    private int maxAdNum;
    /**
     * Constructor.
     *
     * @param context         the context of the Adapter
     * @param maxAdNum        max number of Ads
     * @param adUnitId        ad unit ID
     */
    public AdRecyclerAdapter(Context context, String adUnitId, int maxAdNum) {
        this.maxAdNum = maxAdNum;
        adManager = new ListenerAdManager(context, adUnitId, maxAdNum);
        // Defaults to the first ad at row 4 and then every 10 rows, with maxAdNum as both the ad
        // cap and the manager's pool size.
        adPositionHelper = new AdPositionHelper(4, 10, maxAdNum);
    }

    public AdRecyclerAdapter(Context context, String adUnitId, int maxAdNum, int firstAdPos, int offset) {
        // The delegated constructor already creates the manager, which starts loading; only the
        // position helper is replaced here.
        this(context, adUnitId, maxAdNum);
        adPositionHelper = new AdPositionHelper(firstAdPos, offset, maxAdNum);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case AdPositionHelper.TYPE_ITEM:
                return onCreateItemViewHolder(parent, viewType);
            case AdPositionHelper.TYPE_AD:
                // The inflated layout's root must be a ViewGroup for this cast.
                return new AdViewHolder((ViewGroup) LayoutInflater
                        .from(parent.getContext())
                        .inflate(getAdViewId(), parent, false));
        }
        throw new RuntimeException("The type has to be ONE or TWO");
    }

    public int getAdViewId() {
        return R.layout.list_item_ad;
    }

    public abstract T onCreateItemViewHolder(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case AdPositionHelper.TYPE_ITEM:
                try {
                    // The cast to T is unchecked, and any exception from it or from the subclass
                    // bind is caught and ignored.
                    onBindItemViewHolder((T) holder, adPositionHelper.getRealItemPosition(position));
                } catch (Exception e) {
                }
                break;
            case AdPositionHelper.TYPE_AD:
                // Relies on ad rows holding the AdViewHolder created above; the manager gives the
                // ad already tied to this ad index, claims an unclaimed one, or queues the holder
                // until one loads.
                adManager.getAd(adPositionHelper.getRealAdPosition(position),
                        (UnifiedNativeAd.OnUnifiedNativeAdLoadedListener) holder);
        }
    }

    /**
     * Destroys the ads already handed out and forgets their row assignments, so ad rows get new
     * ads only when bound again.
     */
    public void requestAds() {
        Log.d("Ads", "Reset ads");
        adManager.requestAds();
    }

    public abstract void onBindItemViewHolder(T holder, int position);

    public abstract int getRealItemCount();

    @Override
    public int getItemCount() {
        return adPositionHelper.calcRealCount(getRealItemCount());
    }

    @Override
    public int getItemViewType(int position) {
        return adPositionHelper.getItemViewType(position);
    }

    /**
     * Ad row holder whose filler starts empty and receives its ad by acting as the manager's
     * listener.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder
            implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
        AdFiller adFiller;

        public AdViewHolder(ViewGroup itemView) {
            super(itemView);
            adFiller = new AdFiller(itemView);
            adFiller.setEmpty(true);
        }

        @Override
        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
            adFiller.setAd(unifiedNativeAd);
        }
    }
}
