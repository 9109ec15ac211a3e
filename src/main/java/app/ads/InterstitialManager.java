/*
 * Loads and shows a single cached interstitial ad and, in its place, performs the action the
 * caller asked for. Callers pass a source code to showAd; navigateAfterAd maps 400, 300 and 230 to
 * stopping services, connecting the VPN or opening the result screen. loadAd fills the static
 * interstitialAd, and navigateAfterAd clears it. The ad unit comes from shared preferences, is
 * empty when a hook framework is detected, and switches to a second unit in the target region
 * while a VPN runs.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.app.vpn.MainActivity2;
import com.app.vpn.MidActivity;
import com.app.vpn.ResultActivity;
import com.app.vpn.ui.home.HomeFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.utils.MyApplication;

public final class InterstitialManager {
  /**
   * Holds at most one loaded ad; while non-null it blocks further loads and lets showAd display
   * it.
   */
  public static InterstitialAd interstitialAd;
  /**
   * False only while a load request is in flight.
   */
  public static boolean adReady = true;
  public static int adSource = 0;
  /**
   * Counts showAd calls and is used with NumInterstitial to space out the fallback interstitials.
   */
  public static int adCount = 0;
  // Defaults of the settings that MySetting.updatePref compares (it reads them by name)
  public static String V_ = "0";
  public static String V_pn_ = "g";
  public static String V_pn_check = "0";
  public static int V_force = 0;
  public static int V_again = 0;
  public static int RandomBanner = 0;
  public static int NumInterstitial = 3;
  public static int RandomInterstitial = 0;

  public static void loadAd(final Context context) {
    adReady = true;
    try {
      SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.instance);
      int adType = sharedPreferences.getInt("AType", 4);
      String adUnitId = getAdUnitId();
      // Loads only when AType is 4 (the default), an ad unit is set and no ad is cached; adReady
      // stays true on these early returns.
      if (adType != 4 || adUnitId.equals("") || interstitialAd != null) return;
      adReady = false;
      InterstitialAd.load(context, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
        @Override
        public final void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
          super.onAdFailedToLoad(loadAdError);
          adReady = true;
        }

        @Override
        public final void onAdLoaded(@NonNull InterstitialAd ad) {
          super.onAdLoaded(ad);
          adReady = true;

          interstitialAd = ad;
          interstitialAd.setFullScreenContentCallback(new AdShowCallback());
        }
      });

    } catch (Exception e) {
    }
  }

  public static void showAd(int source) {
    adSource = source;
    boolean didShowAd = false;
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.instance);
    try {
      int adType = sharedPreferences.getInt("AType", 4);
      String adUnitId = getAdUnitId();
      if (adType == 4 && !adUnitId.equals("") && interstitialAd != null) {
        interstitialAd.show(MainActivity2.instance);
        didShowAd = true;
      } else {
        // When no ad can be shown, the requested action runs right away instead.
        navigateAfterAd();
      }

    } catch (Exception e) {
      navigateAfterAd();
    }
    try {
      // With the default interval 3, the fallback fires on calls 0, 3, 6, … that show no ad. An
      // interval of 0 throws there and is swallowed, skipping the increment.
      int interval = sharedPreferences.getInt("NumInterstitial", 3);
      // Every few attempts without a shown ad, fall back to the app's own interstitial
      if (!didShowAd && adCount % interval == 0) {
        PromoHelper.showNextInterstitial(MainActivity2.instance);
      }
      adCount = adCount + 1;
    } catch (Exception e) {
    }
  }

  public static String getAdUnitId() {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.instance);
    String adUnitId = sharedPreferences.getString("AInterstitial", "ca-app-pub-0000000000000000/0000000000");
    // Hook detection overrides any configured unit with an empty id, which stops both loading and
    // showing.
    if (PromoHelper.hasHookFramework()) return "";
    if (PromoHelper.isTargetRegion() && PromoHelper.isVpnRunning(MyApplication.instance)) {
      adUnitId = sharedPreferences.getString("AInterstitial2", "ca-app-pub-0000000000000000/0000000001");
    }
    // Trimmed so an id made only of spaces counts as empty in the callers' checks.
    return adUnitId.trim();
  }

  public static void navigateAfterAd() {
    if (adSource == 400) {
      try {
        MainActivity2.instance.stopServices();
      } catch (Exception e) {
      }
    }
    if (adSource == 300) {
      try {
        HomeFragment.current.connectVpn();
      } catch (Exception e) {
      }
    }
    if (adSource == 230) {
      Intent intent = new Intent(MidActivity.instance, ResultActivity.class);
      MidActivity.instance.startActivity(intent);
      MidActivity.instance.finish();
    }
    try {
      // Clearing the ad lets the next loadAd request a new one.
      interstitialAd = null;
    } catch (Exception e) {
    }
  }
}
