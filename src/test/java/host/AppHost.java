package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.utils.SplashActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Robolectric's part as the app's host: starts the launcher, runs the clock, follows started activities. */
public final class AppHost {

    /** Starts the app at its launcher and runs it until it settles; returns the activity on screen. */
    public static Activity start() {
        // Runs the androidx.startup initializers before the splash is built, as the manifest's
        // provider would at launch.
        Robolectric.setupContentProvider(InitializationProvider.class);
        return settle(Robolectric.buildActivity(SplashActivity.class).setup().get(), 10);
    }

    /**
     * Runs the main looper and its clock second by second, giving background threads time, and
     * builds each activity of this app that is started; returns the last one.
     */
    public static Activity settle(Activity current, int seconds) {
        for (int i = 0; i < seconds; i++) {
            idle();
            // Advancing the clock releases work posted with a delay; ten rounds cover ten
            // simulated seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next;
            // Drains every start request; the last activity built becomes the one returned.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // An intent without a component names no class to build, so it is skipped.
                if (next.getComponent() != null) current = open(next);
            }
        }
        idle();
        return current;
    }

    /** Builds and shows the activity that the intent names. */
    public static Activity open(Intent intent) {
        try {
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets background threads post their results, then runs what the main looper holds now. */
    public static void idle() {
        // Five rounds of 60 ms give background threads 300 ms of real time, and each round runs
        // what they posted.
        for (int i = 0; i < 5; i++) {
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The device's part while a tunnel is up: a VPN network, and the tunnel's service running. */
    public static void vpnUp(Class<?> serviceClass) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(connectivity).addNetwork(VPN, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(connectivity).setNetworkCapabilities(VPN, capabilities);
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(app, serviceClass);
        // Replaces the running-service list, so this is the only service reported.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(service));
    }

    /** The device's part once the tunnel is down. */
    public static void vpnDown() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).removeNetwork(VPN);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
    }

    /**
     * vpnUp and vpnDown share one Network object, so vpnDown removes exactly what vpnUp added.
     */
    private static final Network VPN = ShadowNetwork.newInstance(77);

    /** The texts of the visible TextViews (buttons too) in the view tree. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown is false when the view or any ancestor is hidden, so the whole subtree is
        // skipped.
        if (!view.isShown()) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
