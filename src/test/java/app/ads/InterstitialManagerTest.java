/*
 * Checks the promo fallback of the interstitial flow under Robolectric: with no interstitialAd
 * loaded, connect taps start promo screens built from rows of the myInterstitial table, and
 * PromoHelper picks rows either in order or at random. Each test seeds that table through
 * MyApplication.database and sets the preference keys the code reads.
 */
package app.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.app.vpn.MainActivity2;
import com.utils.MyApplication;
import com.v2ray.ang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Inserts rows with ids 1..count and package names com.example.p1, com.example.p2 and so on,
     * so the pn extra of a started promo shows which row was used. For count 2 the rows are p1 and
     * p2.
     */
    private static void promoRows(int count) {
        for (int id = 1; id <= count; id++) {
            MyApplication.database.execSQL("INSERT INTO myInterstitial VALUES(?,?,?,?,?,?,?,?,?)", new Object[]{id, "com.example.p" + id, "", "", "0", "Promo", "", "Get", ""});
        }
    }

    @Test
    public void everyThirdConnectTapWithoutAnAdShowsTheNextPromo() {
        promoRows(2);
        // Empty AInterstitial and NumInterstitial 3 are the ad settings under test. A null prepare
        // result means no VPN consent screen is started. The static adCount and interstitialAd are
        // reset because they are not rebuilt with the activity.
        prefs.edit().putString("AInterstitial", "").putInt("NumInterstitial", 3).commit();
        ShadowVpnService.setPrepareResult(null);
        InterstitialManager.adCount = 0;
        InterstitialManager.interstitialAd = null;
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        List<String> promos = new ArrayList<>();
        // Of four taps, the expected list holds two promos: rows p1 then p2 in order, each a
        // MyActivity with type extra 2.
        for (int tap = 0; tap < 4; tap++) {
            main.findViewById(R.id.connect_layout).performClick();
            // getNextStartedActivity removes the intent it returns, so each tap sees only what it
            // started; null means that tap started nothing.
            Intent promo = shadowOf(main).getNextStartedActivity();
            if (promo != null) promos.add(promo.getComponent().getClassName() + " " + promo.getStringExtra("type") + " " + promo.getStringExtra("pn"));
        }
        assertEquals(Arrays.asList("com.utils.MyActivity 2 com.example.p1", "com.utils.MyActivity 2 com.example.p2"), promos);
    }

    @Test
    public void noRowsShowNothingAndARandomPickSkipsTheOrder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With the table still empty, the helper must start nothing.
        PromoHelper.showNextInterstitial(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());

        promoRows(3);
        // RandomInterstitial 1 switches to random picks. charAt(13) is the digit after
        // com.example.p, which is the row id: for com.example.p3 it is 3.
        prefs.edit().putInt("RandomInterstitial", 1).commit();
        StringBuilder picks = new StringBuilder();
        for (int k = 0; k < 30; k++) {
            PromoHelper.showNextInterstitial(activity);
            picks.append(shadowOf(activity).getNextStartedActivity().getStringExtra("pn").charAt(13));
        }
        // Thirty random picks over three rows must hit every id and must not reproduce the strict
        // 1, 2, 3 rotation.
        assertEquals(3, picks.chars().distinct().count());
        assertNotEquals("123123123123123123123123123123", picks.toString());
    }
}
