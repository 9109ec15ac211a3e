package com.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.app.vpn.MainActivity2;
import com.app.vpn.ui.home.HomeFragment;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.firebase.messaging.RemoteMessage;
import com.v2ray.ang.R;

import host.AppHost;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent started() {
        // Removes and returns the next activity the app started, or null when there is none.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String page(WebView banner) {
        // The banner page is loaded as base64 data; decoding the last load gives back the HTML
        // text.
        return new String(Base64.decode(shadowOf(banner).getLastLoadData().data, Base64.DEFAULT));
    }

    @Test
    public void bannerShowsTheRowsInTurnAndItsClickOpensTheStore() {
        for (int id = 1; id <= 2; id++) {
            // Rows 1 and 2 give two banners with distinct package names and image URLs, so the
            // rotation between them can be seen.
            MyApplication.database.execSQL("INSERT INTO myBanner VALUES(?,?,?,?,?)", new Object[]{id, "com.example.b" + id, "http://127.0.0.1/" + id + ".png", "", "0"});
        }
        Robolectric.buildActivity(MainActivity2.class).setup();
        // The banner is the first child the home fragment put into its ad container.
        MyAdView home = (MyAdView) HomeFragment.current.adContainer.getChildAt(0);
        // The first banner shows row 1: its image calls myad.onClick with that row's package name.
        assertTrue(page(home).contains("<img src=\"http://127.0.0.1/1.png\" onclick=\"myad.onClick('com.example.b1','','0')\">"));
        // the web engine's part: the page titled MyTITLE has finished
        MyAdView loaded = new MyAdView(home.getContext()) { @Override public String getTitle() { return "MyTITLE"; } };
        // Once the page titled MyTITLE has finished, the banner turns visible.
        shadowOf(loaded).getWebViewClient().onPageFinished(loaded, "data:");
        assertEquals(View.VISIBLE, loaded.getVisibility());
        // A new banner loads the next row, b2.
        assertTrue(page(new MyAdView(home.getContext())).contains("com.example.b2"));

        ((MyJavascriptInterface) shadowOf(home).getJavascriptInterface("myad")).onClick("com.example.b1", "", "0");
        assertEquals("market://details?id=com.example.b1", started().getDataString());
    }

    @Test
    public void bannerStaysHiddenWithoutRows() {
        // With no rows the banner stays GONE and loads no page.
        MyAdView banner = new MyAdView(app);
        assertEquals(View.GONE, banner.getVisibility());
        assertNull(shadowOf(banner).getLastLoadData());
    }

    private static void push(String type, String oldAd, String pn) {
        Bundle data = new Bundle();
        // Single-quoted JSON payload. The image is a local drawable file, and type is varied
        // below: 0 opens the store, 1 posts a notification, 2 opens a promo screen.
        data.putString("my_fcm_array", "{'InApp':'0','oldAd':'" + oldAd + "','type':'" + type + "','pn':'" + pn + "','pn_':'','pn_check':'0','title':'Hi',"
                + "'content':'New app','imgUrl':'" + new File("src/main/res/drawable/us.png").getAbsolutePath() + "','btnOK':'Get','btnCancel':''}");
        // The message is handed straight to a created service instance.
        Robolectric.buildService(MyFcmService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void pushOpensTheStoreOrNotifiesOrShowsThePromoScreen() {
        push("0", "0", "com.example.zero");
        assertEquals("market://details?id=com.example.zero", started().getDataString());

        push("1", "0", "com.example.one");
        // The notification's title and text come from the payload, and following its content
        // intent opens the store.
        Notification note = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Hi", note.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New app", note.extras.getString(Notification.EXTRA_TEXT));
        AppHost.open(shadowOf(note.contentIntent).getSavedIntent());
        assertEquals("market://details?id=com.example.one", started().getDataString());

        push("2", "0", "com.example.two");
        // Opens the promo screen that the push started.
        Activity promo = AppHost.settle(AppHost.open(started()), 1);
        // Only the title, content and OK texts are visible, since btnCancel is empty.
        assertEquals(Arrays.asList("Hi", "New app", "Get"), AppHost.visibleTexts(promo.getWindow().getDecorView()));
        assertNotNull(((ImageView) promo.findViewById(R.id.ImageViewMain)).getDrawable());
        promo.findViewById(R.id.btnOK).performClick();
        assertEquals("market://details?id=com.example.two", started().getDataString());
        // OK opens the store and closes the promo.
        assertTrue(promo.isFinishing());
    }

    @Test
    public void pushOfAnOldAdOrAnInstalledAppShowsNothing() {
        // With oldAd 1, the first push still opens the store, but a repeat of the same package
        // name starts nothing. A push for an installed package starts nothing either, so the queue
        // stays empty.
        push("0", "1", "com.example.old");
        assertNotNull(started());
        push("0", "1", "com.example.old");
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(app.getPackageManager()).installPackage(installed);
        push("2", "0", "com.example.installed");
        assertNull(started());
    }

    @Test
    public void comingBackToTheAppShowsTheLoadedAd() {
        // adShowing is static, so it is reset before the return to the app is simulated.
        MyApplication.adShowing = false;
        MyApplication.AppOpenAdManager ads = MyApplication.instance.appOpenAdManager;
        ads.loadAd(app);
        AppHost.idle();
        // The ad that loadAd produced is kept so it can be compared with the one present after
        // showing.
        AppOpenAd loaded = ads.appOpenAd;
        // ProcessLifecycleOwner's call on return (that process singleton outlives each test's app)
        MyApplication.instance.onStart(ProcessLifecycleOwner.get());
        // onStart shows the loaded ad at once. After idle, adShowing is false again and a
        // different ad object has replaced it.
        assertTrue(MyApplication.adShowing);
        AppHost.idle();
        assertFalse(MyApplication.adShowing);
        assertNotSame(loaded, ads.appOpenAd);
    }
}
