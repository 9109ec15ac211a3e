/*
 * Second picker tab: it keeps the parent's view setup and tap handling and overrides only the
 * adapter's server range, passing firstTab false.
 */
package app.servers.list;

import android.content.SharedPreferences;

/** The global picker tab: servers tab1_count .. fileCount-1. */
public class AllServersFragment extends ServerListFragment {

	@Override
	public ServerAdapter createAdapter(SharedPreferences prefs) {
		return new ServerAdapter(requireContext(), prefs.getInt("tab1_count", 0), prefs.getInt("fileCount", 0), false);
	}
}
