/*
 * Adds ad loading to the activity hierarchy. On each content change, setupAdView loads a banner
 * into adView if a subclass has set it. When the layout has an ad container and getNativeAdId
 * returns an id, it also requests a native ad and hands the result to an AdFiller bound to that
 * container. The banner follows the activity's resume, pause and destroy callbacks.
 */
package hu.dravalor.tippmix.ui.activty.parent;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import hu.dravalor.tippmix.R;
import hu.dravalor.tippmix.ui.adapter.ad.AdFiller;

public abstract class AdViewActivity extends RefreshActivity implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

  AdView adView;
  /**
   * Created before the native request starts, so onUnifiedNativeAdLoaded has a filler to pass the
   * ad to.
   */
  private AdFiller adFiller;

  protected void setupAdView() {
    if (adView != null) {
      AdRequest adRequest = new AdRequest.Builder().build();
      adView.loadAd(adRequest);
    }
    // Runs on every content change, so a new layout gets a fresh filler and a fresh request.
    ViewGroup viewGroup = (ViewGroup) findViewById(R.id.layout_ad);
    if (viewGroup != null && getNativeAdId() != null) {
      adFiller = new AdFiller(viewGroup);
      getAd(getNativeAdId());
    }
  }

  @Override
  public void onContentChanged() {
    super.onContentChanged();
    setupAdView();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (adView != null) {
      adView.resume();
    }
  }

  @Override
  public void onPause() {
    if (adView != null) {
      adView.pause();
    }
    super.onPause();
  }

  @Override
  public void onDestroy() {
    if (adView != null) {
      adView.destroy();
    }
    super.onDestroy();
  }

  public void getAd(final String adId) {
    AdLoader.Builder builder = new AdLoader.Builder(this, adId);
    // Native ad video starts muted.
    VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
    NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
    builder.withNativeAdOptions(nativeAdOptions);
    builder.forUnifiedNativeAd(this);
    AdLoader adLoader = builder.build();
    adLoader.loadAd(new AdRequest.Builder().build());
  }

  @Override
  public void onUnifiedNativeAdLoaded(final UnifiedNativeAd unifiedNativeAd) {
    adFiller.setAd(unifiedNativeAd);
  }

  /**
   * A null default turns native ads off; subclasses override it to return an ad unit id.
   */
  public String getNativeAdId() {
    return null;
  }
}
