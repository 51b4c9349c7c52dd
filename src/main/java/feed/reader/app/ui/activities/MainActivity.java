package feed.reader.app.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.utundu.wa.mahaba.chumbani.kby.R;

import app.data.model.Entry;
import app.ui.entrylist.EntryListFragment;
import app.ui.listener.EntryListListener;

// Hosts the entry list of the source that the intent's extras name: all items when they are absent.
public class MainActivity extends AppCompatActivity implements EntryListListener {
	private Toolbar toolbar;
	@Nullable private SearchView searchView;

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// A tap on the toolbar changes "toolbar_clicked"; the entry list scrolls to the top on it.
		toolbar.setOnClickListener(view -> {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			prefs.edit().putBoolean("toolbar_clicked", !prefs.getBoolean("toolbar_clicked", false)).apply();
		});

		if(savedInstanceState == null) {
			final Intent intent = getIntent();
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, EntryListFragment.newInstance(
					intent.getIntExtra("position", 1),
					intent.getIntExtra("id", 0),
					intent.getBooleanExtra("is_category", false)))
				.commit();
		}
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		return true;
	}

	public void setToolbarTitle(String subtitle, String title) {
		toolbar.setTitle(title);
		toolbar.setSubtitle(subtitle);
	}

	// The search field lets go of its focus once the search has run.
	public void onSearchCompleted() {
		if(searchView != null) {
			searchView.clearFocus();
		}
	}

	// Opens the entry's link in a viewer, through the fragment, which hears the return as 101.
	@Override public void onEntryClick(View view, Entry entry) {
		getSupportFragmentManager().findFragmentById(R.id.container)
			.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(entry.link)), 101);
	}

	// The fragment has saved the flag, and its list shows it.
	@Override public void onEntryCheckboxClick(View view, Entry entry) {
	}

	@Override public void onEntryBookmarkClick(View view, Entry entry) {
	}
}
