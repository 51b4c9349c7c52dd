/*
 * Robolectric tests that drive MainActivity end to end against the app's Room database and a local
 * HTTP feed server. setUp installs a fresh WorkManager and points every seeded feed url at the
 * server, which answers only path /1 with the current items. store inserts entries straight into
 * the database. The Start helpers launch the activity for a position, id and category flag, let
 * background work settle, and render the list as text: one title per line, marked (read) or
 * (bookmarked). Tests cover what each source shows, refresh, search, marking read, bookmarks,
 * opening an entry and restoring the scroll position.
 */
package feed.reader.app;

import static feed.reader.app.Start.launch;
import static feed.reader.app.Start.rows;
import static feed.reader.app.Start.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sun.net.httpserver.HttpServer;
import com.utundu.wa.mahaba.chumbani.kby.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.data.Settings;
import app.data.dao.EntryDao;
import app.data.model.Entry;
import app.ui.entrylist.EntryListFragment;

import feed.reader.app.ui.activities.MainActivity;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
	private final EntryDao dao = app.getRepository().database.entryDao();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Counts every request the server receives, on any path.
	 */
	private final AtomicInteger fetches = new AtomicInteger();
	/**
	 * volatile because the server's thread reads what the test thread writes.
	 */
	private volatile String items = "";
	private HttpServer server;
	/**
	 * Decremented for each stored entry, so later stores sort below earlier ones under ORDER BY
	 * date DESC.
	 */
	private long date = 1000;

	// Each test gets a new WorkManager, and its own feed server: feed 1 serves the items, the others fail.
	@Before public void setUp() throws Exception {
		final Configuration conf = new Configuration.Builder().build();
		// Replaces the WorkManager singleton, so each test enqueues work on a new instance.
		WorkManagerImpl.setDelegate(new WorkManagerImpl(app, conf, new WorkManagerTaskExecutor(conf.getTaskExecutor()), true));
		// Port 0 lets the system pick a free port, read back below to build the url.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			fetches.incrementAndGet();
			final byte[] body = ("<rss version=\"2.0\"><channel>" + items + "</channel></rss>").getBytes();
			// The same body goes out on every path, but only /1 answers 200; the 404 makes the
			// worker's openStream throw, so that feed counts as failed.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/1") ? 200 : 404, body.length);
			try(OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		final String url = "http://localhost:" + server.getAddress().getPort() + "/";
		// The SQL concatenation gives each feed the base url followed by its id, so feed 2's url
		// ends in /2 and gets a 404.
		onDb(() -> app.getRepository().database.getOpenHelper().getWritableDatabase()
			.execSQL("UPDATE feed SET url = ? || id", new Object[]{url}));
		// Marks source 0 as already refreshed, so launching all items fetches nothing unless a
		// test clears the flag.
		Settings.setCategoryRefreshed(app, 0, true);
	}

	@After public void tearDown() {
		server.stop(0);
		// Clears the remote-config defaults that the list-position test sets.
		FirebaseRemoteConfig.getInstance().setDefaults(Collections.emptyMap());
	}

	/**
	 * Runs the work on a separate thread and waits for it, because Room rejects DAO calls on the
	 * main thread, where these tests run.
	 */
	private static void onDb(Runnable runnable) throws InterruptedException {
		final Thread thread = new Thread(runnable);
		thread.start();
		thread.join();
	}

	// Titles are ids, each entry older than the one stored before it; feed 1 is in category 1, feed 2 in 2.
	private void store(int feedId, String... titles) throws InterruptedException {
		final List<Entry> entries = new ArrayList<>();
		for(int i = 0; i < titles.length; i++) {
			final Entry entry = new Entry();
			// The title doubles as the id, so rows can be matched by title.
			entry.id = entry.title = titles[i];
			// Links end in the entry's index within this call, so the first entry stored has the
			// link the tap test expects.
			entry.link = "http://localhost/" + i;
			entry.feedId = feedId;
			// Post-decrement: a test's first entry gets date 1000, the next 999, and so on.
			entry.date = date--;
			entries.add(entry);
		}
		onDb(() -> dao.insert(entries));
	}

	private static EntryListFragment fragment(MainActivity activity) {
		return (EntryListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private static int firstVisible(MainActivity activity) {
		return ((GridLayoutManager) fragment(activity).entryList.getLayoutManager()).findFirstVisibleItemPosition();
	}

	@Test public void showsTheSourcesEntries() throws Exception {
		store(1, "News");
		store(2, "Tech", "Saved");
		onDb(() -> app.getRepository().database.getOpenHelper().getWritableDatabase()
			.execSQL("UPDATE entries SET is_bookmarked = 1 WHERE id = 'Saved'"));
		// All items, position 1 and id 0, lists every entry newest first: News at 1000, Tech at
		// 999, Saved at 998.
		assertEquals("News\nTech\nSaved (bookmarked)\n", rows(launch(1, 0, false).get()));
		// Category 1 contains only feed 1, so only News shows.
		assertEquals("News\n", rows(launch(0, 1, true).get()));
		// Position 2 outside a category lists only bookmarked entries.
		assertEquals("Saved (bookmarked)\n", rows(launch(2, 0, false).get()));
		// Category 3 holds none of the stored entries, so the list is empty and the empty view
		// shows.
		final MainActivity empty = launch(0, 3, true).get();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_view).getVisibility());

		// commit rather than apply, so the layout is saved before the next launch reads it.
		prefs.edit().putString("layout_type", "layout_type_double").commit();
		final MainActivity grid = launch(1, 0, false).get();
		assertEquals(View.GONE, grid.findViewById(R.id.empty_view).getVisibility());
		// The double layout is a two-column grid.
		assertEquals(2, ((GridLayoutManager) fragment(grid).entryList.getLayoutManager()).getSpanCount());

		// A view made again, as after the back stack, drops the old view's observers.
		final EntryListFragment shown = fragment(grid);
		final LiveData<?> entries = shown.viewModel.getEntries();
		// Detaching and attaching again destroys the fragment's view and builds a new one, as a
		// return from the back stack does.
		grid.getSupportFragmentManager().beginTransaction().detach(shown).commitNow();
		grid.getSupportFragmentManager().beginTransaction().attach(shown).commitNow();
		settle(5);
		// The LiveData taken before the detach has no observers left, yet the rows below still
		// show.
		assertFalse(entries.hasObservers());
		assertEquals("News\nTech\nSaved (bookmarked)\n", rows(grid));
	}

	@Test public void refreshFetchesTheFeedsOnceThenOnRequest() throws Exception {
		// With source 0 not refreshed, the launch starts a fetch of every feed.
		Settings.setCategoryRefreshed(app, 0, false);
		// A has a guid; B has none, so its link becomes its id, and its pubDate makes it newer
		// than A, whose date stays 0.
		items = "<item><title>A</title><guid>a</guid><link>http://localhost/a</link></item>"
			+ "<item><title>B</title><link>http://localhost/b</link><pubDate>Wed, 16 Dec 2026 09:00:00 +0000</pubDate></item>";
		MainActivity activity = launch(1, 0, false).get();
		settle(30);
		// Feed 2 fails: feed 1's entries are stored all the same, and the spinner stops.
		assertEquals(2, fetches.get());
		// B comes first because its parsed date is larger than A's 0.
		assertEquals("B\nA\n", rows(activity));
		assertEquals("http://localhost/b", fragment(activity).entryAdapter.differ.getItem(0).id);
		assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout)).isRefreshing());

		activity = launch(1, 0, false).get();
		// The second launch does not fetch again, because the source is now marked refreshed.
		assertEquals(2, fetches.get());
		// Marks A read through the repository, off the main thread.
		onDb(() -> app.getRepository().updateEntries(0, Collections.singletonList("a")));
		// C has a guid and no link; its later pubDate puts it on top.
		items += "<item><title>C</title><guid>c</guid><pubDate>Thu, 17 Dec 2026 09:00:00 +0000</pubDate></item>";
		((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_refresh, 0);
		settle(30);
		assertEquals("C\nB\nA (read)\n", rows(activity));
	}

	@Test public void searchShowsTheSourcesMatchingEntries() throws Exception {
		store(1, "Library A", "a library", "Other");
		final ActivityController<MainActivity> controller = launch(1, 0, false);
		final Toolbar toolbar = controller.get().findViewById(R.id.toolbar);
		final MenuItem item = toolbar.getMenu().findItem(R.id.action_search);
		item.expandActionView();
		final SearchView searchView = (SearchView) item.getActionView();
		// Submitting with true calls onQueryTextSubmit, which runs the search.
		searchView.setQuery("library", true);
		settle(30);
		// Matching is a case-insensitive substring test on the title, so Library A and a library
		// match and Other does not.
		assertEquals("Library A\na library\n", rows(controller.get()));
		// While searching, the toolbar title is the query.
		assertEquals("library", toolbar.getTitle());

		searchView.setQuery("nothing", true);
		settle(30);
		// No title contains nothing, so the list is empty and the empty view shows.
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.empty_view).getVisibility());

		// Collapsing empties the query text, which ends the search, shows every entry again and
		// saves is_search as false.
		item.collapseActionView();
		settle(30);
		assertEquals("Library A\na library\nOther\n", rows(controller.get()));
		assertFalse(prefs.getBoolean("is_search", true));

		item.expandActionView();
		searchView.setQuery("other", true);
		// The list still filters by other after the activity is recreated.
		controller.recreate();
		settle(30);
		assertEquals("Other\n", rows(controller.get()));
	}

	private static AlertDialog markAllAsRead(MainActivity activity) throws InterruptedException {
		((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_mark_all_as_read, 0);
		settle(10);
		// Returns the newest dialog shown, which is the previous one when the action opens none.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	// In a category only its entries are marked, then in all items all of them; Cancel marks none.
	@Test public void markAllAsReadMarksTheSourcesEntries() throws Exception {
		store(1, "News");
		store(2, "Tech");
		final MainActivity category = launch(0, 1, true).get();
		AlertDialog dialog = markAllAsRead(category);
		// The dialog is titled with the name of the source being marked.
		assertEquals("News", ((TextView) dialog.findViewById(R.id.alertTitle)).getText());
		// The negative button cancels, so nothing is marked.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle(10);
		assertEquals("News\n", rows(category));
		markAllAsRead(category).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(30);
		assertEquals("News (read)\n", rows(category));

		final MainActivity all = launch(1, 0, false).get();
		// Marking in category 1 left Tech, in category 2, unread.
		assertEquals("News (read)\nTech\n", rows(all));
		dialog = markAllAsRead(all);
		assertEquals("All items", ((TextView) dialog.findViewById(R.id.alertTitle)).getText());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(30);
		assertEquals("News (read)\nTech (read)\n", rows(all));
		// Nothing is unread: no dialog.
		assertSame(dialog, markAllAsRead(all));
	}

	@Test public void checkboxTogglesRead() throws Exception {
		store(1, "News");
		final MainActivity activity = launch(1, 0, false).get();
		// The first child is the only row, News.
		fragment(activity).entryList.getChildAt(0).findViewById(R.id.entry_read).performClick();
		settle(10);
		// A new launch reloads from the database, so the mark must have been saved, not only
		// drawn.
		assertEquals("News (read)\n", rows(launch(1, 0, false).get()));
	}

	@Test public void bookmarkTogglesBookmarked() throws Exception {
		store(1, "News", "Tech");
		final MainActivity activity = launch(1, 0, false).get();
		// Child 1 is Tech, the older of the two entries.
		fragment(activity).entryList.getChildAt(1).findViewById(R.id.entry_bookmark).performClick();
		settle(10);
		assertEquals("Tech (bookmarked)\n", rows(launch(2, 0, false).get()));
	}

	@Test public void tapOpensTheEntry() throws Exception {
		store(1, "News");
		final MainActivity activity = launch(1, 0, false).get();
		fragment(activity).entryList.getChildAt(0).performClick();
		final ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_VIEW, opened.intent.getAction());
		assertEquals("http://localhost/0", opened.intent.getDataString());
		// Only the low 16 bits are compared, because a fragment's startActivityForResult stores
		// the fragment's index in the upper bits of the request code.
		assertEquals(101, opened.requestCode & 0xffff);
	}

	private MainActivity thirtyEntries() throws InterruptedException {
		final String[] titles = new String[30];
		// Titles run from Entry 0 to Entry 29, newest first.
		Arrays.setAll(titles, i -> "Entry " + i);
		store(1, titles);
		return launch(1, 0, false).get();
	}

	@Test public void toolbarTapScrollsToTheTop() throws Exception {
		final MainActivity activity = thirtyEntries();
		fragment(activity).entryList.scrollToPosition(29);
		settle(5);
		// The jump to position 29 moved the first visible row past 0.
		assertTrue(firstVisible(activity) > 0);
		// A tap on the toolbar flips toolbar_clicked, which sends the list back to row 0.
		activity.findViewById(R.id.toolbar).performClick();
		settle(5);
		assertEquals(0, firstVisible(activity));
	}

	private static void openAndReturn(MainActivity activity) throws InterruptedException {
		fragment(activity).entryList.getChildAt(0).performClick();
		// Delivers RESULT_OK for the viewer intent, as if the user came back from the entry.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		settle(20);
	}

	@Test public void returnFromAnEntryRestoresTheListPositionWhenConfigured() throws Exception {
		final MainActivity activity = thirtyEntries();
		// Stores position 25 for source 0 before the first return.
		Settings.setListPosition(app, 0, 25);
		openAndReturn(activity);
		// Without the remote-config flag, the list stays at the top.
		assertEquals(0, firstVisible(activity));

		// Setting is_restore_list_state true as a default turns restoring on.
		FirebaseRemoteConfig.getInstance().setDefaults(Collections.singletonMap("is_restore_list_state", true));
		openAndReturn(activity);
		assertTrue(firstVisible(activity) > 0);
		// After the restore, the stored position for source 0 reads 0.
		assertEquals(0, prefs.getInt("current_list_position0", -1));
	}
}
