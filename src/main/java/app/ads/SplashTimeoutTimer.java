/*
 * Counts down five seconds on the splash screen, updating its progress each second, then continues
 * into the app.
 */
package app.ads;

import android.os.CountDownTimer;

import com.utils.MyApplication;
import com.utils.SplashActivity;

public final class SplashTimeoutTimer extends CountDownTimer {
  public final SplashActivity activity;

  public SplashTimeoutTimer(SplashActivity activity) {
    super(5000L, 1000L);
    this.activity = activity;
  }

  @Override
  public final void onFinish() {
    // Continues through the static splashActivity, not the activity field.
    MyApplication.splashActivity.continueToApp();
  }

  @Override
  public final void onTick(long l) {
    activity.progressUpdater.update();
  }
}
