package com.dravizo.androidutils.view.uicomponents.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.utils.EventFireer;

/**
 * List view that keeps its own internal scroll listener (used for analytics and to track the scroll start time)
 * and forwards scroll events to every listener registered with addOnScrollListener.
 * setOnScrollListener is disabled and only logs a warning.
 */
public class OLLAListView extends ListView {

	/**
	 * Zero until the first scroll. Set when the scroll state becomes touch-scroll or fling, and
	 * left unchanged when the list returns to idle.
	 */
	private long lastScrollStartTime = 0;
	private final EventFireer<OnScrollListener> onScrollFireer = new EventFireer<OnScrollListener>();

	public OLLAListView(Context context) {
		super(context);
		this.init();
	}

	public OLLAListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public OLLAListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}

	private void fireOnScrollEvent(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		for (OnScrollListener onScrollListener : this.onScrollFireer.getListeners()) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	private void fireOnScrollStateChanged(AbsListView view, int scrollState) {
		for (OnScrollListener onScrollListener : this.onScrollFireer.getListeners()) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	private void init() {
		this.setSelector(android.R.color.transparent);

		// Only a list that has a divider gets it replaced with a 1 pixel line. A list configured
		// without a divider keeps none.
		if(this.getDivider() != null) {
			final ColorDrawable dividerDrawable = new ColorDrawable(0xffdedede);
			this.setDivider(dividerDrawable);
			this.setDividerHeight(1);
		}
		this.overrideOnScrollListener();
	}

	private void overrideOnScrollListener() {
		// This goes to super because this class's own setOnScrollListener discards its argument.
		// It is the only listener the framework ever calls, so every other listener must be
		// registered through addOnScrollListener.
		super.setOnScrollListener(new OnScrollListener() {

			// keep track of first visible position if scrolling
			// used for analytics
			private Integer lastScrollValue = null;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				fireOnScrollEvent(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
					OLLAListView.this.lastScrollStartTime = System.currentTimeMillis();
				}

				// update last scroll value
				if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					// Only the position at the start of a gesture is kept. A new touch during a
					// fling does not overwrite it, so touch, fling, touch, idle counts as one
					// movement.
					if (this.lastScrollValue == null) {
						this.lastScrollValue = view.getFirstVisiblePosition();
					}
				} else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					if (this.lastScrollValue != null) {
						int currentScrollValue = view.getFirstVisiblePosition();
						if (currentScrollValue != this.lastScrollValue.intValue()) {
							// Signed movement in rows. For example, going from position 10 to 4
							// records -6, and going from 4 to 10 records 6. No event is sent when
							// the position ends where it started.
							int movement = currentScrollValue - this.lastScrollValue.intValue();
							AnalyticsHandler.recordNewAppEvent(OLLAListView.this, AnalyticsHandler.getScrollAppAction(), movement);
						}
						// Cleared on every idle state, so the next touch starts a new measurement.
						this.lastScrollValue = null;
					}
				}

				// Forwarded after the bookkeeping above, so getLastScrollStartTime already
				// reflects this scroll when the listeners run.
				fireOnScrollStateChanged(view, scrollState);
			}
		});
	}

	public void addOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollFireer.addListener(onScrollListener);
	}

	/**
	 * The created listener is not returned, so removeOnScrollListener cannot reach it and it stays
	 * registered for the life of this list.
	 */
	public void addOnScrollListenerHidingSoftKeyboard(View _view) {
		this.addOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a user drag hides the keyboard. A fling or a programmatic scroll does not.
				if(scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					// close soft keyboard
					AndroidUtils.hideSoftKeyboard(getContext(), _view);
				}
			}
		});
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// drawing can throw an IndexOutOfBoundsException, which is logged instead of crashing
		try {
			super.dispatchDraw(canvas);
		}
		catch (IndexOutOfBoundsException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * used to make sure it doesn't get called. Please use addOnScrollListener instead
	 */
	@Override
	@Deprecated
	public void setOnScrollListener(OnScrollListener onScrollListener) {
		// The listener passed in is dropped, and only this warning is logged.
		OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.MISC, "WARNING - Using OLLAListView.setOnScrollListener which doesn't do anything. Should be using OLLAListView.addOnScrollListener instead!", true);
	}

	public long getLastScrollStartTime() {
		return this.lastScrollStartTime;
	}

	/**
	 * If you add a scroll listener, don't forget to remove it when it is done, this can easily lead to memory leaks,
	 * and calls can be made to the listener when it should not be active.
	 *
	 * @param onScrollListener to remove
	 */
	public void removeOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollFireer.removeListener(onScrollListener);
	}

}
