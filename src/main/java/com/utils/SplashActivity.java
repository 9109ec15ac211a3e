/*
 * Launcher activity that runs two flows at once. The Firebase Remote Config fetch is followed by
 * the MySetting task. Consent gathering is followed by a wait timer when ads may be requested, or
 * by a timeout timer otherwise. progressUpdater is a public field for code outside the activity to
 * advance the bar. continueToApp uses the continued flag so that repeated calls show the ad and
 * open the main screen only once.
 */
package com.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ads.RemoteConfigCompleteListener;
import app.ads.SplashTimeoutTimer;
import app.ads.SplashWaitTimer;

import com.app.vpn.MainActivity2;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.FormError;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.v2ray.ang.R;

/**
 * The launcher: fetches the remote config, refreshes the settings, gathers consent and waits for the
 * app-open ad before it continues to the main screen.
 */
public class SplashActivity extends Activity {
	public ProgressUpdater progressUpdater;
	public MyApplication.AppOpenAdManager adLoader;
	public boolean continued = false;

	/** Advances the progress bar on each timer tick. */
	public final class ProgressUpdater {
		public final ProgressBar progressBar;

		public ProgressUpdater(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		public final void update() {
			// Each call adds 20, so five calls fill a bar whose maximum is 100; min keeps later
			// calls at the maximum.
			progressBar.setProgress(Math.min(progressBar.getMax(), progressBar.getProgress() + 20));
		}
	}

	@Override
	public final void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		MyApplication.splashActivity = this;
		progressUpdater = new ProgressUpdater((ProgressBar) findViewById(R.id.splash_progress));
		adLoader = MyApplication.instance.appOpenAdManager;

		FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
		// Passing this as the activity scopes both listeners to this activity. onComplete fires on
		// success and on failure, so MySetting runs whatever the fetch outcome was.
		remoteConfig.fetchAndActivate()
			.addOnCompleteListener(this, new RemoteConfigCompleteListener(this, remoteConfig))
			.addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
				@Override
				public void onComplete(@NonNull Task<Boolean> task) {
					new MySetting(SplashActivity.this).execute(new String[]{""});
				}
			});

		adLoader.loader.gatherConsent(this, new AppOpenAdLoader.ConsentCallback() {
			@Override
			public void onConsentResult(@Nullable FormError error) {
				// Checked even when error is non-null, because consent stored earlier may still
				// allow ads after a failed update.
				if (adLoader.loader.isReady()) {
					adLoader.loadAd(SplashActivity.this);
					new SplashWaitTimer(SplashActivity.this).start();
				} else {
					new SplashTimeoutTimer(SplashActivity.this).start();
				}
			}
		});
	}

	/** Shows the app-open ad if one is ready, then opens the main screen; runs once. */
	public final void continueToApp() {
		if (continued) return;
		continued = true;
		adLoader.showAdIfAvailable(this, new MyApplication.OnAdCompleteListener() {
			@Override
			public void onComplete() {
				startActivity(new Intent(SplashActivity.this, MainActivity2.class));
				// finish removes the splash screen, so Back from the main screen does not return
				// here.
				finish();
			}
		});
	}
}
