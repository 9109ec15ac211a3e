/*
 * Tests the splash download of app settings under Robolectric. The remote config key comv2rayang
 * holds base64 JSON with a lang and a nested base64 ad_content block of update settings, an
 * interstitial count, and banner and interstitial ad lists. srv2, bke2, bke21 and met2 hold URLs
 * on a local server that answers by path from the answers map. Each test fills answers, starts the
 * app, then reads back default preferences and the ad tables of MyApplication.database.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sun.net.httpserver.HttpServer;

import host.AppHost;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MySettingTest {

    /**
     * Maps a request path to its body; a missing path gives an empty body and so a 404.
     */
    private final Map<String, String> answers = new HashMap<>();
    private SharedPreferences prefs;
    private HttpServer server;

    private static String ad(String pn) {
        // Ad entries set only id and pn; every other field is empty.
        return "{'id':1,'pn':'" + pn + "','imgUrl':'','pn_':'','pn_check':'','title':'','content':'','btnOK':'','btnCancel':''}";
    }

    /** A server list of servers s{from} .. s{from+n-1}. */
    private static String list(int from, int n) {
        List<String> servers = new ArrayList<>();
        for (int i = from; i < from + n; i++) {
            // type is i % 3, so servers s0 to s4 get types 0, 1, 2, 0, 1.
            servers.add("{'link':'s" + i + "','flag':'f" + i + "','type':" + i % 3 + ",'user':'u" + i + "','pass':'p'}");
        }
        return servers.toString();
    }

    private static String base64(String json) {
        // The single quotes become double quotes before encoding, so both nested levels decode as
        // real JSON.
        return Base64.getEncoder().encodeToString(json.replace('\'', '"').getBytes());
    }

    @Before
    public void serve() throws Exception {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answers.getOrDefault(exchange.getRequestURI().getPath(), "").replace('\'', '"').getBytes();
            // A 404 sends length -1, which means no body, so the write of the empty array adds
            // nothing.
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Starts the app with settings in language lang and the list and ISP addresses on the local server. */
    private void start(String lang) {
        String ads = "{'V_':'7','V_force':1,'NumInterstitial':5,'myBanner':[" + ad("com.installed.app") + "," + ad("com.other.app")
                + "],'myInterstitial':[" + ad("market://details?id=com.installed.app") + "," + ad("com.other.app") + "]}";
        Map<String, Object> config = new HashMap<>();
        config.put("comv2rayang", base64("{'ad_content':'" + base64(ads) + "','lang':'" + lang + "'}"));
        for (String key : new String[]{"srv2", "bke2", "bke21", "met2"}) {
            // Each URL ends in its own key name, so the request path tells which address was
            // asked.
            config.put(key, "http://127.0.0.1:" + server.getAddress().getPort() + "/" + key);
        }
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(config);
        AppHost.start();
    }

    @Test
    public void splashStoresTheServersInOrderTheUpdateSettingsAndNotInstalledAds() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.installed.app";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        // srv2 gives s0-s1, bke2 gives s2 and bke21 gives s3-s4; they are expected as link0 to
        // link4 in that order.
        answers.put("/srv2", list(0, 2));
        answers.put("/bke2", list(2, 1));
        answers.put("/bke21", list(3, 2));

        // zz differs from the device language, so the region path is not taken and the lists load.
        start("zz");

        for (int i = 0; i < 5; i++) {
            assertEquals("s" + i + " f" + i + " " + i % 3 + " u" + i, prefs.getString("link" + i, "") + " "
                    + prefs.getString("flag" + i, "") + " " + prefs.getInt("type" + i, -1) + " " + prefs.getString("user" + i, ""));
        }
        // tab1_count 3 is srv2's two servers plus bke2's one; fileCount 5 counts all of them.
        assertEquals(3, prefs.getInt("tab1_count", 0));
        assertEquals(5, prefs.getInt("fileCount", 0));
        assertEquals("7", prefs.getString("V_", ""));
        assertEquals(1, prefs.getInt("V_force", 0));
        assertEquals(5, prefs.getInt("NumInterstitial", 0));
        for (String table : new String[]{"myBanner", "myInterstitial"}) {
            // group_concat of pn yields only com.other.app, so the installed app's ad was stored
            // in neither table.
            assertEquals("com.other.app", DatabaseUtils.stringForQuery(MyApplication.database, "select group_concat(pn) from " + table, null));
        }
    }

    @Test
    public void targetRegionStoresTheIspAndLoadsNoList() {
        answers.put("/met2", " Example ISP\n");
        answers.put("/srv2", list(0, 1)); // would give link0 if loaded

        start(Locale.getDefault().getLanguage());

        // The met2 answer is stored trimmed of its space and newline.
        assertEquals("Example ISP", prefs.getString("isp", ""));
        assertFalse(prefs.contains("link0"));
    }

    @Test
    public void aFailingListStoresNothingAndTheNextListTakesItsPlace() {
        // srv2 answers 404; the bke2 list breaks at its second server
        answers.put("/bke2", "[{'link':'x','flag':'f','type':0},{'flag':'g'}]");
        answers.put("/bke21", list(0, 1));

        start("zz");

        // bke21's single server lands at link0: the broken bke2 list stored nothing, not even its
        // valid first server.
        assertEquals("s0", prefs.getString("link0", ""));
        assertFalse(prefs.contains("link1"));
        // No tab1_count is stored, since neither srv2 nor bke2 added a server.
        assertFalse(prefs.contains("tab1_count"));
        // fileCount 1 counts only the bke21 server.
        assertEquals(1, prefs.getInt("fileCount", 0));
    }
}
