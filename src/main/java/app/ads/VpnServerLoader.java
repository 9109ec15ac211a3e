package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import http.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

/** Loads the first server list, from the address of the stored setting "srv2". */
public final class VpnServerLoader {
  public final Context context;

  public VpnServerLoader(Context context) {
    this.context = context;
  }

  public final int loadServers() {
    // Starts at index 0, so this list fills link0 onward.
    return storeServers(context, "srv2", 0);
  }

  /**
   * Fetches the server list at the address stored under addressKey, a JSON array of objects with
   * link, flag, city, type, user and pass, and stores server k under each key plus offset+k.
   * Returns how many it stored, or 0 on a failure, storing nothing then.
   */
  static int storeServers(Context context, String addressKey, int offset) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    try {
      JSONArray servers = new JSONArray(HttpClient.fetch(prefs.getString(addressKey, "")));
      SharedPreferences.Editor editor = prefs.edit();
      // link, flag and type must be present, or the whole batch is dropped; city, user and pass
      // default to empty.
      for (int k = 0; k < servers.length(); k++) {
        JSONObject server = servers.getJSONObject(k);
        // Example: offset 5 puts server 0 under link5, flag5, city5 and so on.
        int index = offset + k;
        editor.putString("link" + index, server.getString("link"))
            .putString("flag" + index, server.getString("flag"))
            .putString("city" + index, server.optString("city"))
            .putInt("type" + index, server.getInt("type"))
            .putString("user" + index, server.optString("user"))
            .putString("pass" + index, server.optString("pass"));
      }
      // Reached only when every entry parsed. Entries above offset plus the new length keep their
      // older values.
      editor.commit();
      return servers.length();
    } catch (Exception e) {
      return 0;
    }
  }
}
