/*
 * Shows or hides a banner ad view once its web page finishes loading, based on the loaded page's
 * title, and counts each shown banner in the default shared preferences.
 */
package app.ads;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.utils.MyAdView;

public final class BannerWebViewClient extends WebViewClient {
  public final MyAdView adView;

  public BannerWebViewClient(MyAdView adView) {
    this.adView = adView;
  }

  @Override
  public final void onPageFinished(WebView webView, String url) {
    super.onPageFinished(webView, url);
    // The blank page changes nothing, so the view keeps its current visibility.
    if (!url.equals("about:blank")) {
      String title = adView.getTitle();
      boolean isAdPage = title != null && title.equals("MyTITLE");
      if (isAdPage) {
        adView.setVisibility(View.VISIBLE);
        try {
          SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(adView.getContext());
          // BannerId starts at 0 when absent and rises by one per shown page; commit writes it
          // synchronously.
          int bannerId = sharedPreferences.getInt("BannerId", 0);
          sharedPreferences.edit().putInt("BannerId", bannerId + 1).commit();
          return;
        } catch (Exception ignored) {
          return;
        }
      }
      adView.setVisibility(View.GONE);
    }
  }
}
