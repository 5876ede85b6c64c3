/*
 * Declares the callbacks through which the model announces changes: school and configuration
 * updates, counters, social group and campus wall threads and comments, push notifications and
 * closed pages. OLLModelAdapter implements them all as no-ops and OLLModelFireer relays each call
 * to its registered listeners, so every method added here must also be added to both classes.
 */
package com.dravizo.model.listener;

import android.support.annotation.NonNull;

import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.view.page.AbstractPage;

import java.util.EventListener;

/**
 * Extends the java.util.EventListener marker interface, which adds no methods.
 */
public interface OLLModelListener extends EventListener {
    
    public void schoolChanged();
    public void emergencyAnnouncementAppeared();
    public void schoolMainUnionChanged();
    public void permanentCachedImagesUpdated();
    public void schoolSecurityServiceV2Changed();

    public void academicAccountChanged();
    public void integrationsListChanged();

    public void counterAnnouncementsChanged();
    public void counterInboxChanged();
    public void counterFriendRequestsChanged();
    public void schoolFeatureEnabledChanged();
    public void appConfigurationChanged();
    public void schoolPersonasListChanged();

    public void notificationCenterContentChanged();
    
    public void socialGroupsListChanged();
    public void socialGroupThreadDeleted(int thread_id);
    public void socialGroupThreadEdited(@NonNull SocialGroupThread thread);
    public void socialGroupThreadPosted(SocialGroupThread thread);
    public void socialGroupThreadCommentDeleted(int thread_id, int comment_id);
    public void socialGroupThreadCommentPosted(SocialGroupComment comment);
    public void socialGroupThreadCommentsFetched(int thread_id);
    
    public void campusWallCommentsFetched(int threadId);
    public void campusWallThreadCommentDeleted(int threadId, int commentId);
    public void campusWallThreadCommentPosted(CampusWallComment comment);
    public void campusWallThreadDeleted(int threadId);
    public void campusWallThreadEdited(@NonNull CampusWallThread thread);
    public void campusWallThreadPosted(CampusWallThread thread);

    public void campusFeedPostCategoriesChanged();


    /**
     * Returns true when the implementation takes over the notification; OLLModelFireer stops
     * asking further listeners once one returns true.
     */
    public boolean onPushNotificationIntercepted(PushNotification notification);
    public void onPushNotificationReceived(PushNotification notification);

    public void pageClosed(AbstractPage pageClosed);
}
