/*
 * Builds the community root page: a pull-to-refresh list of campus feed threads whose header holds
 * one row per feed channel and, when group walls are enabled and a user is signed in, one row per
 * group. initComponents creates the header container and the feed UI, registers model and session
 * listeners, then refreshes both. refreshUIRun clears and refills the header and sets the post
 * button from isPostable. initComponents must run before any refresh, since both fields it reads
 * are set there.
 */
package com.dravizo.view.page.wall;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractRootPage;
import com.dravizo.view.page.schedule.subpage.calendars.SchoolCalendarDetailsSubPage;
import com.dravizo.view.page.store.StoreHomeSubPage;
import com.dravizo.view.page.wall.createmessage.SelectFeedChannelSubPage;
import com.dravizo.view.page.wall.listadapters.AbstractCampusWallThreadListViewAdapter;
import com.dravizo.view.page.wall.listadapters.AbstractFeedPostListViewAdapter;
import com.dravizo.view.page.wall.ui.AbstractFeedUI;
import com.dravizo.view.page.wall.ui.EmptyFeedUI;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import org.json.JSONObject;

/**
 * The community main page: the campus feed (the threads of all the channels),
 * above it the list of the feed channels (campus feed categories) and the user's groups, which open their own feeds.
 */
public final class CommunityPage extends AbstractRootPage {
	
	// *** PAGE BUILDER ***
	
	public static final PageFactory.AbstractPageBuilder<CommunityPage> BUILDER = new PageFactory.AbstractPageBuilder<CommunityPage>() {
		
		// The cast holds for params made by this builder's buildPageParams or by this class's
		// constructors, which all produce PageParams.
		@Override
		public CommunityPage buildPage(MainView _mainView, PageFactory.AbstractPageParams<CommunityPage> _params) {
			return new CommunityPage(_mainView, (PageParams) _params);
		}
		
		// Rebuilds the page params from their serialized JSON form so the factory can recreate the
		// page.
		@Override
		public PageFactory.AbstractPageParams<CommunityPage> buildPageParams(JSONObject _serializedJSON) {
			return new PageParams(_serializedJSON);
		}
	};
	
	
	// *** PAGE PARAMS ***
	
	private static class PageParams extends PageFactory.AbstractPageParams<CommunityPage> {
		
		/**
		 * PageParams adds no fields, so both constructors only defer to the base class.
		 */
		PageParams() {
			super();
		}
		
		PageParams(JSONObject _serializedJSON) {
			super(_serializedJSON);
		}
	}
	
	
	/**
	 * Header container inside the threads list; refreshUIRun empties and refills it on every
	 * refresh.
	 */
	private LinearLayout channelsContainer;
	/**
	 * Created in initComponents and null until then; the session listener and refreshUIRun both
	 * use it.
	 */
	private AbstractFeedUI<CampusWallThread> feedUI;
	
	/**
	 * Constructor
	 */
	public CommunityPage(MainView _mainView) {
		// Starts the page with fresh, empty params.
		super(_mainView, new PageParams());
	}
	
	public CommunityPage(MainView _mainView, PageParams _params) {
		super(_mainView, _params);
	}
	
