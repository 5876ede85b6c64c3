package com.dravizo.view.page.wall.listadapters;

import android.support.annotation.Nullable;

import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.wall.createmessage.CreateSGTSubPage;
import com.dravizo.view.page.wall.ui.EmptyFeedUI;

/**
 * List adapter of social group threads. Subclasses query the threads they show.
 */
public abstract class AbstractSocialGroupThreadListViewAdapter extends AbstractFeedPostListViewAdapter<SocialGroupThread> {
	
	/**
	 * Constructor
	 * @param _mainView
	 * @param _page the page displaying the threads
	 * @param _plvContainer the list view container
	 * @param _notifiedPostId id of the notified post, may be null
	 */
	public AbstractSocialGroupThreadListViewAdapter(MainView _mainView, AbstractPage _page, PullToRefreshListViewContainer _plvContainer, @Nullable Integer _notifiedPostId) {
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
	public AbstractSocialGroupThreadListViewAdapter(MainView _mainView, AbstractPage _page, PullToRefreshListViewContainer _plvContainer, @Nullable EmptyFeedUI _emptyFeedUI, @Nullable Integer _notifiedPostId) {
		super(_mainView, _page, _plvContainer, _emptyFeedUI, _notifiedPostId);
	}
	
	@Override
	protected void refreshQuery(final int _itemId) {
		this.controller.getWebserviceAPISubController().getSocialGroupThread(_itemId, new GetRequestCallBack<SocialGroupThread>() {
			
			@Override
			protected void requestResult(@Nullable SocialGroupThread _result) {
				AbstractSocialGroupThreadListViewAdapter.this.queryResult(_itemId, _result);
			}
		});
	}
	
	@Override
	protected int getObjectId(SocialGroupThread _socialGroupThread) {
		return _socialGroupThread.id;
	}
	
	@Override
	protected FeedPostInfo getFeedPostInfo(SocialGroupThread _thread) {
		return new FeedPostInfo(_thread.user_id, _thread.display_name, _thread.is_anonymous, _thread.avatar_thumb, _thread.message, _thread.image_list, _thread.added_time, _thread.likes, _thread.user_like, _thread.comment_count);
	}
	
	@Override
	protected void putLike(SocialGroupThread _thread, boolean _like) {
		_thread.likes += _like ? 1 : -1;
		_thread.user_like = _like ? 1 : 0;
		this.controller.getWebserviceAPISubController().putSocialGroupThreadLike(_thread.id, _like ? Boolean.TRUE : null);
	}
	
	@Override
	protected void deletePost(SocialGroupThread _thread) {
		this.controller.getWebserviceAPISubController().deleteSocialGroupThread(_thread.id);
	}
	
	@Override
	protected void getLikes(SocialGroupThread _thread, int _start, int _end, GetRequestCallBack<ResourcesListResource<SimpleUser>> _callback) {
		this.controller.getWebserviceAPISubController().getSocialGroupThreadLikes(_thread.id, _start, _end, _callback);
	}
	
	@Override
	@Nullable
	protected AbstractPage createEditPage(SocialGroupThread _thread) {
		return new CreateSGTSubPage(this.mainView, _thread);
	}
	
}
