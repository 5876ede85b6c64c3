/*
 * Shows the comments of one social group thread and a footer for writing new comments. The footer
 * is shown only when the current user's membership type in the thread's group reaches the group's
 * minimum commenting type. The thread comes either from the page params or from a fetch by id,
 * after which initComponents2 builds the footer, the listeners and the comment list. The page
 * title starts as loading and is replaced whenever comment button visibility is recomputed. A
 * model listener registered in the constructor inserts new comments for this thread into the list
 * once it exists.
 */
package com.dravizo.view.page.wall.comments;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.InvertedListAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.wall.AbstractFeedSubPage;
import com.dravizo.view.page.wall.listadapters.AbstractSocialGroupThreadListViewAdapter;
import com.dravizo.view.page.wall.listadapters.SocialGroupThreadCommentListAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SocialGroupThreadCommentsSubPage extends AbstractFeedSubPage {

	/**
	 * Rebuilds the page from serialized params, with no notified comment id.
	 */
	public static final PageFactory.AbstractPageBuilder<SocialGroupThreadCommentsSubPage> BUILDER = new PageFactory.AbstractPageBuilder<SocialGroupThreadCommentsSubPage>() {
		
		@Override
		public PageFactory.AbstractPageParams<SocialGroupThreadCommentsSubPage> buildPageParams(JSONObject json) throws JSONException {
			return new PageParams(json);
		}
		
		@Override
		public SocialGroupThreadCommentsSubPage buildPage(MainView mainView, PageFactory.AbstractPageParams<SocialGroupThreadCommentsSubPage> pageParams) {
			return new SocialGroupThreadCommentsSubPage(mainView, (PageParams)pageParams);
		}
	};

	/**
	 * List Adapter that displays the comments
	 */
	private SocialGroupThreadCommentListAdapter commentsListAdapter;
	
	/**
	 * Assigned in initComponents2 and used by updateCommentButtonVisibilityRun to show or hide the
	 * comment writer.
	 */
	private WriteNewCommentFooterView writeNewCommentFooterView;
	
	/**
	 * Adapter that displays the social group thread we are commenting on
	 */
	private final AbstractSocialGroupThreadListViewAdapter wallThreadListViewAdapter = new AbstractSocialGroupThreadListViewAdapter(this.mainView, this, new PullToRefreshListViewContainer(controller.getMainActivity()), null) {
	
		/**
		 * Refresh query does nothing
		 */
		@Override
		protected void refreshQuery(int _start, int _end, Runnable _preRunnable, Runnable _postRunnable) {
			// Do Nothing
		}
	};
	
	/**
	 * Constructor
	 * @param mainView
	 * @param _socialGroupThreadId
	 */
	public SocialGroupThreadCommentsSubPage (MainView mainView, int _socialGroupThreadId) {
		this(mainView, _socialGroupThreadId, null);
	}
	
	/**
	 * Constructor
	 * @param mainView
	 * @param _socialGroupThreadId
	 * @param _notifiedSocialGroupThreadCommentId
	 */
	public SocialGroupThreadCommentsSubPage (MainView mainView, int _socialGroupThreadId, Integer _notifiedSocialGroupThreadCommentId) {
		this(mainView, new PageParams(_socialGroupThreadId, null), _notifiedSocialGroupThreadCommentId);
	}
	
	/**
	 * Constructor
	 * @param mainView
	 * @param _socialGroupThread
	 */
	public SocialGroupThreadCommentsSubPage (MainView mainView, SocialGroupThread _socialGroupThread) {
		this(mainView, new PageParams(_socialGroupThread.id, _socialGroupThread), null);
	}
	
	/**
	 * Constructor
	 * @param mainView
	 * @param _pageParams
	 */
	public SocialGroupThreadCommentsSubPage (MainView mainView, PageParams _pageParams) {
		this(mainView, _pageParams, null);
	}

	/**
	 * Constructor
	 * @param mainView
	 * @param _pageParams
	 * @param _notifiedSocialGroupThreadCommentId
	 */
	public SocialGroupThreadCommentsSubPage (MainView mainView, PageParams _pageParams, Integer _notifiedSocialGroupThreadCommentId) {
		super (mainView, _pageParams, _notifiedSocialGroupThreadCommentId);
		
		// Registered in the constructor, before commentsListAdapter exists. Comments for other
		// threads are filtered out before switching to the UI thread, and the runnable skips the
		// insert while the adapter is still null.
		addModelListener(new OLLModelAdapter () {
			
			@Override
			public void socialGroupThreadCommentPosted(final SocialGroupComment _socialGroupThreadComment) {
				
				// If its not in our post, then ignore
				if (_socialGroupThreadComment.group_thread_id != getPageParams().socialGroupThreadId) {
					return;
				}
				
				controller.getMainActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (commentsListAdapter != null) {
							commentsListAdapter.insertAtStart(_socialGroupThreadComment);
						}
					}
				});
			}
		});
	}
	
	/**
	 * Initialize the comments list view and the comment writing component
	 * @param _inflatedView
	 * @param _socialGroupThread
	 */
	private void initComponents2 (View _inflatedView, final SocialGroupThread _socialGroupThread) {
		
		// The footer must be assigned before any visibility update runs, because
		// updateCommentButtonVisibilityRun dereferences it.
		writeNewCommentFooterView = _inflatedView.findViewById(R.id.campus_feed_thread_comments_write_new_comment_footer_view);
		writeNewCommentFooterView.init(controller, this, _inflatedView, new WriteNewCommentFooterView.AbstractCommentWriter() {
			
			@Override
			protected int shareButtonActionBlocking(String _message, List<String> picturesUrl) {
				return SocialGroupThreadCommentsSubPage.this.shareButtonActionBlocking(_message, picturesUrl);
			}
		});
		
		// When the social groups list changes, the user's membership data may change too, so
		// footer visibility and the title are recomputed.
		addModelListener(new OLLModelAdapter () {
			
			@Override
			public void socialGroupsListChanged() {
				updateCommentButtonVisibility(_socialGroupThread);
			}
		});
		
		PullToRefreshListViewContainer pullToRefreshListViewContainer = _inflatedView.findViewById(R.id.campus_feed_thread_comments_list);
		// Every refreshMostRecent first schedules a visibility update and then refreshes as usual.
		this.commentsListAdapter = new SocialGroupThreadCommentListAdapter(mainView, this, pullToRefreshListViewContainer, wallThreadListViewAdapter, _socialGroupThread, notifiedPostId) {
			
			@Override
			public void refreshMostRecent(Runnable _callback) {
				updateCommentButtonVisibility(_socialGroupThread);
				super.refreshMostRecent(_callback);
			}
			
			@Override
			protected void refreshQuery(int _start, int _end, Runnable _preRunnable, Runnable _postRunnable, Callback<List<SocialGroupComment>> _callback) {
				
				// A query whose range starts at 1, for example (1, 20), also starts an update of
				// the social group new-content counters before the normal query runs.
				if (_start == 1) {
					controller.getNewContentCounterViewsController().startUpdateSocialGroups();
				}
				
				super.refreshQuery(_start, _end, _preRunnable, _postRunnable, _callback);
			}
		};
		// The list shows the comment adapter wrapped in an InvertedListAdapter, while
		// commentsListAdapter keeps the inner adapter for inserts and refreshes.
		pullToRefreshListViewContainer.setAdapter(new InvertedListAdapter(this.commentsListAdapter));
		
		commentsListAdapter.refreshMostRecent();
		setWaitViewVisible(false);
	}
	
	/**
	 * Posts the comment and waits for the request to complete
	 * @return the status code of the request
	 */
	private int shareButtonActionBlocking (String _message, List<String> _pictures) {
		
		// Single-element array written by the callback. The value stays -2 if requestResult never
		// sets it.
		final int[] statusCode = {-2};
		
		PostRequestCallBack<SocialGroupComment> postCampusWallCommentCallback = new PostRequestCallBack<SocialGroupComment>() {
			@Override
			protected void requestResult(SocialGroupComment _resource, int _statusCode, String _statusMessage) {
				statusCode[0] = _statusCode;
			}
		};
		
		controller.getWebserviceAPISubController().postSocialGroupThreadComment(getPageParams().socialGroupThreadId, _message, _pictures, postCampusWallCommentCallback);
		// Blocks the calling thread until the post request completes, so the returned value is the
		// status code set by requestResult.
		postCampusWallCommentCallback.waitForRequestCompletion();
	
		return statusCode[0];
	}
	
	/**
	 * Posts the visibility update to the UI thread, since it changes view visibility and the title
	 * and can be triggered from model listeners.
	 */
	private void updateCommentButtonVisibility (final SocialGroupThread _socialGroupThread) {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				updateCommentButtonVisibilityRun(_socialGroupThread);
			}
		});
	}
	
	private void updateCommentButtonVisibilityRun(SocialGroupThread _socialGroupThread) {
		
		// The group is looked up in the unread content counter. If it is not found, the footer is
		// hidden and the title becomes wall_post.
		int socialGroupId = _socialGroupThread.group_id;
		SocialGroup group = controller.getModel().getUnreadContentCounter().getSocialGroupById(socialGroupId);
		
		int titleStringRid = R.string.wall_post;
		
		// For example, member_type 2 with min_commenting_member_type 1 shows the footer and sets
		// the comments title, while member_type 0 with a minimum of 1 hides the footer and keeps
		// wall_post.
		if ((group != null) && (group.member_type >= group.min_commenting_member_type)) {
			writeNewCommentFooterView.setVisibility(View.VISIBLE);
			titleStringRid = R.string.comments;
		}
		else {
			writeNewCommentFooterView.setVisibility(View.GONE);
		}
		
		setTitleComponentText(titleStringRid);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext () {
		return OLLAAppContext.CLASS_WALL_COMMENTS;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_campus_thread_comments;
	}
	
	@Override
	protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> _viewedNotifications) {
		// Marks both the new-comment and the new-comment-like notifications as viewed, each keyed
		// by this thread's id.
		_viewedNotifications.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_COMMENT, getPageParams().socialGroupThreadId));
		_viewedNotifications.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_COMMENT_LIKE, getPageParams().socialGroupThreadId));
	}
	
	@Override
	public PageParams getPageParams () {
		return (PageParams) super.getPageParams();
	}
	
	/**
	 * Initial title only; updateCommentButtonVisibilityRun replaces it with comments or wall_post
	 * once the thread's group is checked.
	 */
	@Override
	protected int getTitleStringResId() {
		return R.string.loading;
	}
	
	@Override
	public void initComponents(final View _inflatedView) {
		
		// Without a thread object in the params, the thread is fetched by id: a null resource
		// closes the page with the HTTP status code, and otherwise initComponents2 runs on the UI
		// thread. When the thread is already present, initComponents2 runs immediately.
		if (getPageParams().socialGroupThread == null) {
			controller.getWebserviceAPISubController().getSocialGroupThread(getPageParams().socialGroupThreadId, new GetRequestCallBack<SocialGroupThread>() {
				
				@Override
				protected void requestResult(@Nullable final SocialGroupThread _resource, int _statusCode, String _statusMessage) {
					
					if (_resource == null) {
						closeSubPageWithHttpErrorCode (_statusCode);
						return;
					}
					
					controller.getMainActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							initComponents2(_inflatedView, _resource);	
						}
					});
				}
			});
		}
		else {
			initComponents2(_inflatedView, getPageParams().socialGroupThread);
		}
	}
	
	/**
	 * Holds the thread id, which is always set, and an optional thread object. Without the object,
	 * initComponents fetches the thread.
	 */
	private static class PageParams extends PageFactory.AbstractPageParams<SocialGroupThreadCommentsSubPage> {
		
		final int socialGroupThreadId;
		
		final SocialGroupThread socialGroupThread;
		
		private PageParams(int socialGroupThreadId, SocialGroupThread post) {
			this.socialGroupThreadId = socialGroupThreadId;
			this.socialGroupThread = post;
		}
		
		PageParams(JSONObject json) throws JSONException {
			super(json);
			this.socialGroupThreadId = json.getInt("socialGroupThreadId");
			// For example, JSON containing only "socialGroupThreadId": 7 gives id 7 and a null
			// thread.
			this.socialGroupThread = json.has("socialGroupThread") ? ResourceFactory.createResourceFromJSON(SocialGroupThread.class, json.get("socialGroupThread").toString()) : null;
		}
	}
}
