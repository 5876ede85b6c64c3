package com.dravizo.view.page.wall.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.SLMAPICallBack;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.wall.IFeedPage;
import com.dravizo.view.page.wall.createmessage.CreateSGTSubPage;
import com.dravizo.view.page.wall.listadapters.AbstractFeedPostListViewAdapter;
import com.dravizo.view.page.wall.listadapters.SocialGroupThreadListViewAdapter;

/**
 * This class is responsible for handling all the UI part of a social group feed
 *
 */
public class SocialGroupFeedUI extends AbstractFeedUI<SocialGroupThread> {

	// null when the group has not been selected
	private Integer socialGroupId;

	/**
	 * This is there to prevent refreshing UI when we get useless push notifications.
	 * This can track the last known value of if the user is a member of the social group
	 */
	@Nullable
	private Boolean lastIsMemberValue = null;


	/**
	 * Initializes the UI.
	 */
	public SocialGroupFeedUI(OLLController _controller, MainView _mainView, AbstractPage _feedPage, View feedContentLayout) {
		super(_controller, _mainView, _feedPage, feedContentLayout);

		// init list view
		this.initListViewAttributes();


		this.feedPage.addModelListener(new OLLModelAdapter() {
			@Override
			public boolean onPushNotificationIntercepted(PushNotification notification) {

				// Only new-comment notifications with a thread id are handled. The list redraws
				// that one thread.
				if (notification.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT && notification.extra_obj_id != null) {
					// if the push notification is about a certain SGT change, we tell the listview that item needs to be redrawn
					// the id of the item is in extra_obj_id
					SocialGroupFeedUI.this.threadsListAdapter.updateItemWithId(notification.extra_obj_id.intValue());
				}

				return false; // we don't cancel event
			}

			@Override
			public void socialGroupThreadCommentDeleted(int etId, int scsId) {
				SocialGroupFeedUI.this.threadsListAdapter.updateItemWithId(etId);
			}

			@Override
			public void socialGroupThreadCommentPosted(SocialGroupComment comment) {
				SocialGroupFeedUI.this.threadsListAdapter.updateItemWithId(comment.group_thread_id);
			}

			@Override
			public void socialGroupThreadCommentsFetched(int id) {
				SocialGroupFeedUI.this.threadsListAdapter.updateItemWithId(id);
			}

			@Override
			public void socialGroupThreadDeleted(final int _socialGroupThreadId) {
				// Removal is posted to the UI thread, unlike the in-place updates above.
				SocialGroupFeedUI.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SocialGroupFeedUI.this.threadsListAdapter.removeItemWithId(_socialGroupThreadId);
					}
				});
			}

			@Override
			public void socialGroupThreadEdited(@NonNull SocialGroupThread _socialGroupThread) {
				SocialGroupFeedUI.this.threadsListAdapter.updateItem(_socialGroupThread);
			}

