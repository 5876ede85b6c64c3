package com.dravizo.androidutils.view.uicomponents.listview;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.androidutils.view.uicomponents.OLLIndeterminateProgressBar;
import com.dravizo.utils.ListableResource;

import java.util.List;

/**
 * Adapter of a list view showing a feed: a list of objects that a query fetches page by page.
 * <p>
 * refreshMostRecent queries the first getListRefreshMostRecentItemCount() items and replaces the content with them;
 * when the end of the list shows, the next getListRefreshOlderItemCount() items are queried and added after the others,
 * for as long as the queries return full pages (a full page that brings nothing new ends it too).
 * <p>
 * Subclasses query in refreshQuery(start, end, preRunnable, postRunnable), from item start to item end (1 based, both included,
 * counted in the rows of the list), and hand the result back (from any thread) to queryResult with the same arguments:
 * a null result is a failed query. Ignored objects (isIgnoredObject) and objects already in the list (isDuplicateObject) are left out.
 * <p>
 * A footer at the end of the list shows a wheel while items are loading or may come, the getLoadFailedStateFooterView()
 * after a failed query, and the getEmptyStateFooterView() when the list is empty. A PullToRefreshListViewContainer refreshes
 * the most recent items when pulled.
 */
public abstract class AbstractFeedArrayAdapter<T> extends OLLArrayAdapter<T> {

	private static final int DEFAULT_LIST_REFRESH_ITEM_COUNT = 20;

	@NonNull
	private final Activity activity;
	@NonNull
	private final ListView listView;
	@Nullable
	private final PullToRefreshListViewContainer pullToRefreshListViewContainer;

	/**
	 * holds the footer view of the current state
	 */
	@NonNull
	private final FrameLayout footerContainer;
	@Nullable
	private View loadingFooterView = null;

	/**
	 * the post runnable of the query running: a result that comes with another one is from a query that was replaced
	 */
	@Nullable
	private Runnable currentQueryPostRunnable = null;
	/**
	 * true when the query running replaces the content (refreshMostRecent)
	 */
	private boolean currentQueryReplacesContent = false;
	/**
	 * true once a query answered
	 */
	private boolean resultReceived = false;
	private boolean lastQueryFailed = false;
	/**
	 * true when the last page was full: there may be older items
	 */
	private boolean olderItemsAvailable = false;

	public AbstractFeedArrayAdapter(@NonNull Activity activity, @NonNull ListView listView) {
		this(activity, listView, null);
	}

	public AbstractFeedArrayAdapter(@NonNull Activity activity, @NonNull PullToRefreshListViewContainer pullToRefreshListViewContainer) {
		this(activity, pullToRefreshListViewContainer.getListView(), pullToRefreshListViewContainer);

		pullToRefreshListViewContainer.setOnRefreshListener(new PullToRefreshListViewContainer.OnRefreshListener() {

			@Override
			public void onRefresh() {
				AbstractFeedArrayAdapter.this.refreshMostRecent();
			}
		});
	}

