package app.vpn.connect;

import android.os.Handler;
import android.os.Looper;

import com.app.vpn.MainActivity2;
import com.app.vpn.ui.home.HomeFragment;

import de.blinkt.openvpn.OpenVpnApi;

import http.HttpClient;

/**
 * A type 2 server: its link is the address of the OpenVPN config, where "_@token3_" stands for the
 * server's country code. Downloads the config off the UI thread, then starts the VPN on it. It is
 * the pending connection (HomeFragment.connectionTask) until then; cancel() drops it.
 */
public class ConfigConnector implements Runnable {
    public final HomeFragment fragment;
    public final String link;
    public final String flag;
    public final String user;
    public final String pass;
    /**
     * Set by cancel and read on the main thread after the download; volatile makes the write
     * visible across threads.
     */
    public volatile boolean cancelled = false;

    public ConfigConnector(HomeFragment fragment, String link, String flag, String user, String pass) {
        this.fragment = fragment;
        this.link = link;
        this.flag = flag;
        this.user = user;
        this.pass = pass;
        // A newer connector replaces the pending one as soon as it is built.
        HomeFragment.connectionTask = this;
    }

    public final void cancel() {
        cancelled = true;
    }

    /** The config to start, or null when it can't be had. */
    public String resolveConfig() {
        try {
            return HttpClient.fetch(link.replace("_@token3_", flag));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public final void run() {
        // The download blocks this thread, so run belongs on a worker thread.
        final String config = resolveConfig();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread, so a cancel made any time before this drops the
                // config.
                if (cancelled) return;
                try {
                    if (config != null) {
                        OpenVpnApi.startVpn(MainActivity2.instance, config, fragment.countryName(flag), user, pass);
                        return;
                    }
                } catch (Exception ignored) {
                }
                // A missing config and a failed start both leave the screen disconnected.
                fragment.showDisconnected();
            }
        });
    }
}
