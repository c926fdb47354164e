/*
 * Shared failure callback: CouponManager.OnBetsUpdatedListener and
 * EventManager.OnRequestCompleteListener both extend it.
 */
package hu.dravalor.tippmix.manager;

public interface BaseDownloadListener {

    void onNetworkError(Exception exception);
}
