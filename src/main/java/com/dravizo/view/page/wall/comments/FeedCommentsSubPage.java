/*
 * Shows the comments of one campus wall thread, together with a box for writing a new comment. The
 * page may start with only a thread id, or from JSON params that may also carry the thread. When
 * the thread is missing, initComponents fetches it first, and the list is built in initComponents2
 * once the thread is known. Posting goes through a blocking request whose status code is returned
 * to the footer view. A model listener inserts newly posted comments for this thread at the start
 * of the list adapter.
 */
package com.dravizo.view.page.wall.comments;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.InvertedListAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.wall.AbstractFeedSubPage;
import com.dravizo.view.page.wall.listadapters.AbstractCampusWallThreadListViewAdapter;
import com.dravizo.view.page.wall.listadapters.CampusThreadCommentListAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class FeedCommentsSubPage extends AbstractFeedSubPage {
	
	/**
	 * Rebuilds the page from serialized params. The notified comment id is not part of the params,
	 * so it is passed as null here.
	 */
	public static final PageFactory.AbstractPageBuilder<FeedCommentsSubPage> BUILDER = new PageFactory.AbstractPageBuilder<FeedCommentsSubPage>() {
		
		@Override
		public PageFactory.AbstractPageParams<FeedCommentsSubPage> buildPageParams(JSONObject json) throws JSONException {
			return new PageParams(json);
		}
		
		@Override
		public FeedCommentsSubPage buildPage(MainView mainView, PageFactory.AbstractPageParams<FeedCommentsSubPage> pageParams) {
			return new FeedCommentsSubPage (mainView, (PageParams)pageParams, null);
		}
	};

	/**
	 * List Adapter that displays the comments
	 */
	private CampusThreadCommentListAdapter commentsListAdapter;
	
	/**
	 * Adapter that displays the campus wall thread we are commenting on
	 */
	private final AbstractCampusWallThreadListViewAdapter wallThreadListViewAdapter;
	
	/**
	 * Constructor
	 * @param mainView
	 * @param _campusWallThreadId
	 */
	public FeedCommentsSubPage (MainView mainView, int _campusWallThreadId) {
		this(mainView, _campusWallThreadId, null);
	}
	
	/**
	 * Constructor
	 * @param mainView
	 * @param _campusWallThreadId
	 * @param _notifiedCampusWallCommentId
	 */
	public FeedCommentsSubPage (MainView mainView, int _campusWallThreadId, @Nullable Integer _notifiedCampusWallCommentId) {
		this(mainView, new PageParams(_campusWallThreadId, null), _notifiedCampusWallCommentId);
	}
	
	/**
	 * Constructor
	 * @param mainView
	 * @param _campusWallThread
	 */
	public FeedCommentsSubPage (MainView mainView, CampusWallThread _campusWallThread) {
		this(mainView, new PageParams(_campusWallThread.id, _campusWallThread), null);
	}
	
	/**
	 * Constructor
	 * @param mainView
	 * @param _pageParams
	 * @param _notifiedCampusWallCommentId
	 */
	private FeedCommentsSubPage (MainView mainView, PageParams _pageParams, @Nullable Integer _notifiedCampusWallCommentId) {
		super(mainView, _pageParams, _notifiedCampusWallCommentId);
		
		// Adapter for the thread being commented on. Its refreshQuery is a no-op, so it never
		// loads anything itself; it is handed to the comment list adapter in initComponents2.
		this.wallThreadListViewAdapter = new AbstractCampusWallThreadListViewAdapter (this.mainView, this, new PullToRefreshListViewContainer(controller.getMainActivity()), _notifiedCampusWallCommentId) {
			
			/**
			 * Refresh query does nothing
			 */
			@Override
			protected void refreshQuery(int _start, int _end, Runnable _preRunnable, Runnable _postRunnable) {
				// Do Nothing
			}
		};
	}
	
	/**
	 * Initialize the comments list view and the comment writing component
	 * @param _inflatedView
	 * @param _campusWallThread
	 */
	private void initComponents2 (View _inflatedView, final CampusWallThread _campusWallThread) {
		// Requires a loaded thread and must run on the UI thread. initComponents calls it directly
		// or through runOnUiThread after a fetch.
		PullToRefreshListViewContainer pullToRefreshListViewContainer = _inflatedView.findViewById(R.id.campus_feed_thread_comments_list);
		commentsListAdapter = new CampusThreadCommentListAdapter(mainView, this, pullToRefreshListViewContainer, wallThreadListViewAdapter, _campusWallThread, notifiedPostId);
		// The comment adapter is wrapped in an InvertedListAdapter before being set on the list;
		// commentsListAdapter keeps a reference to the inner adapter.
		pullToRefreshListViewContainer.setAdapter(new InvertedListAdapter(commentsListAdapter));
		ListView list = pullToRefreshListViewContainer.getListView();
		list.setDivider(null);
		list.setDividerHeight(0);
		
		WriteNewCommentFooterView writeNewCommentFooterView = _inflatedView.findViewById(R.id.campus_feed_thread_comments_write_new_comment_footer_view);
		writeNewCommentFooterView.init(controller, this, _inflatedView, new WriteNewCommentFooterView.AbstractCommentWriter() {
			
			@Override
			protected int shareButtonActionBlocking(String _message, List<String> _pictures) {
				return FeedCommentsSubPage.this.shareButtonActionBlocking(_message, _pictures);
			}
		});
		
		// The listener is registered here, after commentsListAdapter has been assigned, so the
		// runnable can use the adapter without a null check.
		addModelListener(new OLLModelAdapter () {
			
			@Override
			public void campusWallThreadCommentPosted(final CampusWallComment _campusWallThreadComment) {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// If its not our thread, then ignore
						if (_campusWallThread.id != _campusWallThreadComment.campus_thread_id) {
							return;
						}
						
						commentsListAdapter.insertAtStart(_campusWallThreadComment);
					}
				});
			}
		});
		
		// Starts the first load of comments and then hides the page's wait view.
		commentsListAdapter.refreshMostRecent();
		setWaitViewVisible(false);
	}
	
	/**
	 * Posts the comment and waits for the request to complete
	 * @param _message
	 * @param _picturesUrl
	 * @return the status code of the request
	 */
	private int shareButtonActionBlocking (String _message, List<String> _picturesUrl) {
		
		// Single-element array so the anonymous callback can write the result. If requestResult
		// never sets it, -2 is returned.
		final int[] statusCode = {-2};
		
		PostRequestCallBack<CampusWallComment> postCampusWallCommentCallback = new PostRequestCallBack<CampusWallComment>() {
			@Override
			protected void requestResult(CampusWallComment _resource, int _statusCode, String _statusMessage) {
				statusCode[0] = _statusCode;
			}
		};
		
		controller.getWebserviceAPISubController().postCampusWallComment(getPageParams().campusWallThreadId, _message, _picturesUrl, postCampusWallCommentCallback);
		// Blocks the calling thread until the request completes, so the value read next is the
		// status set by requestResult.
		postCampusWallCommentCallback.waitForRequestCompletion();
		
		return statusCode[0];
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext () {
		return OLLAAppContext.CAMPUS_FEED_COMMENT;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_campus_thread_comments;
	}
	
	/**
	 * Marks both the new-comment and the new-comment-like notifications as viewed, each keyed by
	 * this thread's id.
	 */
	@Override
	protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> _viewedNotifications) {
		_viewedNotifications.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_COMMENT, getPageParams().campusWallThreadId));
		_viewedNotifications.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_COMMENT_LIKE, getPageParams().campusWallThreadId));
	}

	@Override
	public PageParams getPageParams () {
		return (PageParams) super.getPageParams();
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.comments;
	}
	
	@Override
	public void initComponents(final View _inflatedView) {
		
		// Params built only from an id have no thread object. In that case the thread is fetched
		// by id: a null resource closes the page with the HTTP status code, and otherwise
		// initComponents2 is run on the UI thread. When the thread is already present,
		// initComponents2 runs immediately.
		if (getPageParams().campusWallThread == null) {
			controller.getWebserviceAPISubController().getCampusWallThread(getPageParams().campusWallThreadId, new GetRequestCallBack<CampusWallThread>() {
				
				@Override
				protected void requestResult(@Nullable final CampusWallThread _resource, int _statusCode, String _statusMessage) {
					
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
			initComponents2(_inflatedView, getPageParams().campusWallThread);
		}
	}
	
	/**
	 * Holds the thread id, which is always set, and the thread object, which may be null.
	 */
	private static class PageParams extends PageFactory.AbstractPageParams<FeedCommentsSubPage> {
		
		final int campusWallThreadId;
		
		final CampusWallThread campusWallThread;
		
		PageParams(int campusWallThreadId, CampusWallThread campusWallThread) {
			this.campusWallThreadId = campusWallThreadId;
			this.campusWallThread = campusWallThread;
		}
		
		PageParams(JSONObject json) throws JSONException {
			super(json);
			this.campusWallThreadId = json.getInt("campusWallThreadId");
			// For example, JSON containing only "campusWallThreadId": 5 yields id 5 and a null
			// thread, so initComponents fetches thread 5 before building the list.
			this.campusWallThread = json.has("campusWallThread") ? ResourceFactory.createResourceFromJSON(CampusWallThread.class, json.get("campusWallThread").toString()) : null;
		}
	}
}
