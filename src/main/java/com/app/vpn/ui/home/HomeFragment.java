/*
 * Builds the VPN home screen and drives connecting. Per-server data sits in default shared
 * preferences under keys suffixed by the server index, such as "flag2" or "link2", and "selected"
 * names the chosen server. connectVpn picks a path by the stored type: a background fetcher, or
 * OpenVPN started with the stored link. startConnection instead loads V2Ray configs by
 * configIndex. Static fields let listeners and runnables reach the latest fragment, and the three
 * show methods keep isConnecting in step with the icon, animation and status text.
 */
package com.app.vpn.ui.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ads.ConfigLoadTask;
import app.ads.InterstitialManager;
import app.ads.PromoHelper;

import app.vpn.connect.ConfigConnector;
import app.vpn.connect.HomeDelayTask;
import app.vpn.connect.ServerConfigFetcher;

import com.airbnb.lottie.LottieAnimationView;
import com.app.vpn.MainActivity2;
import com.utils.MyAdView;
import com.v2ray.ang.R;
import com.v2ray.ang.service.V2RayServiceManager;
import com.v2ray.ang.util.AngConfigManager;
import com.v2ray.ang.util.MessageUtil;
import com.v2ray.ang.util.MmkvManager;

import de.blinkt.openvpn.OpenVpnApi;

import java.util.Locale;

public class HomeFragment extends Fragment {
    public FrameLayout adContainer;
    /**
     * Set true by connectVpn outside the target region, and reset to false each time the view is
     * rebuilt.
     */
    public boolean connectRequested = false;
    public TextView downloadText;
    /**
     * Static, like current, flagImage and countryNameText, so PingRunnable and other classes reach
     * the views of the latest fragment without holding a reference to it.
     */
    public static LottieAnimationView connectAnimation;
    /**
     * Points at the fragment whose view was created last; startConnection writes its status text
     * through this field rather than through this.
     */
    public static HomeFragment current;
    static public ImageView flagImage;
    public ImageView connectButton;
    public TextView statusText;
    static public TextView countryNameText;
    /**
     * True only between showConnecting and the next showConnected or showDisconnected; while it is
     * set, a connect tap takes the ad branch instead of starting a connection.
     */
    public boolean isConnecting = false;
    public ImageView statusImage;
    public TextView uploadText;
    /**
     * Written by CountryPickListener with the stored "selected" index just before the country
     * chooser opens.
     */
    public static int selectedIndex;
    public static ConfigConnector connectionTask;

    @NonNull
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set first, so code that reaches the fragment through current, such as PingRunnable and
        // startConnection, sees this instance.
        current = this;
        connectRequested = false;
        new Thread(new HomeDelayTask(this)).start();

        View root = inflater.inflate(R.layout.fragment_home, container, false);
        final CardView countryCard = root.findViewById(R.id.CardViewA);
        final RelativeLayout listCountry = root.findViewById(R.id.list_country);
        // In the target region the server choice is hidden, and connectVpn downloads configs
        // instead of using a stored server.
        if (PromoHelper.isTargetRegion()) {
            countryCard.setVisibility(View.INVISIBLE);
            listCountry.setVisibility(View.INVISIBLE);
        }

        connectAnimation = root.findViewById(R.id.lottie);
        adContainer = root.findViewById(R.id.FrameLayoutAd);
        statusText = root.findViewById(R.id.text_a);
        connectButton = root.findViewById(R.id.fh_iv_connect);
        downloadText = root.findViewById(R.id.download_txt);
        uploadText = root.findViewById(R.id.upload_txt);
        statusImage = root.findViewById(R.id.status_img);

        // The first look follows whether a VPN is already running, so returning to this screen
        // during a session shows the disconnect state.
        boolean isRunning = PromoHelper.isVpnRunning(MainActivity2.instance);
        if (isRunning)
            showConnected();
        else
            showDisconnected();
        // Any failure while building the ad view is swallowed; the container stays empty and the
        // rest of the screen still builds.
        try {
            MyAdView adView = new MyAdView(MainActivity2.instance);
            adContainer.addView(adView);
        } catch (Exception e) {
        }

