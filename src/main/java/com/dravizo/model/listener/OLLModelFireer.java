/*
 * Broadcasts each model event to every listener registered with the inherited EventFireer. It
 * implements OLLModelListener itself, so code that raises an event calls one method on this object
 * instead of looping over listeners. Each void method walks getListeners() and forwards its
 * arguments unchanged, so all listeners see the same object references.
 * onPushNotificationIntercepted differs from the others because it stops at the first listener
 * that returns true. No method catches exceptions, so a listener that throws ends the loop and the
 * remaining listeners are not called for that event.
 */
package com.dravizo.model.listener;

import android.support.annotation.NonNull;

import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.utils.EventFireer;
import com.dravizo.view.page.AbstractPage;

/**
 * Utility class that helps firing OLLModelListener events easily
 *
 * @see OLLModelListener
 */
public class OLLModelFireer extends EventFireer<OLLModelListener> implements OLLModelListener {


    @Override
    public void schoolChanged() {
        // When getListeners() yields an empty collection, the loop body never runs and the event
        // has no effect.
        for (OLLModelListener listener : this.getListeners()) {
            listener.schoolChanged();
        }
    }
    
    @Override
    public void emergencyAnnouncementAppeared() {
        for (OLLModelListener listener : this.getListeners()) {
            listener.emergencyAnnouncementAppeared();
        }
    }
    
    @Override
    public void schoolMainUnionChanged() {
        for (OLLModelListener listener : this.getListeners()) {
            listener.schoolMainUnionChanged();
        }
    }
    
    @Override
    public void permanentCachedImagesUpdated() {
        for (OLLModelListener listener : this.getListeners()) {
            listener.permanentCachedImagesUpdated();
        }
    }
    @Override
    public void schoolSecurityServiceV2Changed() {
        for (OLLModelListener listener : this.getListeners()) {
            listener.schoolSecurityServiceV2Changed();
        }
    }
    
    @Override
    public void academicAccountChanged() {
        for (OLLModelListener listener : this.getListeners()) {
            listener.academicAccountChanged();
        }
    }
    
    @Override
    public void integrationsListChanged() {
        for (OLLModelListener listener : this.getListeners()) {
            listener.integrationsListChanged();
        }
    }
    
    @Override
    public void counterAnnouncementsChanged() {
        for (OLLModelListener listener : this.getListeners()) {
            listener.counterAnnouncementsChanged();
        }
    }
    
    @Override
    public void counterInboxChanged() {
        for (OLLModelListener listener : this.getListeners()) {
            listener.counterInboxChanged();
        }
    }
    
    @Override
    public void counterFriendRequestsChanged() {
        for (OLLModelListener listener : this.getListeners()) {
            listener.counterFriendRequestsChanged();
        }
    }
    
    @Override
    public void schoolFeatureEnabledChanged() {
        for (OLLModelListener listener : this.getListeners()) {
            listener.schoolFeatureEnabledChanged();
        }
    }
    
    @Override
    public void appConfigurationChanged() {
        for (OLLModelListener listener : this.getListeners()) {
            listener.appConfigurationChanged();
        }
    }
    
    @Override
    public void schoolPersonasListChanged() {
        for (OLLModelListener listener : this.getListeners()) {
            listener.schoolPersonasListChanged();
        }
    }
    
    @Override
    public void notificationCenterContentChanged() {
        for (OLLModelListener listener : this.getListeners()) {
            listener.notificationCenterContentChanged();
        }
    }
    
    @Override
    public void socialGroupsListChanged() {
        for (OLLModelListener listener : this.getListeners()) {
            listener.socialGroupsListChanged();
        }
    }
    
    @Override
    public void socialGroupThreadDeleted(int thread_id) {
        // Only the primitive id is forwarded, so no thread object is available to listeners for
        // this event.
        for (OLLModelListener listener : this.getListeners()) {
            listener.socialGroupThreadDeleted(thread_id);
        }
    }
    
