package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;

/** The V2Ray configs that the app holds besides the download: the stored setting "mer2", a JSON array. */
public final class ConfigFetchTask {
  public final Context context;

  public ConfigFetchTask(Context context) {
    this.context = context;
  }

  /**
   * Stores the configs as link entries and returns how many there are. The download that follows
   * writes up to two configs over link0 and link1, so the entries go on round for two more: however
   * many the download adds, link0 up to the total then hold every config once.
   */
  public final int fetchConfigs() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    try {
      JSONArray configs = new JSONArray(prefs.getString("mer2", "[]"));
      int count = configs.length();
      SharedPreferences.Editor editor = prefs.edit();
      // With no configs nothing is written, which also keeps i % count from dividing by zero.
      // Example: three configs give link0..link4 = c0, c1, c2, c0, c1.
      for (int i = 0; count > 0 && i < count + 2; i++) {
        editor.putString("link" + i, configs.getString(i % count));
      }
      editor.commit();
      return count;
    } catch (Exception e) {
      return 0;
    }
  }
}
