package com.dravizo.androidutils.view.uicomponents.listview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.utils.tuple.Tuple2NN;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter that shows sections of items as grids: each section is a header row (getHeaderView) followed by rows of
 * getColumnsNumber cells (views made by createGridElementView and filled by updateViewWithItem), all of the same height.
 * The cells of a last row that has fewer items are invisible.
 */
public abstract class AbstractSectionnedGridArrayAdapter<T> extends OLLArrayAdapter<Object> {

	private static final int VIEW_TYPE_HEADER = 0;
	private static final int VIEW_TYPE_GRID_ROW = 1;

	/**
	 * height of the grid rows, in pixels
	 */
	private final int rowHeight;
	private int columnsNumber = 1;
	@NonNull
	private List<Tuple2NN<String, List<T>>> content = new ArrayList<>();

	/**
	 * @param rowHeight height of the grid rows, in pixels
	 */
	public AbstractSectionnedGridArrayAdapter(Context context, int rowHeight) {
		super(context, 0);
		this.rowHeight = rowHeight;
	}

	/**
	 * @return a view that shows an item in a cell of the grid
	 */
	protected abstract View createGridElementView();

	/**
	 * Shows the item in the cell view (made by createGridElementView).
	 * @param item null for the empty cells of the last row of a section
	 */
	protected abstract void updateViewWithItem(View view, T item);

	/**
	 * @return the header row of a section: a vertical linear layout holding the header text and a separator line under it
	 */
	public View getHeaderView(View convertView, ViewGroup parent, String headerText) {
		LinearLayout headerView;
		if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildAt(0) instanceof TextView) {
			headerView = (LinearLayout) convertView;
		}
		else {
			Context context = this.getContext();
			int padding = (int) AndroidUtils.dipToPixels(context, 16);
			headerView = new LinearLayout(context);
			headerView.setOrientation(LinearLayout.VERTICAL);
			headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

			TextView textView = new TextView(context);
			textView.setGravity(Gravity.BOTTOM | Gravity.START);
			textView.setPadding(padding, 0, padding, padding / 2);
			textView.setTextColor(AndroidUtils.getColor(context, R.color.gray));
			textView.setAllCaps(true);
			headerView.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) AndroidUtils.dipToPixels(context, 40)));

			View separator = new View(context);
			separator.setBackgroundColor(AndroidUtils.getColor(context, R.color.light_gray));
			headerView.addView(separator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.max(1, (int) AndroidUtils.dipToPixels(context, 1))));
		}
		((TextView) headerView.getChildAt(0)).setText(headerText);
		return headerView;
	}

	public void setColumnsNumber(int columnsNumber) {
		this.columnsNumber = Math.max(1, columnsNumber);
		this.updateRows();
	}

	/**
	 * @param content the sections: header text and items
	 */
	public void setContent(@NonNull List<Tuple2NN<String, List<T>>> content) {
		this.content = content;
		this.updateRows();
	}

	/**
	 * Makes the rows of the list from the content: for each section its header, then its items by rows of columnsNumber.
	 */
	private void updateRows() {
		this.setNotifyOnChange(false);
		this.clear();
		for (Tuple2NN<String, List<T>> section : this.content) {
			this.add(section.get1());
			List<T> items = section.get2();
			for (int i = 0; i < items.size(); i += this.columnsNumber) {
				this.add(new ArrayList<T>(items.subList(i, Math.min(items.size(), i + this.columnsNumber))));
			}
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return (this.getItem(position) instanceof String) ? VIEW_TYPE_HEADER : VIEW_TYPE_GRID_ROW;
	}

	@SuppressWarnings("unchecked")
	@NonNull
	@Override
	public View ollGetView(int position, View convertView, ViewGroup parent) {
		Object row = this.getItem(position);
		if (row instanceof String) {
			return this.getHeaderView(convertView, parent, (String) row);
		}

		LinearLayout rowView;
		if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == this.columnsNumber) {
			rowView = (LinearLayout) convertView;
		}
		else {
			rowView = new LinearLayout(this.getContext());
			rowView.setOrientation(LinearLayout.HORIZONTAL);
			rowView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.rowHeight));
			for (int i = 0; i < this.columnsNumber; i++) {
				rowView.addView(this.createGridElementView(), new LinearLayout.LayoutParams(0, this.rowHeight, 1f));
			}
		}

		List<T> items = (List<T>) row;
		for (int i = 0; i < this.columnsNumber; i++) {
			T item = (i < items.size()) ? items.get(i) : null;
			View cellView = rowView.getChildAt(i);
			cellView.setVisibility((item == null) ? View.INVISIBLE : View.VISIBLE);
			this.updateViewWithItem(cellView, item);
		}
		return rowView;
	}
}
