package com.dravizo.model;

import android.support.annotation.NonNull;

import com.dravizo.OLLAppConstants;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.service.OLLService;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.model.listener.OLLModelFireer;
import com.dravizo.model.listener.OLLModelListener;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.view.page.AbstractPage;

/**
 * Super actual OLL Model. It uses sub models object to provides
 * actual functionalities
 */
public class OLLModel implements OLLModelInterface{

    /**
     * Also used as the Android context for every shared preference read and write below.
     */
    private final OLLService ollService;
    /**
     * Package-private so sub models in this package can fire model events directly.
     */
    final OLLModelFireer fireer;

    /**
     * Exposed both as a public field and through getSchoolInfo; the two always refer to the same
     * object.
     */
    @NonNull
    public final SchoolInfoSubModel schoolInfo;
    public final UnreadContentCounterSubModel unreadContentCounter;
    private final UserRatingChoiceSubModel userRatingChoice;

    
    public OLLModel(OLLService ollService){

        this.ollService = ollService;

        this.fireer = new OLLModelFireer();


        // Built in this order, each receiving this before construction ends. userRatingChoice is
        // still null while schoolInfo and unreadContentCounter are being constructed, so those
        // constructors must not reach it.
        this.schoolInfo = new SchoolInfoSubModel(this.ollService, this);

        this.unreadContentCounter = new UnreadContentCounterSubModel(this.ollService, this);

        this.userRatingChoice = new UserRatingChoiceSubModel(this.ollService, this);
    }


    @Override
    public void addOLLModelListener(OLLModelListener l){
        this.fireer.addListener(l);
    }


    //generic shortcuts to read the "Model" shared preferences
    boolean getSharedPreferenceBoolean(String key, boolean defaultValue){
        // All preference helpers use the same "Model" name, so readers and writers share one key
        // namespace. A key should keep one type for its whole life.
        return AndroidUtils.getSharedPreferenceBoolean(this.ollService, "Model", key, defaultValue);
    }


    /**
     * Public, unlike the other readers, so code outside this package can read integer preferences.
     */
    public int getSharedPreferenceInteger(String key, int defaultValue){
        return AndroidUtils.getSharedPreferenceInteger(this.ollService, "Model", key, defaultValue);
    }


    String getSharedPreferenceString(String key, String defaultValue){
        return AndroidUtils.getSharedPreferenceString(this.ollService, "Model", key, defaultValue);
    }


    @Override
    @NonNull
    public SchoolInfoSubModel getSchoolInfo(){
        return this.schoolInfo;
    }


    @Override
    public UnreadContentCounterSubModel getUnreadContentCounter(){
        return this.unreadContentCounter;
    }


    @Override
    public UserRatingChoiceSubModel getUserRatingChoice(){
        return this.userRatingChoice;
    }


    @Override
    public boolean isUsedSchoolChangeable(){
        // The school can be changed only while no user is logged in and the app is not a
        // white-labeled instance.
        return (this.ollService.getSessionManager().getCurrentUser() == null) &&
                !OLLAppConstants.isWhiteLabeledAppInstance(this.ollService);
    }


    /**
     * To notify the academic account was changed
     */
    public void notifyAcademicAccountChanged(){
        // Each notify method only relays to the fireer and stores nothing in the model.
        this.fireer.academicAccountChanged();
    }


    /**
     * To notify a campus wall comment was posted
     * @param comment the comment
     */
    public void notifyCampusWallCommentPosted(CampusWallComment comment){
        this.fireer.campusWallThreadCommentPosted(comment);
    }


    /**
     * To notify comments for a campus wall thread were loaded
     * @param campusWallThreadId the campus wall thread id
     */
    public void notifyCampusWallCommentsFetched(int campusWallThreadId){
        this.fireer.campusWallCommentsFetched(campusWallThreadId);
    }


    /**
     * To notify a campus wall thread comment was deleted
     * @param campusWallThreadId the campus wall thread id
     * @param campusWallCommentId the campus wall comment id
     */
    public void notifyCampusWallThreadCommentDeleted(int campusWallThreadId, int campusWallCommentId){
        this.fireer.campusWallThreadCommentDeleted(campusWallThreadId, campusWallCommentId);
    }


    /**
     * To notify a campus wall thread was deleted
     * @param campusWallThreadId the campus wall thread ID
     */
    public void notifyCampusWallThreadDeleted(int campusWallThreadId){
        this.fireer.campusWallThreadDeleted(campusWallThreadId);
    }