	private AbstractFeedArrayAdapter(@NonNull Activity activity, @NonNull ListView listView, @Nullable PullToRefreshListViewContainer pullToRefreshListViewContainer) {
		super(activity, 0);
		this.activity = activity;
		this.listView = listView;
		this.pullToRefreshListViewContainer = pullToRefreshListViewContainer;

		this.footerContainer = new FrameLayout(activity);
		this.footerContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		this.listView.addFooterView(this.footerContainer, null, false);

		AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// the footer, last row of the list, shows: the next page is queried once the list is laid out
				if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					view.post(new Runnable() {

						@Override
						public void run() {
							AbstractFeedArrayAdapter.this.refreshOlder();
						}
					});
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// only the visible rows matter
			}
		};
		if (listView instanceof OLLAListView) {
			((OLLAListView) listView).addOnScrollListener(onScrollListener);
		}
		else {
			listView.setOnScrollListener(onScrollListener);
		}
	}


	/* ***************************************************************************
	 * Subclasses
	 *************************************************************************** */

	/**
	 * @return the view of the row of the object
	 */
	protected abstract View createView(int position, T object, ViewGroup parent, View convertView);

	/**
	 * Queries the items from start to end (1 based, both included) and hands the result to queryResult(start, end, preRunnable, postRunnable, result).
	 */
	protected abstract void refreshQuery(int start, int end, Runnable preRunnable, Runnable postRunnable);

	/**
	 * Queries the object of the given id and hands it to queryResult(itemId, object).
	 * By default the most recent items are refreshed instead.
	 */
	protected void refreshQuery(int itemId) {
		this.refreshMostRecent();
	}

	/**
	 * @return the footer shown when the list is empty, or null for none
	 */
	@Nullable
	protected View getEmptyStateFooterView() {
		return null;
	}

	/**
	 * @return the footer shown when the last query failed, or null for none
	 */
	@Nullable
	protected View getLoadFailedStateFooterView() {
		return null;
	}

	/**
	 * @return number of items queried by refreshMostRecent
	 */
	protected int getListRefreshMostRecentItemCount() {
		return DEFAULT_LIST_REFRESH_ITEM_COUNT;
	}

	/**
	 * @return number of items queried for each older page
	 */
	protected int getListRefreshOlderItemCount() {
		return DEFAULT_LIST_REFRESH_ITEM_COUNT;
	}

	/**
	 * @return the id of the object (by default its hash code), which tells duplicates and the object to update
	 */
	protected int getObjectId(T object) {
		return object.hashCode();
	}

	/**
	 * @return true if an object of the same id is already in the list
	 */
	protected boolean isDuplicateObject(T object) {
		int objectId = this.getObjectId(object);
		for (int i = 0; i < this.getCount(); i++) {
			if (this.getObjectId(this.getItem(i)) == objectId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return true if the object must not be shown (by default null objects)
	 */
	protected boolean isIgnoredObject(T object) {
		return object == null;
	}

	/**
	 * @return the position that the list shows after refreshMostRecent replaced the content, or null to stay where it is
	 */
	@Nullable
	protected Integer getPositionAfterClearRefresh() {
		return 0;
	}


	/* ***************************************************************************
	 * Queries
	 *************************************************************************** */

	/**
	 * Queries the most recent items, which replace the content of the list.
	 */
	public void refreshMostRecent() {
		this.refreshMostRecent(null);
	}

	/**
	 * Queries the most recent items, which replace the content of the list.
	 * @param callback run once the query answered (on the UI thread)
	 */
	public void refreshMostRecent(@Nullable final Runnable callback) {
		this.activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AbstractFeedArrayAdapter.this.startQuery(1, AbstractFeedArrayAdapter.this.getListRefreshMostRecentItemCount(), true, callback);
			}
		});
	}

	/**
	 * Queries the next page of items, if there may be one and no query is running.
	 */
	private void refreshOlder() {
		if (!this.olderItemsAvailable || this.currentQueryPostRunnable != null) {
			return;
		}
		this.startQuery(this.getCount() + 1, this.getListRefreshOlderItemCount(), false, null);
	}

	private void startQuery(int start, int itemCount, final boolean replaceContent, @Nullable final Runnable callback) {
		int end = (int) Math.min(Integer.MAX_VALUE, (long) start + itemCount - 1);

		Runnable preRunnable = new Runnable() {

			@Override
			public void run() {
				AbstractFeedArrayAdapter.this.setNotifyOnChange(false);
				if (replaceContent) {
					AbstractFeedArrayAdapter.this.clear();
				}
			}
		};
		Runnable postRunnable = new Runnable() {

			@Override
			public void run() {
				if (callback != null) {
					callback.run();
				}
			}
		};
		this.currentQueryPostRunnable = postRunnable;
		this.currentQueryReplacesContent = replaceContent;
		this.updateFooter();

		this.refreshQuery(start, end, preRunnable, postRunnable);
	}

	/**
	 * The query failed.
	 */
	protected void queryResult(int start, int end, Runnable preRunnable, Runnable postRunnable) {
		this.queryResult(start, end, preRunnable, postRunnable, (List<T>) null);
	}

	/**
	 * Result of the query refreshQuery(start, end, preRunnable, postRunnable); null when it failed.
	 */
	protected void queryResult(int start, int end, Runnable preRunnable, Runnable postRunnable, @Nullable ListableResource<? extends T> result) {
		this.queryResult(start, end, preRunnable, postRunnable, (result == null) ? null : result.getList());
	}

	/**
	 * Result of the query refreshQuery(start, end, preRunnable, postRunnable); null when it failed.
	 */
	protected void queryResult(final int start, final int end, final Runnable preRunnable, final Runnable postRunnable, @Nullable final List<? extends T> result) {
		this.activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AbstractFeedArrayAdapter.this.queryResultRun(start, end, preRunnable, postRunnable, result);
			}
		});
	}

	private void queryResultRun(int start, int end, Runnable preRunnable, Runnable postRunnable, @Nullable List<? extends T> result) {
		// the result of a query replaced by another one is dropped
		if (postRunnable == this.currentQueryPostRunnable) {
			this.currentQueryPostRunnable = null;
			this.resultReceived = true;
			this.lastQueryFailed = (result == null);

			if (result == null) {
				this.olderItemsAvailable = false;
			}
			else {
				if (preRunnable != null) {
					preRunnable.run();
				}
				int addedCount = 0;
				for (T object : result) {
					if (!this.isIgnoredObject(object) && !this.isDuplicateObject(object)) {
						this.add(object);
						addedCount++;
					}
				}
				boolean fullPage = result.size() >= (long) end - start + 1;
				this.olderItemsAvailable = fullPage && (this.currentQueryReplacesContent || addedCount > 0);
				this.notifyDataSetChanged();

				Integer position = this.currentQueryReplacesContent ? this.getPositionAfterClearRefresh() : null;
				if (position != null) {
					this.listView.setSelection(position.intValue());
				}
			}

			if (this.pullToRefreshListViewContainer != null) {
				this.pullToRefreshListViewContainer.onRefreshComplete();
			}
			this.updateFooter();
		}
		if (postRunnable != null) {
			postRunnable.run();
		}
	}

	/**
	 * Queries again the object of the given id, to update its row.
	 */
	public void updateItemWithId(int itemId) {
		this.refreshQuery(itemId);
	}

	/**
	 * Result of the query refreshQuery(itemId): the object replaces the one of the same id in the list (nothing changes when it is null).
	 */
	protected void queryResult(final int itemId, @Nullable final T object) {
		this.activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (object == null) {
					return;
				}
				for (int i = 0; i < AbstractFeedArrayAdapter.this.getCount(); i++) {
					T item = AbstractFeedArrayAdapter.this.getItem(i);
					if (AbstractFeedArrayAdapter.this.getObjectId(item) == itemId) {
						AbstractFeedArrayAdapter.this.setNotifyOnChange(false);
						AbstractFeedArrayAdapter.this.remove(item);
						AbstractFeedArrayAdapter.this.insert(object, i);
						AbstractFeedArrayAdapter.this.notifyDataSetChanged();
						return;
					}
				}
			}
		});
	}


	/* ***************************************************************************
	 * Views
	 *************************************************************************** */

	@NonNull
	@Override
	public View ollGetView(int position, View convertView, ViewGroup parent) {
		return this.createView(position, this.getItem(position), parent, convertView);
	}

	private void updateFooter() {
		View footerView;
		if (this.currentQueryPostRunnable != null || this.olderItemsAvailable) {
			if (this.loadingFooterView == null) {
				OLLIndeterminateProgressBar progressBar = new OLLIndeterminateProgressBar(this.activity);
				int padding = (int) AndroidUtils.dipToPixels(this.activity, 16);
				progressBar.setPadding(padding, padding, padding, padding);
				this.loadingFooterView = progressBar;
			}
			footerView = this.loadingFooterView;
		}
		else if (this.lastQueryFailed) {
			footerView = this.getLoadFailedStateFooterView();
		}
		else if (this.resultReceived && this.isEmpty()) {
			footerView = this.getEmptyStateFooterView();
		}
		else {
			footerView = null;
		}

		if (footerView != null && footerView.getParent() == this.footerContainer) {
			return;
		}
		this.footerContainer.removeAllViews();
		if (footerView != null) {
			if (footerView.getParent() instanceof ViewGroup) {
				((ViewGroup) footerView.getParent()).removeView(footerView);
			}
			this.footerContainer.addView(footerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
	}

	/**
	 * @return a footer with a button (of the given text) that refreshes the most recent items
	 */
	@NonNull
	protected View createFooterViewForRefreshAction(@NonNull Context context, @NonNull String buttonText) {
		return createFooterView(context, null, null, buttonText, new OLLAOnClickListener(AnalyticsHandler.getPullDownToRefreshAppAction()) {

			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				AbstractFeedArrayAdapter.this.refreshMostRecent();
				callback.onUIActionCompleted();
			}
		});
	}

	/**
	 * @return a footer view showing, one under the other, the icon, the text and the button (each only when given)
	 */
	@NonNull
	public static View createFooterView(@NonNull Context context, @Nullable Integer iconResId, @Nullable String text, @Nullable String buttonText, @Nullable OLLAOnClickListener buttonClickListener) {
		int padding = (int) AndroidUtils.dipToPixels(context, 16);

		LinearLayout footerView = new LinearLayout(context);
		footerView.setOrientation(LinearLayout.VERTICAL);
		footerView.setGravity(Gravity.CENTER_HORIZONTAL);
		footerView.setPadding(padding, 2 * padding, padding, 2 * padding);

		if (iconResId != null) {
			int iconSize = (int) AndroidUtils.dipToPixels(context, 96);
			ImageView iconView = new ImageView(context);
			iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			AndroidImageLoaderUtils.loadImageIntoImageView(context, iconView, iconResId.intValue());
			footerView.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));
		}

		if (text != null) {
			TextView textView = new TextView(context);
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			textView.setTextColor(AndroidUtils.getColor(context, R.color.gray));
			textView.setText(text);
			textView.setPadding(0, padding, 0, padding);
			footerView.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		if (buttonText != null) {
			OLLButton button = new OLLButton(context);
			button.setText(buttonText);
			button.setOnClickListener(buttonClickListener);
			footerView.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		return footerView;
	}
}
