/*
 * Drives the main screen under Robolectric through its update prompt, navigation drawer and server
 * picker. The open helper writes the V_ update settings to default preferences before building
 * MainActivity2, so each case is chosen by preferences alone. The picker helpers add server flags
 * and cities, open CountryActivity from home and hand its result back to the main screen. The
 * tests then check the home labels and whether the V2Ray service was stopped.
 */
package com.app.vpn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.app.vpn.ui.home.HomeFragment;
import com.google.android.material.navigation.NavigationView;
import com.v2ray.ang.R;
import com.v2ray.ang.service.V2RayVpnService;

import host.AppHost;
import hotchemi.android.rate.AppRate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * Set by each open call; every helper after it acts on this instance.
     */
    private MainActivity2 main;

    /** Opens the main screen with these update settings; gives its update prompt, if any. */
    private AlertDialog open(String v, int force, int again) {
        prefs.edit().putString("V_", v).putInt("V_force", force).putInt("V_again", again).commit();
        // AppRate (a process singleton) counts launches across tests: no rate prompt
        AppRate.with(RuntimeEnvironment.getApplication()).setAgreeShowDialog(false);
        // The reset keeps a prompt from an earlier open from being returned when this launch shows
        // none.
        ShadowAlertDialog.reset();
        main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void updatePromptOpensTheStoreOrStopsAsking() {
        // With a p_ value naming a package, not forced and again set to 1, the prompt offers a
        // cancel button, and its positive button opens that package's store page.
        AlertDialog prompt = open("p_com.example.target", 0, 1);
        assertEquals(View.VISIBLE, prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals("market://details?id=com.example.target", started().getDataString());

        // The neutral button stops the asking. The next open with the same settings shows no
        // prompt, and neither does beta with zero force and again.
        open("p_com.example.target", 0, 1).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppHost.idle();
        assertNull(open("p_com.example.target", 0, 1));
        assertNull(open("beta", 0, 0));
    }

    @Test
    public void forcedUpdateHasNoCancelAndCannotBeDismissed() {
        // V_force 1 hides the negative button and makes the dialog non-cancelable.
        AlertDialog prompt = open("99", 1, 0);
        assertEquals(View.GONE, prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(prompt).isCancelable());
    }

    @Test
    public void drawerItemsOpenTheirPages() {
        open("0", 0, 0);
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Rate, share, about and more each act once, in this order.
        for (int item : new int[]{R.id.nav_rate, R.id.nav_share, R.id.nav_AboutUs, R.id.nav_more}) {
            menu.performIdentifierAction(item, 0);
        }
        // Three of the four items start activities, taken here as more, then share, then rate.
        // About opens a dialog instead, which is checked last.
        Intent more = started(), share = started(); // latest first
        assertEquals("market://details?id=com.v2ray.ang", started().getDataString());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.v2ray.ang"));
        assertEquals("market://search?q=pub:sampledev", more.getDataString());
        assertTrue(AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Local VPN version 1.0"));
    }

    /** 3 local and 2 global servers, V2Ray up: the picker opened from home. */
    private CountryActivity picker(int selected) {
        String[] flags = {"de", "fr", "nl", "jp", "us"};
        // Servers 0 to 4 get the flags de, fr, nl, jp, us and the cities town0 to town4.
        for (int i = 0; i < 5; i++) prefs.edit().putString("flag" + i, flags[i]).putString("city" + i, "town" + i).commit();
        // tab1_count 3 puts servers 0-2 in the first tab and leaves 3-4 for the second, out of
        // fileCount 5.
        prefs.edit().putInt("tab1_count", 3).putInt("fileCount", 5).putInt("selected", selected).commit();
        open("0", 0, 0);
        // V2Ray is marked running so that a change of server can be seen stopping it.
        AppHost.vpnUp(V2RayVpnService.class);
        main.findViewById(R.id.ll_Choose_country).performClick();
        // The picker is built from the intent main started for a result, since Robolectric does
        // not launch it.
        return (CountryActivity) AppHost.open(shadowOf(main).peekNextStartedActivityForResult().intent);
    }

    private static ListView tab(CountryActivity picker, int index) {
        // Fragment index 0 is the first (local) tab and 1 the second (global) tab.
        return ((ListFragment) picker.getSupportFragmentManager().getFragments().get(index)).getListView();
    }

    /** Request 200 returns; gives the service stopped then. */
    private Intent back(CountryActivity picker) {
        // Replays the picker's result code for the intent main started, with null data, as if the
        // picker had finished.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(picker).getResultCode(), null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
    }

    @Test
    public void pickingAGlobalServerShowsItAtHomeAndStopsTheTunnel() {
        CountryActivity picker = picker(1);
        assertEquals(3, tab(picker, 0).getCount());
        assertEquals(2, tab(picker, 1).getCount());

        // Item 1 of the global tab is server 3 + 1 = 4 (us, town4). That differs from selected 1,
        // so the tunnel is stopped and home shows United States - town4 with the us flag.
        shadowOf(tab(picker, 1)).performItemClick(1);
        assertEquals(V2RayVpnService.class.getName(), back(picker).getComponent().getClassName());
        assertEquals("United States - town4", HomeFragment.countryNameText.getText().toString());
        assertEquals(R.drawable.us, shadowOf(HomeFragment.flagImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void sameServerKeepsTheTunnelAndASelectionPastTheListFallsBackToTheFirst() {
        CountryActivity picker = picker(2);
        // Item 2 of the local tab is server 2, the one already selected, so no service is stopped.
        shadowOf(tab(picker, 0)).performItemClick(2);
        assertNull(back(picker));

        // Selected 9 is not below tab1_count 3, so the pager opens on page 1. Since 9 is past the
        // five servers, selected falls back to 0 on return and home shows Germany - town0.
        picker = picker(9);
        assertEquals(1, ((ViewPager) picker.findViewById(R.id.view_pager)).getCurrentItem());
        back(picker);
        assertEquals(0, prefs.getInt("selected", -1));
        assertEquals("Germany - town0", HomeFragment.countryNameText.getText().toString());
    }
}
