/*
 * Shows the server picker as a two-tab pager, with ServerListFragment in the first tab,
 * AllServersFragment in the second, and an ad view above them. On creation it reads the saved
 * server index and the first tab's item count from default shared preferences. Those two values
 * choose the opening tab and set ServerAdapter's static selection flag. The up arrow only finishes
 * the activity.
 */
package com.app.vpn;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.utils.MyAdView;
import com.v2ray.ang.R;

import app.servers.list.ServerAdapter;
import app.servers.list.ServerListFragment;
import app.servers.list.AllServersFragment;

public class CountryActivity extends AppCompatActivity {
	
	public static CountryActivity instance;
	
	@Override
	public final void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CountryActivity.instance = this;
		setContentView(R.layout.country_list);
		
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}
		
		LinearLayout layout = findViewById(R.id.ad_view);
		try {
			// If building or inserting the ad view fails, the exception is swallowed and the
			// picker still opens without an ad.
			layout.addView(new MyAdView(CountryActivity.this));
		}catch (Exception ignored) {}
		
		final FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
				getSupportFragmentManager(),
				FragmentPagerItems.with(this)
						.add(getString(R.string.app_name).replace(" VPN",""), ServerListFragment.class)
						.add("Global", AllServersFragment.class)
						.create()
		);
		
		final ViewPager viewPager = findViewById(R.id.view_pager);
		viewPager.setAdapter(adapter);
		
		SmartTabLayout viewPagerTab = findViewById(R.id.tab_host);
		viewPagerTab.setViewPager(viewPager);
		
		// Open the tab that holds the selected server
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing count gives 0, so every stored index is at least 0 and the second tab opens.
		// With tab1_count 5, selected 3 opens tab 0 with selectionActive true, while selected 5
		// opens tab 1.
		final int tab1Count = pref.getInt("tab1_count", 0);
		
		if(pref.getInt("selected", 0) >= tab1Count) {
			ServerAdapter.selectionActive = false;
			viewPager.setCurrentItem(1);
		} else {
			ServerAdapter.selectionActive = true;
			viewPager.setCurrentItem(0);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// After finishing, control still falls through to super, whose result is returned.
				finish();
				break;
		}

		return super.onOptionsItemSelected(item);
	}
}
