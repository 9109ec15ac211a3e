/*
 * Keeps the splash screen waiting for up to 6,000 seconds, updating progress each second. It moves
 * into the app early on the first tick where an ad is available and none is showing.
 */
package app.ads;

import android.os.CountDownTimer;

import com.utils.MyApplication;
import com.utils.SplashActivity;

public final class SplashWaitTimer extends CountDownTimer {
  public final SplashActivity activity;

  public SplashWaitTimer(SplashActivity splashActivity) {
    super(6000000L, 1000L);
    this.activity = splashActivity;
  }

  @Override
  public final void onFinish() {
    MyApplication.splashActivity.continueToApp();
  }

  @Override
  public final void onTick(long l) {
    activity.progressUpdater.update();
    if (!MyApplication.adShowing && activity.adLoader.isAdAvailable()) {
      // cancel stops further ticks and the timer's own onFinish, so the direct call below runs
      // once.
      cancel();
      onFinish();
    }
  }
}
