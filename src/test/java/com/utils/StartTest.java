/*
 * Runs the app from its launcher under Robolectric. It checks that the splash step hands over to
 * MainActivity2 with the home fragment resumed and the connect prompt visible, and that the srv2
 * remote-config value reaches the default shared preferences.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.app.vpn.MainActivity2;
import com.app.vpn.ui.home.HomeFragment;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import host.AppHost;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashKeepsRemoteConfigAndContinuesToHomeScreen() {
        // This must come before AppHost.start, because the stub config holds only the defaults
        // handed in here.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.<String, Object>singletonMap("srv2", "http://127.0.0.1:9/list"));

        Activity screen = AppHost.start();

        assertTrue(screen instanceof MainActivity2);
        assertTrue(HomeFragment.current.isResumed());
        assertTrue(AppHost.visibleTexts(screen.getWindow().getDecorView()).contains("Tap to connect."));
        assertEquals("http://127.0.0.1:9/list", PreferenceManager.getDefaultSharedPreferences(screen).getString("srv2", ""));
    }
}