        RelativeLayout connectLayout = root.findViewById(R.id.connect_layout);
        connectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VpnService.prepare returns an intent only when the user has not yet granted VPN
                // consent; that dialog's answer arrives in onActivityResult with request code 1.
                // If consent was already given, the same ad call runs here directly. Taps while a
                // VPN runs or a connect is in progress take the 400 branch.
                if (!PromoHelper.isVpnRunning(MainActivity2.instance) && !isConnecting) {
                    Intent intent = VpnService.prepare(MainActivity2.instance);
                    if (intent != null)
                        startActivityForResult(intent, 1);
                    else {
                        MainActivity2.instance.isActive = false;
                        InterstitialManager.showAd(300);
                    }
                } else
                    InterstitialManager.showAd(400);
            }
        });
        LinearLayout chooseCountry = root.findViewById(R.id.ll_Choose_country);
        flagImage = root.findViewById(R.id.iv_flag);
        countryNameText = root.findViewById(R.id.tv_country_name);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity2.instance);
        // With selected 2 this reads "flag2" and "city2"; a missing flag falls back to "us" and a
        // missing city to an empty string.
        int selected = sp.getInt("selected", 0);
        String flag = sp.getString("flag" + selected, "us");
        flag = flag.toLowerCase();
        String city = sp.getString("city" + selected, "");
        city = city.toLowerCase();
        // Label is country name, a dash, then the lowercased city, for example "United States -
        // new york" under an English locale.
        countryNameText.setText(countryName(flag).trim() + " - " + city);
        // The lowercased flag code must match a drawable name such as drawable/us; getIdentifier
        // returns 0 when no such drawable exists.
        int flagResId = MainActivity2.instance.getResources().getIdentifier("drawable/" + flag, null, MainActivity2.instance.getPackageName());
        flagImage.setImageResource(flagResId);
        chooseCountry.setOnClickListener(new CountryPickListener());
        return root;
    }

    /**
     * Builds a locale with no language and the code as region, so getDisplayCountry gives the
     * country name in the device's default locale; the region is upper-cased, so "us" and "US"
     * give the same name.
     */
    public final String countryName(String code) {
        return new Locale("", code).getDisplayCountry().trim();
    }

    /**
     * The three show methods set the button icon, animation, status image and text together; only
     * showConnecting leaves isConnecting true and the animation playing.
     */
    public final void showConnected() {
        isConnecting = false;
        connectButton.setImageResource(R.drawable.ic_dissconnect);
        connectAnimation.setVisibility(View.GONE);
        statusImage.setVisibility(View.VISIBLE);
        connectAnimation.cancelAnimation();
        statusText.setText("Tap to disconnect.");
    }

    public final void showConnecting() {
        isConnecting = true;
        connectButton.setImageResource(R.drawable.ic_connect);
        connectAnimation.setVisibility(View.VISIBLE);
        statusImage.setVisibility(View.INVISIBLE);
        connectAnimation.playAnimation();
        statusText.setText("Connecting...");
    }

    public final void showDisconnected() {
        isConnecting = false;
        connectButton.setImageResource(R.drawable.ic_connect);
        connectAnimation.setVisibility(View.GONE);
        statusImage.setVisibility(View.VISIBLE);
        connectAnimation.cancelAnimation();
        statusText.setText("Tap to connect.");
    }

    /**
     * i == 0 downloads configs instead of connecting. Otherwise configIndex indexes the stored
     * "link" entries, and -1 restarts at entry 0. Once the index reaches config_count, or none are
     * stored, services stop; with config_count 3, configIndex 3 stops.
     */
    public final void startConnection(int i) {
        SharedPreferences sp = androidx.preference.PreferenceManager.getDefaultSharedPreferences(MainActivity2.instance);
        if (i == 0) {
            // Starts the config download task and shows the downloading text; no server is started
            // on this path.
            new ConfigLoadTask(MainActivity2.instance).execute("");
            current.statusText.setText(R.string.downloading);
        } else {
            if (i == -1)
                MainActivity2.instance.configIndex = 0;
            int count = sp.getInt("config_count", 0);
            if (count == 0 || MainActivity2.instance.configIndex >= count) {
                MainActivity2.instance.stopServices();
                current.showDisconnected();
                current.statusText.setText(getString(R.string.disconnect2));
            } else {
                // Plays the animation only if it has stopped, so a call while it already plays
                // leaves it running.
                if (!connectAnimation.isAnimating())
                    connectAnimation.playAnimation();
                current.statusText.setText(getString(R.string.strPleaseWait));
                // A running service is told to stop before its server list is replaced.
                if (PromoHelper.isVpnRunning(MainActivity2.instance)) {
                    MessageUtil.INSTANCE.sendMsg2Service(MainActivity2.instance, MessageUtil.MSG_STATE_STOP, "");
                }
                // Clearing the stored servers and the cache first leaves only the servers of entry
                // configIndex in the reloaded list.
                MmkvManager.INSTANCE.removeAllServer();
                MainActivity2.viewModel.getServersCache().clear();
                String servPak = sp.getString("link" + MainActivity2.instance.configIndex, "").trim();
                // Stored links carry newlines as the two characters backslash and n; they become
                // real line breaks before import.
                servPak = servPak.replace("\\n", "\n");
                // A JSON object is a full custom config, anything else is a batch of share links
                if (!servPak.trim().startsWith("{"))
                    AngConfigManager.INSTANCE.importBatchConfig(servPak, "", false);
                else
                    MainActivity2.viewModel.appendCustomConfigServer(servPak);
                MainActivity2.viewModel.reloadServerList();
                V2RayServiceManager.INSTANCE.startV2Ray(MainActivity2.instance);
                // PingRunnable runs 5000 ms later on this thread's looper; unless configIndex is
                // 10000 it shows the downloading text, tests the current server's real ping and
                // keeps the animation playing.
                new Handler().postDelayed(new PingRunnable(), 5000);
            }
        }
    }

    public final void connectVpn() {
        // In the target region the stored servers are skipped: the button shows connecting and
        // configs are downloaded through startConnection(0).
        if (PromoHelper.isTargetRegion()) {
            showConnecting();
            startConnection(0);
        } else {
            try {
                current.connectRequested = true;
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity2.instance);
                // All server data is read from keys suffixed by the selected index; a missing link
                // reads as an empty string.
                int selected = sp.getInt("selected", 0);
                int type = sp.getInt("type" + selected, 0);
                final String user = sp.getString("user" + selected, "");
                final String pass = sp.getString("pass" + selected, "");
                String flag = sp.getString("flag" + selected, "us");
                flag = flag.toLowerCase();
                String servPak = sp.getString("link" + selected, "");
                showConnecting();
                // Type 2 with a "_@token3_" link and type 0 with a "_@token2_" link hand off to a
                // background thread and return. Type 1, or types 0 and 2 without their marker,
                // fall through to OpenVPN with the stored link. Any other type returns without
                // starting a connection.
                switch (type) {
                    case 2:
                        if (servPak.contains("_@token3_")) {
                            Thread thread = new Thread(new ConfigConnector(this, servPak, flag, user, pass));
                            thread.start();
                            return;
                        }
                        break;
                    case 0:
                        if (servPak.contains("_@token2_")) {
                            Thread thread = new Thread(new ServerConfigFetcher(this, servPak, sp, flag, user, pass));
                            thread.start();
                            return;
                        }
                        break;
                    case 1:
                        break;
                    default:
                        return;
                }
                // Starts OpenVPN from the main activity with the stored link, the flag's country
                // name and the stored credentials.
                OpenVpnApi.startVpn(MainActivity2.instance, servPak, countryName(flag), user, pass);
            } catch (Exception e) {
                // Any exception while reading settings or starting is logged, and the screen
                // returns to its disconnected look.
                e.printStackTrace();
                showDisconnected();
            }
        }
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code counts, so consent granted in the dialog from the connect tap continues
        // exactly as a tap with consent already given.
        if (resultCode == Activity.RESULT_OK) {
            MainActivity2.instance.isActive = false;
            InterstitialManager.showAd(300);
        }
    }

    @Override
    public final void onPause() {
        // Paired with the registration in onResume, so traffic updates reach the views only while
        // the fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(trafficReceiver);
        super.onPause();
    }

    /**
     * Receives local "connectionState" broadcasts and writes their byteIn and byteOut extras into
     * the download and upload views.
     */
    public BroadcastReceiver trafficReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent hIntent) {
            try {
                String duration = hIntent.getStringExtra("duration");
                String lastPacketReceive = hIntent.getStringExtra("lastPacketReceive");
                String byteIn = hIntent.getStringExtra("byteIn");
                String byteOut = hIntent.getStringExtra("byteOut");
                // The first character of each present value is dropped before display; an absent
                // extra shows a zero placeholder instead, and any exception is only logged.
                if (byteIn != null) byteIn = byteIn.substring(1);
                if (byteOut != null) byteOut = byteOut.substring(1);
                if (byteIn == null) byteIn = "0.0KB - 0KB/s";
                if (byteOut == null) byteOut = "0.0KB - 0KB/s";
                downloadText.setText(byteIn);
                uploadText.setText(byteOut);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public final void onResume() {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(trafficReceiver, new IntentFilter("connectionState"));
        super.onResume();
    }
}
