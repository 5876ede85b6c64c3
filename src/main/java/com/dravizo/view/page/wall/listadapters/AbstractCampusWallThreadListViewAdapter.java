package com.dravizo.view.page.wall.listadapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.wall.createmessage.CreateCWTSubPage;
import com.dravizo.view.page.wall.ui.EmptyFeedUI;

/**
 * List adapter of campus wall threads.
 * Keeps the shown threads up to date with the posted, edited and deleted threads and comments.
 * Subclasses query the threads they show.
 */
public abstract class AbstractCampusWallThreadListViewAdapter extends AbstractFeedPostListViewAdapter<CampusWallThread> {
	
	/**
	 * Constructor
	 * @param _mainView
	 * @param _page the page displaying the threads
	 * @param _plvContainer the list view container
	 * @param _notifiedPostId id of the notified post, may be null
	 */
	public AbstractCampusWallThreadListViewAdapter(MainView _mainView, AbstractPage _page, PullToRefreshListViewContainer _plvContainer, @Nullable Integer _notifiedPostId) {
		this(_mainView, _page, _plvContainer, null, _notifiedPostId);
	}
	
	/**
	 * Constructor
	 * @param _mainView
	 * @param _page the page displaying the threads
	 * @param _plvContainer the list view container
	 * @param _emptyFeedUI the view shown when there is no thread, may be null
	 * @param _notifiedPostId id of the notified post, may be null
	 */
	public AbstractCampusWallThreadListViewAdapter(MainView _mainView, AbstractPage _page, PullToRefreshListViewContainer _plvContainer, @Nullable EmptyFeedUI _emptyFeedUI, @Nullable Integer _notifiedPostId) {
		super(_mainView, _page, _plvContainer, _emptyFeedUI, _notifiedPostId);
		
		_page.addModelListener(new OLLModelAdapter() {
			
			@Override
			public void campusWallThreadPosted(CampusWallThread _campusWallThread) {
				if (AbstractCampusWallThreadListViewAdapter.this.isPostedThreadShown(_campusWallThread)) {
					AbstractCampusWallThreadListViewAdapter.this.insertAtStart(_campusWallThread);
					AbstractCampusWallThreadListViewAdapter.this.hideContentEmptyView();
				}
			}
			
			@Override
			public void campusWallThreadEdited(@NonNull CampusWallThread _campusWallThread) {
				AbstractCampusWallThreadListViewAdapter.this.updateItem(_campusWallThread);
			}
			
			@Override
			public void campusWallThreadDeleted(int _campusWallThreadId) {
				AbstractCampusWallThreadListViewAdapter.this.removeItemWithId(_campusWallThreadId);
			}
			
			@Override
			public void campusWallThreadCommentPosted(CampusWallComment _campusWallComment) {
				AbstractCampusWallThreadListViewAdapter.this.updateShownItemWithId(_campusWallComment.campus_thread_id);
			}
			
			@Override
			public void campusWallThreadCommentDeleted(int _campusWallThreadId, int _campusWallCommentId) {
				AbstractCampusWallThreadListViewAdapter.this.updateShownItemWithId(_campusWallThreadId);
			}
			
			@Override
			public void campusWallCommentsFetched(int _campusWallThreadId) {
				AbstractCampusWallThreadListViewAdapter.this.updateShownItemWithId(_campusWallThreadId);
			}
		});
	}
	
	private void updateShownItemWithId(final int _campusWallThreadId) {
		this.activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (AbstractCampusWallThreadListViewAdapter.this.getPositionOfItemWithId(_campusWallThreadId) >= 0) {
					AbstractCampusWallThreadListViewAdapter.this.updateItemWithId(_campusWallThreadId);
				}
			}
		});
	}
	
	/**
	 * @return whether a thread just posted by the user belongs to the shown threads
	 */
	protected boolean isPostedThreadShown(CampusWallThread _campusWallThread) {
		return false;
	}
	
	/**
	 * Queries a page of the campus wall threads
	 * @param _categoryId the category of the threads, null for all
	 * @param _searchText the text the threads must contain, may be null
	 * @param _onlyMyPosts whether only the threads of the current user are queried
	 */
	protected void refreshCampusWallThreadsQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable, @Nullable Integer _categoryId, @Nullable String _searchText, boolean _onlyMyPosts) {
		this.controller.getWebserviceAPISubController().getCampusWallThreads(_start, _end, (_categoryId == null) ? null : _categoryId.toString(), _searchText, _onlyMyPosts, new GetRequestCallBack<ResourcesListResource<CampusWallThread>>() {
			
			@Override
			protected void requestResult(@Nullable ResourcesListResource<CampusWallThread> _result) {
				AbstractCampusWallThreadListViewAdapter.this.feedQueryResult(_start, _end, _preRunnable, _postRunnable, (_result == null) ? null : _result.resourcesList);
			}
		});
	}
	
	@Override
	protected void refreshQuery(final int _itemId) {
		this.controller.getWebserviceAPISubController().getCampusWallThread(_itemId, new GetRequestCallBack<CampusWallThread>() {
			
			@Override
			protected void requestResult(@Nullable CampusWallThread _result) {
				AbstractCampusWallThreadListViewAdapter.this.queryResult(_itemId, _result);
			}
		});
	}
	
	@Override
	protected int getObjectId(CampusWallThread _campusWallThread) {
		return _campusWallThread.id;
	}
	
	@Override
	protected FeedPostInfo getFeedPostInfo(CampusWallThread _thread) {
		return new FeedPostInfo(_thread.user_id, _thread.display_name, _thread.is_anonymous, _thread.avatar_thumb, _thread.message, _thread.image_list, _thread.added_time, _thread.likes, _thread.user_like, _thread.comment_count);
	}
	
	@Override
	protected void putLike(CampusWallThread _thread, boolean _like) {
		_thread.likes += _like ? 1 : -1;
		_thread.user_like = _like ? 1 : 0;
		this.controller.getWebserviceAPISubController().putCampusWallThreadLike(_thread.id, _like ? Boolean.TRUE : null);
	}
	
	@Override
	protected void deletePost(CampusWallThread _thread) {
		this.controller.getWebserviceAPISubController().deleteCampusWallThread(_thread.id);
	}
	
	@Override
	protected void getLikes(CampusWallThread _thread, int _start, int _end, GetRequestCallBack<ResourcesListResource<SimpleUser>> _callback) {
		this.controller.getWebserviceAPISubController().getCampusWallThreadLikes(_thread.id, _start, _end, _callback);
	}
	
	@Override
	@Nullable
	protected AbstractPage createEditPage(CampusWallThread _thread) {
		return new CreateCWTSubPage(this.mainView, _thread);
	}
	
}
