package app.data;

import android.content.Context;
import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.data.dao.EntryDao;
import app.data.model.Entry;
import app.data.model.Feed;

import feed.reader.app.MyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fetches the feeds of a category (all feeds for -1) and stores their new entries.
 */
public class RefreshWorker extends Worker {
	private static final String KEY_CATEGORY_ID = "category_id";

	public RefreshWorker(@NonNull Context context, @NonNull WorkerParameters params) {
		super(context, params);
	}

	// Replacing the work of the same tag keeps one job under it, the one the fragment observes.
	public static void enqueue(Context context, String tag, int categoryId) {
		final OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RefreshWorker.class)
			.setInputData(new Data.Builder().putInt(KEY_CATEGORY_ID, categoryId).build())
			.addTag(tag)
			.build();
		WorkManager.getInstance(context).enqueueUniqueWork(tag, ExistingWorkPolicy.REPLACE, request);
	}

	// A feed that can't be fetched or read fails the job; the other feeds are still stored.
	@NonNull @Override public Result doWork() {
		final EntryDao entryDao = ((MyApplication) getApplicationContext()).getRepository().database.entryDao();
		boolean failed = false;
		for(Feed feed : entryDao.getFeeds(getInputData().getInt(KEY_CATEGORY_ID, -1))) {
			try(InputStream in = new URL(feed.url).openStream()) {
				entryDao.insert(parse(feed.id, in));
			} catch(Exception e) {
				e.printStackTrace();
				failed = true;
			}
		}
		return failed ? Result.failure() : Result.success();
	}

	// Reads the items of an RSS 2.0 feed. An item's id is its guid, else its link; an item with
	// neither is left out.
	private static List<Entry> parse(int feedId, InputStream in) throws XmlPullParserException, IOException {
		final XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, null);
		final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
		final List<Entry> entries = new ArrayList<>();
		Entry entry = null;
		for(int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if(event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
				entry = new Entry();
				entry.feedId = feedId;
			} else if(event == XmlPullParser.START_TAG && entry != null) {
				switch(parser.getName()) {
				case "guid":
					entry.id = parser.nextText().trim();
					break;
				case "title":
					entry.title = parser.nextText().trim();
					break;
				case "link":
					entry.link = parser.nextText().trim();
					break;
				case "pubDate":
					try {
						entry.date = dateFormat.parse(parser.nextText().trim()).getTime();
					} catch(ParseException e) {
						e.printStackTrace();
					}
				}
			} else if(event == XmlPullParser.END_TAG && entry != null && "item".equals(parser.getName())) {
				if(entry.id.isEmpty()) {
					entry.id = entry.link;
				}
				if(entry.id != null) {
					entries.add(entry);
				}
				entry = null;
			}
		}
		return entries;
	}
}