    /**
     * To notify a campus wall thread was edited
     * @param modifiedCampusWallThread the modified campus wall thread
     */
    public void notifyCampusWallThreadEdited(@NonNull CampusWallThread modifiedCampusWallThread){
        this.fireer.campusWallThreadEdited(modifiedCampusWallThread);
    }


    /**
     * To notify a campus wall thread was posted
     * @param campusWallThread the campus wall thread
     */
    public void notifyCampusWallThreadPosted(CampusWallThread campusWallThread){
        this.fireer.campusWallThreadPosted(campusWallThread);
    }


    /**
     * To notify the notification center content could have changed and should be reloaded
     */
    public void notifyNotificationCenterContentChanged(){
        this.fireer.notificationCenterContentChanged();
    }


    /**
     * To notify a page was closed
     * @param page the page that was closed
     */
    public void notifyPageClosed(AbstractPage page){
        this.fireer.pageClosed(page);
    }


    /**
     * To notify the permanent cache images have been updated
     */
    public void notifyPermanentCachedImagesUpdated(){
        this.fireer.permanentCachedImagesUpdated();
    }


    /**
     * To notify a push notification was received
     * @param pushNotification the push notification
     * @return true if the push notification was intercepted
     */
    public boolean notifyPushNotificationReceived(PushNotification pushNotification){
        // The interception pass runs first. If it reports true, the regular received event is
        // skipped, so a notification never reaches both paths. The return value tells the caller
        // which path handled it.
        boolean intercepted = this.fireer.onPushNotificationIntercepted(pushNotification);
        if(!intercepted){
            this.fireer.onPushNotificationReceived(pushNotification);
        }
        return intercepted;
    }


    /**
     * To notify a social group thread comment was deleted
     * @param socialGroupThreadId the social group thread id
     * @param socialGroupCommentId the social group thread comment id
     */
    public void notifySocialGroupThreadCommentDeleted(int socialGroupThreadId, int socialGroupCommentId){
        this.fireer.socialGroupThreadCommentDeleted(socialGroupThreadId, socialGroupCommentId);
    }


    /**
     * To notify a social group thread comment was posted
     * @param comment the comment
     */
    public void notifySocialGroupThreadCommentPosted(SocialGroupComment comment){
        this.fireer.socialGroupThreadCommentPosted(comment);
    }


    /**
     * To notify comments for a social group thread were loaded
     * @param socialGroupThreadId the social group thread id
     */
    public void notifySocialGroupThreadCommentsFetched(int socialGroupThreadId){
        this.fireer.socialGroupThreadCommentsFetched(socialGroupThreadId);
    }


    /**
     * To notify a social group thread was deleted
     * @param socialGroupThreadId the social group thread ID
     */
    public void notifySocialGroupThreadDeleted(int socialGroupThreadId){
        this.fireer.socialGroupThreadDeleted(socialGroupThreadId);
    }


    /**
     * To notify a social group thread was edited
     * @param modifiedSocialGroupThread the modified social group thread
     */
    public void notifySocialGroupThreadEdited(@NonNull SocialGroupThread modifiedSocialGroupThread){
        this.fireer.socialGroupThreadEdited(modifiedSocialGroupThread);
    }


    /**
     * To notify a social group thread was posted
     * @param socialGroupThread the social group thread
     */
    public void notifySocialGroupThreadPosted(SocialGroupThread socialGroupThread){
        this.fireer.socialGroupThreadPosted(socialGroupThread);
    }


    /**
     * To be call when a user logout
     */
    public void onUserLogout(){
        // Only these two sub models are reset here; userRatingChoice is left as is.
        this.schoolInfo.onUserLogout();
        this.unreadContentCounter.onUserLogout();
    }


    @Override
    public void removeOLLModelListener(OLLModelListener l){
        this.fireer.removeListener(l);
    }


    //generic shortcuts to write the "Model" shared preferences
    void writeBooleanSharedPreference(String key, boolean value){
        // Writes go under the same "Model" name as the readers above, so a value written here is
        // what the matching getter returns for that key.
        AndroidUtils.writeBooleanSharedPreference(this.ollService, "Model", key, value);
    }


    void writeIntegerSharedPreference(String key, int value){
        AndroidUtils.writeIntegerSharedPreference(this.ollService, "Model", key, value);
    }


    void writeStringSharedPreference(String key, String value){
        AndroidUtils.writeStringSharedPreference(this.ollService, "Model", key, value);
    }

}
