package com.dravizo.view.page.wall.ui;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.FeedPostThread;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.wall.comments.FeedCommentsSubPage;
import com.dravizo.view.page.wall.comments.SocialGroupThreadCommentsSubPage;
import com.dravizo.view.page.wall.listadapters.AbstractFeedPostListViewAdapter;
import com.dravizo.view.uidatainfo.UITitleSearchInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for handling the UI part of a feed of threads shown in a page:
 * the threads list (with its empty feed view), the search of threads and the post button of the header.
 * The feed layout holds the threads list (page_wall_threads_list), the header add and search buttons and the search bar views.
 *
 * @param <T> the type of thread
 */
public abstract class AbstractFeedUI<T extends FeedPostThread> {
	
	protected final OLLController controller;
	protected final MainView mainView;
	
	/**
	 * The page showing the feed
	 */
	protected final AbstractPage feedPage;
	
	/**
	 * The threads list adapter, created by {@link #initListViewAttributes()}
	 */
	protected AbstractFeedPostListViewAdapter<T> threadsListAdapter = null;
	
	private final PullToRefreshListViewContainer threadsListViewContainer;
	private final View postButton;
	private final UITitleSearchInfo<String> searchInfo;
	
	/**
	 * The searched text the shown threads contain, null when not searching
	 */
	@Nullable
	private String searchText = null;
	
