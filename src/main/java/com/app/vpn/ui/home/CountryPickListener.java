/*
 * Opens the country chooser: copies the stored "selected" server index into
 * HomeFragment.selectedIndex, then starts CountryActivity from the main activity with request code
 * 200, so the result returns to that activity.
 */
package com.app.vpn.ui.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.app.vpn.CountryActivity;
import com.app.vpn.MainActivity2;

public final class CountryPickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity2.instance);
        HomeFragment.selectedIndex = sp.getInt("selected", 0);
        Intent intent = new Intent(MainActivity2.instance, CountryActivity.class);
        MainActivity2.instance.startActivityForResult(intent, 200);
    }

}
