package com.dravizo.view.page.wall.listadapters;

import android.support.annotation.Nullable;

import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.wall.ui.AbstractFeedUI;
import com.dravizo.view.page.wall.ui.EmptyFeedUI;

import java.util.ArrayList;

/**
 * List adapter of the threads of the selected social group, filtered by the search text of the feed
 */
public class SocialGroupThreadListViewAdapter extends AbstractSocialGroupThreadListViewAdapter {
	
	private final AbstractFeedUI<SocialGroupThread> feedUI;
	
	/**
	 * The social group whose threads are shown, null when no group is selected
	 */
	@Nullable
	private Integer selectedGroupId = null;
	
	/**
	 * Constructor
	 * @param _mainView
	 * @param _page the page displaying the threads
	 * @param _feedUI the feed UI using this adapter
	 * @param _plvContainer the list view container
	 * @param _emptyFeedUI the view shown when the group has no thread
	 * @param _notifiedPostId id of the notified post, may be null
	 */
	public SocialGroupThreadListViewAdapter(MainView _mainView, AbstractPage _page, AbstractFeedUI<SocialGroupThread> _feedUI, PullToRefreshListViewContainer _plvContainer, EmptyFeedUI _emptyFeedUI, @Nullable Integer _notifiedPostId) {
		super(_mainView, _page, _plvContainer, _emptyFeedUI, _notifiedPostId);
		this.feedUI = _feedUI;
	}
	
	/**
	 * Sets the social group whose threads are shown (null for none)
	 */
	public void setSelectedGroupId(@Nullable Integer _selectedGroupId) {
		this.selectedGroupId = _selectedGroupId;
	}
	
	@Override
	protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
		final Integer groupId = this.selectedGroupId;
		if (groupId == null) {
			// no group, no thread
			this.hideContentEmptyView();
			this.queryResult(_start, _end, _preRunnable, _postRunnable, new ArrayList<SocialGroupThread>());
			return;
		}
		
		this.controller.getWebserviceAPISubController().getSocialGroupThreads(groupId.intValue(), _start, _end, this.feedUI.getSearchText(), new GetRequestCallBack<ResourcesListResource<SocialGroupThread>>() {
			
			@Override
			protected void requestResult(@Nullable ResourcesListResource<SocialGroupThread> _result) {
				SocialGroupThreadListViewAdapter.this.feedQueryResult(_start, _end, _preRunnable, _postRunnable, (_result == null) ? null : _result.resourcesList);
			}
		});
	}
	
}
