package com.dravizo.view.page.inbox;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vdurmont.emoji.EmojiParser;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.DateFormatUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemLongClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserChatMessage;
import com.dravizo.studentlifemobileapi.resource.UserInbox;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;

import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Class that handles the display of and user interaction on the user's inbox.
 * <p>
 * Implementation Details:
 * <br>The inbox is a list view of {@link UserInbox} objects (which each represent a conversation with a specific user).
 * <br> Each row in the list represents a user and there is one conversation per user in the list.
 */
public class InboxDisplay {
	
	private final MainView mainView;
	private final OLLController controller;
	private final AbstractPage parentPage;
	
	private PullToRefreshListViewContainer inboxListView;
	private AbstractFeedArrayAdapter<Object> inboxListViewAdapter;
	
	
	/**
	 * Constructor.
	 */
	public InboxDisplay(MainView _mainView, AbstractPage _parentPage) {
		this.mainView = _mainView;
		this.controller = this.mainView.getController();
		this.parentPage = _parentPage;
	}

	@NonNull
	private AbstractFeedArrayAdapter<Object> createArrayAdapter() {
		return new AbstractFeedArrayAdapter<Object>(this.controller.getMainActivity(), this.inboxListView) {

			@Override
			protected int getObjectId(Object _object) {
				if (_object instanceof UserInbox) {
					return ((UserInbox) _object).id;
				}
				return 0;
			}

			@Override
			protected boolean isDuplicateObject(Object _object) {
				if ((_object instanceof UserInbox) || (_object instanceof User)) {
					return super.isDuplicateObject(_object);
				}
				return false;
			}

			@Override
			protected void refreshQuery(final int _itemId) {
				InboxDisplay.this.controller.getWebserviceAPISubController().getCurrentUserInboxById(_itemId, new GetRequestCallBack<UserInbox>() {

					@Override
					public void requestResult(UserInbox _resource) {
						if (_resource == null) {
							queryResult(_itemId, null);
						} else {
							queryResult(_itemId, _resource);
						}
					}
				});
			}

			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				InboxDisplay.this.controller.getWebserviceAPISubController().getCurrentUserInbox(_start, _end, new GetRequestCallBack<ResourcesListResource<UserInbox>>() {

					@Override
					protected void requestResult(ResourcesListResource<UserInbox> _resource) {
						queryResult(_start, _end, _preRunnable, _postRunnable, _resource);
					}
				});
			}

			@Override
			protected View createView(int _position, Object _object, ViewGroup _parent, View _convertView) {
				return getInboxView(InboxDisplay.this.controller, _convertView, _parent, (UserInbox) _object);
			}

			@Override
			protected View getEmptyStateFooterView() {
				return createFooterView(InboxDisplay.this.controller.getMainActivity(), R.drawable.flat_icon_empty_inbox, InboxDisplay.this.controller.getMainActivity().getString(R.string.send_private_messages_to_other_students),
						null, null);
			}

			@Override
			protected View getLoadFailedStateFooterView() {
				return this.createFooterViewForRefreshAction(InboxDisplay.this.controller.getMainActivity(), InboxDisplay.this.controller.getMainActivity().getString(R.string.refresh));
			}
		};
	}
	
	
	// *** STATIC VIEW BUILDER ***
	
	private static View getInboxView(OLLController _controller, View _convertView, ViewGroup _parent, UserInbox _userInbox) {
		View result = _convertView;
		InboxViewHolder holder;
		if (result == null) {
			result = _controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_inbox_list_element_display, _parent, false);
			holder = new InboxViewHolder(result);
			result.setTag(holder);
		} else {
			holder = (InboxViewHolder) result.getTag();
		}
		
		holder.avatarImageView.setBitmapUrl(_userInbox.other_user.avatar_thumb_url);
		holder.userNameTextView.setText(_userInbox.other_user.username);
		
		// default value
		holder.messageContainer.setVisibility(View.VISIBLE);
		
		if (_userInbox.last_message_time == -1) {
			holder.lastMessageTextView.setText(_controller.getMainActivity().getString(R.string.chat_with, _userInbox.other_user.firstname));
			holder.lastMessageDateTextView.setVisibility(View.GONE);
		} else {
			if (_userInbox.last_message_is_image) {
				holder.lastMessageTextView.setText("\uD83D\uDCF7");
			} else {
				holder.lastMessageTextView.setText(EmojiParser.parseToUnicode(_userInbox.last_message));
			}
			holder.lastMessageDateTextView.setVisibility(View.VISIBLE);
			holder.lastMessageDateTextView.setText(lastMessageDateToString(_controller.getMainActivity(), _userInbox.last_message_time));
		}
		
		if (_userInbox.num_unread > 0) {
			AndroidUtils.updateTextViewWithNumber(_controller.getMainActivity(), holder.unreadCounterTextView, _userInbox.num_unread);
		} else {
			holder.unreadCounterTextView.setVisibility(View.GONE);
		}
		
		return result;
	}
	
	private void handleInboxLongClick(@NonNull OLLAUIActionListenerCallback _callback, @NonNull final UserInbox _userInbox) {
		AndroidUtils.OLLMultiChoiceDialogParams dialogParams = new AndroidUtils.OLLMultiChoiceDialogParams(this.controller.getMainActivity(), 2);
		
		dialogParams.addChoice(OLLAAppAction.DIALOG_OPTION_DELETE).setName(R.string.delete_conversation).setRunnable(new Runnable() {

			@Override
			public void run() {
				AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(InboxDisplay.this.controller.getMainActivity()).setTitle(R.string.delete_conversation)
						.setMessage(R.string.delete_conversation_confirmation_message).setYesOptionText(R.string.yes).setNoOptionText(R.string.no).setYesActionRunnable(new Runnable() {

					@Override
					public void run() {
						InboxDisplay.this.performConversationDeletion(_userInbox);
					}
				}));
			}
		});
		
		AndroidUtils.showMultiChoiceDialog(dialogParams);
		
		_callback.onUIActionCompleted();
	}
	
	private void handlePageClosed(AbstractPage _page) {
		if (!(_page instanceof OtherUserSubPage)) {
			// page closed is not a chat sub page, therefore we don't handle the page closed event
			return;
		}
		
		final int otherUserId = ((OtherUserSubPage) _page).getPageParams().otherUserId;
		
		this.controller.getWebserviceAPISubController().getUserChatMessages(otherUserId, 1, 1, new GetRequestCallBack<ResourcesListResource<UserChatMessage>>() {

			@Override
			protected void requestResult(ResourcesListResource<UserChatMessage> _resource) {
				if (_resource != null) {
					InboxDisplay.this.updateInboxWithUserId(otherUserId);
				}
			}
		});
	}
	
	private static String lastMessageDateToString(Context _context, long _messageTimeInSeconds) {
		GregorianCalendar messageCalendar = new GregorianCalendar();
		messageCalendar.setTimeInMillis(_messageTimeInSeconds * 1000L);
		
		GregorianCalendar nowCalendar = new GregorianCalendar();
		nowCalendar.setTimeInMillis(System.currentTimeMillis());
		
		int year = nowCalendar.get(GregorianCalendar.YEAR);
		int month = nowCalendar.get(GregorianCalendar.MONTH);
		int day = nowCalendar.get(GregorianCalendar.DATE);
		
		nowCalendar.clear();
		nowCalendar.set(GregorianCalendar.YEAR, year);
		nowCalendar.set(GregorianCalendar.MONTH, month);
		nowCalendar.set(GregorianCalendar.DAY_OF_MONTH, day);
		
		GregorianCalendar yesterdayCalendar = new GregorianCalendar();
		yesterdayCalendar.clear();
		yesterdayCalendar.set(GregorianCalendar.YEAR, year);
		yesterdayCalendar.set(GregorianCalendar.MONTH, month);
		yesterdayCalendar.set(GregorianCalendar.DAY_OF_MONTH, day - 1);
		
		GregorianCalendar lastWeekCalendar = new GregorianCalendar();
		lastWeekCalendar.clear();
		lastWeekCalendar.set(GregorianCalendar.YEAR, year);
		lastWeekCalendar.set(GregorianCalendar.MONTH, month);
		lastWeekCalendar.set(GregorianCalendar.DAY_OF_MONTH, day - 4);
		
		GregorianCalendar lastMonthCalendar = new GregorianCalendar();
		lastMonthCalendar.clear();
		lastMonthCalendar.set(GregorianCalendar.YEAR, year);
		lastMonthCalendar.set(GregorianCalendar.MONTH, month - 4);
		lastMonthCalendar.set(GregorianCalendar.DAY_OF_MONTH, 0);
		
		if (messageCalendar.before(lastMonthCalendar)) {
			// return medium date
			return DateFormatUtils.getMediumDateString(_context, messageCalendar.getTime());
		} else if (messageCalendar.before(lastWeekCalendar)) {
			// return medium date no year
			return DateFormatUtils.getMediumDateNoYearString(_context, messageCalendar.getTime());
		} else if (messageCalendar.before(yesterdayCalendar)) {
			// return weekday name only
			return messageCalendar.getDisplayName(GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.SHORT, Locale.getDefault());
		} else if (messageCalendar.before(nowCalendar)) {
			return _context.getString(R.string.yesterday_at_x, DateFormatUtils.getTimeString(_context, messageCalendar.getTime()));
		} else {
			// return time if message was sent today (not yesterday or last week or last month)
			return DateFormatUtils.getTimeString(_context, messageCalendar.getTime());
		}
	}

	
	private void managePushNotification(PushNotification pushNotification) {
		if (pushNotification.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CHAT_MESSAGE ) {

			AbstractPage topPage = this.mainView.getPagesContainer().getTopPage();
			if (pushNotification.user_id != null && (!(topPage instanceof OtherUserSubPage) || ((OtherUserSubPage)topPage).getOtherUserId() != pushNotification.user_id.intValue())) {
				this.updateInboxWithUserId(pushNotification.user_id);
			}
			
		} else if (pushNotification.type == PushNotification.PUSH_NOTIFICATION_TYPE_USER_FRIEND_REQUEST) {
			
			// refresh inbox
			this.inboxListViewAdapter.refreshMostRecent();
			
		}
	}

	private void performConversationDeletion(@NonNull UserInbox _userInbox) {
		final int other_user_id = _userInbox.other_user_id;
		this.controller.getWebserviceAPISubController().deleteChatMessageBulk(other_user_id, new DeleteRequestCallBack<UserChatMessage>() {

			@Override
			public void requestResult(boolean _success) {
				if (_success) {
					InboxDisplay.this.inboxListViewAdapter.refreshMostRecent();
				} else {
					// chat message could not be deleted
					AndroidUtils.showShortToastMessage(InboxDisplay.this.controller.getMainActivity(), R.string.could_not_delete_chat_message);
				}
			}
		});
	}
	
	private void updateInboxWithUserId(final int userId) {
		// any data changed, need to refresh inbox

		this.controller.getMainActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ListAdapter adapter = InboxDisplay.this.inboxListView.getListView().getAdapter();
				for (int i = 0; i < adapter.getCount(); i++) {
					Object adapterItem = adapter.getItem(i);
					if (adapterItem != null && adapterItem instanceof UserInbox) {
						UserInbox userInbox = (UserInbox) adapterItem;
						if (userInbox.other_user_id == userId) {
							InboxDisplay.this.inboxListViewAdapter.updateItemWithId(userInbox.id);
							return;
						}
					}
				}
			}
		});
	}
	
	// *** INIT ***

	/**
	 * Init the inbox display.
	 * <br>The layout for this component must be inflated before the call to this method.
	 */
	public void initComponents(PullToRefreshListViewContainer _inboxListView) {

		this.inboxListView = _inboxListView;
		this.inboxListViewAdapter = this.createArrayAdapter();

		this.inboxListView.setAdapter(this.inboxListViewAdapter);

		this.inboxListView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

			@Override
			protected void onItemClickImpl(AdapterView<?> _parent, View _view, int _position, long _id, OLLAUIActionListenerCallback callback) {
				ListAdapter adapter = InboxDisplay.this.inboxListView.getListView().getAdapter();
				Object adapterItem = adapter.getItem(_position);
				if (adapterItem instanceof UserInbox) {
					UserInbox inbox = (UserInbox) adapterItem;
					Integer otherUserId = inbox.other_user_id;
					InboxDisplay.this.openChatSubPageWithUser(otherUserId);
					callback.onUIActionCompleted(otherUserId);
				}
			}
			
		});
		this.inboxListView.getListView().setOnItemLongClickListener(new OLLAOnItemLongClickListener(OLLAAppAction.ROW_LONG_CLICK) {

			@Override
			protected boolean onItemLongClickImpl(AdapterView<?> _parent, View _view, int _position, long _id, @NonNull OLLAUIActionListenerCallback _callback) {
				final ListView listView = InboxDisplay.this.inboxListView.getListView();
				Object adapterItem = listView.getItemAtPosition(_position);
				if (adapterItem == null) {
					return false;
				}
				if (!(adapterItem instanceof UserInbox)) {
					return false;
				}
				
				UserInbox userInbox = (UserInbox) adapterItem;
				
				// Continue ONLY if there is a last message
				if (userInbox.last_message_time == -1) {
					return false;
				}
				
				InboxDisplay.this.handleInboxLongClick(_callback, userInbox);
				
				return true;
			}
			
		});
		

		this.parentPage.addSessionManagerListener(new OLLSessionManagerAdapter() {

			@Override
			public void currentUserChanged() {
				InboxDisplay.this.refreshUI();
			}
		});

		this.parentPage.addModelListener(new OLLModelAdapter() {
			@Override
			public void onPushNotificationReceived(PushNotification pushNotification) {
				InboxDisplay.this.managePushNotification(pushNotification);
			}

			@Override
			public void pageClosed(AbstractPage _page) {
				InboxDisplay.this.handlePageClosed(_page);
			}
		});

		
		
		
		// First inbox API Call
		this.inboxListViewAdapter.refreshMostRecent();
	}
	
	

	/**
	 * @param _otherUserId the user id of the other user
	 */
	void openChatSubPageWithUser(int _otherUserId) {
		OtherUserSubPage.openOtherUserSubPage(this.mainView, _otherUserId, 1);
	}

	// *** REFRESH UI ***
	
	public void refreshUI() {
		this.inboxListViewAdapter.refreshMostRecent();
	}
	
	
	// *** LIST ELEMENT ***
	
	private static class InboxViewHolder {

		final WebRoundImageView avatarImageView;
		final View messageContainer;
		final TextView userNameTextView, lastMessageTextView, lastMessageDateTextView, unreadCounterTextView;

		InboxViewHolder(View _view) {

			avatarImageView = (WebRoundImageView) _view.findViewById(R.id.component_inbox_list_element_display_avatar_imageview);
			messageContainer = _view.findViewById(R.id.component_inbox_list_element_display_message_container);
			userNameTextView = (TextView) _view.findViewById(R.id.component_inbox_list_element_display_user_name);
			lastMessageTextView = (TextView) _view.findViewById(R.id.component_inbox_list_element_display_last_message_textview);
			lastMessageDateTextView = (TextView) _view.findViewById(R.id.component_inbox_list_element_display_last_message_date_textview);
			unreadCounterTextView = (TextView) _view.findViewById(R.id.component_inbox_list_element_display_unread_counter_textview);
		}
	}
}
