/*
 * Shows the entries of one source (a category when isCategory is set) in a grid-backed
 * RecyclerView, optionally wrapped by a native-ad adapter that places ad rows between entries.
 * Creation arguments are read in onCreateView, and the view model is bound in onActivityCreated.
 * Entries and the states of the per-source refresh and search jobs then arrive through LiveData
 * observers, which feed the adapter's list differ and drive the swipe-refresh spinner. Item clicks
 * go through getEntry, which maps adapter rows past inserted ads before reading the differ, then
 * toggle entry flags and notify the host's listener. Shared preferences carry the search state,
 * saved list positions and a toolbar-tap signal between this fragment and other screens.
 */
package app.ui.entrylist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.WorkInfo;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.utundu.wa.mahaba.chumbani.kby.R;

import app.AppConfig;
import app.data.FeedRepository;
import app.data.Settings;
import app.data.dao.EntryDao;
import app.data.model.Entry;
import app.decoration.EntryItemDecoration;
import app.theme.ThemeUtils;
import app.ui.adapter.EntryAdapter;
import app.ui.listener.EntryListListener;
import app.viewmodel.EntryListViewModel;

import common.util.AppUtils;

import feed.reader.app.MyApplication;
import feed.reader.app.ui.activities.MainActivity;
import feed.reader.app.views.RecyclerEmptyErrorView;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class EntryListFragment extends Fragment implements
	SwipeRefreshLayout.OnRefreshListener,
	EntryAdapter.Listener {

	/**
	 * Bundle keys shared by the newInstance arguments and onSaveInstanceState, so a recreated
	 * fragment reads its state back under the same names in onCreateView.
	 */
	private static final String ARG_ID = "id";
	private static final String ARG_POSITION = "position";
	private static final String ARG_IS_CATEGORY = "is_category";
	private static final String ARG_SEARCH_QUERY = "search_query";

	/**
	 * Set in onAttach when the host context implements EntryListListener and null otherwise; the
	 * item click handlers then do nothing.
	 */
	@Nullable public EntryListListener listener;

	/**
	 * Created in onActivityCreated and null before that, which is why refreshFeed and
	 * applySearchQuery check it.
	 */
	@Nullable public EntryListViewModel viewModel;

	public SwipeRefreshLayout swipeRefreshLayout;
	public EntryAdapter entryAdapter;
	public View emptyView;
	public RecyclerEmptyErrorView entryList;
	/**
	 * Wraps entryAdapter and inserts ad rows, so its row positions are not entry positions;
	 * getEntry and the list-position restore convert through it whenever it is non-null.
	 */
	@Nullable public MoPubRecyclerAdapter adRecyclerAdapter;
	@Nullable public RequestParameters adRequestParameters;

	/**
	 * Last applied search text; applySearchQuery compares new text against it to skip repeated
	 * submissions, and it is saved across recreation.
	 */
	public String searchQuery = "";
	// The search job's status; only the latest query's is observed
	@Nullable private LiveData<List<WorkInfo>> searchWorkInfos;

	/**
	 * With isCategory false, value 1 enables the one-off initial refresh in refreshFeed, and
	 * values 1 or 2 pick the mark-all-as-read dialog title.
	 */
	public int position;
	public int sourceId;
	public boolean isCategory;

	/**
	 * Reacts to preference changes made elsewhere: a change of the toolbar_clicked key jumps the
	 * list to the top without animation, but only while the fragment is added and not detached or
	 * being removed.
	 */
	public final SharedPreferences.OnSharedPreferenceChangeListener spListener = (sharedPreferences, key) -> {
		List<String> preferenceKeys = Arrays.asList("toolbar_clicked");
		if(isAdded() && !isDetached() && !isRemoving() && preferenceKeys.indexOf(key) != -1) {
			switch(key) {
			case "toolbar_clicked":
				scrollToPosition(0, false);
			}
		}
	};

	/**
	 * Values go into an arguments Bundle rather than fields, so the framework can rebuild the
	 * fragment with the same values.
	 */
	public static EntryListFragment newInstance(int position, int id, boolean isCategory) {
		EntryListFragment fragment = new EntryListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(ARG_POSITION, position);
		bundle.putInt(ARG_ID, id);
		bundle.putBoolean(ARG_IS_CATEGORY, isCategory);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onPrepareOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Nullable @Override
	public View onCreateView(
		@NonNull LayoutInflater inflater,
		@Nullable ViewGroup container,
		@Nullable Bundle savedInstanceState) {
		// Saved state takes precedence over creation arguments, and only the saved path restores
		// searchQuery.
		if(savedInstanceState != null) {
			position = savedInstanceState.getInt(ARG_POSITION);
			sourceId = savedInstanceState.getInt(ARG_ID);
			isCategory = savedInstanceState.getBoolean(ARG_IS_CATEGORY);
			searchQuery = savedInstanceState.getString(ARG_SEARCH_QUERY);
		} else {
			Bundle bundle = getArguments();
			if(bundle != null) {
				position = bundle.getInt(ARG_POSITION);
				sourceId = bundle.getInt(ARG_ID);
				isCategory = bundle.getBoolean(ARG_IS_CATEGORY);
			}
		}

		View rootView = inflater.inflate(R.layout.fragment_entry_list, container, false);

		// Initialize views and set up SwipeRefreshLayout
		swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
		entryList = rootView.findViewById(R.id.entry_list);
		emptyView = rootView.findViewById(R.id.empty_view);

		if(swipeRefreshLayout != null) {
			int primaryColorResId = ThemeUtils.getRefreshColorRes(getActivity(), true);
			swipeRefreshLayout.setColorSchemeResources(primaryColorResId);

			int swipeRefreshBackgroundColorResId = ThemeUtils.getRefreshColorRes(getActivity(), false);
			swipeRefreshLayout.setProgressBackgroundColorSchemeResource(swipeRefreshBackgroundColorResId);

			swipeRefreshLayout.setOnRefreshListener(this);
		}

		final Context context = getActivity();
		int layoutResId;
		// The layout type preference picks the item layout: compact for list, compact with media
		// for double, and large otherwise; setupRecyclerView and loadAds branch on the same
		// values.
		final String layoutType = Settings.getLayoutType(getActivity());
		if("layout_type_list".equals(layoutType)) {
			layoutResId = R.layout.list_item_entry_compact;
		} else if("layout_type_double".equals(layoutType)) {
			layoutResId = R.layout.list_item_entry_compact_media;
		} else {
			layoutResId = R.layout.list_item_entry_large;
		}

		entryAdapter = new EntryAdapter(context, layoutResId, this);

		// Any exception while building the ad pipeline falls back to binding the plain
		// entryAdapter, so entries still show without ads.
		try {
			final EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
				RequestParameters.NativeAdAsset.TITLE,
				RequestParameters.NativeAdAsset.TEXT,
				RequestParameters.NativeAdAsset.ICON_IMAGE,
				RequestParameters.NativeAdAsset.MAIN_IMAGE,
				RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);

			// Build request parameters
			adRequestParameters = new RequestParameters.Builder()
				.location(null)
				.keywords("")
				.desiredAssets(desiredAssets)
				.build();

			// Create the ad adapter wrapping the entry adapter
			adRecyclerAdapter = new MoPubRecyclerAdapter(this.getActivity(), entryAdapter,
				new MoPubNativeAdPositioning.MoPubServerPositioning());

			// Each ad renderer uses a media variant of its layout in the double layout, matching
			// the compact-media entry items chosen above.
			int layoutResIdFacebook;
			if("layout_type_double".equals(layoutType)) {
				layoutResIdFacebook = R.layout.native_ad_list_item_facebook_media;
			} else {
				layoutResIdFacebook = R.layout.native_ad_list_item_facebook;
			}

			// Create FacebookAdRenderer
			FacebookAdRenderer facebookAdRenderer = new FacebookAdRenderer(
				new FacebookAdRenderer.FacebookViewBinder.Builder(layoutResIdFacebook)
					.textId(R.id.native_ad_body)
					.mediaViewId(R.id.native_ad_media)
					.adIconViewId(R.id.native_ad_icon)
					.adChoicesRelativeLayoutId(R.id.ad_choices_container)
					.advertiserNameId(R.id.native_ad_title)
					.callToActionId(R.id.native_ad_call_to_action)
					.build());

			int layoutResIdAdmob;
			if("layout_type_double".equals(layoutType)) {
				layoutResIdAdmob = R.layout.native_ad_list_item_admob_media;
			} else {
				layoutResIdAdmob = R.layout.native_ad_list_item_admob;
			}

			// Create GooglePlayServicesAdRenderer
			GooglePlayServicesAdRenderer googlePlayServicesAdRenderer = new GooglePlayServicesAdRenderer(
				new MediaViewBinder.Builder(layoutResIdAdmob)
					.mediaLayoutId(R.id.native_media_layout)
					.iconImageId(R.id.native_icon_image)
					.titleId(R.id.native_title)
					.textId(R.id.native_text)
					.callToActionId(R.id.native_cta)
					.build());

			int layoutResIdVideo;
			if("layout_type_double".equals(layoutType)) {
				layoutResIdVideo = R.layout.native_ad_video_list_mopub_media;
			} else {
				layoutResIdVideo = R.layout.native_ad_video_list_mopub;
			}

			// Create MoPubVideoNativeAdRenderer
			MoPubVideoNativeAdRenderer moPubVideoNativeAdRenderer = new MoPubVideoNativeAdRenderer(
				new MediaViewBinder.Builder(layoutResIdVideo)
					.titleId(R.id.native_title)
					.textId(R.id.native_text)
					.mediaLayoutId(R.id.native_media_layout)
					.iconImageId(R.id.native_icon_image)
					.callToActionId(R.id.native_cta)
					.privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
					.build());

			int layoutResIdStatic;
			if("layout_type_double".equals(layoutType)) {
				layoutResIdStatic = R.layout.native_ad_static_list_mopub_media;
			} else {
				layoutResIdStatic = R.layout.native_ad_static_list_mopub;
			}

			// Create MoPubStaticNativeAdRenderer
			MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(
				new ViewBinder.Builder(layoutResIdStatic)
					.titleId(R.id.native_title)
					.textId(R.id.native_text)
					.mainImageId(R.id.native_main_image)
					.iconImageId(R.id.native_icon_image)
					.callToActionId(R.id.native_cta)
					.privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
					.build());

			// Register renderers
			adRecyclerAdapter.registerAdRenderer(facebookAdRenderer);
			adRecyclerAdapter.registerAdRenderer(googlePlayServicesAdRenderer);
			adRecyclerAdapter.registerAdRenderer(moPubVideoNativeAdRenderer);
			adRecyclerAdapter.registerAdRenderer(moPubStaticNativeAdRenderer);

			// The recycler is bound to the ad wrapper, which holds entryAdapter for the entry
			// rows; loadAds(true) then requests the first batch.
			setupRecyclerView(adRecyclerAdapter);

			loadAds(true);
		} catch (Exception e) {
			setupRecyclerView(entryAdapter);
		}

		return rootView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
	}

	/**
	 * Runs after onCreateView, so entryAdapter and the recycler already exist when the observers
	 * deliver data.
	 */
	@Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// ViewModelProviders.of(this) scopes the view model to this fragment, so it survives
		// configuration changes.
		viewModel = ViewModelProviders.of(this).get(EntryListViewModel.class);

		// Search state is read from the default shared preferences under is_search and
		// search_query; a read failure starts as a non-search list with an empty query.
		boolean isSearch = false;
		try {
			isSearch = PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getBoolean("is_search", false);
		} catch(Exception e) {
			e.printStackTrace();
		}

		String storedQuery;
		try {
			storedQuery = PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getString("search_query", "");
		} catch(Exception e) {
			e.printStackTrace();
			storedQuery = "";
		}

		viewModel.init(getActivity(), position, sourceId, isCategory, isSearch, storedQuery);

		// The query is read again after init and copied into searchQuery, overwriting any value
		// restored in onCreateView, so applySearchQuery compares new text against the stored
		// preference.
		String currentQuery = "";
		try {
			currentQuery = PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getString("search_query", "");
		} catch(Exception e) {
			e.printStackTrace();
		}
		searchQuery = currentQuery;

		// Captured before the delay so both observers are bound to the view's lifecycle and stop
		// delivering once the view is destroyed; they are attached 150 ms later.
		final LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
		new Handler().postDelayed(() -> {
			// Null lists are ignored; otherwise the differ computes row changes against the list
			// it currently holds.
			viewModel.getEntries().observe(viewLifecycleOwner, entries -> {
				if(entries == null) return;

				if(entryAdapter != null) {
					entryAdapter.differ.submitList(entries);
				}
			});

			// Refresh jobs are tagged per source, so this fragment only sees work for its own
			// sourceId, and only the first WorkInfo is inspected.
			viewModel.getWorkInfos("tag_feed_refresh_work" + sourceId)
					  .observe(viewLifecycleOwner, new Observer<List<WorkInfo>>() {
				@Override
				public void onChanged(@Nullable final List<WorkInfo> workStatusList) {
					// If there are no matching work info, do nothing
					if(workStatusList == null || workStatusList.isEmpty()) return;

					// We only care about the first output status.
					WorkInfo workInfo = workStatusList.get(0);

					// An unfinished job shows the spinner. A finished one, whether it succeeded,
					// failed or was cancelled, reloads entries and marks this source refreshed
					// through Settings; one second later it scrolls to the top and hides the
					// spinner.
					if(!workInfo.getState().isFinished()) {
						startRefreshing();
					} else {
						viewModel.reload(sourceId, isCategory);

						Settings.setCategoryRefreshed(getActivity(), sourceId, true);

						new Handler().postDelayed(() -> {
							scrollToPosition(0, true);
							stopRefreshing();
						}, TimeUnit.SECONDS.toMillis(1L));
					}
				}
			});
		}, 150L);

		// Initial load only requests a network refresh in the case checked in refreshFeed, and ads
		// are not reloaded here because onCreateView already requested them.
		refreshFeed(true);
	}

	/**
	 * Only request code 101 is handled; when the single-entry detail layout flag is off, the saved
	 * list position for this source is restored after one second.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 101) {
			boolean showSingleEntryDetailLayout = false;
			try {
				showSingleEntryDetailLayout = FirebaseRemoteConfig.getInstance()
					.getBoolean("show_single_entry_detail_layout");
			} catch(Exception e) {
				e.printStackTrace();
			}

			if(!showSingleEntryDetailLayout) {
				new Handler().postDelayed(() -> {
					boolean isRestoreListState = false;
					try {
						isRestoreListState = FirebaseRemoteConfig.getInstance()
							.getBoolean("is_restore_list_state");
					} catch(Exception e) {
						e.printStackTrace();
					}

					// The restore also needs its own remote-config flag. The saved value is an
					// entry index, so it is shifted past any ad rows before scrolling: entry 10
					// with two ads placed above it would scroll to row 12.
					if(isRestoreListState) {
						int currentListPosition;
						try {
							currentListPosition = PreferenceManager.getDefaultSharedPreferences(getActivity())
								.getInt("current_list_position" + sourceId, 0);
						} catch(Exception e) {
							e.printStackTrace();
							currentListPosition = 0;
						}
						try {
							if(adRecyclerAdapter != null) {
								currentListPosition = adRecyclerAdapter.getAdjustedPosition(
									currentListPosition);
							}
						} catch(Exception e) {
							e.printStackTrace();
						}

						if(entryList != null) {
							entryList.scrollToPosition(currentListPosition);
						}

						// Reset the saved list position once it is restored
						Settings.setListPosition(getActivity(), sourceId, 0);
					}
				}, TimeUnit.SECONDS.toMillis(1L));
			}
		}
	}

	/**
	 * Hosts that don't implement EntryListListener leave listener null; the ClassCastException is
	 * caught and logged.
	 */
	@Override public void onAttach(Context context) {
		super.onAttach(context);
		try {
			listener = (EntryListListener) context;
		} catch(final Exception e) {
			e.printStackTrace();
		}

		// Paired with the unregistration in onDetach, so the preference listener lives only while
		// the fragment is attached.
		Settings.registerListener(getActivity(), spListener);
	}

	@Override public void onDetach() {
		Settings.unregisterListener(getActivity(), spListener);
		super.onDetach();
	}

	/**
	 * Clears any spinner left showing from before the pause.
	 */
	@Override public void onResume() {
		super.onResume();
		stopRefreshing();
	}

	/**
	 * Writes the same keys that onCreateView reads back.
	 */
	@Override public void onSaveInstanceState(@NonNull Bundle outState) {
		outState.putInt(ARG_POSITION, position);
		outState.putInt(ARG_ID, sourceId);
		outState.putBoolean(ARG_IS_CATEGORY, isCategory);
		outState.putString(ARG_SEARCH_QUERY, searchQuery);
	}

	/**
	 * Attaches a new query listener each time the menu is prepared; the search item or its action
	 * view may be absent, so both are null-checked.
	 */
	@Override public void onPrepareOptionsMenu(@NonNull Menu menu) {
		// Listen for search queries entered in the SearchView
		final MenuItem menuItem = menu.findItem(R.id.action_search);
		if(menuItem != null) {
			final SearchView searchView = (SearchView) menuItem.getActionView();
			if(searchView != null) {
				searchView.setOnQueryTextListener(new SearchQueryListener(this));
			}
		}
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch(item.getItemId()) {
		case R.id.action_mark_all_as_read:
			// Counting runs off the main thread, the dialog is posted back to the UI thread, and
			// the update itself runs on another thread after confirmation.
			new Thread(() -> {
				try {
					final FragmentActivity activity = getActivity();

					if(activity == null) return;

					final FeedRepository repository = ((MyApplication) activity.getApplicationContext()).getRepository();

					String title = AppConfig.getDefaultTitle();

					final int count;
					final SimpleSQLiteQuery allQuery;
					// For a category, the title comes from the category row and the update covers
					// only entries whose feed belongs to that category. Otherwise every entry is
					// marked read, and the title depends on position, keeping the default title
					// for other values.
					if(isCategory) {
						title = repository.database.categoryDao().getCategory(sourceId).title;

						count = repository.database.entryDao().countUnreadInCategory(sourceId);

						final String sqlQueryCategory =
							"UPDATE entries SET is_unread = 0" +
							" WHERE feed_id IN (SELECT id FROM feed WHERE category_id = ?)";
						allQuery = new SimpleSQLiteQuery(sqlQueryCategory, new Object[]{sourceId});
					} else {
						switch(position) {
						case 1:
							title = getString(R.string.nav_drawer_all_items);
							break;
						case 2:
							title = getString(R.string.nav_drawer_bookmarks);
							break;
						}

						count = repository.database.entryDao().countUnread();

						allQuery = new SimpleSQLiteQuery("UPDATE entries SET is_unread = 0", null);
					}

					// No dialog appears when nothing is unread, so the menu item then does nothing
					// visible.
					if(count > 0) {
						// The activity is checked again because the fragment may have detached
						// during the database work.
						if(getActivity() == null) return;

						final String dialogTitle = title;
						getActivity().runOnUiThread(() -> {
							final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
								getActivity());

							dialogBuilder.setTitle(dialogTitle);

							dialogBuilder.setMessage(getString(
								R.string.message_mark_all_as_read_question,
								getString(R.string.action_mark_all_as_read)));

							dialogBuilder.setPositiveButton(
								R.string.ok,
								(final DialogInterface dialog, final int which) -> new Thread(() -> {
									try {
										// Mark all items as read
										final EntryDao entryDao = repository.database.entryDao();
										// The UPDATE is executed as a raw cursor query on the
										// DAO's database; moving to the first row and closing the
										// cursor in finally run the statement and release the
										// cursor.
										entryDao.db.assertNotSuspendingTransaction();
										final Cursor cursor = DBUtil.query(entryDao.db, allQuery, false);
										try {
											if(cursor.moveToFirst()) {
												cursor.getInt(0);
											}
										} finally {
											cursor.close();
										}

										// Ids from the repository are then passed to updateEntries
										// with 0; this step is skipped when the list is empty.
										final List<String> unreadEntryIds =
											repository.getEntryIds();
										if(!unreadEntryIds.isEmpty()) {
											repository.updateEntries(0, unreadEntryIds);
										}
									} catch(final Exception e) {
										e.printStackTrace();
									}
								}).start());

							dialogBuilder.setNegativeButton(R.string.cancel, null);

							dialogBuilder.show();
						});
					}
				} catch(final Exception e) {
					e.printStackTrace();
				}
			}).start();
			return true;
		// A manual refresh also refreshes ads, unlike the initial load.
		case R.id.menu_refresh:
			refreshFeed(false);
			return true;
		default:
			return false;
		}
	}

	/**
	 * Casts the host to MainActivity, so any other host throws a ClassCastException here; the
	 * empty first argument is passed as is.
	 */
	public final void updateToolbarTitle(final String title) {
		if(getActivity() == null) return;

		((MainActivity) getActivity()).setToolbarTitle("", title);
	}

	/**
	 * The ad adapter is destroyed together with the view it was created for; failures are logged
	 * so the teardown still completes.
	 */
	@Override public void onDestroyView() {
		try {
			if(adRecyclerAdapter != null) {
				adRecyclerAdapter.destroy();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		super.onDestroyView();
	}

	/**
	 * position is an adapter row and may belong to an ad; when getEntry yields null, the click is
	 * ignored.
	 */
	@Override public void onItemClick(View view, int position) {
		try {
			if(listener != null) {
				Entry entry = getEntry(position);

				if(entry == null) return;

				listener.onEntryClick(view, entry);
			}
		} catch(final Exception e) {
			e.printStackTrace();
		}
	}

	@Override public void onItemCheckboxClick(final View view, final int position) {
		try {
			if(listener != null) {
				Entry entry = getEntry(position);
				if(entry == null) return;

				// The entry object is flipped in place and handed to AppUtils.updateEntry before
				// the listener is told.
				entry.unread = !entry.unread;
				AppUtils.updateEntry(getActivity(), position, entry, sourceId, isCategory);
				listener.onEntryCheckboxClick(view, entry);
			}
		} catch(final Exception e) {
			e.printStackTrace();
		}
	}

	@Override public void onItemBookmarkClick(final View view, final int position) {
		try {
			if(listener != null) {
				Entry entry = getEntry(position);
				if(entry == null) return;

				entry.bookmarked = !entry.bookmarked;
				AppUtils.updateEntry(getActivity(), position, entry, sourceId, isCategory);
				listener.onEntryBookmarkClick(view, entry);
			}
		} catch(final Exception e) {
			e.printStackTrace();
		}
	}

	@Override public void onRefresh() {
		refreshFeed(false);
	}

	/**
	 * With initialLoad true, a refresh happens only for position 1 outside a category, when the
	 * is_category_refreshed_ key for this source reads false. A missing key counts as false, but a
	 * read failure counts as already refreshed. For example, position 1 with id 5 and no stored
	 * key refreshes. With initialLoad false, ads and entries are always refreshed.
	 */
	public final void refreshFeed(final boolean initialLoad) {
		// Get updated articles
		if(!initialLoad) {
			loadAds(false);
		}

		final EntryListViewModel viewModel = this.viewModel;
		if(viewModel != null) {
			if(initialLoad) {
				if(1 == position && !isCategory) {
					boolean isCategoryRefreshed = true;
					final String key = "is_category_refreshed_" + sourceId;
					try {
						final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
							getActivity());
						isCategoryRefreshed = prefs.getBoolean(key, false);
					} catch(final Exception e) {
						e.printStackTrace();
					}
					if(!isCategoryRefreshed) {
						viewModel.refresh(sourceId, isCategory);
					}
				}
			} else {
				viewModel.refresh(sourceId, isCategory);
			}
		}
	}

	/**
	 * newAds true calls loadAds and false calls refreshAds, with request parameters when they were
	 * built. In the double layout the unit id comes from remote config and stays empty when that
	 * value is blank or unreadable.
	 */
	public final void loadAds(final boolean newAds) {
		try {
			if(adRecyclerAdapter != null) {
				String adUnitId = AppConfig.getNativeAdUnitId();
				final String layoutType = Settings.getLayoutType(getActivity());
				if("layout_type_double".equals(layoutType)) {
					adUnitId = "";
					try {
						final String tinyAdUnitId = FirebaseRemoteConfig.getInstance()
							.getString("mopub_native_id_entry_list_tiny");

						if(!TextUtils.isEmpty(tinyAdUnitId.trim())) {
							adUnitId = tinyAdUnitId;
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}

				if(newAds) {
					if(adRequestParameters != null) {
						adRecyclerAdapter.loadAds(adUnitId, adRequestParameters);
					} else {
						adRecyclerAdapter.loadAds(adUnitId);
					}
				} else {
					if(adRequestParameters != null) {
						adRecyclerAdapter.refreshAds(adUnitId, adRequestParameters);
					} else {
						adRecyclerAdapter.refreshAds(adUnitId);
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts an adapter row into an entry index when ads are in the list, then reads the
	 * differ's current list; any exception is logged and yields null, which callers treat as no
	 * entry.
	 */
	public final Entry getEntry(int position) {
		Entry entry = null;
		try {
			try {
				if(adRecyclerAdapter != null) {
					position = adRecyclerAdapter.getOriginalPosition(position);
				}
			} catch(final Exception e) {
				e.printStackTrace();
			}

			entry = entryAdapter.differ.getItem(position);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return entry;
	}

	/**
	 * Hiding is posted 250 ms later on the animation timeline, and the layout is null-checked
	 * again inside the delayed task.
	 */
	public final void stopRefreshing() {
		if(swipeRefreshLayout != null) {
			swipeRefreshLayout.postOnAnimationDelayed(() -> {
				if(swipeRefreshLayout != null) {
					swipeRefreshLayout.setRefreshing(false);
				}
			}, 250L);
		}
	}

	/**
	 * Shows the spinner 150 ms later unless it is already showing, so repeated updates from a
	 * running job don't re-post it.
	 */
	public final void startRefreshing() {
		if(swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
			swipeRefreshLayout.postOnAnimationDelayed(() -> {
				if(swipeRefreshLayout != null) {
					swipeRefreshLayout.setRefreshing(true);
				}
			}, 150L);
		}
	}

	/**
	 * Positions are recycler rows, including ad rows; row 0 is the top either way.
	 */
	public final void scrollToPosition(int position, boolean smooth) {
		if(entryList != null) {
			if(smooth) {
				entryList.smoothScrollToPosition(position);
			} else {
				entryList.scrollToPosition(position);
			}
		}
	}

	// Set up the RecyclerView
	public final void setupRecyclerView(@NonNull RecyclerView.Adapter adapter) {
		Resources resources = getResources();

		// The column count uses the same layout-type branches as the item layout choice in
		// onCreateView, and the decoration receives the same count so its spacing matches the
		// grid.
		int columnCount;
		final String layoutType = Settings.getLayoutType(getActivity());
		if("layout_type_list".equals(layoutType)) {
			columnCount = resources.getInteger(R.integer.num_entry_columns_compact);
		} else if("layout_type_double".equals(layoutType)) {
			columnCount = resources.getInteger(R.integer.num_entry_columns_compact_media);
		} else {
			columnCount = resources.getInteger(R.integer.num_entry_columns_large);
		}

		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columnCount);

		// Item decoration with the column count and card paddings
		final int numColumns;
		if("layout_type_list".equals(layoutType)) {
			numColumns = resources.getInteger(R.integer.num_entry_columns_compact);
		} else if("layout_type_double".equals(layoutType)) {
			numColumns = resources.getInteger(R.integer.num_entry_columns_compact_media);
		} else {
			numColumns = resources.getInteger(R.integer.num_entry_columns_large);
		}
		final int sideMargin = resources.getDimensionPixelSize(R.dimen.entry_card_side_padding);
		final int topMargin = resources.getDimensionPixelSize(R.dimen.entry_card_top_bottom_padding);

		EntryItemDecoration itemDecoration = new EntryItemDecoration(numColumns, sideMargin, topMargin, true);

		entryList.setLayoutManager(layoutManager);
		entryList.addItemDecoration(itemDecoration);
		entryList.setItemAnimator(new DefaultItemAnimator());
		// The adapter is either the ad wrapper or entryAdapter itself; the empty view is
		// registered after the adapter is set.
		entryList.setAdapter(adapter);
		entryList.setEmptyView(emptyView);
	}

	/**
	 * Static, taking the fragment explicitly, so it can be called without an instance method.
	 * Identical text is ignored. A new query is stored in preferences, shown as the toolbar title
	 * and, when the view model exists, searched by a job whose state drives the spinner and ends
	 * with MainActivity.onSearchCompleted.
	 */
	public static void applySearchQuery(final EntryListFragment fragment, final String query) {
		if(!fragment.searchQuery.equals(query)) {
			fragment.searchQuery = query;

			Settings.setSearching(fragment.getActivity(), true);
			Settings.setSearchQuery(fragment.getActivity(), fragment.searchQuery);

			fragment.updateToolbarTitle(fragment.searchQuery);

			final EntryListViewModel viewModel = fragment.viewModel;
			if(viewModel != null) {
				Observer observer = new Observer<List<WorkInfo>>() {
					@Override
					public void onChanged(@Nullable final List<WorkInfo> workStatusList) {
						// If there are no matching work info, do nothing
						if(workStatusList == null || workStatusList.isEmpty()) return;

						// We only care about the first output status.
						final WorkInfo workInfo = workStatusList.get(0);

						if(!workInfo.getState().isFinished()) {
							fragment.startRefreshing();
						} else {
							fragment.stopRefreshing();

							if(fragment.getActivity() != null) {
								((MainActivity) fragment.getActivity()).onSearchCompleted();
							}
						}
					}
				};

				// Observers of the previous query's job are removed first, so only the latest
				// search drives the spinner and the completion callback; these observers use the
				// fragment's lifecycle, not the view's.
				if(fragment.searchWorkInfos != null) {
					fragment.searchWorkInfos.removeObservers(fragment);
				}
				fragment.searchWorkInfos = viewModel.getWorkInfos("tag_feed_search_work" + fragment.sourceId);
				fragment.searchWorkInfos.observe(fragment, observer);

				viewModel.search(
					fragment.sourceId,
					fragment.searchQuery);

				// Called after the search job is started, with the new query.
				AppUtils.onSearch(fragment.getActivity(), fragment.searchQuery);
			}
		}
	}
}
