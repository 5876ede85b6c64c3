/*
 * Pages the comments of one social group thread from the web service, with the thread shown as a
 * header row drawn by the thread adapter. Construction adds that header and a page model listener
 * that drops a comment from the list when a deletion event for this thread arrives. The overridden
 * refreshQuery delegates to an overload that fetches a range by thread id and returns the plain
 * comment list, or null, through a Callback. The override routes that list to feedQueryResult, and
 * a subclass can use the overload to get the same page for another purpose. Like, delete and
 * likers requests go to the web service sub-controller.
 */
package com.dravizo.view.page.wall.listadapters;

import android.support.annotation.Nullable;
import android.widget.ListView;

import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;

import java.util.List;

/**
 * List adapter of the comments of a social group thread.
 * The thread itself is shown above the comments, by the given thread adapter.
 */
public class SocialGroupThreadCommentListAdapter extends AbstractFeedPostListViewAdapter<SocialGroupComment> {
	
	/**
	 * Its id selects the comments to fetch and filters deletion events.
	 */
	private final SocialGroupThread socialGroupThread;
	
	/**
	 * Constructor
	 * @param _mainView
	 * @param _page the page displaying the comments
	 * @param _plvContainer the list view container
	 * @param _threadListViewAdapter the adapter showing the thread
	 * @param _socialGroupThread the thread whose comments are shown
	 * @param _notifiedCommentId id of the notified comment, may be null
	 */
	public SocialGroupThreadCommentListAdapter(MainView _mainView, AbstractPage _page, PullToRefreshListViewContainer _plvContainer, AbstractSocialGroupThreadListViewAdapter _threadListViewAdapter, final SocialGroupThread _socialGroupThread, @Nullable Integer _notifiedCommentId) {
		// A null empty feed view is passed because the thread header is always present above the
		// comments.
		super(_mainView, _page, _plvContainer, null, _notifiedCommentId);
		this.socialGroupThread = _socialGroupThread;
		
		ListView listView = _plvContainer.getListView();
		// The header is built for position 0 with no recycled view. Passing false as selectable
		// means the thread row does not act as a selectable comment.
		listView.addHeaderView(_threadListViewAdapter.createView(0, _socialGroupThread, listView, null), _socialGroupThread, false);
		
		_page.addModelListener(new OLLModelAdapter() {
			
			@Override
			public void socialGroupThreadCommentDeleted(int _socialGroupThreadId, int _socialGroupCommentId) {
				// Deletions of comments in other threads reach this listener too and are skipped.
				if (_socialGroupThreadId == _socialGroupThread.id) {
					SocialGroupThreadCommentListAdapter.this.removeItemWithId(_socialGroupCommentId);
				}
			}
		});
	}
	
	@Override
	protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
		// The range and runnables are captured so that the same values reach feedQueryResult once
		// the list arrives.
		this.refreshQuery(_start, _end, _preRunnable, _postRunnable, new Callback<List<SocialGroupComment>>() {
			
			@Override
			public void result(@Nullable List<SocialGroupComment> _result) {
				SocialGroupThreadCommentListAdapter.this.feedQueryResult(_start, _end, _preRunnable, _postRunnable, _result);
			}
		});
	}
	
	/**
	 * Queries a page of the comments and hands it to the callback (null on failure)
	 */
	protected void refreshQuery(int _start, int _end, Runnable _preRunnable, Runnable _postRunnable, final Callback<List<SocialGroupComment>> _callback) {
		// The runnables are not used here; only the range and the thread id shape the request.
		this.controller.getWebserviceAPISubController().getSocialGroupThreadComments(this.socialGroupThread.id, _start, _end, new GetRequestCallBack<ResourcesListResource<SocialGroupComment>>() {
			
			@Override
			protected void requestResult(@Nullable ResourcesListResource<SocialGroupComment> _result) {
				// A failed request gives a null resource, which the callback gets as a null list.
				_callback.result((_result == null) ? null : _result.resourcesList);
			}
		});
	}
	
	@Override
	protected int getObjectId(SocialGroupComment _comment) {
		return _comment.id;
	}
	
	@Override
	protected FeedPostInfo getFeedPostInfo(SocialGroupComment _comment) {
		// -1 stands in the comment count slot, since a comment has no count of its own.
		return new FeedPostInfo(_comment.user_id, _comment.display_name, _comment.is_anonymous, _comment.avatar_thumb, _comment.comment, _comment.image_list, _comment.added_time, _comment.likes, _comment.user_like, -1);
	}
	
	@Override
	protected void putLike(SocialGroupComment _comment, boolean _like) {
		// The model is updated before the request so the row shows the change at once: 7 likes
		// becomes 8 on a like or 6 on an unlike. An unlike sends null rather than FALSE.
		_comment.likes += _like ? 1 : -1;
		_comment.user_like = _like ? 1 : 0;
		this.controller.getWebserviceAPISubController().putSocialGroupThreadCommentLike(_comment.id, _like ? Boolean.TRUE : null);
	}
	
	@Override
	protected void deletePost(SocialGroupComment _comment) {
		// The server call takes the group thread id stored on the comment together with the
		// comment id.
		this.controller.getWebserviceAPISubController().deleteSocialGroupThreadComment(_comment.group_thread_id, _comment.id);
	}
	
	@Override
	protected void getLikes(SocialGroupComment _comment, int _start, int _end, GetRequestCallBack<ResourcesListResource<SimpleUser>> _callback) {
		this.controller.getWebserviceAPISubController().getSocialGroupThreadCommentLikes(_comment.id, _start, _end, _callback);
	}
	
}
