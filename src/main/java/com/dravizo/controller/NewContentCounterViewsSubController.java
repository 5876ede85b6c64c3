package com.dravizo.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.controller.mainactivity.listener.OLLActivityAdapter;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.OLLModel;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.SLMAPICallBack;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;

import java.util.List;

/**
 * This SubController keeps the unread content counters of the model up to date (inbox, friend requests, social groups,
 * announcements, attended events to rate): it fetches them from the web service when the user logs in, when the app comes
 * back to the foreground and when a push notification says they changed.
 * The counter views listen to the model.
 */
public class NewContentCounterViewsSubController extends AbstractSubController {

	/**
	 * Number of incoming friend requests fetched to count them
	 */
	private static final int FRIEND_REQUESTS_COUNT_LIMIT = 100;

	private boolean killed = false;

	private final OLLSessionManagerAdapter sessionManagerListener;
	private final OLLActivityListener activityListener;
	private final OLLModelAdapter modelListener;

	public NewContentCounterViewsSubController(OLLController controller, OLLModel model) {
		super(controller, model);

		this.sessionManagerListener = new OLLSessionManagerAdapter() {
			@Override
			public void connectionStateChanged() {
				NewContentCounterViewsSubController.this.startUpdateAll();
			}

			@Override
			public void usedSchoolIdChanged() {
				NewContentCounterViewsSubController.this.startUpdateAnnouncements();
			}
		};
		this.controller.getSessionManager().addSessionManagerListener(this.sessionManagerListener);

		this.activityListener = new OLLActivityAdapter() {
			@Override
			public void activityForegroundStatusChanged(boolean isInForeground) {
				if (isInForeground) {
					NewContentCounterViewsSubController.this.startUpdateAll();
				}
			}
		};
		this.controller.getMainActivity().addOLLActivityListener(this.activityListener);

		this.modelListener = new OLLModelAdapter() {
			@Override
			public void onPushNotificationReceived(PushNotification notification) {
				NewContentCounterViewsSubController.this.pushNotificationReceived(notification);
			}
		};
		this.model.addOLLModelListener(this.modelListener);

		this.startUpdateAll();
	}

	@Override
	void kill(boolean force) {
		this.killed = true;

		this.controller.getSessionManager().removeSessionManagerListener(this.sessionManagerListener);
		this.controller.getMainActivity().removeOLLActivityListener(this.activityListener);
		this.model.removeOLLModelListener(this.modelListener);
	}

	/**
	 * @return true if a user is logged in and the counters can be fetched
	 */
	private boolean isUserConnected() {
		return !this.killed
				&& (this.controller.getSessionManager().getConnectionState() == SLMAPICallBack.ConnectionState.CONNECTED)
				&& (this.controller.getSessionManager().getCurrentUser() != null);
	}

	private void pushNotificationReceived(@NonNull PushNotification notification) {
		switch (notification.type) {
			case PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CHAT_MESSAGE:
				this.startUpdateCounterInbox();
				break;
			case PushNotification.PUSH_NOTIFICATION_TYPE_USER_FRIEND_REQUEST:
			case PushNotification.PUSH_NOTIFICATION_TYPE_USER_FRIEND_REQUEST_ACCEPTED:
				this.startUpdateCounterFriends();
				break;
			case PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD:
			case PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT:
				this.startUpdateSocialGroups();
				break;
			case PushNotification.PUSH_NOTIFICATION_TYPE_STORE_ANNOUNCEMENT:
				this.startUpdateAnnouncements();
				break;
			case PushNotification.PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_ATTENDANCE_VERIFIED:
			case PushNotification.PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_RATING_REMINDER:
			case PushNotification.PUSH_NOTIFICATION_TYPE_CAMPUS_USER_EVENT_RATING_REMINDER:
			case PushNotification.PUSH_NOTIFICATION_TYPE_CAMPUS_SERVICE_PROVIDER_RATING_REMINDER:
				this.startUpdateUnratedLists();
				break;
			default:
				break;
		}
	}

	/**
	 * Fetches all the counters
	 */
	private void startUpdateAll() {
		this.startUpdateAnnouncements();
		if (!this.isUserConnected()) {
			return;
		}
		this.startUpdateCounterInbox();
		this.startUpdateCounterFriends();
		this.startUpdateSocialGroups();
		this.startUpdateUnratedLists();
	}

