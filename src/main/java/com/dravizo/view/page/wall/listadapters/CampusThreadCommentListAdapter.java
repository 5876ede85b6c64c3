/*
 * Pages the comments of one campus wall thread from the web service and shows the thread itself as
 * a header row above them. The constructor builds that header with the thread adapter and
 * registers a page model listener, so that a deleted comment of this thread leaves the list
 * without a refresh. refreshQuery asks for a range of comments by the thread id and hands the list
 * to feedQueryResult. Likes, deletion and the likers list are sent to the web service
 * sub-controller using the comment id.
 */
package com.dravizo.view.page.wall.listadapters;

import android.support.annotation.Nullable;
import android.widget.ListView;

import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;

/**
 * List adapter of the comments of a campus wall thread.
 * The thread itself is shown above the comments, by the given thread adapter.
 */
public class CampusThreadCommentListAdapter extends AbstractFeedPostListViewAdapter<CampusWallComment> {
	
	/**
	 * Its id scopes both the comment query and the filter on deletion events.
	 */
	private final CampusWallThread campusWallThread;
	
	/**
	 * Constructor
	 * @param _mainView
	 * @param _page the page displaying the comments
	 * @param _plvContainer the list view container
	 * @param _threadListViewAdapter the adapter showing the thread
	 * @param _campusWallThread the thread whose comments are shown
	 * @param _notifiedCommentId id of the notified comment, may be null
	 */
	public CampusThreadCommentListAdapter(MainView _mainView, AbstractPage _page, PullToRefreshListViewContainer _plvContainer, AbstractCampusWallThreadListViewAdapter _threadListViewAdapter, final CampusWallThread _campusWallThread, @Nullable Integer _notifiedCommentId) {
		// No empty feed view is passed, because the thread header always fills the list even when
		// it has no comment.
		super(_mainView, _page, _plvContainer, null, _notifiedCommentId);
		this.campusWallThread = _campusWallThread;
		
		ListView listView = _plvContainer.getListView();
		// The header is built for position 0 with no recycled view. The thread is the header's
		// data and selectable is false, so the row is not selectable as a list item.
		listView.addHeaderView(_threadListViewAdapter.createView(0, _campusWallThread, listView, null), _campusWallThread, false);
		
		_page.addModelListener(new OLLModelAdapter() {
			
			@Override
			public void campusWallThreadCommentDeleted(int _campusWallThreadId, int _campusWallCommentId) {
				// The page listener receives comment deletions from every thread, so events for
				// other threads are ignored here.
				if (_campusWallThreadId == _campusWallThread.id) {
					CampusThreadCommentListAdapter.this.removeItemWithId(_campusWallCommentId);
				}
			}
		});
	}
	
	@Override
	protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
		this.controller.getWebserviceAPISubController().getCampusWallComments(this.campusWallThread.id, _start, _end, new GetRequestCallBack<ResourcesListResource<CampusWallComment>>() {
			
			@Override
			protected void requestResult(@Nullable ResourcesListResource<CampusWallComment> _result) {
				// A null result is the failed request and is passed on as a null list; otherwise
				// only the resource list is kept.
				CampusThreadCommentListAdapter.this.feedQueryResult(_start, _end, _preRunnable, _postRunnable, (_result == null) ? null : _result.resourcesList);
			}
		});
	}
	
	@Override
	protected int getObjectId(CampusWallComment _comment) {
		return _comment.id;
	}
	
	@Override
	protected FeedPostInfo getFeedPostInfo(CampusWallComment _comment) {
		// A comment has no comment count of its own, so -1 fills that slot.
		return new FeedPostInfo(_comment.user_id, _comment.display_name, _comment.is_anonymous, _comment.avatar_thumb, _comment.comment, _comment.image_list, _comment.added_time, _comment.likes, _comment.user_like, -1);
	}
	
	@Override
	protected void putLike(CampusWallComment _comment, boolean _like) {
		// The count changes locally before the request, so the row shows it at once: 4 likes
		// becomes 5 on a like, or 3 on an unlike. An unlike sends null rather than FALSE.
		_comment.likes += _like ? 1 : -1;
		_comment.user_like = _like ? 1 : 0;
		this.controller.getWebserviceAPISubController().putLikeCampusWallComment(_comment.id, _like ? Boolean.TRUE : null);
	}
	
	@Override
	protected void deletePost(CampusWallComment _comment) {
		// Deletion needs the parent thread id, taken from the comment, as well as the comment id.
		this.controller.getWebserviceAPISubController().deleteCampusWallComment(_comment.campus_thread_id, _comment.id);
	}
	
	@Override
	protected void getLikes(CampusWallComment _comment, int _start, int _end, GetRequestCallBack<ResourcesListResource<SimpleUser>> _callback) {
		this.controller.getWebserviceAPISubController().getCampusWallCommentLikes(_comment.id, _start, _end, _callback);
	}
	
}
