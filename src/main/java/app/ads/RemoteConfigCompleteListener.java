/*
 * Copies values from a finished Firebase Remote Config fetch into default shared preferences, but
 * only when the task succeeded. Each key is read in its own try block and stored only if its
 * trimmed value is non-empty, so a blank or failing key leaves the earlier saved value in place.
 * Two keys are derived from the package name and the device language; the rest are stored under
 * their remote names.
 */
package app.ads;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.utils.MyApplication;
import com.utils.SplashActivity;

import java.util.Locale;

public final class RemoteConfigCompleteListener implements OnCompleteListener<Boolean> {
  public final SplashActivity activity;
  public final FirebaseRemoteConfig remoteConfig;

  public RemoteConfigCompleteListener(SplashActivity activity, FirebaseRemoteConfig remoteConfig) {
    this.activity = activity;
    this.remoteConfig = remoteConfig;
  }

  @Override
  public final void onComplete(@NonNull Task<Boolean> task) {
    if (task.isSuccessful()) {
      SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.instance);
      // Strips "com.example.", ".vpn", any remaining "vpn" and all dots, e.g. com.example.fast.vpn
      // becomes fast and com.example.myvpn becomes my.
      String keyPrefix = activity.getPackageName().replace("com.example.", "").replace(".vpn", "").replace("vpn", "").replace(".", "");
      try {
        String value = remoteConfig.getString(keyPrefix);
        if (!value.trim().equals("")) {
          sharedPreferences.edit().putString("mainStr", value).commit();
        }
      } catch (Exception ignored) {
      }
      try {
        // Appends the lowercase language code from the default Locale, so prefix fast on an
        // English device reads key fasten.
        String value = remoteConfig.getString(keyPrefix + Locale.getDefault().getLanguage());
        if (!value.trim().equals("")) {
          sharedPreferences.edit().putString("mainStrkey", value).commit();
        }
      } catch (Exception ignored) {
      }
      // From here on each key keeps its remote name in shared preferences.
      try {
        String value = remoteConfig.getString("srv2");
        if (!value.trim().equals("")) {
          sharedPreferences.edit().putString("srv2", value).commit();
        }
      } catch (Exception ignored) {
      }
      try {
        String value = remoteConfig.getString("hash2");
        if (!value.trim().equals("")) {
          sharedPreferences.edit().putString("hash2", value).commit();
        }
      } catch (Exception ignored) {
      }
      try {
        String value = remoteConfig.getString("bke2");
        if (!value.trim().equals("")) {
          sharedPreferences.edit().putString("bke2", value).commit();
        }
      } catch (Exception ignored) {
      }
      try {
        String value = remoteConfig.getString("mer2");
        if (!value.trim().equals("")) {
          sharedPreferences.edit().putString("mer2", value).commit();
        }
      } catch (Exception ignored) {
      }
      try {
        String value = remoteConfig.getString("bke21");
        if (!value.trim().equals("")) {
          sharedPreferences.edit().putString("bke21", value).commit();
        }
      } catch (Exception ignored) {
      }
      try {
        String value = remoteConfig.getString("met2");
        if (!value.trim().equals("")) {
          sharedPreferences.edit().putString("met2", value).commit();
        }
      } catch (Exception ignored) {
      }
    }
  }
}
