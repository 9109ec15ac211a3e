/*
 * Hosts the main drawer screen and coordinates the VPN connection across screens. onCreate sets up
 * the toolbar and drawer navigation, schedules a rating prompt, and may show update and
 * notification-permission dialogs driven by default shared preferences. It then either starts a
 * MainViewModel broadcast listener, when PromoHelper reports the target region, or registers a
 * VpnStateListener with VpnStatus. A result for request 200 refreshes HomeFragment's static
 * country label and flag and calls stopServices. stopServices cancels the connection task, stops
 * any running V2Ray or OpenVPN service and clears notifications.
 */
package com.app.vpn;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import app.ads.CancelListener;
import app.ads.UpdateDismissListener;
import app.ads.RateClickListener;
import app.ads.PromoHelper;

import com.app.vpn.ui.home.HomeFragment;
import com.google.android.material.navigation.NavigationView;
import com.utils.MyApplication;
import com.v2ray.ang.R;
import com.v2ray.ang.service.V2RayVpnService;
import com.v2ray.ang.util.Utils;
import com.v2ray.ang.viewmodel.MainViewModel;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVPNThread;
import de.blinkt.openvpn.core.VpnStatus;

import hotchemi.android.rate.AppRate;

import java.util.Locale;

import callbacks.PermissionListener;
import callbacks.VpnStateListener;
import callbacks.UpdateTestObserver;

public class MainActivity2 extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{
    
    /**
     * Static handle through which MidActivity shows a toast and calls stopServices; each onCreate
     * overwrites it.
     */
    public static MainActivity2 instance;
    
    public AppBarConfiguration appBarConfiguration;
    
    /**
     * Public so other classes can read and set it; within this class only stopServices writes it.
     */
    public int configIndex;
    
    /**
     * Static, so it outlives this activity; onCreate assigns it only in the target-region branch.
     */
    public static MainViewModel viewModel;
    
    public boolean isActive;
    
