/*
 * Wraps one list view, created by the overridable createListView and sized to fill this layout, in
 * a swipe-to-refresh gesture. A private refresh listener, installed through super, records an
 * analytics event and then calls whatever listener setOnRefreshListener last stored. onTouchEvent
 * stamps the start time of a pull once per gesture, and stopNestedScroll clears the flag so the
 * next gesture gets a new stamp.
 */
package com.dravizo.androidutils.view.uicomponents.listview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;

import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.androidutils.view.AndroidUtilsViewConstants;

/**
 * Container that supports/implements the pull to refresh mechanic.
 * Container contains a single OLLAListView that can be retrieved using getListView
 */
public class PullToRefreshListViewContainer extends SwipeRefreshLayout {

	private OLLAListView listView;
	/**
	 * Null means a refresh only records the analytics event.
	 */
	private OnRefreshListener onRefreshListener = null;
	private boolean pullToRefreshEnabled = true;

	/**
	 * Set by every touch event and cleared only in stopNestedScroll, so the start time is taken
	 * from the first event of a gesture.
	 */
	private boolean pullingToRefresh = false;
	private long lastPullToRefreshStartTime = 0;

	public PullToRefreshListViewContainer(Context context) {
		super(context);
		this.init(context, null);
	}

	public PullToRefreshListViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// Runs from the constructor, so a subclass override sees none of its own field
		// initializers yet.
		this.listView = this.createListView(context, attrs);
		this.addView(this.listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.setColorSchemeColors(AndroidUtilsViewConstants.pullToRefreshColors);
		// Must go through super: this class's setOnRefreshListener only stores the caller's
		// listener.
		super.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				AnalyticsHandler.recordNewAppEvent(PullToRefreshListViewContainer.this, AnalyticsHandler.getPullDownToRefreshAppAction());
				// Read at refresh time, so a listener set after construction is still called.
				OnRefreshListener localOnRefreshListener = PullToRefreshListViewContainer.this.onRefreshListener;
				if (localOnRefreshListener != null) {
					localOnRefreshListener.onRefresh();
				}
			}
		});
	}

	protected OLLAListView createListView(Context context, AttributeSet attrs) {
		return new OLLAListView(context, attrs);
	}

	public long getLastPullToRefreshStartTime() {
		return this.lastPullToRefreshStartTime;
	}

	public OLLAListView getListView() {
		return this.listView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		//disable pull to refresh gesture detection
		if (!this.pullToRefreshEnabled) {
			// Returning false leaves every event to the list view, so the pull gesture never
			// starts.
			return false;
		}

		return super.onInterceptTouchEvent(ev);
	}

	public void onRefreshComplete() {
		this.setRefreshing(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!this.pullingToRefresh) {
			this.lastPullToRefreshStartTime = System.currentTimeMillis();
		}
		this.pullingToRefresh = true;
		return super.onTouchEvent(ev);
	}

	public void setAdapter(ListAdapter adapter) {
		this.listView.setAdapter(adapter);
	}

	@Override
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setPullToRefreshMotionEnabled(boolean pullToRefreshEnabled) {
		this.pullToRefreshEnabled = pullToRefreshEnabled;
	}

	@Override
	public void stopNestedScroll() {
		this.pullingToRefresh = false;
		super.stopNestedScroll();
	}

}
