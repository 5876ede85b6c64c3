/*
 * Shows the campus wall threads of one feed category in a searchable list, and lets the user write
 * a new thread there when the category allows it. initComponents builds an anonymous feed UI whose
 * list adapter queries threads filtered by categoryId and the search text, and inserts a newly
 * posted thread only when its post_type equals categoryId. The title starts as the loading string
 * and is replaced by the category name in refreshUIRun. initComponents calls refreshUI at its end
 * and again on each categories-changed event. feedUI must be assigned before refreshUIRun runs,
 * because refreshUIRun uses it without a null check.
 */
package com.dravizo.view.page.wall;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.view.MainView;
import com.dravizo.view.page.wall.createmessage.CreateCWTSubPage;
import com.dravizo.view.page.wall.listadapters.AbstractCampusWallThreadListViewAdapter;
import com.dravizo.view.page.wall.listadapters.AbstractFeedPostListViewAdapter;
import com.dravizo.view.page.wall.ui.AbstractFeedUI;
import com.dravizo.view.page.wall.ui.EmptyFeedUI;

/**
 * Sub page showing the campus feed of one channel (campus feed category)
 */
public class FeedCategorySubPage extends AbstractFeedSubPage {
	
	private final int categoryId;
	
	private AbstractFeedUI<CampusWallThread> feedUI;
	
	/**
	 * Constructor
	 * @param mainView
	 * @param _categoryId the id of the campus feed category
	 * @param _notifiedPostId id of the notified thread, may be null
	 */
	public FeedCategorySubPage(MainView mainView, Integer _categoryId, @Nullable Integer _notifiedPostId) {
		super(mainView, null, _notifiedPostId);
		// Unboxing means a null _categoryId throws a NullPointerException here.
		this.categoryId = _categoryId.intValue();
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.FEED_CATEGORY_FEED;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_feed;
	}
	
	@Override
	public String getPageUniqueID() {
		// Appending the category id keeps pages for different categories distinct; for example,
		// category 7 gives the base id followed by "_7".
		return super.getPageUniqueID() + "_" + this.categoryId;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.loading;
	}
	
	@Nullable
	private SocialPostCategory getCategory() {
		// The category is read from the model's school info on every call, so it follows category
		// changes; it may be null, and every caller checks for that.
		return this.controller.getModel().getSchoolInfo().getCampusFeedPostCategory(this.categoryId);
	}
	
	/**
	 * @return whether the current user can post in the category
	 */
	private boolean isPostable() {
		SocialPostCategory category = this.getCategory();
		// All three conditions must hold: the category is known, it is marked postable, and a user
		// is signed in.
		return (category != null) && category.is_postable && (this.controller.getSessionManager().getCurrentUser() != null);
	}
	
	@Override
	public void initComponents(View _view) {
		
		this.feedUI = new AbstractFeedUI<CampusWallThread>(this.controller, this.mainView, this, _view) {
			
			{
				this.initListViewAttributes();
			}
			
			@Override
			protected AbstractFeedPostListViewAdapter<CampusWallThread> createListAdapter(EmptyFeedUI _emptyFeedUI, PullToRefreshListViewContainer _plvContainer) {
				final AbstractFeedUI<CampusWallThread> ui = this;
				return new AbstractCampusWallThreadListViewAdapter(FeedCategorySubPage.this.mainView, FeedCategorySubPage.this, _plvContainer, _emptyFeedUI, FeedCategorySubPage.this.notifiedPostId) {
					
					@Override
					protected void refreshQuery(int _start, int _end, Runnable _preRunnable, Runnable _postRunnable) {
						// The boxed category id limits the query to this category, and false means
						// threads from every author.
						this.refreshCampusWallThreadsQuery(_start, _end, _preRunnable, _postRunnable, Integer.valueOf(FeedCategorySubPage.this.categoryId), ui.getSearchText(), false);
					}
					
					@Override
					protected boolean isPostedThreadShown(CampusWallThread _campusWallThread) {
						// Threads the user posts in other categories are not inserted into this
						// list.
						return _campusWallThread.post_type == FeedCategorySubPage.this.categoryId;
					}
					
					@Override
					protected boolean isPostable() {
						return FeedCategorySubPage.this.isPostable();
					}
				};
			}
			
			@Override
			public void actionAddButton() {
				SocialPostCategory category = FeedCategorySubPage.this.getCategory();
				// Nothing opens when the category is unknown or when
				// actionIsPromptForLoginIfNecessary returns true.
				if ((category == null) || FeedCategorySubPage.this.controller.actionIsPromptForLoginIfNecessary()) {
					return;
				}
				FeedCategorySubPage.this.openPage(new CreateCWTSubPage(FeedCategorySubPage.this.mainView, category));
			}
			
			@Override
			protected boolean isPostable() {
				return FeedCategorySubPage.this.isPostable();
			}
			
			@Override
			protected boolean isSearchable() {
				return true;
			}
		};
		
		this.addModelListener(new OLLModelAdapter() {
			
			@Override
			public void campusFeedPostCategoriesChanged() {
				// refreshUI re-reads the category, so the title and the post button follow changes
				// to the category list.
				FeedCategorySubPage.this.refreshUI();
			}
		});
		
		this.refreshUI();
		this.feedUI.refreshUI();
	}
	
	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();
		
		SocialPostCategory category = this.getCategory();
		// If the category is unknown, the title stays at the loading string.
		if (category != null) {
			this.setTitleComponentText(category.name);
		}
		this.feedUI.setPostButtonVisible(this.isPostable());
	}
	
}
