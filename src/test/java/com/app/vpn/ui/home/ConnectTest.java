/*
 * Tests connecting from the home screen end to end under Robolectric, with a local HTTP server
 * answering every fetch the app makes. serve must run first in each test: it drops the
 * LocalBroadcastManager singleton and the VpnStatus listeners left by earlier tests, starts the
 * server and records each requested URI in asked. startWithServers prepares four servers for the
 * OpenVPN path. connectInRegion instead fills remote config so the app downloads V2Ray configs
 * through a proxy pointing at the local server. connect, report and answer then play the consent
 * result, VPN state changes and delay-test replies.
 */
package com.app.vpn.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.app.vpn.MainActivity2;
import com.app.vpn.MidActivity;
import com.app.vpn.ResultActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sun.net.httpserver.HttpServer;
import com.v2ray.ang.R;
import com.v2ray.ang.service.V2RayVpnService;
import com.v2ray.ang.util.MessageUtil;
import com.v2ray.ang.util.MmkvManager;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import host.AppHost;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.UnaryOperator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

/** Connecting from the home screen: OpenVPN outside the target region, V2Ray in it. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    /**
     * The two links are joined by the two characters backslash and n, not by a newline. The
     * failing-configs test expects them to be imported as two separate configs.
     */
    private static final String LINKS = "vless://a@1.1.1.1:443#a\\nvmess://b@2.2.2.2:443#b";
    /**
     * A V2Ray JSON config with no outbounds, used both as the served ad config and as a held
     * entry.
     */
    private static final String JSON = "{\"outbounds\":[]}";
    private HttpServer server;
    /**
     * The URI of the latest request, written by the server handler.
     */
    private String asked;
    private MainActivity2 main;
    private SharedPreferences prefs;
    /**
     * The live VpnStatus listener list, kept so a test can count what the screen registered.
     */
    private List<?> stateListeners;

    /** Undoes what earlier tests in this JVM leave (receivers, listeners); serves answer(URI). */
    private void serve(UnaryOperator<String> answer) throws Exception {
        // Clearing the static mInstance makes the next getInstance build a fresh manager, so
        // receivers registered by earlier tests' activities no longer get broadcasts.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        Field listeners = VpnStatus.class.getDeclaredField("stateListeners");
        listeners.setAccessible(true);
        (stateListeners = (List<?>) listeners.get(null)).clear();
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Records the URI before answering; the answer function turns it into the body, sent
            // with status 200 and its exact length.
            byte[] body = answer.apply(asked = ex.getRequestURI().toString()).getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Outside the target region, with servers 0-3 of types 1, 0, 2 and 5; hash2 answers a host, /cfg/CC a config. */
    private void startWithServers() throws Exception {
        serve(uri -> uri.replace("/hash", "10.0.0.7\n").replace("/cfg/", "remote "));
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.<String, Object>singletonMap("hash2", base + "/hash"));
        // Each row gives a type, a flag and a link. Server 2's link is a URL on the local server,
        // and server 3's type 5 is expected to start nothing.
        String[][] servers = {{"1", "de", "remote 1.1.1.1"}, {"0", "fr", "remote _@token2_"}, {"2", "nl", base + "/cfg/_@token3_"}, {"5", "us", "remote 4.4.4.4"}};
        for (int i = 0; i < 4; i++) {
            prefs.edit().putInt("type" + i, Integer.parseInt(servers[i][0])).putString("flag" + i, servers[i][1]).putString("link" + i, servers[i][2]).commit();
        }
        // The app starts after the preferences and defaults are written, so it reads them at
        // launch.
        main = (MainActivity2) AppHost.start();
    }

    /** Selects the server, taps connect and answers the consent; returns the service started, if any. */
    private Intent connect(int selected, int consent) {
        prefs.edit().putInt("selected", selected).commit();
        // A non-null prepare result means consent is needed. The tap therefore asks for it, and
        // the answer is delivered as request code 1.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        main.findViewById(R.id.connect_layout).performClick();
        HomeFragment.current.onActivityResult(1, consent, null);
        AppHost.settle(main, 2);
        // Returns null when the tap started no service, as with refused consent, a failed fetch or
        // type 5.
        return shadowOf(main.getApplication()).getNextStartedService();
    }

    private Activity report(ConnectionStatus level) {
        // Posts a state with empty texts, so that only the level drives the home screen's
        // listener.
        VpnStatus.updateStateString("", "", 0, level);
        return AppHost.settle(main, 1);
    }

    private String status() {
        return HomeFragment.current.statusText.getText().toString();
    }

    @Test
    public void connectStartsOpenVpnThenMidAndResultScreens() throws Exception {
        startWithServers();
        Intent started = connect(0, Activity.RESULT_OK);
        // Server 0 (type 1) has a plain link, which is passed on unchanged as the config; its flag
        // de becomes the country Germany.
        assertEquals("remote 1.1.1.1", started.getStringExtra("config"));
        assertEquals("Germany", started.getStringExtra("country"));
        assertEquals("Connecting...", status());
        AppHost.vpnUp(OpenVPNService.class);
        // A connected state switches the status to the disconnect prompt and leads to MidActivity,
        // whose button opens ResultActivity and finishes itself.
        Activity mid = AppHost.settle(report(ConnectionStatus.LEVEL_CONNECTED), 5);
        assertEquals("Tap to disconnect.", status());
        mid.findViewById(R.id.Button1).performClick();
        Activity result = AppHost.settle(mid, 2);
        assertTrue(mid instanceof MidActivity && mid.isFinishing() && result instanceof ResultActivity);
        result.findViewById(R.id.ImageView1).performClick();
        assertTrue(result.isFinishing());
    }

    @Test
    public void recreatedMainScreenLeavesOneStateListener() throws Exception {
        startWithServers();
        // serve emptied the list, so exactly one listener after recreation shows that the old
        // screen's listener was removed.
        main.recreate();
        AppHost.settle(main, 1);
        assertEquals(1, stateListeners.size());
    }

    @Test
    public void disconnectStopsTheRunningTunnelAndTrafficIsShown() throws Exception {
        startWithServers();
        // A running OpenVPNService instance lets the disconnect tap be checked through its
        // stopSelf.
        OpenVPNService service = Robolectric.buildService(OpenVPNService.class).create().startCommand(0, 1).get();
        AppHost.vpnUp(OpenVPNService.class);
        report(ConnectionStatus.LEVEL_CONNECTED);
        // The byteIn extra starts with an arrow, which the screen drops: the expected text is
        // 2.0KB - 1KB/s.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("connectionState").putExtra("byteIn", "↓2.0KB - 1KB/s"));
        AppHost.settle(main, 1);
        assertEquals("2.0KB - 1KB/s", HomeFragment.current.downloadText.getText().toString());
        main.findViewById(R.id.connect_layout).performClick();
        AppHost.settle(main, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("Tap to connect.", status());
    }

    @Test
    public void refusedConsentMarkedLinksAndOtherTypes() throws Exception {
        startWithServers();
        // Refused consent starts nothing and returns to the idle text.
        assertNull(connect(0, Activity.RESULT_CANCELED));
        assertEquals("Tap to connect.", status());
        assertEquals("remote 10.0.0.7", connect(1, Activity.RESULT_OK).getStringExtra("config"));
        // A not-connected report returns the screen to idle between connects.
        report(ConnectionStatus.LEVEL_NOTCONNECTED);
        assertEquals("remote nl", connect(2, Activity.RESULT_OK).getStringExtra("config"));
        report(ConnectionStatus.LEVEL_NOTCONNECTED);
        // With the server stopped, the /hash fetch fails, so connecting to server 1 starts nothing
        // and the status returns to idle.
        server.stop(0);
        assertNull(connect(1, Activity.RESULT_OK));
        assertEquals("Tap to connect.", status());
        assertNull(connect(3, Activity.RESULT_OK));
    }

    @Test
    public void leavingMidScreenEarlyStopsTheTunnel() throws Exception {
        startWithServers();
        connect(0, Activity.RESULT_OK);
        AppHost.vpnUp(OpenVPNService.class);
        Activity mid = report(ConnectionStatus.LEVEL_CONNECTED);
        // Leaving the app while MidActivity shows finishes it, stops the tunnel and shows the
        // toast below.
        InstrumentationRegistry.getInstrumentation().callActivityOnUserLeaving(mid);
        assertTrue(mid.isFinishing());
        assertEquals("The VPN was stopped because you left the app.", ShadowToast.getTextOfLatestToast());
        assertEquals("Tap to connect.", status());
    }

    /** In the target region with the configs held in mer2, taps connect behind a proxy: the config server, up or down. */
    private Intent connectInRegion(boolean serverUp, String... held) throws Exception {
        // The config server's JSON answer: a trojan link under serverDTO and the JSON config under
        // serverAdDTO, both expected among the stored links.
        String body = new JSONObject().put("data", new JSONObject().put("serverDTO", new JSONObject().put("config", "trojan://c@3.3.3.3:443#c"))
                .put("serverAdDTO", new JSONObject().put("config", JSON))).toString();
        // Every path gets the same body, whichever host the proxied request names.
        serve(uri -> body);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.<String, Object>singletonMap("mer2", new JSONArray(Arrays.asList(held)).toString()));
        // lang equal to the device language selects the target region. The isp value reaches the
        // request path with its space as an underscore, as My_ISP.
        prefs.edit().putString("lang", Locale.getDefault().getLanguage()).putString("isp", "My ISP").commit();
        main = (MainActivity2) AppHost.start();
        // Stopping the server before the tap makes the download fail, so only the held configs
        // remain.
        if (!serverUp) server.stop(0);
        // Plain-HTTP requests go through the local server as a proxy, so it receives the full
        // request URI whatever host the app asks for.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return connect(0, Activity.RESULT_OK);
    }

    /** The device's answer to the delay test that PingRunnable asks for 5 s after the start. */
    private Activity answer(String result) {
        AppHost.settle(main, 5);
        // Until a delay result is posted, the status stays on Downloading....
        assertEquals("Downloading...", status());
        // The same message code carries both outcomes here; the tests vary only the Success or
        // Failure text.
        MessageUtil.INSTANCE.sendMsg2UI(main, MessageUtil.MSG_MEASURE_DELAY_SUCCESS, result);
        return AppHost.settle(main, 1);
    }

    private Set<String> imported() {
        Set<String> configs = new HashSet<>();
        // Decodes every stored server guid to its config, giving the set of configs currently
        // imported into MMKV.
        for (String guid : MmkvManager.INSTANCE.decodeServerList()) configs.add(MmkvManager.INSTANCE.decodeServerConfig(guid));
        return configs;
    }

    @Test
    public void connectInRegionDownloadsConfigsAndConnectsOnASuccessfulDelayTest() throws Exception {
        Intent started = connectInRegion(true, LINKS);
        // asked is the failure message, so a mismatch shows the URI that was actually seen.
        assertTrue(asked, asked.contains("/My_ISP/"));
        // Three configs are stored: LINKS, JSON and the trojan link.
        assertEquals(3, prefs.getInt("config_count", 0));
        // myTime holds the download time in seconds and must be within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - prefs.getInt("myTime", 0)) < 60);
        String first = prefs.getString("link0", "");
        assertEquals(new HashSet<>(Arrays.asList(LINKS, JSON, "trojan://c@3.3.3.3:443#c")),
                new HashSet<>(Arrays.asList(first, prefs.getString("link1", ""), prefs.getString("link2", ""))));
        // The started guid's config is a prefix of link0, so the first entry tried is the start of
        // the first stored link.
        assertTrue(first.startsWith(MmkvManager.INSTANCE.decodeServerConfig(started.getStringExtra("guid"))));
        AppHost.vpnUp(V2RayVpnService.class);
        // A Success reply leads to MidActivity and the connected status.
        assertTrue(answer("Success: 120ms") instanceof MidActivity);
        assertEquals("Tap to disconnect.", status());
    }

    @Test
    public void failedConfigsAreTriedInTurnUntilNoneIsLeft() throws Exception {
        connectInRegion(false, LINKS, JSON);
        // With the download failing, only the two held configs are stored.
        assertEquals(2, prefs.getInt("config_count", 0));
        AppHost.vpnUp(V2RayVpnService.class);
        // The imports are collected before each failed answer, so the set holds every config
        // tried.
        Set<String> tried = imported();
        answer("Failure: timeout");
        tried.addAll(imported());
        answer("Failure: timeout");
        // Three configs were tried: the two links of LINKS separately, then JSON.
        assertEquals(new HashSet<>(Arrays.asList("vless://a@1.1.1.1:443#a", "vmess://b@2.2.2.2:443#b", JSON)), tried);
        // After the last failure the service is stopped and the status asks the user to try again.
        assertNotNull(shadowOf(main.getApplication()).getNextStoppedService());
        assertEquals("No server answered. Tap to try again.", status());
        // With the VPN marked down, a new tap asks for consent again.
        AppHost.vpnDown();
        main.findViewById(R.id.connect_layout).performClick();
        assertEquals("consent", shadowOf(main.getApplication()).getNextStartedActivity().getAction());
    }
}
