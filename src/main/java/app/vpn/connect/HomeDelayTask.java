package app.vpn.connect;

import android.os.Handler;
import android.os.Looper;

import app.ads.InterstitialManager;

import com.app.vpn.ui.home.HomeFragment;
import com.utils.MyApplication;

/** Loads the interstitial a short while after the home screen opens, so that the next tap has one. */
public final class HomeDelayTask implements Runnable {
    public final HomeFragment fragment;

    public HomeDelayTask(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        try {
            // Blocks its own thread for one second, so it runs off the UI thread.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // An interrupt drops the load entirely.
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Posted because ad loading has to start on the main thread.
                InterstitialManager.loadAd(MyApplication.instance);
            }
        });
    }
}
