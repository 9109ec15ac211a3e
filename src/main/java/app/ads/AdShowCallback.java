package app.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.utils.MyApplication;

/** Follows a shown interstitial; once it is gone (or fails to show) the app goes on. */
public final class AdShowCallback extends FullScreenContentCallback {

  /**
   * Set while the ad covers the screen; both ways out below clear it again.
   */
  @Override
  public final void onAdShowedFullScreenContent() {
    MyApplication.adShowing = true;
  }

  @Override
  public final void onAdDismissedFullScreenContent() {
    MyApplication.adShowing = false;
    // A dismissal and a failure to show both continue the app, so navigation never waits on an ad
    // that did not appear.
    InterstitialManager.navigateAfterAd();
  }

  @Override
  public final void onAdFailedToShowFullScreenContent(AdError adError) {
    MyApplication.adShowing = false;
    InterstitialManager.navigateAfterAd();
  }
}