	// *** AbstractPage implementation ***
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.COMMUNITY;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.page_community;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.community;
	}
	
	@Override
	public void initComponents(View _view) {
		
		// the channels are shown above the threads
		PullToRefreshListViewContainer threadsListView = (PullToRefreshListViewContainer) _view.findViewById(R.id.page_wall_threads_list);
		// The main activity serves as the context for the header layout.
		this.channelsContainer = new LinearLayout(this.controller.getMainActivity());
		this.channelsContainer.setOrientation(LinearLayout.VERTICAL);
		// Passing false as the last argument makes the header unselectable as a list item, so only
		// the channel rows' own click listeners react to taps.
		threadsListView.getListView().addHeaderView(this.channelsContainer, null, false);
		
		this.feedUI = new AbstractFeedUI<CampusWallThread>(this.controller, this.mainView, this, _view) {
			
			{
				// This instance initializer runs right after the AbstractFeedUI constructor
				// returns.
				this.initListViewAttributes();
			}
			
			@Override
			protected AbstractFeedPostListViewAdapter<CampusWallThread> createListAdapter(EmptyFeedUI _emptyFeedUI, PullToRefreshListViewContainer _plvContainer) {
				// Captured so the adapter's refresh can read the feed UI's current search text on
				// each query.
				final AbstractFeedUI<CampusWallThread> ui = this;
				return new AbstractCampusWallThreadListViewAdapter(CommunityPage.this.mainView, CommunityPage.this, _plvContainer, _emptyFeedUI, null) {
					
					@Override
					protected void refreshQuery(int _start, int _end, Runnable _preRunnable, Runnable _postRunnable) {
						// Each refresh loads threads for the start to end range, filtered by the
						// current search text.
						this.refreshCampusWallThreadsQuery(_start, _end, _preRunnable, _postRunnable, null, ui.getSearchText(), false);
					}
					
					@Override
					protected boolean isPostedThreadShown(CampusWallThread _campusWallThread) {
						// Returning true shows every thread the user posts in this feed, whatever
						// its channel.
						return true;
					}
					
					@Override
					protected boolean isPostable() {
						return CommunityPage.this.isPostable();
					}
				};
			}
			
			@Override
			public void actionAddButton() {
				// When this call returns true, the action stops here and the channel picker is not
				// opened.
				if (CommunityPage.this.controller.actionIsPromptForLoginIfNecessary()) {
					return;
				}
				CommunityPage.this.openPage(new SelectFeedChannelSubPage(CommunityPage.this.mainView));
			}
			
			@Override
			protected boolean isPostable() {
				return CommunityPage.this.isPostable();
			}
			
			@Override
			protected boolean isSearchable() {
				return true;
			}
		};
		
		// These events change only the header rows and the post button, so only the page UI is
		// refreshed and the thread list is left as it is.
		this.addModelListener(new OLLModelAdapter() {
			
			@Override
			public void campusFeedPostCategoriesChanged() {
				CommunityPage.this.refreshUI();
			}
			
			@Override
			public void socialGroupsListChanged() {
				CommunityPage.this.refreshUI();
			}
			
			@Override
			public void schoolFeatureEnabledChanged() {
				CommunityPage.this.refreshUI();
			}
		});
		
		// A user change can alter postability, the group rows and the feed itself, so both the
		// page and the feed UI are refreshed.
		this.addSessionManagerListener(new OLLSessionManagerAdapter() {
			
			@Override
			public void currentUserChanged() {
				CommunityPage.this.refreshUI();
				CommunityPage.this.feedUI.refreshUI();
			}
		});
		
		// The initial fill happens only after the listeners are registered.
		this.refreshUI();
		this.feedUI.refreshUI();
	}
	
	/**
	 * @return whether the current user can post in one of the channels
	 */
	private boolean isPostable() {
		// With no signed-in user, nothing is postable.
		if (this.controller.getSessionManager().getCurrentUser() == null) {
			return false;
		}
		// Returns true at the first postable category; an empty category list ends with false.
		for (SocialPostCategory category : this.controller.getModel().getSchoolInfo().getCampusFeedPostCategories()) {
			if (category.is_postable) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();
		
		// Recomputed on every refresh, so a login or a category change updates the post button.
		this.feedUI.setPostButtonVisible(this.isPostable());
		
		// the channels
		this.channelsContainer.removeAllViews();
		// Each category adds one row in list order. For example, three categories give three rows,
		// each opening FeedCategorySubPage with its own id and no notified post.
		for (final SocialPostCategory category : this.controller.getModel().getSchoolInfo().getCampusFeedPostCategories()) {
			this.addChannelView(new SimpleListElementDisplay.SLEDParams.Builder().setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(category.icon_url)).setTitle(category.name).setShortDescription(category.description),
					new OLLAOnClickListener(OLLAAppAction.FEED_CHANNEL_CLICK) {
				
				@Override
				public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback) {
					CommunityPage.this.openPage(new FeedCategorySubPage(CommunityPage.this.mainView, category.id, null));
					_callback.onUIActionCompleted(Integer.valueOf(category.id));
				}
			});
		}
		
		// the groups
		if (this.controller.getModel().getSchoolInfo().isGroupWallEnabled() && (this.controller.getSessionManager().getCurrentUser() != null)) {
			for (final SocialGroup group : this.controller.getModel().getUnreadContentCounter().getUserSocialGroupsList()) {
				final SocialGroup.SocialGroupType groupType = SocialGroup.SocialGroupType.getSocialGroupType(group);
				// A group whose type cannot be resolved gets no row.
				if (groupType == null) {
					continue;
				}
				this.addChannelView(new SimpleListElementDisplay.SLEDParams.Builder().setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(group.image_url)).setTitle(group.name).setShortDescription(group.last_message),
						new OLLAOnClickListener(OLLAAppAction.VIEW_GROUP_WALL) {
					
					@Override
					public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback) {
						// A calendar group opens calendar details for its related object id, and
						// any other resolved type opens the store home page with that id.
						if (groupType == SocialGroup.SocialGroupType.TYPE_CALENDAR) {
							CommunityPage.this.openPage(new SchoolCalendarDetailsSubPage(CommunityPage.this.mainView, group.related_obj_id));
						}
						else {
							CommunityPage.this.openPage(new StoreHomeSubPage(CommunityPage.this.mainView, group.related_obj_id));
						}
						// Reports the group id to the callback once the page has been opened.
						_callback.onUIActionCompleted(Integer.valueOf(group.id));
					}
				});
			}
		}
	}
	
	private void addChannelView(SimpleListElementDisplay.SLEDParams.Builder _params, OLLAOnClickListener _onClickListener) {
		// Builds the row with the shared list element display inside the header container, so
		// channel and group rows look like list items.
		View channelView = OLLListElementDisplay.getViewForListAdapter(this.controller, null, this.channelsContainer, _params);
		channelView.setOnClickListener(_onClickListener);
		this.channelsContainer.addView(channelView);
	}
}
