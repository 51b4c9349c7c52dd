/*
 * RecyclerView adapter over a paged list of entries. An AsyncPagedListDiffer holds the current
 * PagedList, diffs each submitted list off the main thread using DIFF_CALLBACK, and reports the
 * changed ranges back to this adapter. Each row binds a title and two checkboxes for read and
 * bookmarked. Taps reach the Listener only as positions, so the listener looks the entry up
 * through differ.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.paging.AsyncPagedListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.utundu.wa.mahaba.chumbani.kby.R;

import app.data.model.Entry;

public class EntryAdapter extends RecyclerView.Adapter<EntryAdapter.ViewHolder> {
	public interface Listener {
		void onItemClick(View view, int position);

		void onItemCheckboxClick(View view, int position);

		void onItemBookmarkClick(View view, int position);
	}

	private static final DiffUtil.ItemCallback<Entry> DIFF_CALLBACK = new DiffUtil.ItemCallback<Entry>() {
		@Override public boolean areItemsTheSame(@NonNull Entry oldItem, @NonNull Entry newItem) {
			// Two entries are the same row when their ids, the guid or else the link, match.
			return oldItem.id.equals(newItem.id);
		}

		@Override public boolean areContentsTheSame(@NonNull Entry oldItem, @NonNull Entry newItem) {
			// String.valueOf turns a null title into the text "null", so two null titles compare
			// equal without a null check; link, date and feed id are not compared, so a change
			// there alone does not rebind a row.
			return oldItem.unread == newItem.unread && oldItem.bookmarked == newItem.bookmarked
				&& String.valueOf(oldItem.title).equals(String.valueOf(newItem.title));
		}
	};

	/**
	 * Public so the owner submits new lists and reads items by position; it reports to this
	 * adapter, passed in as it is built.
	 */
	public final AsyncPagedListDiffer<Entry> differ = new AsyncPagedListDiffer<>(this, DIFF_CALLBACK);

	private final LayoutInflater inflater;
	private final int layoutResId;
	private final Listener listener;

	public EntryAdapter(Context context, int layoutResId, Listener listener) {
		this.inflater = LayoutInflater.from(context);
		this.layoutResId = layoutResId;
		this.listener = listener;
	}

	@NonNull @Override public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolder(inflater.inflate(layoutResId, parent, false));
	}

	// A row still being loaded (a null item) stays blank.
	@Override public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		final Entry entry = differ.getItem(position);
		holder.title.setText(entry == null ? "" : entry.title);
		// The read box is checked when the entry is not unread.
		holder.read.setChecked(entry != null && !entry.unread);
		holder.bookmark.setChecked(entry != null && entry.bookmarked);
	}

	@Override public int getItemCount() {
		return differ.getItemCount();
	}

	// Taps go to the listener with the row's position in the list's adapter.
	public class ViewHolder extends RecyclerView.ViewHolder {
		final TextView title;
		final CheckBox read;
		final CheckBox bookmark;

		ViewHolder(View view) {
			super(view);
			title = view.findViewById(R.id.entry_title);
			read = view.findViewById(R.id.entry_read);
			bookmark = view.findViewById(R.id.entry_bookmark);
			// getAdapterPosition returns NO_POSITION (-1) while a layout pass is pending, and that
			// value reaches the listener unchanged.
			view.setOnClickListener(v -> listener.onItemClick(v, getAdapterPosition()));
			read.setOnClickListener(v -> listener.onItemCheckboxClick(v, getAdapterPosition()));
			bookmark.setOnClickListener(v -> listener.onItemBookmarkClick(v, getAdapterPosition()));
		}
	}
}
