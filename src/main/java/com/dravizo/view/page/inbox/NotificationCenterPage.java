/*
 * Shows the notification center as one pull-to-refresh list in two sections: incoming friend
 * requests (one row per requesting user) and the user notifications held by the notification
 * center manager, each section led by a title row. The adapter's refreshQuery fetches incoming
 * friend requests, then createAdapterContent merges them with the current notification list and
 * hands the result to queryResult. Accepting or rejecting a request puts the user id into a
 * pending set, which swaps that row's buttons for a progress bar. When the answer finishes, the id
 * moves into a completed set, and the next fetch drops completed ids from the pending set. Row
 * clicks on notifications mark them read and redirect. Model listeners and refreshUIRun trigger
 * new fetches.
 */
package com.dravizo.view.page.inbox;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.controller.service.NotificationCenterManager;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserNotification;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.WallImage;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractRootPage;
import com.dravizo.view.page.userprofile.userpage.FriendshipRequestButtonManager;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

public class NotificationCenterPage extends AbstractRootPage {
	
	/**
	 * Passed to getFriendRequestIncoming together with 1 in refreshQuery, so it bounds how many
	 * incoming friend requests one refresh asks for.
	 */
	private final static int FRIEND_REQUESTS_MAX_DISPLAY_COUNT = 10;
	
	/**
	 * Page parameters are ignored when building; every page gets a fresh no-arg PageParams in the
	 * constructor. buildPageParams only wraps the JSON.
	 */
	public static final PageFactory.AbstractPageBuilder<NotificationCenterPage> BUILDER = new PageFactory.AbstractPageBuilder<NotificationCenterPage>() {
		@Override
		public NotificationCenterPage buildPage(MainView _mainView, PageFactory.AbstractPageParams<NotificationCenterPage> _pageParams) {
			return new NotificationCenterPage(_mainView);
		}

		@Override
		public PageFactory.AbstractPageParams<NotificationCenterPage> buildPageParams(JSONObject _paramsJson) {
			return new PageParams(_paramsJson);
		}
	};
	
	/**
	 * Assigned in initComponents; refreshUIRun and the accept/reject handlers dereference it, so
	 * they rely on initComponents having run first.
	 */
	private AbstractFeedArrayAdapter<Object> notificationsListAdapter;
	
	/**
	 * User ids whose friend-request answer is in flight. Rows for these ids hide accept/reject and
	 * show the progress bar. The TreeSet holds each id once, so a double tap does not duplicate
	 * it.
	 */
	private final Set<Integer> currentlyPendingFriendRequestQueries = Collections.synchronizedSet(new TreeSet<Integer>());
	/**
	 * User ids whose answer callback has run. The next friend-request response removes them from
	 * the pending set. Nothing in this class removes entries from this set.
	 */
	private final Set<Integer> currentlyCompletedFriendRequestQueries = Collections.synchronizedSet(new TreeSet<Integer>());
	
