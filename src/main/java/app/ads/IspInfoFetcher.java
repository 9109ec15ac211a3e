package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import http.HttpClient;

/** Looks up the network's ISP at the address of the stored setting "met2" (a plain-text answer). */
public final class IspInfoFetcher {
  public final Context context;

  public IspInfoFetcher(Context context) {
    this.context = context;
  }

  public final void fetchIspInfo() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    try {
      String isp = HttpClient.fetch(prefs.getString("met2", "")).trim();
      // An empty or blank answer keeps the isp value stored before; a failed fetch also leaves it
      // unchanged.
      if (!isp.equals("")) prefs.edit().putString("isp", isp).commit();
    } catch (Exception ignored) {
    }
  }
}
