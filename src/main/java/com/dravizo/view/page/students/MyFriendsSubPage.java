/*
 * Lists the current app user's friends in a pull-to-refresh list, with an invite-friend row as the
 * list header. The adapter built in createAdapter loads ranges of friends through the webservice
 * sub-controller and passes each result to queryResult. initComponents wires the header, the
 * adapter, a row click that opens the friend's profile, and listeners that reload the list on a
 * session-user change or an accepted friend request. refreshUI uses friendsListAdapter, so it
 * needs initComponents to have run first. The search button opens the student search page.
 */
package com.dravizo.view.page.students;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.RowLayout;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SLEDParams;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

public class MyFriendsSubPage extends AbstractSubPage {

	/**
	 * Set once in initComponents; refreshUI dereferences it without a null check.
	 */
	private AbstractFeedArrayAdapter<User> friendsListAdapter;
	
	public MyFriendsSubPage(@NonNull MainView currentMainView) {
		super(currentMainView);
	}
	

	@NonNull
	private AbstractFeedArrayAdapter<User> createAdapter(PullToRefreshListViewContainer friendsListView) {
		return new AbstractFeedArrayAdapter<User>(this.mainView.getController().getMainActivity(), friendsListView) {

			@Override
			protected int getObjectId(User user) {
				return user.id;
			}
			
			// Hides the signed-in user's own entry from the list. With no session user, the
			// adapter's default rule applies. With a session user, only the id match is checked,
			// and the default rule is not consulted.
			@Override
			protected boolean isIgnoredObject(User user) {
				
				User currentUser = MyFriendsSubPage.this.controller.getSessionManager().getCurrentUser();
				if(currentUser == null){
					return super.isIgnoredObject(user);
				}
				return user != null && user.id == currentUser.id;
			}
			
			@Override
			protected View createView(int position, User object, ViewGroup parent, View convertView) {
				return OLLListElementDisplay.getViewForUser(MyFriendsSubPage.this.controller, convertView, parent, object);
			}
			

			// Returns null, so the adapter receives no position after a clear refresh.
			@Override
			@Nullable
			protected Integer getPositionAfterClearRefresh(){
				return null;
			}
			
			// The current app user id is passed as both user arguments. start, end and both
			// runnables are passed through unchanged to queryResult, so the adapter gets back
			// exactly the range it asked for.
			@Override
			protected void refreshQuery(final int start, final int end, final Runnable preRunnable, final Runnable postRunnable) {
				//Send a request to the webservice to get the user's friends
				MyFriendsSubPage.this.controller.getWebserviceAPISubController().getUserFriends(MyFriendsSubPage.this.controller.getCurrentAppUserId(), MyFriendsSubPage.this.controller.getCurrentAppUserId(), start, end, new GetRequestCallBack<ResourcesListResource<User>>() {
					@Override
					protected void requestResult(ResourcesListResource<User> result) {
						//Complete the query
						queryResult(start, end, preRunnable, postRunnable, result);
					}
				});
			}
		};
	}
	
	
	/**
	 * Builds a one-off header row, not a recycled one, with a 48-size invite icon and the invite
	 * title.
	 */
	private View createHeaderView(){	
		SLEDParams.Builder sledParams = new SLEDParams.Builder().setLayout(RowLayout.BIG_ROW_ROUND_SIDE_HINT)
				.setIconSize(48).setIconBackgroundOutline(false)
				.setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.flat_icon_invite))
				.setTitle(this.controller.getMainActivity().getString(R.string.invite_friend));
		
		View v = SimpleListElementDisplay.getViewForListAdapter(this.controller.getMainActivity(), null, null, sledParams);
		// Gives the header row a light square background with no border.
		OLLRFBGDrawable.createSquareLightBgNoBorder(v);
		
		v.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.INVITE_FRIENDS_BUTTON) {
			
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				// onUIActionCompleted is called right after actionInviteFriend returns. The same
				// callback is also handed to actionInviteFriend.
				MyFriendsSubPage.this.controller.actionInviteFriend(callback);
				callback.onUIActionCompleted();
			};
		});
		
		return v;
	}
	
	
	@Override
	protected void actionSearchButton(OLLAUIActionListenerCallback callback) {
		// Opens the search page and reports the action complete at once.
		this.openPage(new SearchStudentsSubPage(this.mainView));
		callback.onUIActionCompleted();
	}
	
	
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.MY_FRIENDS;
	}


	@Override
	protected int getLayoutID() {
		return R.layout.subpage_my_friends;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.my_friends;
	}


	@Override
	protected void initComponents(View rootView) {
		final PullToRefreshListViewContainer friendsListView = (PullToRefreshListViewContainer)rootView.findViewById(R.id.subpage_my_friends_listview);
		
		//Add the invite friend button
		View inviteFriendView = this.createHeaderView();
		// The header is added before setAdapter below, because ListView on older Android versions
		// rejects headers added after an adapter is set.
		friendsListView.getListView().addHeaderView(inviteFriendView);
		
		this.friendsListAdapter = this.createAdapter(friendsListView);
		friendsListView.setAdapter(this.friendsListAdapter);
		
		//Set the listener
		friendsListView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback) {
				// Positions include the header row. getItemAtPosition maps through the header, so
				// the invite row yields no User, and the null check skips it; that row has its own
				// click listener.
				User user = (User) friendsListView.getListView().getItemAtPosition(position);
				if(user != null){
					OtherUserSubPage.openOtherUserSubPage(MyFriendsSubPage.this.mainView, user.id);
					// The user id is reported with the completed action.
					callback.onUIActionCompleted(user.id);
				}
			}
		});
		
		//listen to session changes
		this.addSessionManagerListener(new OLLSessionManagerAdapter(){
			@Override
			public void currentUserChanged() {
				MyFriendsSubPage.this.refreshUI();
			}
		});
		
		//listen to model push refresh request
		this.addModelListener(new OLLModelAdapter(){
			@Override
			public void onPushNotificationReceived(PushNotification pushNotification) {
				// Only friend-request-accepted pushes trigger a reload; every other push type is
				// ignored.
				if(pushNotification.type == PushNotification.PUSH_NOTIFICATION_TYPE_USER_FRIEND_REQUEST_ACCEPTED){
					MyFriendsSubPage.this.refreshUI();
				}
			}
		});
		
		// Initial load, run once the adapter is in place.
		this.refreshUI();
	}


	@Override
	public void refreshUI() {
		// Reloads the most recent range through the adapter, which in turn calls refreshQuery.
		this.friendsListAdapter.refreshMostRecent();
	}

}
