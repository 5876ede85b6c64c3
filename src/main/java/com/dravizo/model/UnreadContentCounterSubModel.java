package com.dravizo.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.controller.service.OLLService;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;
import com.dravizo.studentlifemobileapi.resource.UserEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Sub model holding what the user has not read or done yet: the unread counters (inbox, friend requests,
 * notifications), the social groups of the user (with their unread threads), the current emergency announcement,
 * and the attended events and checked in service providers the user has not rated yet
 */
public class UnreadContentCounterSubModel extends AbstractSubModel {

	private static final String KEY_LAST_MOST_RECENT_STORE_ANNOUNCEMENT_READ = "unread_content_last_most_recent_store_announcement_read";

	/**
	 * Announcements of this priority and above are emergencies
	 */
	private static final int STORE_ANNOUNCEMENT_PRIORITY_EMERGENCY = 2;

	private int currentCounterInbox = 0;
	private int currentCounterFriendRequests = 0;

	@NonNull
	private final List<SocialGroup> userSocialGroupsList = new ArrayList<SocialGroup>();

	@Nullable
	private StoreAnnouncement mostRecentStoreAnnouncement = null;
	private int lastMostRecentStoreAnnouncementRead;

	@NonNull
	private final List<Event> unratedAttendedEventList = new ArrayList<Event>();
	private boolean unratedAttendedEventListInitialized = false;
	@NonNull
	private final List<UserEvent> unratedAttendedUserEventList = new ArrayList<UserEvent>();
	private boolean unratedAttendedUserEventListInitialized = false;
	@NonNull
	private final List<CampusServiceProvider> unratedServiceProviderList = new ArrayList<CampusServiceProvider>();
	private boolean unratedServiceProviderInitialized = false;

	/**
	 * Constructor
	 * @param ollService the OLL Service
	 * @param model the model
	 */
	public UnreadContentCounterSubModel(OLLService ollService, OLLModel model) {
		super(ollService, model);
		this.lastMostRecentStoreAnnouncementRead = this.model.getSharedPreferenceInteger(KEY_LAST_MOST_RECENT_STORE_ANNOUNCEMENT_READ, -1);
	}

	/**
	 * To be called when the user logs out: what was unread is the logged out user's
	 */
	@Override
	void onUserLogout() {
		synchronized (this) {
			this.currentCounterInbox = 0;
			this.currentCounterFriendRequests = 0;
			this.userSocialGroupsList.clear();
			this.unratedAttendedEventList.clear();
			this.unratedAttendedEventListInitialized = false;
			this.unratedAttendedUserEventList.clear();
			this.unratedAttendedUserEventListInitialized = false;
			this.unratedServiceProviderList.clear();
			this.unratedServiceProviderInitialized = false;
		}
		this.model.fireer.counterInboxChanged();
		this.model.fireer.counterFriendRequestsChanged();
		this.model.fireer.socialGroupsListChanged();
	}


	/* **************
	 * Counters
	 ***************/

	/**
	 * @return the number of unread notifications of the notification center
	 */
	public int getCurrentCounterUnreadNotifications() {
		return this.ollService.getNotificationCenterManager().getUnreadNotificationsCount();
	}

	/**
	 * @return the number of unread chat messages
	 */
	public synchronized int getCurrentCounterInbox() {
		return this.currentCounterInbox;
	}

	public void setCurrentCounterInbox(int counter) {
		synchronized (this) {
			if (this.currentCounterInbox == counter) {
				return;
			}
			this.currentCounterInbox = counter;
		}
		this.model.fireer.counterInboxChanged();
	}

	/**
	 * @return the number of friend requests waiting for an answer
	 */
	public synchronized int getCurrentCounterFriendRequests() {
		return this.currentCounterFriendRequests;
	}

	public void setCurrentCounterFriendRequests(int counter) {
		synchronized (this) {
			if (this.currentCounterFriendRequests == counter) {
				return;
			}
			this.currentCounterFriendRequests = counter;
		}
		this.model.fireer.counterFriendRequestsChanged();
	}