	/**
	 * Title rows are a tuple of heading text and an optional button (string resource id, click
	 * listener). A null second element hides the button, as here for friend requests.
	 */
	private final Tuple2<String, Tuple2NN<Integer, OLLAOnClickListener>> frientRequestTitle;
	private final Tuple2<String, Tuple2NN<Integer, OLLAOnClickListener>> userNotificationTitle;
	
	
	public NotificationCenterPage(MainView _mainView) {
		super(_mainView, new PageParams());
		
		this.frientRequestTitle = new Tuple2<>(this.controller.getMainActivity().getString(R.string.friend_requests), null);
		// The notifications heading carries the mark-all-as-read button. createAdapterContent
		// strips it when nothing is unread.
		this.userNotificationTitle = new Tuple2<>(this.controller.getMainActivity().getString(R.string.notifications), 
				new Tuple2NN<Integer, OLLAOnClickListener>(R.string.mark_all_as_read, this.markAllAsReadClickListener()));
	}
	

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_notification_center;
	}
	
	
	/* **********************************************************************************************************************
	 * 
	 * Title button actions
	 * 
	 ********************************************************************************************************************** */
	
	
	private OLLAOnClickListener markAllAsReadClickListener() {
		// The request is sent only when the model's unread-notification counter is positive. The
		// local manager marks everything read only after an HTTP 200; any other status leaves
		// local state unchanged.
		return new OLLAOnClickListener(OLLAAppAction.MARK_ALL_AS_READ) {
			@Override
			public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback) {
				if (controller.getModel().getUnreadContentCounter().getCurrentCounterUnreadNotifications() > 0) {
					controller.getWebserviceAPISubController().putUserNotification(null, new PutRequestCallBack<PlainTextResource>() {
						@Override
						protected void requestResult(@Nullable PlainTextResource _resource, int _statusCode, String _stringResponse) {
							if (_statusCode == HttpURLConnection.HTTP_OK) {
								controller.getMainActivity().getService().getNotificationCenterManager().markAllNotificationsAsRead();
							}
						}
					});
				}
					
				// Completed straight away, without waiting for the request result.
				_callback.onUIActionCompleted();
			}
		};
	}
	
	/**
	 * Items are read through the ListView rather than the adapter, so the position is resolved the
	 * way the list itself counts rows. Only UserNotification items react here: the notification is
	 * marked read locally, then a PushNotification built from it drives the redirect. Title rows
	 * are disabled, and friend-request rows use their own root click listener.
	 */
	private OLLAOnItemClickListener rowClickListener(final ListView _notificationsListView) {
		return new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> _parent, View _view, int _position, long _id, OLLAUIActionListenerCallback _callback) {
				Object obj = _notificationsListView.getItemAtPosition(_position);
				if (obj instanceof UserNotification) {
					UserNotification userNotification = (UserNotification) obj;
					NotificationCenterPage.this.controller.getMainActivity().getService().getNotificationCenterManager().markNotificationAsRead(userNotification.id);
					NotificationCenterPage.this.controller.redirectByPushNotification(new PushNotification(userNotification));
				}
			}
		};
	}
	


	/* **********************************************************************************************************************
	 * 
	 * List stuff
	 * 
	 ********************************************************************************************************************** */
	
	
	private List<Object> createAdapterContent(List<FriendRequest> _friendRequests) {
		// Builds the flat item list in a fixed order. Example: 2 requests and 3 notifications, 1
		// of them unread, give [request title, user A, user B, notification title with button, n1,
		// n2, n3], 7 items. An empty section is left out entirely, title included, so both empty
		// yield an empty list.
		List<Object> obj = new ArrayList<>();
		
		
		if (!_friendRequests.isEmpty()) {
			obj.add(this.frientRequestTitle);
			
			for (FriendRequest fr : _friendRequests) {
				obj.add(fr.other_user);
			}
		}
		
		NotificationCenterManager nmc = this.controller.getMainActivity().getService().getNotificationCenterManager();
		List<UserNotification> notificationsList = nmc.getNotificationsList();
		if (!notificationsList.isEmpty()) {
			// A new tuple is made each time so the stored title keeps its button. With 0 unread,
			// the copy has a null second element and the button is hidden.
			Tuple2<String, Tuple2NN<Integer, OLLAOnClickListener>> title = nmc.getUnreadNotificationsCount() == 0
					? new Tuple2<String, Tuple2NN<Integer, OLLAOnClickListener>>(
							userNotificationTitle.get1(), null)
					: new Tuple2<String, Tuple2NN<Integer, OLLAOnClickListener>>(
							userNotificationTitle.get1(), userNotificationTitle.get2());
			
			
			obj.add(title);
			obj.addAll(notificationsList);
		}
		
		return obj;
	}
	
	
	private AbstractFeedArrayAdapter<Object> initNotificationsListAdapter(@NonNull PullToRefreshListViewContainer _notificationsListViewContainer) {
		return new AbstractFeedArrayAdapter<Object>(this.controller.getMainActivity(), _notificationsListViewContainer) {
			
			// These values are returned from getItemViewType, so they must stay within 0 to
			// getViewTypeCount() - 1.
			private static final int ITEM_TYPE_TITLE = 0;
			private static final int ITEM_TYPE_FRIEND_REQUEST = 1;
			private static final int ITEM_TYPE_USER_NOTIFICATION = 2;
			
			@SuppressWarnings("unchecked")
			@Override
			protected View createView(int _position, Object _object, ViewGroup _parent, View _convertView) {
				// The item is taken from getItem(_position) rather than from _object.
				Object o = this.getItem(_position);
				
				// The default branch casts to UserNotification, so every item that is neither a
				// Tuple2 nor a User must be a UserNotification.
				switch (this.getItemViewType(_position)) {
					case ITEM_TYPE_TITLE:
						return this.getTitleRowView((Tuple2<String, Tuple2NN<Integer, OLLAOnClickListener>>) o, _convertView, _parent).rootView;
						
					case ITEM_TYPE_FRIEND_REQUEST:
						return this.getFriendRequestRowView((User) o, _convertView, _parent).rootView;
						
					default:
						return this.getUserNotificationRowView((UserNotification) o, _convertView, _parent);
				}
			}
			
			@Override
			protected View getEmptyStateFooterView() {
				String str = NotificationCenterPage.this.controller.getMainActivity().getString(R.string.you_dont_have_any_notifications_yet);
				
				return AbstractFeedArrayAdapter.createFooterView(NotificationCenterPage.this.controller.getMainActivity(),
						R.drawable.ic_tabbar_notification_inactive,
						str, null, null);
			}

			@Override
			protected int getListRefreshMostRecentItemCount() {
				// refreshQuery ignores _start and _end when fetching and always rebuilds the whole
				// list.
				return Integer.MAX_VALUE;
			}
			
			@Override
			public int getViewTypeCount() {
				// Must match the three ITEM_TYPE constants.
				return 3;
			}
			
			@Override
			protected boolean ollIsEnabled(int _position) {
				// Title rows are disabled, so item clicks never reach them.
				return this.getItemViewType(_position) != ITEM_TYPE_TITLE;
			}
			
			@Override
			public int getItemViewType(int _position) {
				Object o = this.getItem(_position);
				// Type is decided by the item's class alone: Tuple2 gives a title, User a friend
				// request, and anything else is treated as a notification.
				if (o instanceof Tuple2<?, ?>) {
					return ITEM_TYPE_TITLE;
				}
				else if (o instanceof User) {
					return ITEM_TYPE_FRIEND_REQUEST;
				}
				else {
					return ITEM_TYPE_USER_NOTIFICATION;
				}
			}
			
			@SuppressWarnings("unused")
			@Override
			protected int getObjectId(Object _object) {
				// Every item reports the same id, 0.
				return 0;
			}
			
			@SuppressWarnings("unused")
			@Override
			protected boolean isDuplicateObject(Object _object) {
				// no need for the duplication checking functionality
				return false;
			}
			
			// The action button's visibility is set in both branches because a recycled row may
			// still show the previous title's button and listener.
			private SimpleListElementDisplay.SimpleListTitleViewHolder getTitleRowView(Tuple2<String, Tuple2NN<Integer, OLLAOnClickListener>> _object, View _convertView, ViewGroup _parent) {
				SimpleListElementDisplay.SimpleListTitleViewHolder vh = SimpleListElementDisplay.getTitleViewHolderForListAdapter(
						NotificationCenterPage.this.controller.getMainActivity(),
						_convertView, _parent);
				vh.titleTextView.setAllCaps(true);
				vh.titleTextView.setText(_object.get1());
				vh.titleTextView.setVisibility(View.VISIBLE);
				
				Tuple2NN<Integer, OLLAOnClickListener> buttonData = _object.get2();
				if (buttonData == null) {
					vh.actionButton.setVisibility(View.GONE);
				}
				else {
					vh.actionButton.setVisibility(View.VISIBLE);
					vh.actionButton.setAllCaps(true);
					vh.actionButton.setText(buttonData.get1());
					vh.actionButton.setOnClickListener(buttonData.get2());
				}
				
				return vh;
			}
			
			// Listeners are attached on every bind, so a reused view always acts on the user it
			// currently shows.
			private FriendRequestViewHolder getFriendRequestRowView(@NonNull final User _user, View _convertView, ViewGroup _parent) {
				FriendRequestViewHolder vh = FriendRequestViewHolder.getViewHolder(NotificationCenterPage.this.mainView, _parent, _convertView, _user);
				
				// May run on any thread. It posts to the UI thread, so the completed-set update
				// and refreshUI happen there.
				final Runnable onActionRunnable = new Runnable() {
					@Override
					public void run() {
						NotificationCenterPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								NotificationCenterPage.this.currentlyCompletedFriendRequestQueries.add(_user.id);
								NotificationCenterPage.this.refreshUI();
							}
						});
					}
				};
				
				vh.rootView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {
					@Override
					public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback) {
						OtherUserSubPage.openOtherUserSubPage(NotificationCenterPage.this.mainView, _user.id);
						_callback.onUIActionCompleted();
					}
				});
				
				vh.friendRequestAcceptButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ACCEPT_FRIENDSHIP) {
					@Override
					public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback) {
						// Recorded as pending and re-bound before the request goes out, so the
						// buttons disappear at once and cannot be tapped again while the answer is
						// in flight.
						NotificationCenterPage.this.currentlyPendingFriendRequestQueries.add(_user.id);
						NotificationCenterPage.this.notificationsListAdapter.notifyDataSetChanged();
						
						FriendshipRequestButtonManager.putFriendRequestAnswer(NotificationCenterPage.this.controller, _user.id, true, onActionRunnable);
						
						_callback.onUIActionCompleted();
					}
				});
				
				vh.friendRequestRejectButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.REJECT_FRIENDSHIP) {
					@Override
					public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback) {
						NotificationCenterPage.this.currentlyPendingFriendRequestQueries.add(_user.id);
						NotificationCenterPage.this.notificationsListAdapter.notifyDataSetChanged();
						
						FriendshipRequestButtonManager.putFriendRequestAnswer(NotificationCenterPage.this.controller, _user.id, false, onActionRunnable);
						
						_callback.onUIActionCompleted();
					}
				});
				
				// Visibility is derived from the pending set on every bind, so it holds across
				// view recycling and refreshes.
				boolean requestPending = NotificationCenterPage.this.currentlyPendingFriendRequestQueries.contains(_user.id);
				
				vh.friendRequestAcceptButton.setVisibility(requestPending ? View.GONE : View.VISIBLE);
				vh.friendRequestRejectButton.setVisibility(requestPending ? View.GONE : View.VISIBLE);
				vh.progressBar.setVisibility(requestPending ? View.VISIBLE : View.GONE);
				
				return vh;
			}
			
			private View getUserNotificationRowView(UserNotification _userNotification, View _convertView, ViewGroup _parent) {
				return UserNotificationViewHolder.getViewHolder(NotificationCenterPage.this.mainView, _parent, _convertView, _userNotification).rootView;
			}
			
			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				final List<Object> res = new ArrayList<>();
				NotificationCenterPage.this.controller.getWebserviceAPISubController().getFriendRequestIncoming(1, FRIEND_REQUESTS_MAX_DISPLAY_COUNT, new GetRequestCallBack<ResourcesListResource<FriendRequest>>() {
					@Override
					protected void requestResult(ResourcesListResource<FriendRequest> _friendRequests) {
						// Done before rebuilding, so rows whose answer finished stop showing
						// progress. Ids still pending keep their spinner if the request reappears.
						NotificationCenterPage.this.currentlyPendingFriendRequestQueries.removeAll(NotificationCenterPage.this.currentlyCompletedFriendRequestQueries);
						
						if (_friendRequests != null) {
							List<FriendRequest> resourcesList = _friendRequests.resourcesList;
							res.addAll(NotificationCenterPage.this.createAdapterContent(resourcesList));
						}
						else {
							res.addAll(NotificationCenterPage.this.createAdapterContent(new ArrayList<FriendRequest>()));
						}
						
						queryResult(_start, _end, _preRunnable, _postRunnable, res);
					}
				});
			}
		};
	}
	
	
	/* **********************************************************************************************************************
	 * 
	 * Misc
	 * 
	 ********************************************************************************************************************** */
	
	
	

	static class UserNotificationViewHolder extends AbstractOLLViewHolder<UserNotification> {
		
		/**
		 * The second avatar is shown only when a notification has two or more thumbnails.
		 */
		private final AbstractWebImageView avatarImage1;
		private final AbstractWebImageView avatarImage2;
		private final View unreadMarkerView;
		private final TextView mainText;
		private final TextView timeText;
		
		
		public UserNotificationViewHolder(@NonNull MainView _mainView, ViewGroup _parent) {
			super(_mainView, _parent);
			
			this.avatarImage1 = (AbstractWebImageView) this.rootView.findViewById(R.id.component_user_notification_list_element_display_avatar_imageview_1);
			this.avatarImage2 = (AbstractWebImageView) this.rootView.findViewById(R.id.component_user_notification_list_element_display_avatar_imageview_2);
			this.unreadMarkerView = this.rootView.findViewById(R.id.component_user_notification_list_element_display_unread_marker);
			this.mainText = (TextView) this.rootView.findViewById(R.id.component_user_notification_list_element_display_main_text);
			this.timeText = (TextView) this.rootView.findViewById(R.id.component_user_notification_list_element_display_time_text);
		}
		
		
		@Override
		protected int getLayoutResId() {
			return R.layout.component_user_notification_list_element_display;
		}

		@Override
		protected void setViewHolderContent(UserNotification _userNotification) {
			// A null notification leaves the recycled row's previous content unchanged.
			if (_userNotification == null) {
				return;
			}
			
			// read_at_epoch == -1 marks an unread notification.
			if (_userNotification.read_at_epoch == -1) {
				this.unreadMarkerView.setVisibility(View.VISIBLE);
			}
			else {
				// we keep it invisible instead of "gone" so that we keep the margin to separate the avatar and the text
				this.unreadMarkerView.setVisibility(View.INVISIBLE);
			}
			
			// The first thumbnail goes to the first avatar. With no thumbnails, that view is not
			// touched.
			List<String> imagesThumbUrl = WallImage.getImagesThumbUrl(_userNotification.image_list);
			if (imagesThumbUrl.size() > 0) {
				this.avatarImage1.setBitmapUrl(imagesThumbUrl.get(0));
				
			}
			
			
			// The unread marker's right margin depends on the second avatar: 8dp when it is shown,
			// 16dp when it is gone.
			ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) this.unreadMarkerView.getLayoutParams();
			if (imagesThumbUrl.size() > 1) {
				this.avatarImage2.setVisibility(View.VISIBLE);
				this.avatarImage2.setBitmapUrl(imagesThumbUrl.get(1));
				
				marginLayoutParams.rightMargin = (int) AndroidUtils.dipToPixels(this.controller.getMainActivity(), 8);
			}
			else {
				this.avatarImage2.setVisibility(View.GONE);
				// The URL is cleared as well as hidden, so a recycled row does not keep the
				// previous image.
				this.avatarImage2.setBitmapUrl(null);
				
				marginLayoutParams.rightMargin = (int) AndroidUtils.dipToPixels(this.controller.getMainActivity(), 16);
			}
			this.unreadMarkerView.setLayoutParams(marginLayoutParams);
			
			int iconColor = AndroidUtils.getColor(this.controller.getMainActivity(), R.color.dark_gray3);
			
			// Highlighted values are drawn in dark_gray3.
			this.mainText.setText(getUserNotificationText(_userNotification, iconColor));
			this.timeText.setText(getNotificationTimeString(
					this.controller.getMainActivity(),
					_userNotification.content_updated_time_epoch));
		}
		
		@NonNull
		private static CharSequence getUserNotificationText(@NonNull UserNotification _userNotification, int _iconColor) {	
			// Each key of display_text_data is replaced in display_text by its value, cut by
			// Utils.ellipsizeText with 24. The cut values are collected in key-set order and
			// passed for highlighting. Example: text "{u} liked your post" with {"{u}": "user1"}
			// gives "user1 liked your post" and highlights ["user1"].
			String textToDisplay = _userNotification.display_text;
			
			Set<String> userDataToDisplayKeys = _userNotification.display_text_data.keySet();
			// Sized to the key count, so the i < length guard below holds for every key.
			String[] userDataToDisplayValues = userDataToDisplayKeys.isEmpty() ? new String[0] : new String[userDataToDisplayKeys.size()];
			
			int i = 0;
			for (String userDataKey : userDataToDisplayKeys) {
				String ellipsized = Utils.ellipsizeText(_userNotification.display_text_data.get(userDataKey), 24);
				if (i < userDataToDisplayValues.length) {
					userDataToDisplayValues[i] = ellipsized;
					i ++;
				}
				textToDisplay = textToDisplay.replace(userDataKey, ellipsized);
			}
			
			return AndroidUtils.getHtmlHighlightedString(textToDisplay, _iconColor, userDataToDisplayValues);
		}
		
		private static String getNotificationTimeString(@NonNull Context _context, long _epochSeconds) {
			/*
			 * Create a Calendar object based on the date of the notification
			 */
			GregorianCalendar notificationDate = new GregorianCalendar();
			// Input is in epoch seconds and the calendar needs milliseconds: 1,000 s becomes
			// 1,000,000 ms.
			notificationDate.setTimeInMillis(_epochSeconds * 1000);
			
			/*
			 * Create a Calendar object of the current date
			 */
			GregorianCalendar yesterday = Utils.timeMillisToExactYearMonthDay(System.currentTimeMillis());
			
			GregorianCalendar today = Utils.timeMillisToExactYearMonthDay(System.currentTimeMillis());
			
			int flags;
			
			//Format the date differently depending on how old it is
			if (notificationDate.before(yesterday) ) {
				// Times before the calendar computed from the current time show an abbreviated
				// month and day without year. Later times fall through to clock time only.
				flags = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR;
			}
			else if (notificationDate.before(today)) {
				flags = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
			}
			else {
				flags = DateUtils.FORMAT_SHOW_TIME;
			}
			
			return DateUtils.formatDateTime(_context, notificationDate.getTimeInMillis(), flags);
		}
		
		static UserNotificationViewHolder getViewHolder(MainView _mainView, ViewGroup _parent, View _view, @NonNull UserNotification _userNotification) {
			// Passes the class token so the shared helper can build or bind this holder type for
			// the given row view.
			return AbstractOLLViewHolder.getViewHolder(UserNotificationViewHolder.class, _mainView, _parent, _view, _userNotification);
		}
	}
	
	
	/**
	 * Fields are package-visible because the adapter sets their listeners and visibility directly.
	 * setViewHolderContent only fills in avatar and name.
	 */
	static class FriendRequestViewHolder extends AbstractOLLViewHolder<User> {
		final WebRoundImageView avatarImageView;
		final TextView userNameTextView;
		final OLLButton friendRequestAcceptButton;
		final OLLButton friendRequestRejectButton;
		final View progressBar;
		
		
		public FriendRequestViewHolder(@NonNull MainView _mainView, ViewGroup _parent) {
			super(_mainView, _parent);
			
			this.avatarImageView = (WebRoundImageView) this.rootView.findViewById(R.id.component_friend_request_list_element_display_avatar_imageview);
			this.userNameTextView = (TextView) this.rootView.findViewById(R.id.component_friend_request_list_element_display__user_name);
			this.friendRequestAcceptButton = (OLLButton) this.rootView.findViewById(R.id.component_friend_request_list_element_display__accept_button);
			this.friendRequestRejectButton = (OLLButton) this.rootView.findViewById(R.id.component_friend_request_list_element_display_reject_button);
			this.progressBar = this.rootView.findViewById(R.id.component_friend_request_list_element_display_request_progressbar);
		}
		
		
		@Override
		protected int getLayoutResId() {
			return R.layout.component_friend_request_list_element_display;
		}

		@Override
		protected void setViewHolderContent(User _user) {
			// Only the user's data is bound here; click handling and pending state are applied
			// afterwards by getFriendRequestRowView.
			this.avatarImageView.setBitmapUrl(_user.avatar_thumb_url);
			this.userNameTextView.setText(_user.username);
		}
		
		static FriendRequestViewHolder getViewHolder(MainView _mainView, ViewGroup _parent, View _view, @NonNull User _user) {
			return AbstractOLLViewHolder.getViewHolder(FriendRequestViewHolder.class, _mainView, _parent, _view, _user);
		}
		
	}
	
	


	@Override
	protected int getTitleStringResId() {
		return R.string.notification_center;
	}
	
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.NOTIFICATION_CENTER;
	}
	
	


	
	@Override
	protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> _notificationTags) {
		// Notify that we viewed the friend request notifications to the notification center manager.
		// Since we're in the NotificationCenterPage.
		_notificationTags.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.USER_FRIEND_REQUEST, Integer.valueOf(-2)));
	}
	


	@Override
	protected void initComponents(View _rootView) {
		// The adapter must exist before setAdapter, the item click listener and the first
		// refreshUI below.
		final PullToRefreshListViewContainer notificationsListViewContainer = (PullToRefreshListViewContainer) _rootView.findViewById(R.id.subpage_notification_center_listview);
		this.notificationsListAdapter = this.initNotificationsListAdapter(notificationsListViewContainer);
		notificationsListViewContainer.setAdapter(this.notificationsListAdapter);
		
		// The listener is given this ListView so it can resolve positions against it.
		notificationsListViewContainer.getListView().setOnItemClickListener(this.rowClickListener(notificationsListViewContainer.getListView()));
		
		// Get notified that new notification arrive so we can update the UI instantly
		this.addModelListener(new OLLModelAdapter() {
			
			@Override
			public void notificationCenterContentChanged() {
				// Any change in the notification center manager rebuilds the list.
				NotificationCenterPage.this.refreshUI();
			}
			
			@Override
			public void onPushNotificationReceived(PushNotification _pushNotification) {
				// 201: user notification push type
				if (_pushNotification.type == PushNotification.PUSH_NOTIFICATION_TYPE_USER_FRIEND_REQUEST) {
					// Only friend-request pushes trigger a refresh; other notifications arrive
					// through notificationCenterContentChanged.
					NotificationCenterPage.this.refreshUI();
				}
			}
		});
		
		
		// Starts the first fetch as soon as the components exist.
		this.refreshUI();
	}
	
	
	@Override
	protected void refreshUIRun() {
		// Depends on notificationsListAdapter, which initComponents sets.
		this.notificationsListAdapter.refreshMostRecent();
	}
	
	
	/* **********************************************************************************************************************
	 * 
	 * Page params
	 * 
	 ********************************************************************************************************************** */
	
	
	private static class PageParams extends PageFactory.AbstractPageParams<NotificationCenterPage> {

		/**
		 * The no-arg form is used by the constructor; the JSON form is used by
		 * BUILDER.buildPageParams.
		 */
		PageParams() {
		}
		
		PageParams(JSONObject _paramsJson) {
			super(_paramsJson);
		}
		
	}
	
}
