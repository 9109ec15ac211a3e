/*
 * Does per-process setup and runs App Open ads. onCreate resets preferences on first run, opens
 * the ad database into the static database field, subscribes to messaging topics and sets the
 * remote-config fetch interval. Activity callbacks track the last started activity in
 * currentActivity. Process lifecycle onStart asks AppOpenAdManager to show a cached ad. The
 * manager holds at most one loaded ad, shows it only while it is under four hours old, and reloads
 * after each show or when none is available.
 */
package com.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.preference.PreferenceManager;

import app.ads.AdDatabaseHelper;
import app.ads.PromoHelper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.v2ray.ang.AngApplication;

import java.util.ArrayList;
import java.util.Date;

public class MyApplication extends AngApplication implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {
	public static MyApplication instance;
	public static boolean adShowing=false;
	public static ArrayList cachedItems;
	public static SplashActivity splashActivity;
	public static SQLiteDatabase database;
	public AppOpenAdManager appOpenAdManager;
	public Activity currentActivity;

	/** Listener for App Open ad dismissal. */
	public interface OnAdCompleteListener {
			void onComplete();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before AppOpenAdManager is built, because its constructor reads preferences
		// through instance.
		instance=MyApplication.this;

		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(this);
		// time1 is -1 only when it is absent, so the first run (or a run after app data was
		// cleared) wipes the preferences. It then writes time1 as 0, so later starts skip this
		// step.
		if( prefs.getInt("time1",-1)==-1) {
			prefs.edit().clear().commit();
			prefs.edit().putInt("time1",0).commit();
		}

		if (Build.VERSION.SDK_INT >= 28) {
			final String processName = getProcessName();
			if (!getPackageName().equals(processName)) {
				// From API 28, WebView will not share one data directory between processes, so
				// each process other than the main one gets a directory suffixed with its own
				// name.
				android.webkit.WebView.setDataDirectorySuffix(processName);
			}
		}

		registerActivityLifecycleCallbacks(this);
		appOpenAdManager = new AppOpenAdManager();
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

		try {
			AdDatabaseHelper openHelper = new AdDatabaseHelper(this);
			database = openHelper.getWritableDatabase();
		} catch (Exception e) { }

		try {
			FirebaseApp.initializeApp(this);
		} catch (Exception ignored) {}

		try {
			FirebaseMessaging.getInstance().subscribeToTopic("all");
			// The topic is the package name with dots turned into underscores, for example
			// com.v2ray.ang becomes com_v2ray_ang.
			FirebaseMessaging.getInstance().subscribeToTopic(getPackageName().replace(".","_"));
			FirebaseMessaging.getInstance().subscribeToTopic("utils");
		} catch (Exception e) { }

		try {
			final FirebaseRemoteConfigSettings configSettings =
				new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build();
			FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(configSettings);
		} catch (Exception ignored) { }
	}

	/** Inner class that loads and shows App Open ads. */
	public final class AppOpenAdManager {
		public AppOpenAd appOpenAd = null;
		public boolean isLoading = false;
		public long loadTime = 0;
		public final String adUnitId;
		public final AppOpenAdLoader loader;

		public AppOpenAdManager() {
			SharedPreferences prefs= android.preference.PreferenceManager.getDefaultSharedPreferences(instance);
			String baseId= prefs.getString("AAppOpen","ca-app-pub-0000000000000000/0000000001");
			// An empty unit id is used when a hook framework is detected. The AAppOpen2 unit is
			// used when both the region check and the VPN check pass, and the AAppOpen unit
			// otherwise, each with a built-in default when the preference is unset.
			String selectedId= PromoHelper.hasHookFramework() ? "" :
					((PromoHelper.isTargetRegion() && PromoHelper.isVpnRunning(instance)) ?
					prefs.getString("AAppOpen2","ca-app-pub-0000000000000000/0000000002") : baseId);
			adUnitId= selectedId.trim();
			Context applicationContext = getApplicationContext();
			// One loader is shared by every manager and is created from the application context on
			// first use.
			if (AppOpenAdLoader.instance == null)
				AppOpenAdLoader.instance = new AppOpenAdLoader(applicationContext);
			loader=AppOpenAdLoader.instance;
		}

