package app.vpn.connect;

import android.content.SharedPreferences;

import com.app.vpn.ui.home.HomeFragment;

import http.HttpClient;

/**
 * A type 0 server: its link is an OpenVPN config where "_@token2_" stands for the value that the
 * address of the stored setting "hash2" answers (such as the server's current host).
 */
public final class ServerConfigFetcher extends ConfigConnector {
    public final SharedPreferences prefs;

    public ServerConfigFetcher(HomeFragment fragment, String link, SharedPreferences prefs, String flag, String user, String pass) {
        super(fragment, link, flag, user, pass);
        this.prefs = prefs;
    }

    @Override
    public final String resolveConfig() {
        try {
            // Here the link is the config itself; the trimmed hash2 answer is put in, and a failed
            // lookup yields null and so a disconnected screen.
            return link.replace("_@token2_", HttpClient.fetch(prefs.getString("hash2", "")).trim());
        } catch (Exception e) {
            return null;
        }
    }
}