	/* **************
	 * Announcements
	 ***************/

	/**
	 * @return the most recent announcement if it is an emergency the user has not read yet, null otherwise
	 */
	@Nullable
	public synchronized StoreAnnouncement getCurrentEmergencyAnnouncement() {
		StoreAnnouncement announcement = this.mostRecentStoreAnnouncement;
		if ((announcement == null) || (announcement.id <= this.lastMostRecentStoreAnnouncementRead)
				|| (announcement.priority < STORE_ANNOUNCEMENT_PRIORITY_EMERGENCY)) {
			return null;
		}
		return announcement;
	}

	/**
	 * @param announcement the most recent announcement of the school, null if there is none
	 */
	public void setMostRecentStoreAnnouncement(@Nullable StoreAnnouncement announcement) {
		boolean emergencyAppeared;
		synchronized (this) {
			StoreAnnouncement previousEmergency = this.getCurrentEmergencyAnnouncement();
			this.mostRecentStoreAnnouncement = announcement;
			StoreAnnouncement emergency = this.getCurrentEmergencyAnnouncement();
			emergencyAppeared = (emergency != null) && ((previousEmergency == null) || (previousEmergency.id != emergency.id));
		}
		this.model.fireer.counterAnnouncementsChanged();
		if (emergencyAppeared) {
			this.model.fireer.emergencyAnnouncementAppeared();
		}
	}

	/**
	 * @param announcementId the id of the most recent announcement the user read, -1 for none
	 */
	public void setLastMostRecentStoreAnnouncementRead(int announcementId) {
		synchronized (this) {
			this.lastMostRecentStoreAnnouncementRead = announcementId;
		}
		this.model.writeIntegerSharedPreference(KEY_LAST_MOST_RECENT_STORE_ANNOUNCEMENT_READ, announcementId);
		this.model.fireer.counterAnnouncementsChanged();
	}


	/* **************
	 * Social groups
	 ***************/

	/**
	 * @return a copy of the list of the social groups of the user
	 */
	@NonNull
	public synchronized List<SocialGroup> getUserSocialGroupsList() {
		return new ArrayList<SocialGroup>(this.userSocialGroupsList);
	}

	public void setUserSocialGroupsList(@NonNull List<SocialGroup> socialGroups) {
		synchronized (this) {
			this.userSocialGroupsList.clear();
			this.userSocialGroupsList.addAll(socialGroups);
		}
		this.model.fireer.socialGroupsListChanged();
	}

	/**
	 * @param socialGroupId a social group id
	 * @return the social group of the user with this id, null if the user is not in it
	 */
	@Nullable
	public synchronized SocialGroup getSocialGroupById(@Nullable Integer socialGroupId) {
		if (socialGroupId == null) {
			return null;
		}
		for (SocialGroup group : this.userSocialGroupsList) {
			if (group.id == socialGroupId.intValue()) {
				return group;
			}
		}
		return null;
	}

	/**
	 * @param socialGroupId a social group id
	 * @return true if the user is in the social group
	 */
	public boolean hasSocialGroupWithId(@Nullable Integer socialGroupId) {
		return this.getSocialGroupById(socialGroupId) != null;
	}

	/**
	 * @param storeId the id of a store (club)
	 * @return the social group of the user for this store, null if the user is not in it
	 */
	@Nullable
	public SocialGroup getSocialGroupByStoreId(int storeId) {
		return this.getSocialGroupByRelatedObject(SocialGroup.SocialGroupType.TYPE_STORE_CLUB, storeId);
	}

	/**
	 * @param calendarId the id of a calendar
	 * @return the social group of the user for this calendar, null if the user is not in it
	 */
	@Nullable
	public SocialGroup getSocialGroupByCalendarId(int calendarId) {
		return this.getSocialGroupByRelatedObject(SocialGroup.SocialGroupType.TYPE_CALENDAR, calendarId);
	}

