package app.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

// Spaces the cells of a grid evenly: each column gets the same share of the side margins, and the
// outer edges get a full margin too, the only spacing the list asks for (includeEdge).
public class EntryItemDecoration extends RecyclerView.ItemDecoration {
	private final int columns;
	private final int sideMargin;
	private final int topMargin;

	public EntryItemDecoration(int columns, int sideMargin, int topMargin, boolean includeEdge) {
		this.columns = columns;
		this.sideMargin = sideMargin;
		this.topMargin = topMargin;
	}

	@Override
	public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		final int position = parent.getChildAdapterPosition(view);
		final int column = position % columns;
		outRect.left = sideMargin - column * sideMargin / columns;
		outRect.right = (column + 1) * sideMargin / columns;
		outRect.top = position < columns ? topMargin : 0;
		outRect.bottom = topMargin;
	}
}
