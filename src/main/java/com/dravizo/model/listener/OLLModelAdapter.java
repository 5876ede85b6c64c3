/*
 * Supplies a do-nothing implementation of every OLLModelListener callback, so a subclass can
 * override only the events it cares about and inherit empty bodies for the rest. Each void method
 * ignores its arguments, and the one method with a result, onPushNotificationIntercepted, returns
 * false, so an instance that does not override it never claims a push notification.
 */
package com.dravizo.model.listener;

import android.support.annotation.NonNull;

import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.view.page.AbstractPage;

/**
 * Empty adapter for OLLModelListener interface
 * @see OLLModelListener
 */
public class OLLModelAdapter implements OLLModelListener {


    /**
     * Empty bodies mean that a subclass which forgets to override an event it needs gets no error
     * and simply never reacts to that event.
     */
    @Override
    public void schoolChanged() {}
    @Override
    public void emergencyAnnouncementAppeared() {}
    @Override
    public void schoolMainUnionChanged() {}
    @Override
    public void permanentCachedImagesUpdated() {}
    @Override
    public void schoolSecurityServiceV2Changed() {}

    
    @Override
    public void academicAccountChanged() {}
    @Override
    public void integrationsListChanged() {}
    
    
    @Override
    public void counterAnnouncementsChanged() {}
    @Override
    public void counterInboxChanged() {}
    @Override
    public void counterFriendRequestsChanged() {}
    @Override
    public void schoolFeatureEnabledChanged() {}
    @Override
    public void appConfigurationChanged() {}
    @Override
    public void schoolPersonasListChanged() {}
    
    
    @Override
    public void notificationCenterContentChanged() {}

    
    @Override
    public void socialGroupsListChanged() {}
    
    /**
     * Deletion and fetch events carry only integer ids, while edit and post events carry the full
     * resource object.
     */
    @Override
    public void socialGroupThreadDeleted(int thread_id) {}
    @Override
    public void socialGroupThreadEdited(@NonNull SocialGroupThread thread) {}
    @Override
    public void socialGroupThreadPosted(SocialGroupThread thread) {}
    
    @Override
    public void socialGroupThreadCommentDeleted(int thread_id, int comment_id) {}
    @Override
    public void socialGroupThreadCommentPosted(SocialGroupComment comment) {}
    @Override
    public void socialGroupThreadCommentsFetched(int thread_id) {}

    @Override
    public void campusWallCommentsFetched(int threadId) {}
    @Override
    public void campusWallThreadCommentDeleted(int threadId, int commentId) {}
    @Override
    public void campusWallThreadCommentPosted(CampusWallComment comment) {}
    @Override
    public void campusWallThreadDeleted(int thread_id) {}
    @Override
    public void campusWallThreadEdited(@NonNull CampusWallThread thread) {}
    @Override
    public void campusWallThreadPosted(CampusWallThread thread) {}

    public void campusFeedPostCategoriesChanged() {}
    

    /**
     * Returning false lets a broadcast that stops at the first true result, as OLLModelFireer
     * does, move on to the next listener, so adapters without an override never hide a
     * notification from other listeners.
     */
    @Override
    public boolean onPushNotificationIntercepted(PushNotification notification) {
        return false;
    }
    @Override
    public void onPushNotificationReceived(PushNotification notification) {}
    @Override
    public void pageClosed(AbstractPage pageClosed) {}

}
