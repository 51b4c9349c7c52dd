package app.ui.entrylist;

import androidx.appcompat.widget.SearchView;

import com.utundu.wa.mahaba.chumbani.kby.R;

import app.data.Settings;

public class SearchQueryListener implements SearchView.OnQueryTextListener {
	private final EntryListFragment fragment;

	public SearchQueryListener(EntryListFragment fragment) {
		this.fragment = fragment;
	}

	@Override public boolean onQueryTextSubmit(String query) {
		EntryListFragment.applySearchQuery(fragment, query);
		return true;
	}

	// The search view empties its text when it closes, which ends the search: the whole source
	// shows again under the app's title.
	@Override public boolean onQueryTextChange(String newText) {
		if(newText.isEmpty() && !fragment.searchQuery.isEmpty()) {
			fragment.searchQuery = "";
			Settings.setSearching(fragment.getActivity(), false);
			Settings.setSearchQuery(fragment.getActivity(), "");
			fragment.updateToolbarTitle(fragment.getString(R.string.app_name));
			if(fragment.viewModel != null) {
				fragment.viewModel.search(fragment.sourceId, "");
			}
		}
		return false;
	}
}