    @Override
    public void socialGroupThreadEdited(@NonNull SocialGroupThread thread) {
        // The same thread instance goes to every listener in turn, so a change one listener makes
        // to it is visible to the listeners called after it.
        for (OLLModelListener listener : this.getListeners()) {
            listener.socialGroupThreadEdited(thread);
        }
    }
    
    @Override
    public void socialGroupThreadPosted(SocialGroupThread thread) {
        for (OLLModelListener listener : this.getListeners()) {
            listener.socialGroupThreadPosted(thread);
        }
    }

    @Override
    public void socialGroupThreadCommentDeleted(int thread_id, int comment_id) {
        // Both ids keep the order in which they arrive, thread id first and comment id second;
        // swapping them at a call site would point listeners at the wrong comment.
        for (OLLModelListener listener : this.getListeners()) {
            listener.socialGroupThreadCommentDeleted(thread_id, comment_id);
        }
    }
    
    @Override
    public void socialGroupThreadCommentPosted(SocialGroupComment comment) {
        for (OLLModelListener listener : this.getListeners()) {
            listener.socialGroupThreadCommentPosted(comment);
        }
    }

    @Override
    public void socialGroupThreadCommentsFetched(int thread_id) {
        for (OLLModelListener listener : this.getListeners()) {
            listener.socialGroupThreadCommentsFetched(thread_id);
        }
    }
    
    @Override
    public void campusWallCommentsFetched(int threadId) {
        for (OLLModelListener listener : this.getListeners()) {
            listener.campusWallCommentsFetched(threadId);
        }
    }

    @Override
    public void campusWallThreadCommentDeleted(int threadId, int commentId) {
        for (OLLModelListener listener : this.getListeners()) {
            listener.campusWallThreadCommentDeleted(threadId, commentId);
        }
    }

    @Override
    public void campusWallThreadCommentPosted(CampusWallComment comment) {
        for (OLLModelListener listener : this.getListeners()) {
            // A null comment is forwarded as it is, since nothing checks it before the loop.
            listener.campusWallThreadCommentPosted(comment);
        }
    }

    @Override
    public void campusWallThreadDeleted(int threadId) {
        for (OLLModelListener listener : this.getListeners()) {
            listener.campusWallThreadDeleted(threadId);
        }
    }

    @Override
    public void campusWallThreadEdited(@NonNull CampusWallThread thread) {
        for (OLLModelListener listener : this.getListeners()) {
            listener.campusWallThreadEdited(thread);
        }
    }

    @Override
    public void campusWallThreadPosted(CampusWallThread thread) {
        for (OLLModelListener listener : this.getListeners()) {
            listener.campusWallThreadPosted(thread);
        }
    }

    public void campusFeedPostCategoriesChanged() {
        for (OLLModelListener listener : this.getListeners()) {
            listener.campusFeedPostCategoriesChanged();
        }
    }

    @Override
    public boolean onPushNotificationIntercepted(PushNotification notification) {
        // Starts false so that an empty listener list, or a list in which no listener claims the
        // notification, yields false.
        boolean intercepted = false;
        for (OLLModelListener listener : this.getListeners()) {
            // The assignment inside the condition keeps the latest answer, and the first true
            // breaks the loop, so later listeners are never asked. Example: with listeners A, B
            // and C where B returns true, A and B are called, C is skipped, and the result is
            // true.
            if ((intercepted = listener.onPushNotificationIntercepted(notification))) {
                break;
            }
        }
        return intercepted;
    }
    
    @Override
    public void onPushNotificationReceived(PushNotification notification) {
        // Unlike interception, delivery here reaches every listener whatever they returned from
        // onPushNotificationIntercepted; any link between the two calls is left to the caller.
        for (OLLModelListener listener : this.getListeners()) {
            listener.onPushNotificationReceived(notification);
        }
    }
    
    @Override
    public void pageClosed(AbstractPage pageClosed) {
        for (OLLModelListener listener : this.getListeners()) {
            listener.pageClosed(pageClosed);
        }
    }
}
