// Stand-in internal (not a Google Mobile Ads API): the shared load and show logic of the blank ads.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class BlankAd {

    /** What a load tells its ad type: make and hand over a blank ad, or report the error. */
    public interface LoadAnswer {

        void loaded();

        void failed(LoadAdError error);
    }

    private BlankAd() {
    }

    /** Answers on the main looper: an empty or null ad unit id fails, anything else loads. */
    public static void load(String adUnitId, LoadAnswer answer) {
        post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    answer.failed(new LoadAdError(1, "Ad unit id is empty"));
                } else {
                    answer.loaded();
                }
            }
        });
    }

    /** Reports shown at once, then dismissed on the main looper; a null callback hears nothing. */
    public static void show(FullScreenContentCallback callback) {
        if (callback == null) {
            return;
        }
        callback.onAdShowedFullScreenContent();
        post(new Runnable() {
            @Override
            public void run() {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