		/** Shows ad if available, otherwise invokes the callback. */
		public final void showAdIfAvailable(@NonNull final Activity activity, @NonNull final OnAdCompleteListener onAdCompleteListener) {
			// While an ad is on screen, a second request returns without calling the listener.
			if (adShowing) {
				return;
			}

			// With no usable ad, the listener runs at once and a load starts for the next
			// foreground. This means the first start of the process only triggers loading.
			if (!isAdAvailable()) {
				onAdCompleteListener.onComplete();
				if(loader.isReady())
					loadAd(MyApplication.this.currentActivity);
				return;
			}

			appOpenAd.setFullScreenContentCallback(
				new FullScreenContentCallback() {
					@Override
					public void onAdDismissedFullScreenContent() {
						appOpenAd = null;
						adShowing = false;
						onAdCompleteListener.onComplete();
						if(loader.isReady())
							loadAd(activity);
					}

					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError) {
						appOpenAd = null;
						adShowing = false;
						onAdCompleteListener.onComplete();
						if(loader.isReady())
							loadAd(activity);
					}

					@Override
					public void onAdShowedFullScreenContent() { }
				}
			);

			// Set before show so that onActivityStarted keeps currentActivity on the app's own
			// activity while the ad activity starts. Both callbacks clear the flag and the used
			// ad.
			adShowing = true;
			appOpenAd.show(activity);
		}

		public final boolean isAdAvailable() {
			long elapsedMillis = new Date().getTime() - this.loadTime;
			// 3,600,000 × 4 = 14,400,000 ms, four hours, which fits in an int. An ad that was
			// never loaded is also unavailable, because appOpenAd is null.
			long diff4h = 3600000 * 4;
			return (this.appOpenAd != null && elapsedMillis < diff4h);
		}

		public final void loadAd(Context context) {
			// isLoading stops overlapping requests. A failed load only clears the flag, so the
			// next attempt waits for another showAdIfAvailable call or a dismissal.
			if (this.isLoading || isAdAvailable()) {
				return;
			}

			this.isLoading = true;
			AdRequest request = new AdRequest.Builder().build();
			AppOpenAd.load(context, this.adUnitId, request, new AppOpenAd.AppOpenAdLoadCallback() {
				@Override
				public void onAdLoaded(AppOpenAd ad) {
					appOpenAd = ad;
					isLoading = false;
					loadTime = (new Date()).getTime();
				}

				@Override
				public void onAdFailedToLoad(LoadAdError loadAdError) {
					isLoading = false;
				}
			});
		}
	}

	@Override
	public void onStart(@NonNull LifecycleOwner owner) {
		DefaultLifecycleObserver.super.onStart(owner);
		this.appOpenAdManager.showAdIfAvailable(currentActivity, new OnAdCompleteListener() {
			@Override
			public void onComplete() { }
		});
	}

	/** ActivityLifecycleCallback methods. */
	@Override
	public void onActivityCreated(@NonNull Activity activity,@Nullable Bundle bundle) { }

	@Override
	public void onActivityStarted(@NonNull Activity activity) {
		if(!MyApplication.adShowing)
			currentActivity = activity;
	}

	@Override
	public void onActivityResumed(@NonNull Activity activity) { }

	@Override
	public void onActivityStopped(@NonNull Activity activity) { }

	@Override
	public void onActivityPaused(@NonNull Activity activity) { }

	@Override
	public void onActivitySaveInstanceState(@NonNull Activity activity,@NonNull Bundle bundle) { }

	@Override
	public void onActivityDestroyed(@NonNull Activity activity) { }

	@Override
	public void onTerminate() {
		try {
			if (database != null) database.close();
		} catch (Exception e) { e.printStackTrace(); }

		super.onTerminate();
	}
}