	@Nullable
	private Runnable searchOpenRunnable = null;
	@Nullable
	private Runnable searchCloseRunnable = null;
	
	
	/**
	 * Constructor
	 * @param _controller
	 * @param _mainView
	 * @param _feedPage the page showing the feed
	 * @param feedContentLayout the view holding the feed views
	 */
	protected AbstractFeedUI(OLLController _controller, MainView _mainView, AbstractPage _feedPage, View feedContentLayout) {
		this.controller = _controller;
		this.mainView = _mainView;
		this.feedPage = _feedPage;
		
		this.threadsListViewContainer = (PullToRefreshListViewContainer) feedContentLayout.findViewById(R.id.page_wall_threads_list);
		
		this.postButton = feedContentLayout.findViewById(R.id.header_add_button);
		this.postButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ADD_BUTTON) {
			
			@Override
			public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback) {
				AbstractFeedUI.this.actionAddButton();
				_callback.onUIActionCompleted();
			}
		});
		
		// the search refreshes the threads list with the searched text
		this.searchInfo = new UITitleSearchInfo<String>(this.controller.getMainActivity(), this.feedPage, feedContentLayout) {
			
			@Override
			protected void performSearch(String _text, final Callback<List<String>> _callback) {
				AbstractFeedUI.this.searchText = _text;
				AbstractFeedUI.this.threadsListAdapter.refreshMostRecent(new Runnable() {
					
					@Override
					public void run() {
						// the results are in the threads list
						_callback.result(new ArrayList<String>());
					}
				});
			}
			
			@Override
			protected void searchResultListChanged(List<String> _result) {
				if ((_result == null) && (AbstractFeedUI.this.searchText != null)) {
					// the search text was cleared or is too short: show all the threads again
					AbstractFeedUI.this.searchText = null;
					AbstractFeedUI.this.threadsListAdapter.refreshMostRecent();
				}
			}
			
			@Override
			protected void openSearch() {
				super.openSearch();
				if (AbstractFeedUI.this.searchOpenRunnable != null) {
					AbstractFeedUI.this.searchOpenRunnable.run();
				}
			}
			
			@Override
			public void closeSearch() {
				super.closeSearch();
				if (AbstractFeedUI.this.searchCloseRunnable != null) {
					AbstractFeedUI.this.searchCloseRunnable.run();
				}
			}
		};
	}
	
	
	/**
	 * Creates the adapter of the threads list
	 * @param _emptyFeedUI the view to show when the feed has no thread
	 * @param _plvContainer the list view container
	 */
	protected abstract AbstractFeedPostListViewAdapter<T> createListAdapter(EmptyFeedUI _emptyFeedUI, PullToRefreshListViewContainer _plvContainer);
	
	/**
	 * Called when the post (add) button of the header is clicked
	 */
	public abstract void actionAddButton();
	
	/**
	 * @return whether the current user can post in the feed
	 */
	protected abstract boolean isPostable();
	
	/**
	 * @return whether the threads of the feed can be searched
	 */
	protected abstract boolean isSearchable();
	
	
	/**
	 * Creates the threads list adapter and sets the list view up: the empty feed view above the threads,
	 * opening the comments of a clicked thread.
	 * Must be called once, by the constructor of the subclasses.
	 */
	protected void initListViewAttributes() {
		OLLAListView listView = this.threadsListViewContainer.getListView();
		listView.setDivider(null);
		listView.setDividerHeight(0);
		
		EmptyFeedUI emptyFeedUI = new EmptyFeedUI(this.controller.getMainActivity(), listView);
		listView.addHeaderView(emptyFeedUI.getRootView(), null, false);
		emptyFeedUI.setUIState(this.controller.getMainActivity(), false, 0, 0);
		
		this.threadsListAdapter = this.createListAdapter(emptyFeedUI, this.threadsListViewContainer);
		this.threadsListViewContainer.setAdapter(this.threadsListAdapter);
		
		listView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			
			@Override
			protected void onItemClickImpl(AdapterView<?> _parent, View _view, int _position, long _id, OLLAUIActionListenerCallback _callback) {
				Object item = _parent.getItemAtPosition(_position);
				if (item instanceof CampusWallThread) {
					AbstractFeedUI.this.feedPage.openPage(new FeedCommentsSubPage(AbstractFeedUI.this.mainView, (CampusWallThread) item));
					_callback.onUIActionCompleted(Integer.valueOf(((CampusWallThread) item).id));
				}
				else if (item instanceof SocialGroupThread) {
					AbstractFeedUI.this.feedPage.openPage(new SocialGroupThreadCommentsSubPage(AbstractFeedUI.this.mainView, (SocialGroupThread) item));
					_callback.onUIActionCompleted(Integer.valueOf(((SocialGroupThread) item).id));
				}
			}
		});
		
		listView.addOnScrollListenerHidingSoftKeyboard(this.searchInfo.getSearchEditText());
	}
	
	/**
	 * Shows the threads again from the most recent one
	 */
	public void refreshUI() {
		this.refreshUI(null);
	}
	
	/**
	 * Clears the shown threads (they may belong to another feed or user) and shows them again from the most recent one
	 * @param _runAfterClearIfNeedsClear run once the list is cleared, may be null
	 */
	public void refreshUI(@Nullable final Runnable _runAfterClearIfNeedsClear) {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AbstractFeedUI.this.threadsListAdapter.clear();
				AbstractFeedUI.this.threadsListAdapter.hideContentEmptyView();
				if (_runAfterClearIfNeedsClear != null) {
					_runAfterClearIfNeedsClear.run();
				}
				AbstractFeedUI.this.threadsListAdapter.refreshMostRecent();
			}
		});
	}
	
	/**
	 * @return the searched text the shown threads must contain, null when not searching
	 */
	@Nullable
	public String getSearchText() {
		return this.searchText;
	}
	
	public void setPostButtonVisible(boolean _visible) {
		this.postButton.setVisibility(_visible ? View.VISIBLE : View.GONE);
	}
	
	public void setSearchVisible(boolean _visible) {
		this.searchInfo.setOpenSearchButtonVisible(_visible);
	}
	
	public void setOpenSearchButtonRightMarginDip(int _marginDip) {
		this.searchInfo.setOpenSearchButtonRightMarginDip(_marginDip);
	}
	
	/**
	 * @param _searchOpenRunnable run when the search bar opens
	 */
	public void setSearchOpenRunnable(@Nullable Runnable _searchOpenRunnable) {
		this.searchOpenRunnable = _searchOpenRunnable;
	}
	
	/**
	 * @param _searchCloseRunnable run when the search bar closes
	 */
	public void setSearchCloseRunnable(@Nullable Runnable _searchCloseRunnable) {
		this.searchCloseRunnable = _searchCloseRunnable;
	}
	
}