	/**
	 * Fetches the number of incoming friend requests
	 */
	public void startUpdateCounterFriends() {
		if (!this.isUserConnected()) {
			return;
		}
		this.controller.getWebserviceAPISubController().getFriendRequestIncoming(1, FRIEND_REQUESTS_COUNT_LIMIT, new GetRequestCallBack<ResourcesListResource<FriendRequest>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<FriendRequest> result) {
				if (result != null) {
					NewContentCounterViewsSubController.this.model.getUnreadContentCounter().setCurrentCounterFriendRequests(result.resourcesList.size());
				}
			}
		});
	}

	/**
	 * Fetches the number of unread chat messages
	 */
	public void startUpdateCounterInbox() {
		if (!this.isUserConnected()) {
			return;
		}
		this.controller.getWebserviceAPISubController().getCurrentUserInboxUnreadCount(new CallbackNN<Integer>() {
			@Override
			public void result(@NonNull Integer unreadCount) {
				NewContentCounterViewsSubController.this.model.getUnreadContentCounter().setCurrentCounterInbox(unreadCount.intValue());
			}
		});
	}

	/**
	 * Fetches the social groups of the user (with their unread threads counters)
	 */
	public void startUpdateSocialGroups() {
		this.startUpdateSocialGroups(null);
	}

	/**
	 * Fetches the social groups of the user (with their unread threads counters)
	 *
	 * @param _callback called on the UI thread once done (whether it succeeded or not), can be null
	 */
	public void startUpdateSocialGroups(@Nullable final Callback<Void> _callback) {
		if (!this.isUserConnected()) {
			if (_callback != null) {
				_callback.result(null);
			}
			return;
		}
		this.controller.getWebserviceAPISubController().getUserSocialGroups(new Callback<List<SocialGroup>>() {
			@Override
			public void result(@Nullable List<SocialGroup> socialGroups) {
				if (socialGroups != null) {
					NewContentCounterViewsSubController.this.model.getUnreadContentCounter().setUserSocialGroupsList(socialGroups);
				}
				if (_callback != null) {
					NewContentCounterViewsSubController.this.controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							_callback.result(null);
						}
					});
				}
			}
		});
	}

	/**
	 * Fetches the most recent campus announcement (it can be an emergency)
	 */
	private void startUpdateAnnouncements() {
		if (this.killed || (this.controller.getSessionManager().getUsedSchoolId() == -1)) {
			return;
		}
		this.controller.getWebserviceAPISubController().getStoreAnnouncements(1, 1, new GetRequestCallBack<ResourcesListResource<StoreAnnouncement>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<StoreAnnouncement> result) {
				if (result == null) {
					return;
				}
				NewContentCounterViewsSubController.this.model.getUnreadContentCounter().setMostRecentStoreAnnouncement(result.resourcesList.isEmpty() ? null : result.resourcesList.get(0));
			}
		});
	}

	/**
	 * Fetches the attended events and the checked in service providers the user has not rated yet
	 */
	private void startUpdateUnratedLists() {
		if (!this.isUserConnected()) {
			return;
		}
		WebserviceAPISubController webservice = this.controller.getWebserviceAPISubController();
		webservice.getAllEventVerifiedAttendedNotRated(new Callback<List<Event>>() {
			@Override
			public void result(@Nullable List<Event> events) {
				if (events != null) {
					NewContentCounterViewsSubController.this.model.getUnreadContentCounter().setUnratedAttendedEventList(events);
				}
			}
		});
		webservice.getAllUserEventVerifiedAttendedNotRated(new Callback<List<UserEvent>>() {
			@Override
			public void result(@Nullable List<UserEvent> userEvents) {
				if (userEvents != null) {
					NewContentCounterViewsSubController.this.model.getUnreadContentCounter().setUnratedAttendedUserEventList(userEvents);
				}
			}
		});
		webservice.getAllServiceProviderFeedbackNotRated(new Callback<List<CampusServiceProvider>>() {
			@Override
			public void result(@Nullable List<CampusServiceProvider> serviceProviders) {
				if (serviceProviders != null) {
					NewContentCounterViewsSubController.this.model.getUnreadContentCounter().setUnratedServiceProviderList(serviceProviders);
				}
			}
		});
	}
}
