/*
 * Wraps another list adapter and shows its items in reverse. Each position p becomes count - 1 - p
 * before the call is passed on. A data set observer on the wrapped adapter passes its change and
 * invalidation notices on to this adapter's own observers.
 */
package com.dravizo.androidutils;

import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Shows the items of another list adapter in the reverse order (its last item first).
 * Follows the changes of that adapter.
 */
public class InvertedListAdapter extends BaseAdapter {

	@NonNull
	private final ListAdapter adapter;

	public InvertedListAdapter(@NonNull ListAdapter adapter) {
		this.adapter = adapter;
		// Without this observer, a list bound to this adapter would not redraw when only the
		// wrapped adapter's data changes.
		this.adapter.registerDataSetObserver(new DataSetObserver() {

			@Override
			public void onChanged() {
				InvertedListAdapter.this.notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				InvertedListAdapter.this.notifyDataSetInvalidated();
			}
		});
	}

	/**
	 * Reads the wrapped adapter's current count, so the mapping follows added or removed items at
	 * once. For example, with 5 items, position 0 gives 4 and position 4 gives 0.
	 */
	private int getAdapterPosition(int position) {
		return this.adapter.getCount() - 1 - position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return this.adapter.areAllItemsEnabled();
	}

	@Override
	public int getCount() {
		return this.adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return this.adapter.getItem(this.getAdapterPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return this.adapter.getItemId(this.getAdapterPosition(position));
	}

	@Override
	public int getItemViewType(int position) {
		return this.adapter.getItemViewType(this.getAdapterPosition(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return this.adapter.getView(this.getAdapterPosition(position), convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		return this.adapter.getViewTypeCount();
	}

	@Override
	public boolean hasStableIds() {
		return this.adapter.hasStableIds();
	}

	@Override
	public boolean isEnabled(int position) {
		return this.adapter.isEnabled(this.getAdapterPosition(position));
	}
}
