/*
 * Keeps the user's notification-center entries in memory, newest first, together with two
 * pagination links, and mirrors both into shared preferences. onPostModelCreate attaches the model
 * and reloads the stored state. fetchNewNotifications then either replaces everything with a large
 * first page or merges newer entries from the stored "prev" link. Every change notifies the model
 * and rewrites storage. Marking as read sends a PUT to the API and updates the local read time
 * only on status 200. Push notifications are matched to unread entries through a type mapping and
 * object ids. The list and the map each serve as their own lock.
 */
package com.dravizo.controller.service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.model.OLLModel;
import com.dravizo.studentlifemobileapi.resource.PaginatedResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.UserNotification;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationCenterManager extends AbstractOLLServiceManager {

    /**
     * Page size asked for only on the first fetch, when no "prev" link is stored yet.
     */
    private final static int INITIAL_NOTIFICATIONS_PAGE_SIZE = 999;

    private final static String PREF_FILE_NAME = "NotificationCenter";
    private final static String KEY_STORED_NOTIFICATIONS = "StoredNotifications";
    private final static String KEY_PAGINATION_URLS = "PaginationUrls";

    /**
     * Key for the link to older notifications; it is stored and persisted here but never
     * requested.
     */
    private final static String KEY_MORE_NOTIFICATION_URL = "next";
    /**
     * Key for the link to newer notifications; its presence decides whether fetchNewNotifications
     * merges or starts over.
     */
    private final static String KEY_NEW_NOTIFICATION_URL = "prev";

    /**
     * Ordered from most recent to oldest, and guarded by synchronizing on the list itself. Ids
     * stay unique because registerNewNotifications removes an older copy before inserting.
     */
    @NonNull
    private final List<UserNotification> notificationsList;
    /**
     * Maps the "prev" and "next" keys to URLs; guarded by synchronizing on the map itself.
     */
    @NonNull
    private final Map<String, String> notificationsUrl;

    /**
     * While null, changes are still persisted but no one is notified.
     */
    @Nullable
    private OLLModel model; //set during onPostModelCreate

    NotificationCenterManager(OLLService _oll_service) {
        super(_oll_service);

        this.notificationsList = new ArrayList<>();
        this.notificationsUrl = new HashMap<>();
    }

    /**
     * Loads the current notifications from storage
     */
    private void loadStoredNotificationsList() {

        // Both locks are held so the list and its links are replaced together, and no reader sees
        // stored entries paired with links left from before.
        synchronized (this.notificationsList) {
            synchronized (this.notificationsUrl) {
                this.notificationsList.clear();
                this.notificationsUrl.clear();

                // A malformed stored value is only logged; entries parsed before the failure stay
                // in the list. For example, a failure at element 3 keeps elements 0 to 2 and
                // leaves the link map empty.
                try {
                    JSONArray notificationJsonArray = new JSONArray(AndroidUtils.getSharedPreferenceString(this.service, PREF_FILE_NAME, KEY_STORED_NOTIFICATIONS, "[]"));
                    for(int i = 0; i < notificationJsonArray.length(); i++) {
                        this.notificationsList.add(new UserNotification(notificationJsonArray.getJSONObject(i)));
                    }

                    // optString yields an empty string for a missing key, and
                    // fetchNewNotifications treats that like no link at all.
                    JSONObject paginationUrlsJson = new JSONObject(AndroidUtils.getSharedPreferenceString(this.service, PREF_FILE_NAME, KEY_PAGINATION_URLS, "{}"));
                    this.notificationsUrl.put(KEY_NEW_NOTIFICATION_URL, paginationUrlsJson.optString(KEY_NEW_NOTIFICATION_URL));
                    this.notificationsUrl.put(KEY_MORE_NOTIFICATION_URL, paginationUrlsJson.optString(KEY_MORE_NOTIFICATION_URL));

                } catch (Throwable _t) {
                    _t.printStackTrace();
                }
            }
        }
    }

    /**
     * Registers the given list and pagination URLs.
     * The given list is ordered from most recent to oldest.
     */
    private void registerNewNotifications(List<UserNotification> notification_list, @Nullable String prev_url, @Nullable String next_url, boolean _delete_previous_notifications) {

        // The incoming list is newest first. Callers pass true to replace the list and links, or
        // false to merge into them.
        synchronized (this.notificationsList) {

            if(_delete_previous_notifications) {
                this.notificationsList.clear();
            }

            //receive notifications in reverse order of how it'll be added to the list
            ListIterator<UserNotification> notifications_list_reverse_iter = notification_list.listIterator(notification_list.size());

            // Walking oldest to newest and inserting each at index 0 keeps the newest at the
            // front. Incoming [C,B,A] with existing [X] gives [A,X], then [B,A,X], then [C,B,A,X].
            while(notifications_list_reverse_iter.hasPrevious()) {
                UserNotification new_notification = notifications_list_reverse_iter.previous();

                // An entry with the same id is dropped first, so the server's copy replaces it and
                // moves to the front instead of appearing twice.
                UserNotification existing_notification = this.getUserNotificationById(new_notification.id);
                if(existing_notification != null) {
                    this.notificationsList.remove(existing_notification);
                }

                this.notificationsList.add(0, new_notification);
            }
        }

        // A null link leaves the stored one in place unless the map was just cleared. This is how
        // a merge keeps the older-page link.
        synchronized (this.notificationsUrl) {
            if(_delete_previous_notifications) {
                this.notificationsUrl.clear();
            }

            if(prev_url != null) {
                this.notificationsUrl.put(KEY_NEW_NOTIFICATION_URL, prev_url);
            }
            if(next_url != null) {
                this.notificationsUrl.put(KEY_MORE_NOTIFICATION_URL, next_url);
            }
        }

        // Listeners are told before storage is rewritten, so they read the updated in-memory list.
        if(this.model != null) {
            this.model.notifyNotificationCenterContentChanged();
        }

        this.writeCurrentNotificationsList();
    }

    //<editor-fold desc="Get notifications from API">

    /**
     * Fetches new notifications from API
     */
    private void fetchNewNotifications(final @Nullable Callback<Void> _completedCallback) {
        // A missing or empty link means nothing newer has been recorded, for example on first run
        // or after logout, so a full first page is requested instead.
        String prev_url = this.notificationsUrl.get(KEY_NEW_NOTIFICATION_URL);

        if(prev_url == null || prev_url.isEmpty()) {

            //get initial notifications

            this.service.getWsAPIBridge().getUserNotifications(INITIAL_NOTIFICATIONS_PAGE_SIZE, new GetRequestCallBack<PaginatedResourcesListResource<UserNotification>>() {

                @Override
                protected void requestResult(PaginatedResourcesListResource<UserNotification> _paginated_resource_list) {
                    // A null result leaves local state untouched, yet the callback still runs. It
                    // signals only that the request finished, not that it succeeded.
                    if (_paginated_resource_list != null) {
                        // The first page replaces the list and both links, since true clears them
                        // before registering.
                        registerNewNotifications(_paginated_resource_list.getList(), _paginated_resource_list.prevLink, _paginated_resource_list.nextLink, true);
                    }
                    if (_completedCallback != null) {
                        _completedCallback.result(null);
                    }
                }
            });

        } else {
            //get newer notifications
            this.service.getWsAPIBridge().getUserNotifications(prev_url, new GetRequestCallBack<PaginatedResourcesListResource<UserNotification>>() {

                @Override
                protected void requestResult(PaginatedResourcesListResource<UserNotification> _paginated_resource_list) {
                    if (_paginated_resource_list != null) {
                        // Newer entries are merged. Passing null for the next link keeps the
                        // older-page link from the first fetch.
                        registerNewNotifications(_paginated_resource_list.getList(), _paginated_resource_list.prevLink, null, false);
                    }
                    if (_completedCallback != null) {
                        _completedCallback.result(null);
                    }
                }
            });
        }
    }
    //</editor-fold>

    public void fetchNewNotifications() {
        // Public entry point that needs no completion signal.
        this.fetchNewNotifications(null);
    }

    //<editor-fold desc="Using UserNotifications">

    /**
     * Gets the corresponding unread UserNotification (if any)
     */
    @Nullable
    private UserNotification getUnreadNotification(PushNotification _push_notification) {
        // Both ids are needed for matching below; without either, no entry can be identified.
        if(_push_notification.related_obj_id == null || _push_notification.extra_obj_id == null) {
            return null;
        }

        // Push types outside the notification-center set never correspond to a stored entry.
        if(!PushNotification.NOTIFICATION_CENTER_NOTIFICATION_TYPES.contains(_push_notification.type)) {
            return null; // this is not a notification center notification
        }

        // An empty list means this push type has no mapping in
        // getUserNotificationTypeByPushNotificationType.
        ArrayList<Integer> user_notification_types = getUserNotificationTypeByPushNotificationType(_push_notification.type);
        if(user_notification_types.isEmpty()) {
            return null;
        }

        // push notification types (the like types) for which related_obj_id has to match as well
        List<Integer> related_obj_id_required_notification_types = Arrays.asList(PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD_LIKE, PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT_LIKE, PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD_LIKE, PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT_LIKE);

        // The first match in list order wins, so the most recent unread entry is returned.
        synchronized (this.notificationsList) {
            for(UserNotification user_notification : this.notificationsList) {
                // For the four like types the related object must match too. Other types match on
                // type and extra_obj_id alone.
                boolean is_same_related_obj_id = (related_obj_id_required_notification_types.contains(_push_notification.type) ? user_notification.related_obj_id == _push_notification.related_obj_id : true);
                // A read_at_epoch of -1 marks an unread entry; any other value is a read time in
                // seconds.
                if(user_notification.read_at_epoch == -1 &&
                        user_notification_types.contains(user_notification.notification_type) &&
                        user_notification.extra_obj_id == _push_notification.extra_obj_id && // extra_obj_id has to be the same
                        is_same_related_obj_id) { // for the types above, don't match if related_obj_id is different

                    return user_notification;
                }
            }
        }

        return null;
    }

    /**
     * Gets the user notification if any
     * @param _notification_id the user notification's id
     */
    @Nullable
    private UserNotification getUserNotificationById(int _notification_id) {
        // Linear scan under the list lock. registerNewNotifications calls this while already
        // holding the same lock, which Java monitors allow.
        synchronized (this.notificationsList) {
            for (UserNotification user_notification : this.notificationsList) {
                if (user_notification.id == _notification_id) {
                    return user_notification;
                }
            }
            return null;
        }
    }

    /**
     * Gets the user notification if any
     * @param _user_notification_type the user notification's type
     * @param _user_notification_rel_obj_id the user notification's related_obj_id
     */
    @Nullable
    private UserNotification getUserNotificationByTypeAndRelObjId(int _user_notification_type, int _user_notification_rel_obj_id) {
        // Returns the newest entry with that type and related object, since the list is newest
        // first.
        synchronized (this.notificationsList) {
            for(UserNotification user_notification : this.notificationsList) {
                if(user_notification.notification_type == _user_notification_type &&
                        user_notification.related_obj_id == _user_notification_rel_obj_id) {

                    return user_notification;
                }
            }
            return null;
        }
    }

    /**
     * Maps one push type to the center type ids it may correspond to. Each comment type maps to
     * two ids, and any unlisted push type yields an empty list.
     */
    private static ArrayList<Integer> getUserNotificationTypeByPushNotificationType(int push_notification_type) {
        ArrayList<Integer> notification_center_types = new ArrayList<>();
        switch (push_notification_type) {
            case PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD:
                notification_center_types.add(UserNotification.NotificationTypes.CAMPUS_THREAD.getId());
                break;

            case PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT:
                notification_center_types.add(UserNotification.NotificationTypes.CAMPUS_COMMENT_OTHERS_THREAD.getId());
                notification_center_types.add(UserNotification.NotificationTypes.CAMPUS_COMMENT.getId());
                break;

            case PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD_LIKE:
                notification_center_types.add(UserNotification.NotificationTypes.CAMPUS_THREAD_LIKE.getId());
                break;

            case PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT_LIKE:
                notification_center_types.add(UserNotification.NotificationTypes.CAMPUS_COMMENT_LIKE.getId());
                break;

            case PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD:
                notification_center_types.add(UserNotification.NotificationTypes.GROUP_THREAD.getId());
                break;

            case PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT:
                notification_center_types.add(UserNotification.NotificationTypes.GROUP_COMMENT_OTHERS_THREAD.getId());
                notification_center_types.add(UserNotification.NotificationTypes.GROUP_COMMENT.getId());
                break;

            case PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD_LIKE:
                notification_center_types.add(UserNotification.NotificationTypes.GROUP_THREAD_LIKE.getId());
                break;

            case PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT_LIKE:
                notification_center_types.add(UserNotification.NotificationTypes.GROUP_COMMENT_LIKE.getId());
                break;
        }
        return notification_center_types;
    }

    /**
     * Updates the UserNotification with the given id (or all of them if null) to be marked as read.
     */
    private void updateNotificationsReadAt(@Nullable Integer _optional_notification_id) {
        // The read time is stored in seconds since the epoch, so milliseconds are divided by 1000.
        synchronized (this.notificationsList) {
            long now = System.currentTimeMillis() / 1000;

            for(int i = 0; i < this.notificationsList.size(); i++) {
                UserNotification user_notification = this.notificationsList.get(i);

                // A null id selects every entry; otherwise only the one with that id.
                if(_optional_notification_id == null || user_notification.id == _optional_notification_id) {
                    if(user_notification.read_at_epoch == -1) {
                        try {
                            // Instead of changing the entry in place, a copy is rebuilt from its
                            // JSON with read_at_epoch set. It goes back at the same index, so
                            // order and the loop index stay valid.
                            JSONObject user_notification_json = user_notification.toJSONObject();
                            user_notification_json.put("read_at_epoch", now);
                            this.notificationsList.remove(i);
                            this.notificationsList.add(i, new UserNotification(user_notification_json));
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Ids are unique in the list, so the scan can stop at the first match.
                if(_optional_notification_id != null && user_notification.id == _optional_notification_id) {
                    break;
                }
            }
        }

        // The model is notified and storage rewritten even if nothing changed, for example when
        // everything was already read.
        if(this.model != null) {
            this.model.notifyNotificationCenterContentChanged();
        }

        this.writeCurrentNotificationsList();
    }

    /**
     * @return a new ArrayList copy of the notifications List
     */
    @NonNull
    public List<UserNotification> getNotificationsList() {
        synchronized (this.notificationsList) {
            // A copy lets callers iterate without holding the lock. The entries themselves are
            // shared, not copied.
            return new ArrayList<>(this.notificationsList);
        }
    }

    /**
     * @return the number of unread notifications
     */
    public int getUnreadNotificationsCount() {
        synchronized (this.notificationsList) {
            int unread = 0;
            for(UserNotification n : this.notificationsList) {
                if(n.read_at_epoch == -1) {
                    unread++;
                }
            }

            return unread;
        }
    }

    /**
     * @return the number of unread notifications of type campus wall or group
     */
    public int getUnreadWallNotificationsCount() {
        synchronized (this.notificationsList) {
            int unread = 0;
            for(UserNotification n : this.notificationsList) {
                // Counts only unread entries whose type is 1 or 5.
                if(n.read_at_epoch == -1 && (n.notification_type == 1 || n.notification_type == 5)) {
                    unread++;
                }
            }

            return unread;
        }
    }

    /**
     * Tries to get the UserNotification with the given type and related object id.
     * If this notification is not present, fetches new notifications and looks again
     */
    public void getUserNotificationByTypeAndRelObjId(final int _userNotificationType, final int _userNotificationRelObjId, final @NonNull Callback<UserNotification> _callback) {
        // Looks in the local list first. On a miss it fetches newer notifications and looks again,
        // so the callback receives null if the entry is still absent or the fetch failed.
        UserNotification userNotification = this.getUserNotificationByTypeAndRelObjId(_userNotificationType, _userNotificationRelObjId);

        if(userNotification != null) {
            _callback.result(userNotification);
        } else {
            this.fetchNewNotifications(new Callback<Void>() {
                @Override
                public void result(@Nullable Void result) {
                    _callback.result(getUserNotificationByTypeAndRelObjId(_userNotificationType, _userNotificationRelObjId));
                }
            });
        }
    }

    /**
     * Marks all notifications as read in the local list of notifications
     */
    public void markAllNotificationsAsRead() {
        this.updateNotificationsReadAt(null);
    }

    /**
     * Tries marking a notification as read on the API and updates the local list of notifications
     */
    public void markNotificationAsRead(final int _notificationId) {
        UserNotification userNotification = this.getUserNotificationById(_notificationId);

        // Unknown or already-read entries send no request.
        if(userNotification == null || userNotification.read_at_epoch != -1) {
            return;
        }

        this.service.getWsAPIBridge().putUserNotification(_notificationId, new PutRequestCallBack<PlainTextResource>() {
            @Override
            protected void requestResult(@Nullable PlainTextResource _response, int _response_code, String resource_path) {
                // Only status 200 updates the local copy. Any other code leaves the entry unread,
                // so a later call will send the request again.
                if (_response_code == 200) {
                    updateNotificationsReadAt(_notificationId);
                }
            }
        });
    }

    /**
     * Tries marking the UserNotification corresponding to the given PushNotification as read on the API and updates the local list of notifications
     */
    public void markNotificationAsRead(final PushNotification _pushNotification) {
        // getUnreadNotification returns only unread entries, so no separate read check is needed
        // here.
        final UserNotification userNotification = this.getUnreadNotification(_pushNotification);

        if(userNotification == null) {
            return;
        }

        this.service.getWsAPIBridge().putUserNotification(userNotification.id, new PutRequestCallBack<PlainTextResource>() {
            @Override
            protected void requestResult(@Nullable PlainTextResource _response, int _response_code, String resource_path) {
                if (_response_code == 200) {
                    // The id comes from the entry captured before the request, even if the list
                    // changed in the meantime.
                    updateNotificationsReadAt(userNotification.id);
                }
            }
        });
    }
    //</editor-fold>

    /**
     * Writes the current notifications list to persistent storage
     */
    private void writeCurrentNotificationsList() {

        // List and links are written in separate try blocks, so a failure in one does not stop the
        // other.
        synchronized (this.notificationsList) {
            try {
                JSONArray notifications_json = new JSONArray();
                for(UserNotification n : this.notificationsList) {
                    notifications_json.put(n.toJSONObject());
                }

                AndroidUtils.writeStringSharedPreference(this.service, PREF_FILE_NAME, KEY_STORED_NOTIFICATIONS, notifications_json.toString());
            } catch (Throwable _t) {
                _t.printStackTrace();
            }
        }

        synchronized (this.notificationsUrl) {
            try {
                JSONObject urls_json = new JSONObject();
                // org.json drops a key whose value is null, so a missing link is simply absent
                // from the stored object and loads back as an empty string.
                urls_json.put(KEY_NEW_NOTIFICATION_URL, this.notificationsUrl.get(KEY_NEW_NOTIFICATION_URL));
                urls_json.put(KEY_MORE_NOTIFICATION_URL, this.notificationsUrl.get(KEY_MORE_NOTIFICATION_URL));

                AndroidUtils.writeStringSharedPreference(this.service, PREF_FILE_NAME, KEY_PAGINATION_URLS, urls_json.toString());

            } catch (Throwable _t) {
                _t.printStackTrace();
            }
        }
    }

    @Override
    void onPostModelCreate() {
        // The model is attached before loading. Loading itself does not notify the model; later
        // changes do.
        this.model = this.service.model;
        this.loadStoredNotificationsList();
    }

    @Override
    void onUserLogout() {
        // Clearing both and writing them back leaves an empty array and an empty object in
        // storage. The next load is therefore empty, and the next fetch requests a fresh first
        // page.
        synchronized (this.notificationsList) {
            this.notificationsList.clear();
        }
        synchronized (this.notificationsUrl) {
            this.notificationsUrl.clear();
        }
        this.writeCurrentNotificationsList();
    }
}
