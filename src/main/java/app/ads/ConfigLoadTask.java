/*
 * Runs in the background to gather VPN server configs, then hands control to the home screen to
 * start a connection. It takes the count from ConfigFetchTask, may store up to two remote configs
 * as link0 and link1, shuffles the stored link/flag pairs into a random order, and saves the total
 * as config_count. Links and flags live in default shared preferences under keys link0, link1, …
 * and flag0, flag1, …, which each step reads or rewrites.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.app.vpn.ui.home.HomeFragment;
import com.utils.MyApplication;

import http.HttpClient;
import http.HttpRequest;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class ConfigLoadTask extends AsyncTask {

  public Context context;
  public SharedPreferences prefs;

  public ConfigLoadTask(Context ctx) {
    context = ctx;
    prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
  }

  @Override
  public final Object doInBackground(Object[] params) {
    // Failures are swallowed and "ok" is still returned, so onPostExecute starts the connection in
    // every case.
    try {
      int hardcodedServers = new ConfigFetchTask(context).fetchConfigs();
      int remoteServers = fetchRemoteConfig();
      // The total bounds the shuffle, e.g. 5 fetched plus 2 remote gives 7, covering indices 0 to
      // 6.
      int totalServers = hardcodedServers + remoteServers;
      shuffleLinks(totalServers);
      prefs.edit().putInt("config_count", totalServers).commit();
    } catch (Exception e) {
    }
    return "ok";
  }

  // Stores the links and flags again in a random order
  public void shuffleLinks(int count) {
    Objects.requireNonNull(MyApplication.instance);
    ArrayList<Integer> fromIds = new ArrayList<>();
    ArrayList<Integer> toIds = new ArrayList<>();
    for (int i = 0; i < count; i++) {
      fromIds.add(i);
    }
    // Draws without replacement, so toIds ends as a permutation of 0..count-1; e.g. count 3 might
    // give [2,0,1].
    for (int i = 0; i < count; i++) {
      int index = new Random().nextInt(fromIds.size());
      toIds.add(fromIds.get(index));
      fromIds.remove(index);
    }
    MyApplication.cachedItems = toIds;
    SharedPreferences.Editor editor = prefs.edit();
    // Reads go to prefs while writes go to the uncommitted editor, so each read still sees the old
    // order. With [2,0,1], link0 gets old link2, link1 gets old link0 and link2 gets old link1.
    // Missing keys become empty strings.
    for (int i = 0; i < count; i++) {
      String link = prefs.getString("link" + MyApplication.cachedItems.get(i), "");
      String flag = prefs.getString("flag" + MyApplication.cachedItems.get(i), "");
      editor.putString("link" + i, link);
      editor.putString("flag" + i, flag);
    }
    editor.commit();
  }

  @Override
  public final void onPostExecute(Object result) {
    super.onPostExecute(result);
    HomeFragment.current.startConnection(-1);
  }

  public int fetchRemoteConfig() {
    // If the operator name can't be read, the text "null" goes into the URL instead.
    String simOperatorName = "null";
    try {
      TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      simOperatorName = telephonyManager.getSimOperatorName();
    } catch (Exception ignored) {
    }
    int result = 0;
    // Stays empty on any request failure, which makes the next block skip parsing.
    String response = "";
    try {
      String isp = prefs.getString("isp", "null");
      // The ISP and SIM operator name are appended as path segments, and every space in the whole
      // URL becomes an underscore, e.g. operator "My Net" yields ".../My_Net".
      String url = (new String(Base64.decode("aHR0cDovL3RpZ2Vyc29mdDIwMjQuY29tL2FwaS9nZXRnZW5lcmFsYXBwL3RpZ2VyLw", 0))
          + isp + "/" + simOperatorName).replace(" ", "_");
      HttpClient.HttpClientBuilder builder = new HttpClient.HttpClientBuilder();
      builder.setTimeUnit(TimeUnit.MILLISECONDS);
      HttpClient client = new HttpClient(builder);
      HttpRequest.HttpRequestBuilder requestBuilder = new HttpRequest.HttpRequestBuilder();
      requestBuilder.url(url);
      response = client.newCall(requestBuilder.build()).execute().body.string();
    } catch (Exception ignored) {
    }
    try {
      if (!response.equals("")) {
        JSONObject data = new JSONObject(response).getJSONObject("data");
        String serverConfig = data.getJSONObject("serverDTO").getString("config");
        prefs.edit().putString("link0", serverConfig).commit();
        // result counts saved links: 1 if only serverDTO parsed, 2 if serverAdDTO did too, since
        // an exception ends the block after the first write.
        result = 1;
        String serverAdConfig = data.getJSONObject("serverAdDTO").getString("config");
        prefs.edit().putString("link1", serverAdConfig).commit();
        result = 2;
      }
    } catch (Exception ignored) {
    }
    // The attempt time in whole seconds is saved as myTime even when nothing was fetched.
    int currentTimeSeconds = (int) (System.currentTimeMillis() / 1000);
    prefs.edit().putInt("myTime", currentTimeSeconds).commit();
    return result;
  }
}
