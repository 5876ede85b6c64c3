/*
 * Lists the current user's own campus wall threads across all categories, with search but no way
 * to post. The adapter queries with a null category and the only-my-posts flag set to true. Every
 * thread the user posts is treated as shown, so it is inserted at the top. Unlike the category
 * page, the feed UI is kept only in a local variable, and the page registers no model listener of
 * its own.
 */
package com.dravizo.view.page.wall;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.view.MainView;
import com.dravizo.view.page.wall.listadapters.AbstractCampusWallThreadListViewAdapter;
import com.dravizo.view.page.wall.listadapters.AbstractFeedPostListViewAdapter;
import com.dravizo.view.page.wall.ui.AbstractFeedUI;
import com.dravizo.view.page.wall.ui.EmptyFeedUI;

/**
 * Sub page showing the campus feed threads posted by the current user
 */
public class MyFeedPostsSubPage extends AbstractFeedSubPage {
	
	/**
	 * Constructor
	 * @param mainView
	 */
	public MyFeedPostsSubPage(MainView mainView) {
		super(mainView, null, null);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.MY_FEED_POSTS;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_feed;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.my_feed_posts;
	}
	
	@Override
	public void initComponents(View _view) {
		
		AbstractFeedUI<CampusWallThread> feedUI = new AbstractFeedUI<CampusWallThread>(this.controller, this.mainView, this, _view) {
			
			{
				this.initListViewAttributes();
			}
			
			@Override
			protected AbstractFeedPostListViewAdapter<CampusWallThread> createListAdapter(EmptyFeedUI _emptyFeedUI, PullToRefreshListViewContainer _plvContainer) {
				final AbstractFeedUI<CampusWallThread> ui = this;
				// A null notified post id means bindView highlights no row.
				return new AbstractCampusWallThreadListViewAdapter(MyFeedPostsSubPage.this.mainView, MyFeedPostsSubPage.this, _plvContainer, _emptyFeedUI, null) {
					
					@Override
					protected void refreshQuery(int _start, int _end, Runnable _preRunnable, Runnable _postRunnable) {
						// A null category means all categories, and true limits the results to the
						// current user's threads.
						this.refreshCampusWallThreadsQuery(_start, _end, _preRunnable, _postRunnable, null, ui.getSearchText(), true);
					}
					
					@Override
					protected boolean isPostedThreadShown(CampusWallThread _campusWallThread) {
						// Any thread the user just posted is one of the user's own, so each one is
						// inserted at the top.
						return true;
					}
				};
			}
			
			@Override
			public void actionAddButton() {
				// posts are written from the feeds
			}
			
			@Override
			protected boolean isPostable() {
				return false;
			}
			
			@Override
			protected boolean isSearchable() {
				return true;
			}
		};
		
		// The post button is hidden once at setup; this page overrides no refresh method that
		// could show it again.
		feedUI.setPostButtonVisible(false);
		feedUI.refreshUI();
	}
	
}
