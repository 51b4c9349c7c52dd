package feed.reader.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.utundu.wa.mahaba.chumbani.kby.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import feed.reader.app.ui.activities.MainActivity;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start: runs MainActivity on the source that -Dposition, -Did and -Dis_category name, in the
 * layout of -Dlayout_type, prints the toolbar's title and the rows it shows, and writes
 * target/screen.png. Not a test: the test command leaves it out.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	// Runs the main looper's clock forward while the background threads (work, Room, paging) go on.
	public static void settle(int steps) throws InterruptedException {
		for(int i = 0; i < steps; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	public static ActivityController<MainActivity> launch(int position, int id, boolean isCategory) throws InterruptedException {
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
			.putExtra("position", position).putExtra("id", id).putExtra("is_category", isCategory);
		final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
		settle(30);
		return controller;
	}

	// Each row shown: its title, then whether it is read and bookmarked
	public static String rows(MainActivity activity) {
		final RecyclerView list = activity.findViewById(R.id.entry_list);
		final StringBuilder rows = new StringBuilder();
		for(int i = 0; i < list.getChildCount(); i++) {
			final View row = list.getChildAt(i);
			rows.append(((TextView) row.findViewById(R.id.entry_title)).getText())
				.append(((CheckBox) row.findViewById(R.id.entry_read)).isChecked() ? " (read)" : "")
				.append(((CheckBox) row.findViewById(R.id.entry_bookmark)).isChecked() ? " (bookmarked)" : "")
				.append('\n');
		}
		return rows.toString();
	}

	@Test public void start() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putString("layout_type", System.getProperty("layout_type", "layout_type_large")).commit();
		final MainActivity activity = launch(Integer.getInteger("position", 1), Integer.getInteger("id", 0),
			Boolean.getBoolean("is_category")).get();
		settle(100);
		System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
		System.out.print(rows(activity));

		final View screen = activity.getWindow().getDecorView();
		final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try(FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