    /**
     * Assigned in onCreate only outside the target region.
     */
    public VpnStateListener stateListener;
    
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Request code 200 is the only result handled; any other code only reaches super.
        if (requestCode == 200) {
	        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
	        // Reset the selection if it is beyond the saved server count
	        int selected = pref.getInt("selected", 0);
	        // The test is strict, so with fileCount 3 a selected value of 4 resets to 0 but 3 is
	        // kept. commit writes the reset synchronously before the keys below are read.
	        if(selected > pref.getInt("fileCount", 0)) {
		        selected = 0;
		        pref.edit().putInt("selected", 0).commit();
	        }
	        
            // The label changes and the connection stops only when the picked index differs from
            // HomeFragment.selectedIndex, so re-picking the current server leaves it running.
            if (HomeFragment.selectedIndex != selected) {
	            // Per-server keys carry the index as a suffix, such as "flag2" and "city2". A
	            // missing flag falls back to "us" and a missing city to an empty string.
	            final String flag = pref.getString("flag" + selected, "us").toLowerCase();
	            final String city = pref.getString("city" + selected, "").toLowerCase();
	            
	            // An empty language with the flag as region code makes getDisplayCountry return
	            // the country name in the default locale. In an English locale "us" gives "United
	            // States", so the label reads "United States - " followed by the city.
	            final String country = new Locale("", flag).getDisplayCountry().trim();
	            final String serverText = country + " - " + city;
                HomeFragment.countryNameText.setText(serverText);
	            // The flag code doubles as a drawable name; getIdentifier returns 0 when no
	            // drawable has that name.
	            HomeFragment.flagImage.setImageResource(getResources().getIdentifier("drawable/"+flag, null, getPackageName()));
	            
                stopServices();
            }
        }
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main2);
        setSupportActionBar(findViewById(R.id.toolbar));
        // Test for the package name
        String testPackage = new String(android.util.Base64.decode("Y29tLmthcmFzdG0ubWV4aWNvLnZwbg", android.util.Base64.DEFAULT));
        // When the running package name differs from the decoded value, the button with this fixed
        // resource id gets replacement text.
        if (!getPackageName().equals(testPackage)) {
            Button b = findViewById(2130995285);
            b.setText("hghfs6V");
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // nav_home is the only top-level destination, so the toolbar shows the drawer icon there
        // and an up arrow on other destinations.
        appBarConfiguration = new AppBarConfiguration.Builder(R.id.nav_home)
        .setDrawerLayout(drawer)
        .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        
        // -------------- AppRate -----------------
        AppRate.with(this)
                .setInstallDays(0)
                .setLaunchTimes(5)
                .setRemindInterval(4)
                .setShowLaterButton(true)
                .monitor();
        
        // Show a dialog if meets conditions.
        AppRate.showRateDialogIfMeetsConditions(this);
        //---------------- End App Rate ---------------------
        
        //---------------- Update Info ---------------------
        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(this);
        // With nothing stored, "V_" defaults to "0", which never exceeds a real version code, so
        // no dialog appears.
        final String updateV=sp.getString("V_", "0").trim();
        final String updateMarket=sp.getString("V_pn_", "g").trim();
        final String updateMarketCheck=sp.getString("V_pn_check", "0");
        final int updateforce=sp.getInt("V_force", 0);
        final int updateAgain=sp.getInt("V_again", 0);
        final String appName=this.getPackageName();
        int versionCode=0;
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(appName, 0);
            // If the lookup throws, versionCode stays 0.
            versionCode=packageInfo.versionCode;
        } catch (Exception e) {}

        boolean update;
        try
        {
            // A "p_" prefix forces the dialog whatever the version. Otherwise the value must parse
            // as an integer above the installed code, so "42" against 40 shows it, while "abc"
            // throws and leaves update false.
            update = updateV.startsWith("p_");
            if(!update)
                update = (Integer.parseInt(updateV) > versionCode);
        } catch (Exception e) {
            update = false;
        }

        if (update)
        {
            // When V_again is 1, the dialog appears only while "showupdate" is true; the neutral
            // button's UpdateDismissListener receives the preferences. Any other V_again value
            // always shows the dialog.
            if(updateAgain != 1 || sp.getBoolean("showupdate", true)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.strUpdate));
                builder.setMessage(getString(R.string.strNewUpdate));
                // Any V_force other than 0 makes the dialog uncancellable and drops the Cancel
                // button. That leaves only Update, plus Show again when V_again is 1.
                builder.setCancelable(updateforce == 0);
                if(updateforce == 0)
                    builder.setNegativeButton(getString(R.string.strCancel), new CancelListener());

                if(updateAgain == 1)
                    builder.setNeutralButton(getString(R.string.strShowAgain), new UpdateDismissListener(sp));

                builder.setPositiveButton(getString(R.string.strUpdate), new RateClickListener(this, updateV, updateMarket, updateMarketCheck));

                AlertDialog alert = builder.create();
                alert.show();
            }
        }

        //--------------POST NOTIFICATION-----
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // This runs only on Android 13 and later, where POST_NOTIFICATIONS is a runtime
            // permission, and only while it is not granted. The OK button's PermissionListener
            // receives this activity.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                try {
                    String versionName = "1.0";
                    try {
                        PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                        versionName = packageInfo.versionName;
                    } catch (Exception e) {
                    }

                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                    builder.setTitle(this.getString(R.string.app_name) + " version " + versionName);
                    builder.setMessage("Notification is required to make the vpn stable." + "Please allow the permission.");
                    builder.setCancelable(true);

                    builder.setPositiveButton("OK", new PermissionListener(this));
                    androidx.appcompat.app.AlertDialog alert = builder.create();
                    alert.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        //--------------End POST NOTIFICATION-----
    
	    if(PromoHelper.isTargetRegion()) {
		    // Only one of the two status sources is set up: this view model's broadcast listener
		    // with UpdateTestObserver, or the VpnStatus state listener in the else branch.
		    viewModel = new MainViewModel(MyApplication.instance);
		    viewModel.getUpdateTestResultAction().observe(this, new UpdateTestObserver());
		    viewModel.startListenBroadcast();
	    } else {
    	    stateListener = new VpnStateListener(this);
    	    VpnStatus.addStateListener(stateListener);
	    }
	    
    }
    
    @Override
    public final void onDestroy() {
        // The listener holds this activity, so a recreated screen must not leave it registered.
        VpnStatus.removeStateListener(stateListener);
        super.onDestroy();
    }
    
    @Override
    public final boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            
            case R.id.nav_rate:
                try {
                    // The market: URI needs a store app; when no activity handles it, the web
                    // store page opens instead.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
                }
                break;
            case R.id.nav_share:
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, "Hey check out this app at: https://play.google.com/store/apps/details?id=" + this.getPackageName());
                share.setType("text/plain");
                this.startActivity(share);
                break;
            
                // --------------------------------------------
            case R.id.nav_AboutUs:
                try {
                    String versionName = "1.0";
                    try {
                        PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                        versionName = packageInfo.versionName;
                    } catch (Exception e) {
                    }
                
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                    builder.setTitle(this.getString(R.string.app_name) + " version " + versionName);
                    builder.setMessage("sampledev");
                    builder.setCancelable(true);
                
                    builder.setPositiveButton("OK", null);
                    androidx.appcompat.app.AlertDialog alert = builder.create();
                    alert.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
                
            case R.id.nav_more:
                try {
                    Intent MoreApp = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:sampledev"));
                    MoreApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Pinning the intent to the Play Store package makes the first start fail when
                    // that app is absent, so the web search URL opens instead. Any other exception
                    // is only logged.
                    MoreApp.setPackage("com.android.vending");
                    try {
                        this.startActivity(MoreApp);
                    } catch (android.content.ActivityNotFoundException anfe) {
                        this.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:sampledev")));
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
        }
        // Every item, including ones no case matches, closes the drawer and returns true to mark
        // the selection handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    
    @Override
    public final boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // Up first asks the navigation controller; only when it cannot navigate does the default
        // up behaviour run.
        return NavigationUI.navigateUp(navController, appBarConfiguration)
                || super.onSupportNavigateUp();
    }
	
	/**
	 * Stops the active connection from any screen. A null or failing connection task throws here
	 * and is ignored, so the services below are still stopped.
	 */
	public final void stopServices() {
		try {
			HomeFragment.connectionTask.cancel();
		} catch(Exception ignored){}
		
		// Stop Running Services
		if(PromoHelper.findRunningService(V2RayVpnService.class, this) != null)
			Utils.INSTANCE.stopVService(this.getApplicationContext());
		// Each service is stopped only when PromoHelper finds it running, so one call can stop
		// both.
		if(PromoHelper.findRunningService(OpenVPNService.class, this) != null)
			OpenVPNThread.stopVpn();
		
		// An index past every stored config, so a PingRunnable still due tests nothing.
		configIndex = 10000;
		
		try {
			// Clearing notifications is deferred by 100 ms on a Handler bound to the calling
			// thread's looper. Failures both in scheduling and in the clear itself are swallowed.
			new Handler().postDelayed(new Runnable() {
				@Override
				public final void run() {
					try {
						NotificationManagerCompat.from(MainActivity2.this.getApplicationContext()).cancelAll();
					} catch (Exception ignored) {}
				}
			}, 100L);
		}catch (Exception ignored) {}
	}
}
