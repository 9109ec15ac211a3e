/*
 * Backs a picker tab's list with a contiguous slice of the server entries kept in default
 * preferences under flag and city keys with the server index appended. Rows are reused and
 * refilled from preferences on every getView. select writes the chosen absolute index under
 * "selected" and closes the activity with RESULT_OK. A row is highlighted only when its adapter's
 * tab agrees with the static selectionActive flag.
 */
package app.servers.list;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.v2ray.ang.R;

import java.util.Locale;

/** The rows of one picker tab: servers first .. first+count-1, each with its flag and "Country - city". */
public final class ServerAdapter extends BaseAdapter {
	/** True while the selected server is in the first tab; CountryActivity sets it. */
	public static boolean selectionActive;

	public final Context context;
	public final int first;
	public final int count;
	public final boolean firstTab;

	public ServerAdapter(Context context, int first, int end, boolean firstTab) {
		this.context = context;
		this.first = first;
		// end can be below first, for example tab1_count 5 and fileCount 3, so the count is
		// clamped to 0 rather than going negative.
		this.count = Math.max(0, end - first);
		this.firstTab = firstTab;
	}

	@Override
	public final int getCount() {
		return count;
	}

	@Override
	public final Object getItem(int position) {
		// Positions are relative to the tab, while items and ids are absolute server indexes:
		// first 5 and position 2 give 7.
		return first + position;
	}

	@Override
	public final long getItemId(int position) {
		return first + position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_server, parent, false);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int index = first + position;
		// A missing flag falls back to "us"; the lowercased code names the flag drawable and,
		// through Locale, the country shown in the row.
		String flag = prefs.getString("flag" + index, "us").toLowerCase();
		String city = prefs.getString("city" + index, "").toLowerCase();
		((ImageView) row.findViewById(R.id.item_flag)).setImageResource(
				context.getResources().getIdentifier("drawable/" + flag, null, context.getPackageName()));
		((TextView) row.findViewById(R.id.item_name)).setText(new Locale("", flag).getDisplayCountry().trim() + " - " + city);
		boolean selected = firstTab == selectionActive && prefs.getInt("selected", 0) == index;
		row.setBackgroundColor(selected ? 0xFFBBDEFB : 0x00000000);
		return row;
	}

	/** Stores the tapped server as the selection and closes the picker. */
	public final void select(Activity activity, int position) {
		// commit rather than apply writes the value before the activity finishes and its caller
		// gets the result.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("selected", first + position).commit();
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
