package app.viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.data.RefreshWorker;
import app.data.dao.EntryDao;
import app.data.model.Entry;

import feed.reader.app.MyApplication;

import java.util.List;

public class EntryListViewModel extends AndroidViewModel {
	// The search query; empty shows all of the source's entries
	private final MutableLiveData<String> query = new MutableLiveData<>();
	private LiveData<PagedList<Entry>> entries;
	// The category whose entries show, -1 for every category
	private int categoryId;

	public EntryListViewModel(@NonNull Application application) {
		super(application);
	}

	// A category shows the entries of its feeds, position 2 the bookmarked ones, any other all entries.
	public void init(Context context, int position, int sourceId, boolean isCategory, boolean isSearch, String searchQuery) {
		categoryId = isCategory ? sourceId : -1;
		final boolean bookmarks = !isCategory && position == 2;
		final EntryDao entryDao = ((MyApplication) context.getApplicationContext()).getRepository().database.entryDao();
		entries = Transformations.switchMap(query,
			text -> new LivePagedListBuilder<>(entryDao.getEntries(categoryId, bookmarks, text), 20).build());
		query.setValue(isSearch ? searchQuery : "");
	}

	public LiveData<PagedList<Entry>> getEntries() {
		return entries;
	}

	public LiveData<List<WorkInfo>> getWorkInfos(String tag) {
		return WorkManager.getInstance(getApplication()).getWorkInfosByTagLiveData(tag);
	}

	public void refresh(int sourceId, boolean isCategory) {
		RefreshWorker.enqueue(getApplication(), "tag_feed_refresh_work" + sourceId, isCategory ? sourceId : -1);
	}

	// Loads the entries again, under the current query.
	public void reload(int sourceId, boolean isCategory) {
		query.setValue(query.getValue());
	}

	// A query brings the source's feeds up to date and shows its entries whose title holds it;
	// an empty query ends the search and shows them all.
	public void search(int sourceId, String searchQuery) {
		if(!searchQuery.isEmpty()) {
			RefreshWorker.enqueue(getApplication(), "tag_feed_search_work" + sourceId, categoryId);
		}
		query.setValue(searchQuery);
	}
}
