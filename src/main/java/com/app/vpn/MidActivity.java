/*
 * Holds the user on an interstitial screen while a VPN is running. It loads an ad, starts a
 * LoadingThread with this activity, and its button records consent and shows the ad. Back presses
 * are ignored. Leaving through Home before tapping the button stops the services through
 * MainActivity2 and closes the screen. With no VPN running, the activity closes at once.
 */
package com.app.vpn;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.ads.InterstitialManager;
import app.ads.PromoHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.v2ray.ang.R;

import callbacks.LoadingThread;

public class MidActivity extends Activity {
	
	public static MidActivity instance;
	
	/**
	 * Stays false until the button is tapped; while false, leaving the screen stops the services.
	 */
	public boolean userAgreed;
	
	public Button startButton;
	public TextView statusText;
	public LottieAnimationView animationView;
	
	@Override
	public final void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mid);
		MidActivity.instance = this;
		userAgreed = false;
		
		if(PromoHelper.isVpnRunning(this)) {
			InterstitialManager.loadAd(this);
			
			startButton = findViewById(R.id.Button1);
			statusText = findViewById(R.id.TextView10);
			animationView = findViewById(R.id.LottieAnimation);
			
			new LoadingThread(this).start();
			
			startButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
					userAgreed = true;
					InterstitialManager.showAd(230);
				}
			});
		} else {
			userAgreed = true;
			finish();
		}
	}
	
	@Override
	public final void onBackPressed() {
		
		// Do Nothing
		
	}
	
	@Override
	public final void onUserLeaveHint () {
		super.onUserLeaveHint();
		
		if(!userAgreed) {
			// Needs MainActivity2 to have been created, since both the toast context and
			// stopServices come from its static instance.
			Toast.makeText(MainActivity2.instance,getString(R.string.toast_services_stop),Toast.LENGTH_LONG).show();
			MainActivity2.instance.stopServices();
			finish();
		}
	}
}
