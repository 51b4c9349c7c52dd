package app.theme;

import android.content.Context;

import com.utundu.wa.mahaba.chumbani.kby.R;

public final class ThemeUtils {
	// The spinner's colour, or its background's
	public static int getRefreshColorRes(Context context, boolean primary) {
		return primary ? R.color.colorPrimary : R.color.refresh_background;
	}
}