			@Override
			public void socialGroupThreadPosted(final SocialGroupThread _socialGroupThread) {
				// With no group selected, new threads are ignored.
				if (SocialGroupFeedUI.this.socialGroupId != null) {
					if (_socialGroupThread.group_id != SocialGroupFeedUI.this.socialGroupId) {
						return;// not concerned by this thread
					}

					SocialGroupFeedUI.this.controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							SocialGroupFeedUI.this.threadsListAdapter.insertAtStart(_socialGroupThread);
							// The list now has at least one item, so the empty placeholder is
							// hidden.
							SocialGroupFeedUI.this.threadsListAdapter.hideContentEmptyView();
						}
					});
				}
			}

			@Override
			public void socialGroupsListChanged() {
				// Refreshes only when membership in the current group flips, so other group-list
				// changes don't redraw the feed.
				Boolean isMember = _controller.getModel().getUnreadContentCounter().hasSocialGroupWithId(SocialGroupFeedUI.this.socialGroupId);
				if (Utils.isObjectsEqual(isMember, SocialGroupFeedUI.this.lastIsMemberValue) == false) {
					// the value changed, refresh UI
					SocialGroupFeedUI.this.lastIsMemberValue = isMember;
					SocialGroupFeedUI.this.refreshUI();
				}
			}
		});


		this.feedPage.addSessionManagerListener(new OLLSessionManagerAdapter() {
			@Override
			public void connectionStateChanged() {
				// Refreshes on reconnect only. Other connection states leave the UI as it is.
				if (SocialGroupFeedUI.this.controller.getSessionManager().getConnectionState() == SLMAPICallBack.ConnectionState.CONNECTED) {

					SocialGroupFeedUI.this.refreshUI();
				}
			}
		});

		this.setSocialGroupId(null);
	}


	/**
	 * Posted to the UI thread because callers such as model callbacks may run elsewhere.
	 */
	private void updateTopHeaderView() {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SocialGroupFeedUI.this.updateTopHeaderViewRun();
			}
		});
	}

	private void updateTopHeaderViewRun() {
		User currentUser = this.controller.getSessionManager().getCurrentUser();

		// Having no selected group wins over the login check. Both branches hide search and post.
		if (this.socialGroupId == null) {
			this.setPostButtonVisible(false);
			this.setSearchVisible(false);
			return;
		}

		if (currentUser == null) {
			// no search or post button without a logged in user
			this.setSearchVisible(false);
			this.setPostButtonVisible(false);
			return;
		}

		this.setPostButtonVisible(this.isPostable());
		this.setSearchVisible(this.isSearchable());
	}

	@Override
	public void actionAddButton() {
		if (this.socialGroupId == null) {
			return;
		}

		// socialGroupId is non-null here because of the check above.
		this.feedPage.openPage(new CreateSGTSubPage(this.mainView, this.socialGroupId));
	}

	@Override
	protected AbstractFeedPostListViewAdapter<SocialGroupThread> createListAdapter(EmptyFeedUI _emptyFeedUI, PullToRefreshListViewContainer _plvContainer) {
		// The adapter asks this class for posting rights, so it always follows the current group.
		return new SocialGroupThreadListViewAdapter(this.mainView, this.feedPage, this, _plvContainer, _emptyFeedUI, ((IFeedPage)this.feedPage).getNotifiedPostId()) {
			@Override
			protected boolean isPostable() {
				return SocialGroupFeedUI.this.isPostable();
			}
		};
	}

	public Integer getSocialGroupId() {
		return this.socialGroupId;
	}

	@Override
	protected boolean isPostable() {
		SocialGroup sg = this.controller.getModel().getUnreadContentCounter().getSocialGroupById(this.socialGroupId);

		// Posting needs a member type at least equal to the group's minimum. An unknown group
		// gives false.
		return sg != null && sg.member_type >= sg.min_posting_member_type;
	}

	@Override
	protected boolean isSearchable() {
		SocialGroup sg = this.controller.getModel().getUnreadContentCounter().getSocialGroupById(this.socialGroupId);
		if (sg == null || sg.min_posting_member_type == 100) { // a minimum posting member type of 100 disables search
			return false;
		}

		return true;
	}

	@Override
	public void refreshUI(Runnable _runAfterClearIfNeedsClear) {
		// Null until the list adapter is created.
		if (this.threadsListAdapter == null) {
			// the list adapter isn't created yet, nothing to refresh
			return;
		}

		// This method could have been called for a change in login state
		this.updateTopHeaderView();
		super.refreshUI(_runAfterClearIfNeedsClear);
	}

	public void setSocialGroupId(Integer _socialGroupId) {
		// Re-selecting the same group (null included) does nothing, so there is no refresh.
		if (Utils.isObjectsEqual(this.socialGroupId, _socialGroupId)) {
			return;
		}
		this.socialGroupId = _socialGroupId;


		// Update the lastIsMemberValue and the search / post layout
		this.lastIsMemberValue = _socialGroupId == null ? null : this.controller.getModel().getUnreadContentCounter().hasSocialGroupWithId(_socialGroupId.intValue());
		// Unlike refreshUI, this assumes the adapter exists and was built by createListAdapter.
		SocialGroupThreadListViewAdapter sgtListViewAdapter = ((SocialGroupThreadListViewAdapter)this.threadsListAdapter);

		sgtListViewAdapter.setSelectedGroupId(this.socialGroupId);
		this.refreshUI();
	}
}
