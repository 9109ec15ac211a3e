/*
 * Base picker tab. onViewCreated builds the adapter from default preferences through the
 * overridable createAdapter, and each tap is handed to that adapter's select. Subclasses change
 * only the server range.
 */
package app.servers.list;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

/** The first picker tab: servers 0 .. tab1_count-1. */
public class ServerListFragment extends ListFragment {

	public ServerAdapter createAdapter(SharedPreferences prefs) {
		return new ServerAdapter(requireContext(), 0, prefs.getInt("tab1_count", 0), true);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The adapter is rebuilt each time the view is created, so counts stored since the last
		// view are picked up.
		setListAdapter(createAdapter(PreferenceManager.getDefaultSharedPreferences(requireContext())));
	}

	@Override
	public void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id) {
		((ServerAdapter) getListAdapter()).select(requireActivity(), position);
	}
}
