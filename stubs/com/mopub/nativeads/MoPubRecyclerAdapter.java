package com.mopub.nativeads;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

// Stand-in for the MoPub ad SDK, an outside service: it places no ad.
// It shows the wrapped adapter's rows and passes its changes on; positions map 1:1.
public class MoPubRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

	@SuppressWarnings("unchecked")
	public MoPubRecyclerAdapter(Activity activity, RecyclerView.Adapter<?> adapter, MoPubNativeAdPositioning.MoPubServerPositioning positioning) {
		this.adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter;
	}

	public void registerAdRenderer(Object renderer) {
	}

	public void loadAds(String adUnitId) {
	}

	public void loadAds(String adUnitId, RequestParameters requestParameters) {
	}

	public void refreshAds(String adUnitId) {
	}

	public void refreshAds(String adUnitId, RequestParameters requestParameters) {
	}

	public int getOriginalPosition(int position) {
		return position;
	}

	public int getAdjustedPosition(int position) {
		return position;
	}

	public void destroy() {
	}

	// The wrapped adapter's changes go straight to the observers of this one.
	@Override public void registerAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
		adapter.registerAdapterDataObserver(observer);
	}

	@Override public void unregisterAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
		adapter.unregisterAdapterDataObserver(observer);
	}

	@NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return adapter.onCreateViewHolder(parent, viewType);
	}

	@Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		adapter.onBindViewHolder(holder, position);
	}

	@Override public int getItemCount() {
		return adapter.getItemCount();
	}
}
