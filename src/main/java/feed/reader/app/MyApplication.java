/*
 * Builds the single FeedRepository when the process starts, before any worker or screen asks for
 * it, and hands WorkManager a default configuration when asked.
 */
package feed.reader.app;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import app.data.FeedRepository;

// Provides WorkManager's configuration, so WorkManager starts on its first use.
public class MyApplication extends Application implements Configuration.Provider {
	private FeedRepository repository;

	@Override public void onCreate() {
		super.onCreate();
		// Workers and view models cast the application context to this class to reach the
		// repository.
		repository = new FeedRepository(this);
	}

	public FeedRepository getRepository() {
		return repository;
	}

	@NonNull @Override public Configuration getWorkManagerConfiguration() {
		return new Configuration.Builder().build();
	}
}
