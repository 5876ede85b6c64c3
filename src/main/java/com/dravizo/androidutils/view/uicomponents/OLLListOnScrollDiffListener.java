package com.dravizo.androidutils.view.uicomponents;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * List view scroll listener that tells by how many pixels the list scrolled, and how far it is from its top.
 * The distance from the top counts the heights of the rows above the first visible one, as they were last seen.
 */
public abstract class OLLListOnScrollDiffListener implements AbsListView.OnScrollListener {

	/**
	 * heights of the rows seen, by position
	 */
	private final SparseIntArray rowHeights = new SparseIntArray();
	private Integer lastScrollY = null;

	/**
	 * @param listViewDY pixels scrolled since the last call: positive when the list moved towards its end
	 */
	public abstract void onScrollChangedBy(int listViewDY);

	/**
	 * @param effectiveScrollY pixels between the top of the list's content and the top of the list view
	 */
	public abstract void onScrollFromTopChanged(int effectiveScrollY);

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view.getChildCount() == 0) {
			return;
		}
		int dividerHeight = (view instanceof ListView) ? ((ListView) view).getDividerHeight() : 0;
		for (int i = 0; i < view.getChildCount(); i++) {
			this.rowHeights.put(firstVisibleItem + i, view.getChildAt(i).getHeight() + dividerHeight);
		}
		View firstChild = view.getChildAt(0);
		int scrollY = -firstChild.getTop();
		for (int position = 0; position < firstVisibleItem; position++) {
			scrollY += this.rowHeights.get(position, firstChild.getHeight());
		}

		if (this.lastScrollY == null || this.lastScrollY.intValue() != scrollY) {
			if (this.lastScrollY != null) {
				this.onScrollChangedBy(scrollY - this.lastScrollY.intValue());
			}
			this.lastScrollY = scrollY;
			this.onScrollFromTopChanged(scrollY);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// only the scroll positions matter
	}
}