	@Nullable
	private synchronized SocialGroup getSocialGroupByRelatedObject(@NonNull SocialGroup.SocialGroupType type, int relatedObjectId) {
		for (SocialGroup group : this.userSocialGroupsList) {
			if ((group.group_type == type.code) && (group.related_obj_id == relatedObjectId)) {
				return group;
			}
		}
		return null;
	}


	/* **************
	 * Attended events not rated yet
	 ***************/

	public synchronized boolean isUnratedAttendedEventListInitialized() {
		return this.unratedAttendedEventListInitialized;
	}

	@NonNull
	public synchronized List<Event> getUnratedAttendedEventList() {
		return new ArrayList<Event>(this.unratedAttendedEventList);
	}

	public synchronized void setUnratedAttendedEventList(@NonNull List<Event> events) {
		this.unratedAttendedEventList.clear();
		this.unratedAttendedEventList.addAll(events);
		this.unratedAttendedEventListInitialized = true;
	}

	public synchronized void addUnratedAttendedEventToList(@NonNull Event event) {
		this.removeUnratedAttendedEventFromList(event.id);
		this.unratedAttendedEventList.add(event);
	}

	public synchronized void removeUnratedAttendedEventFromList(int eventId) {
		for (int i = this.unratedAttendedEventList.size() - 1; i >= 0; i--) {
			if (this.unratedAttendedEventList.get(i).id == eventId) {
				this.unratedAttendedEventList.remove(i);
			}
		}
	}

	public synchronized boolean isUnratedAttendedUserEventListInitialized() {
		return this.unratedAttendedUserEventListInitialized;
	}

	@NonNull
	public synchronized List<UserEvent> getUnratedAttendedUserEventList() {
		return new ArrayList<UserEvent>(this.unratedAttendedUserEventList);
	}

	public synchronized void setUnratedAttendedUserEventList(@NonNull List<UserEvent> userEvents) {
		this.unratedAttendedUserEventList.clear();
		this.unratedAttendedUserEventList.addAll(userEvents);
		this.unratedAttendedUserEventListInitialized = true;
	}

	public synchronized void addUnratedAttendedUserEventToList(@NonNull UserEvent userEvent) {
		this.removeUnratedAttendedUserEventFromList(userEvent.id);
		this.unratedAttendedUserEventList.add(userEvent);
	}

	public synchronized void removeUnratedAttendedUserEventFromList(int userEventId) {
		for (int i = this.unratedAttendedUserEventList.size() - 1; i >= 0; i--) {
			if (this.unratedAttendedUserEventList.get(i).id == userEventId) {
				this.unratedAttendedUserEventList.remove(i);
			}
		}
	}

	public synchronized boolean isUnratedServiceProviderInitialized() {
		return this.unratedServiceProviderInitialized;
	}

	@NonNull
	public synchronized List<CampusServiceProvider> getUnratedServiceProviderList() {
		return new ArrayList<CampusServiceProvider>(this.unratedServiceProviderList);
	}

	public synchronized void setUnratedServiceProviderList(@NonNull List<CampusServiceProvider> serviceProviders) {
		this.unratedServiceProviderList.clear();
		this.unratedServiceProviderList.addAll(serviceProviders);
		this.unratedServiceProviderInitialized = true;
	}

	public synchronized void addUnratedServiceProviderToList(@NonNull CampusServiceProvider serviceProvider) {
		this.removeUnratedServiceProviderFromList(serviceProvider.id);
		this.unratedServiceProviderList.add(serviceProvider);
	}

	public synchronized void removeUnratedServiceProviderFromList(int serviceProviderId) {
		for (int i = this.unratedServiceProviderList.size() - 1; i >= 0; i--) {
			if (this.unratedServiceProviderList.get(i).id == serviceProviderId) {
				this.unratedServiceProviderList.remove(i);
			}
		}
	}
}
