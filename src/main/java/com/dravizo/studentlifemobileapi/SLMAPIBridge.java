/*
 * Builds and sends every request the app makes to a student-life web service, and runs that work
 * on two background threads. Connect, cached reconnect, logout, the current-user fetch and several
 * profile edits run on one RunnableQueue, whose thread owns currentSession and the credential
 * cache. Other get, post, put and delete calls are posted to a MultiTaskExecutor. Each public
 * method fills a typed parameter set and passes it to a Run helper, which wraps one web-service
 * call in an SLMAPIRequestProcess and hands the result to the callbacks through
 * RequestBatchCallBack. Connection states and errors go to the SLMAPICallBack given to the
 * constructor.
 */
package com.dravizo.studentlifemobileapi;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.logs.OLLLogsManager;
import com.dravizo.studentlifemobileapi.cache.UserCredentialsCache;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.Advisor;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.AppEvent;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.CampusServiceCategory;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.CampusTour;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.Deal;
import com.dravizo.studentlifemobileapi.resource.DeviceIdentifier;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.GCMRegistrationID;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.JobListing;
import com.dravizo.studentlifemobileapi.resource.PaginatedResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.PersonaAttribute;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.RecommendationFeed;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolCampaign;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseMaterial;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseSync;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.SchoolTerm;
import com.dravizo.studentlifemobileapi.resource.Search;
import com.dravizo.studentlifemobileapi.resource.Session;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;
import com.dravizo.studentlifemobileapi.resource.UnifiedEvent;
import com.dravizo.studentlifemobileapi.resource.UploadedImage;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserChatMessage;
import com.dravizo.studentlifemobileapi.resource.UserContentVote;
import com.dravizo.studentlifemobileapi.resource.UserCurriculum;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.UserFinance;
import com.dravizo.studentlifemobileapi.resource.UserInbox;
import com.dravizo.studentlifemobileapi.resource.UserNotification;
import com.dravizo.studentlifemobileapi.resource.request.callback.RequestBatchCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.AbstractDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.AcademicAccountDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.CampusWallThreadCommentDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.CampusWallThreadDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.SessionDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.SocialGroupCommentDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.SocialGroupThreadDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.UserCalendarDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.UserChatMessageDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.UserDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.UserEventDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObjectsArray;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.AbstractPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.AcademicAccountPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.AppEventPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.CampusWallCommentPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.CampusWallThreadPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.DeviceIdentifierPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.FriendRequestPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.GCMRegistrationIDPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.ProgressFileRequestBody;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.SchoolCourseIntegrationSyncPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.SchoolCoursePostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.SocialGroupCommentPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.SocialGroupThreadPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.UploadedImagePostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.UserCalendarPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.UserEventIntegrationSyncPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.UserEventPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.UserPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.AbstractPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.AcademicAccountPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.AppConfigurationPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.CampusServiceProviderPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.CampusWallCommentPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.CampusWallThreadPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.DeviceIdentifierPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.EventPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.FriendRequestPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.GCMRegistrationIDPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.PersonaAttributeBulkPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.SchoolCoursePutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.SocialGroupCommentPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.SocialGroupPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.SocialGroupThreadPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.SocialPostCategoryPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.UserCalendarPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.UserContentVotePutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.UserEventPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.UserIntegrationSyncPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.UserNotificationPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.UserPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.AbstractGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.AcademicAccountGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.AdvisorGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.AppConfigurationGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.CampusLinkGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.CampusPOIGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.CampusServiceGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.CampusServiceProviderGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.CampusTourGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.CampusWallCommentsGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.CampusWallThreadGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.DealGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.EventGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.FriendRequestGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.IntegrationDataGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.JobListingGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.PersonaAttributeGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.RecommendationFeedGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SchoolCampaignGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SchoolCourseExamTimeGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SchoolCourseGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SchoolCourseMaterialGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SchoolCourseSyncGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SchoolGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SchoolPersonaGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SchoolTermGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SearchGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SimpleUserGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SocialGroupCommentGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SocialGroupGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SocialGroupThreadGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SocialPostCategoryGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.StoreAnnouncementGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.StoreGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.UnifiedEventGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.UserCalendarGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.UserChatMessageGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.UserCurriculumGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.UserEventGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.UserFinanceGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.UserGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.UserInboxGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.UserNotificationGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Utils;
import com.dravizo.utils.queue.MultiTaskExecutor;
import com.dravizo.utils.queue.RunnableQueue;
import com.dravizo.utils.tuple.Tuple2NN;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Provides the API that the app uses to query the web service, and handles the request queues and threads
 */
public class SLMAPIBridge {

    /**
     * Milliseconds to sleep after a 503 response during authentication, before the next attempt.
     * Only runAttemptConnectHandleResult uses it.
     */
    static final long AFTER_503_ERROR_RETRY_COOLDOWN = 1000L;
    /**
     * Milliseconds to sleep after an authentication attempt that failed with code -1. This pause
     * is half as long as the one after a 503.
     */
    static final long AFTER_NETWORK_ERROR_RETRY_COOLDOWN = 500L;
    /**
     * Retry budget for authentication. Each runAttemptConnect copies it into a new counter, so
     * changing it affects the next connect attempt. Failures with code -1 and code 503 share that
     * one counter, so with the value 5 a connect makes at most six authenticate calls before it
     * reports NOT_CONNECTED.
     */
    public static int ON_REQUEST_FAIL_ATTEMPTS_NUMBER = 5;

    /**
     * Passed to the web-service caller builder. Many request builders below call
     * isIntegrationDevEnv() on it to choose which constructor of a parameter set to use.
     */
    private final SLMAPIBridgeProperties properties;
    /**
     * Built once in the constructor from WEBSERVICE_CALLER_BUILDER. Every network call in this
     * class goes through this one instance, authentication included.
     */
    private final SLMAPIWebServiceCaller wsCaller;
    /**
     * Receives connection states and errors. The constructor guarantees it is non-null. It is
     * package-private, so other classes in this package can reach it.
     */
    SLMAPICallBack callback;
    /**
     * Holds the email, the MD5 password hash, the enforced school id, the session and the user.
     * The two credential-cache methods below export and import its content as a string.
     */
    private final UserCredentialsCache userCredentialsCache = new UserCredentialsCache();

    /**
     * The active session; null means not connected. Writes normally go through setCurrentSession
     * on the session queue thread. setCurrentUserCredentialsCache is the one place that assigns it
     * directly.
     */
    Session currentSession = null;
    /**
     * Single queue for connect, cached reconnect, logout, the current-user fetch and several user
     * edits, so none of these run at the same time. Methods that depend on running here call
     * throwExceptionIfNotInQueueThread.
     */
    private final RunnableQueue sessionRelatedNetworkActionsQueue = new RunnableQueue("SLMAPIB-session-queue");


    /**
     * Worker for ordinary resource requests. Each public get, post, put and delete wrapper posts
     * its Run helper here and returns at once, so callers never wait for network I/O.
     */
    final MultiTaskExecutor networkActionsExecutor = new MultiTaskExecutor("SLMAPIB-query-executor-thread");


    /**
     * Static and replaceable factory for the web-service caller. Only the constructor reads it, so
     * assigning a new builder affects only bridges created afterwards. The default builds a plain
     * SLMAPIWebServiceCaller from the properties.
     */
    public static WebServiceCallerBuilder WEBSERVICE_CALLER_BUILDER = new WebServiceCallerBuilder() {

        @Override
        public SLMAPIWebServiceCaller buildWebServiceCaller(SLMAPIBridgeProperties properties) {
            return new SLMAPIWebServiceCaller(properties);
        }
    };



    // ===
    // initiating
    // ===


    /**
     * Instantiates an instance of {@link SLMAPIBridge}
     *
     * @param properties : the bridge configuration properties
     * @param callback:  the callback that will be called on events
     */
    public SLMAPIBridge(SLMAPIBridgeProperties properties, SLMAPICallBack callback) {
        // The properties are stored first because the builder on the next line needs them.
        this.properties = properties;
        // The caller is built before the null check below, so a null callback still runs the
        // builder before the exception is thrown.
        this.wsCaller = WEBSERVICE_CALLER_BUILDER.buildWebServiceCaller(this.properties);

        // Rejecting null here lets every other method use this.callback without checking it.
        if (callback == null) {
            throw new RuntimeException("Callback cannot be null");
        }
        this.callback = callback;
    }


    // ===
    // connecting
    // ===

    /**
     * Posts a connection attempt with the given credentials on the session queue.
     * <p>
     * The {@link SLMAPICallBack callback} will be called on {@link SLMAPICallBack#setConnectionState} AND
     * the given enforcedSchoolId will be used to check that the user is associated with it
     *
     * @param _enforcedSchoolId : if not null, the school id the current school that the user is connected to MUST have
     * @param email             : the email to connect with
     * @param passwordMD5Hash   : the md5 hash of the password
     */
    public void connectMD5(final Integer _enforcedSchoolId, final String email, final String passwordMD5Hash) {
        // Only queues the attempt and returns. The outcome reaches the callback later, from the
        // session queue thread.
        sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {

            @Override
            public void run() {

                // runAttemptConnect requires the queue thread, and that requirement holds because
                // this runnable executes there.
                runAttemptConnect(_enforcedSchoolId, email, passwordMD5Hash);
            }
        });
    }

    /**
     * Plain-text variant of connectMD5: it hashes the password with Utils.stringToMD5 and
     * delegates, so only the hash is queued and cached. Unlike putUserPassword, this path does not
     * pass the hash through Utils.toLowerCase.
     */
    public void connect(Integer _enforcedSchoolId, String _userEmail, String _userPassword) {
        connectMD5(_enforcedSchoolId, _userEmail, Utils.stringToMD5(_userPassword));

    }

    /**
     * Checks if the user credentials have been already cached, if not returns the current session
     * Else, will attempt to access the webservice using the user cached credentials and block until done
     *
     * @return the current session after the connection attempt
     */
    final Session connectFromCachedCredentialsBlocking() {
        // A one-element array lets the anonymous runnable below pass back its result, because
        // locals captured by an inner class must be effectively final.
        final Session[] res = new Session[]{null};
        // On the queue thread the work runs inline rather than being posted to, and waited on
        // from, the queue that is already running this call.
        if (sessionRelatedNetworkActionsQueue.isQueueThread()) {
            connectFromCachedCredentialsBlockingRun();
            // On this path there is no comparison with an earlier session: the reconnect is
            // attempted directly, and it returns early only when no credentials are cached.
            res[0] = this.currentSession;
            return res[0];
        } else {
            //if the session changes meanwhile on the queue thread, no new connection is attempted
            final Session sessionBeforeQueuing = this.currentSession;
            //we make sure that all previously posted runnables have completed !
            sessionRelatedNetworkActionsQueue.waitForCurrentRunnablesExecution();
            //we post the runnable to the queue thread
            this.sessionRelatedNetworkActionsQueue.postRunnableAndWait(new Runnable() {

                @Override
                public void run() {
                    // Reference comparison with the session read before queuing. If earlier queued
                    // work replaced or cleared that session, no new connection is attempted.
                    // Example: two threads both read session A. The first reconnects and installs
                    // B. The second sees that B is not A and returns B unchanged.
                    if (currentSession == sessionBeforeQueuing) {
                        connectFromCachedCredentialsBlockingRun();
                    }
                    // Set on both outcomes, so the caller gets the session as this runnable left
                    // it. That can be null if the reconnect failed.
                    res[0] = currentSession;
                }
            });
            // Read after postRunnableAndWait has returned, which is what makes the value written
            // inside the runnable available here.
            return res[0];

        }
    }


    /**
     * <b>!!!! RUN ON THE QUEUE THREAD !!!!</b>
     */
    private void connectFromCachedCredentialsBlockingRun() {

        //try to use the cached credentials to connect
        if (!this.hasLoginCredentials()) {
            // With no cached email or hash there is nothing to retry. The session is left
            // unchanged, and the caller gets back whatever it already was.
            return;
        }

        // Clearing the session first is required, because runAttemptConnect skips authentication
        // while isSessionValid() is true. Without this step the old session would simply be
        // re-reported instead of being replaced.
        setCurrentSession(null);

        // Reruns the full connect flow with the cached enforced school id, so a cached reconnect
        // applies the same school check as the original login.
        this.runAttemptConnect(this.userCredentialsCache.getEnforcedSchoolId(), this.userCredentialsCache.getUserEmail(), this.userCredentialsCache.getUserPasswordMD5Hash());

    }


    /**
     * <b>!!!! RUN ON THE QUEUE THREAD !!!!</b>
     *
     * @param _enforcedSchoolId
     * @param _userEmail
     * @param _userPasswordMD5Hash
     */
    private void runAttemptConnect(final Integer _enforcedSchoolId, final String _userEmail, final String _userPasswordMD5Hash) {
        // Hard precondition: the code below reads and writes currentSession and the credential
        // cache, which only the queue thread may touch.
        this.throwExceptionIfNotInQueueThread();

        /////check if session is already valid !
        if (this.isSessionValid()) {
            // An existing session skips authentication, but the user is still fetched and the
            // school still checked before CONNECTED is reported.
            this.runAttemptSendConnectedStateToCallbackWithUser(_enforcedSchoolId);
            return;
        }

        // Reports CONNECTING together with the cached user, which may be null, while
        // authentication runs.
        this.callback.setConnectionState(SLMAPICallBack.ConnectionState.CONNECTING, this.userCredentialsCache.getUser());

        // Kept in an array so runAttemptConnectHandleResult can decrement it, and the change
        // survives across loop iterations.
        final int[] attemptsLeft = new int[]{ON_REQUEST_FAIL_ATTEMPTS_NUMBER};

        // Deferred so the email, hash and school id are written to the cache only after a 201. A
        // failed attempt leaves the previously cached credentials as they were.
        Runnable cacheUserInfosRunnable = new Runnable() {

            @Override
            public void run() {
                //cache user infos on credential success
                SLMAPIBridge.this.userCredentialsCache.cacheUserInfos(_userEmail, _userPasswordMD5Hash, _enforcedSchoolId);

            }
        };

        /////attempt connecting to webservice until no retry is needed
        while (this.runAttemptConnectHandleResult(_enforcedSchoolId, this.wsCaller.authenticate(_userEmail, _userPasswordMD5Hash, _enforcedSchoolId), cacheUserInfosRunnable, attemptsLeft)) ;

    }

    /**
     * Utility method to handle the auth call result. note that the session is set by this method
     *
     * @param _enforcedSchoolId
     * @param result
     * @param cacheUserInfosRunnable
     * @param attemptsLeft
     * @return true if the authentication must be attempted again
     */
    private boolean runAttemptConnectHandleResult(Integer _enforcedSchoolId, SLMAPIWebServiceCaller.SLMAPIRequestResponse<Session> result, Runnable cacheUserInfosRunnable, int[] attemptsLeft) {

        // Every attempt is logged under the session category. The failure branches log again under
        // WS_API_CALLS with the flag set to true.
        OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.WS_API_SESSION_CALLS, result.toLogString(null, attemptsLeft[0]));

        // The outcome depends only on the raw HTTP status. The boolean returned tells the loop in
        // runAttemptConnect whether to call authenticate again.
        switch (result.rawHttpResponse.responseCode) {
            // Only 201 counts as success. Any other 2xx status falls into the default branch and
            // is handled like every other failure.
            case 201:
                //connect was successful

                //set session and credentials
                setCurrentSession(result.resource);
                // Runs after setCurrentSession, so the cache receives the new session before the
                // email and hash are recorded next to it.
                cacheUserInfosRunnable.run();

                //the user has successfully connected
                this.runAttemptSendConnectedStateToCallbackWithUser(_enforcedSchoolId);

                // false ends the authenticate loop. CONNECTED or NOT_CONNECTED is reported by the
                // user and school checks started on the previous line, not by this return.
                return false;

            // No HTTP status was available. The code sleeps, then retries while the shared budget
            // lasts.
            case -1:
                //network or protocol error, always log it
                OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.WS_API_CALLS, result.toLogString(null, attemptsLeft[0]), true);
                // The pause comes before the budget check, so even the failure that finally gives
                // up waits 500 ms before NOT_CONNECTED is reported.
                Utils.sleep(AFTER_NETWORK_ERROR_RETRY_COOLDOWN);
                // The counter is tested before it is decremented. Starting from 5 it goes 5, 4, 3,
                // 2, 1, 0 over five retries, and the sixth failure sees 0 and gives up.
                if (attemptsLeft[0] <= 0) {
                    //disconnect and send connection failed
                    OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.WS_API_CALLS, result.toLogString(null, attemptsLeft[0]), true);


                    // No logout on this path. The cached credentials stay, so a later cached
                    // reconnect can try again.
                    this.callback.setConnectionState(SLMAPICallBack.ConnectionState.NOT_CONNECTED, this.userCredentialsCache.getUser());
                    // The network-error notice follows the state change, so the listener sees
                    // NOT_CONNECTED first.
                    this.callback.networkErrorOccurred();
                    return false;
                } else {
                    // Decremented only when a retry will actually happen.
                    attemptsLeft[0]--;
                    // true makes runAttemptConnect call authenticate again with the same email,
                    // hash and school id.
                    return true;
                }

            // Service unavailable. It uses the same budget as the -1 branch, with a longer pause.
            case 503:
                //service unavailable, always log it
                OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.WS_API_CALLS, result.toLogString(null, attemptsLeft[0]), true);
                // One second of sleep per 503 before the budget is checked.
                Utils.sleep(AFTER_503_ERROR_RETRY_COOLDOWN);
                // Post-decrement: the test sees the old value. With 5 left it retries and 4
                // remain. When it sees 0 it gives up and the counter ends at -1. A fresh budget
                // therefore allows six calls here too.
                if (attemptsLeft[0]-- <= 0) {
                    this.callback.setConnectionState(SLMAPICallBack.ConnectionState.NOT_CONNECTED, this.userCredentialsCache.getUser());
                    this.callback.networkErrorOccurred();
                    return false;
                }
                // Retry. Like the -1 branch, the credentials are not cached until a 201 arrives.
                return true;
            // Any status other than 201, -1 or 503 is final. The raw code and body are forwarded,
            // and the user is logged out.
            default:
                //any other response is an error, so we disconnect
                OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.WS_API_CALLS, result.toLogString(null, attemptsLeft[0]), true);
                //log out, disconnect and send connection failed


                this.callback.connectionHttpErrorOccurred(result.rawHttpResponse.responseCode, result.rawHttpResponse.responseBody);
                // logoutRun clears the session, the cached user and the password hash, and it
                // already reports NOT_CONNECTED through its three-argument call. The next line
                // reports it again through the two-argument form.
                this.logoutRun();
                // Comes after logoutRun, so the user passed here is read after logoutRun has set
                // the cached user to null.
                this.callback.setConnectionState(SLMAPICallBack.ConnectionState.NOT_CONNECTED, this.userCredentialsCache.getUser());
                return false;
        }
    }


    /**
     * <b>!!!! RUN ON THE QUEUE THREAD !!!!</b>
     *
     * @param _enforcedSchoolId
     */
    private void runAttemptSendConnectedStateToCallbackWithUser(final Integer _enforcedSchoolId) {
        // Reports CONNECTING again even when called right after a 201, because the user and school
        // checks still have to pass. getCurrentUserRun then runs the user GET on this thread
        // through getResourceRun, rather than posting it to the executor, and refreshes the cached
        // user when the GET succeeds.
        this.callback.setConnectionState(SLMAPICallBack.ConnectionState.CONNECTING, this.userCredentialsCache.getUser());

        //now that the session is started send a GET request to retrieve user infos
        this.getCurrentUserRun(new GetRequestCallBack<User>() {

            @Override
            public void requestResult(final User _user, int code, String message) {
                // A null user means the GET failed. Only NOT_CONNECTED is reported: the session is
                // not cleared and the user is not logged out at this step.
                if (_user == null) {
                    //treat error and disconnect if applicable
                    SLMAPIBridge.this.callback.setConnectionState(SLMAPICallBack.ConnectionState.NOT_CONNECTED, null);
                    // Code -1 maps to error 0 and every other failure maps to 8. The real HTTP
                    // code is not passed on.
                    if (code == -1) {
                        SLMAPIBridge.this.callback.connectionHttpErrorOccurred(0, null);
                    } else {
                        SLMAPIBridge.this.callback.connectionHttpErrorOccurred(8, null);
                    }

                } else {
                    //we have a user so make sure his school is the one we tried to connect to if enforcedSchoolId is not null
                    if (_enforcedSchoolId == null) {

                        //retrieve the user school
                        SchoolGetRequestParamSet set = new SchoolGetRequestParamSet(SLMAPIBridge.this.properties.isIntegrationDevEnv());
                        // Uses the school id from the freshly fetched user, not from the cache.
                        set.school_id.setValue(_user.school_id);

                        // The school lookup also runs on the current thread through
                        // getResourceRun. Its callback decides between CONNECTED, a network error
                        // and a logout.
                        SLMAPIBridge.this.getResourceRun(School.class, set, new GetRequestCallBack<School>() {

                            @Override
                            public void requestResult(final School school, int code, String message) {

                                // A missing school with code -1 leaves the session in place. Any
                                // other failure logs the user out before reporting error 8.
                                if (school == null) {
                                    //treat error and disconnect if applicable
                                    if (code == -1) {
                                        // No logout for code -1, so a later cached reconnect can
                                        // still use the stored credentials.
                                        SLMAPIBridge.this.callback.setConnectionState(SLMAPICallBack.ConnectionState.NOT_CONNECTED, null);
                                        SLMAPIBridge.this.callback.connectionHttpErrorOccurred(0, null);
                                    } else {
                                        // logoutRun runs before the state report, so the session
                                        // DELETE is issued and the credentials are cleared first.
                                        SLMAPIBridge.this.logoutRun();
                                        SLMAPIBridge.this.callback.setConnectionState(SLMAPICallBack.ConnectionState.NOT_CONNECTED, null); //disconnect
                                        SLMAPIBridge.this.callback.connectionHttpErrorOccurred(8, null);
                                    }

                                } else {

                                    // The school's premium_level is compared with the fixed value
                                    // 3. On a match the user is logged out and the school object
                                    // is passed along with error code 6. Any other level ends in
                                    // CONNECTED with the fetched user.
                                    if (school.premium_level == 3) {
                                        //school is blocked, so log out the user and fail the connection
                                        SLMAPIBridge.this.logoutRun();
                                        // Reported after logoutRun has already cleared the session
                                        // and the cached user.
                                        SLMAPIBridge.this.callback.setConnectionState(SLMAPICallBack.ConnectionState.NOT_CONNECTED, null); //disconnect
                                        SLMAPIBridge.this.callback.connectionErrorOccurred(6, school);
                                    }
                                    //OK !
                                    else {

                                        //connect was successful
                                        SLMAPIBridge.this.callback.setConnectionState(SLMAPICallBack.ConnectionState.CONNECTED, _user);

                                    }
                                }
                            }

                        });

                    } else {

                        // Compares the user's school id from the server with the school id the
                        // caller required. For example, a user of school 12 who logs in with
                        // enforced id 40 takes this branch. When the ids match, the next else
                        // reports CONNECTED without fetching the school or checking its premium
                        // level.
                        if (_user.school_id != _enforcedSchoolId) {

                            //the user is not in the enforced school:
                            //get the user school infos to send to the callback and disconnect the user
                            SchoolGetRequestParamSet set = new SchoolGetRequestParamSet(SLMAPIBridge.this.properties.isIntegrationDevEnv());
                            // The school is fetched only to go with the error report. Its outcome,
                            // even null, does not change the result.
                            set.school_id.setValue(_user.school_id);

                            // Whether the GET succeeds or not, the callback below logs out and
                            // reports error 5.
                            SLMAPIBridge.this.getResourceRun(School.class, set, new GetRequestCallBack<School>() {

                                @Override
                                public void requestResult(final School school, int code, String message) {
                                    //logout user
                                    SLMAPIBridge.this.logoutRun();
                                    // Runs after logoutRun, so a school mismatch always ends
                                    // disconnected. The school passed with code 5 is null if the
                                    // lookup failed.
                                    SLMAPIBridge.this.callback.setConnectionState(SLMAPICallBack.ConnectionState.NOT_CONNECTED, null); //disconnect
                                    SLMAPIBridge.this.callback.connectionErrorOccurred(5, school);

                                }

                            });

                        } else {
                            //connect was successful
                            SLMAPIBridge.this.callback.setConnectionState(SLMAPICallBack.ConnectionState.CONNECTED, _user);
                        }
                    }
                }
            }

        });
    }

    /**
     * Sets and caches the current session. Must be called on the queue thread
     *
     * @param _currentSession
     */
    private void setCurrentSession(Session _currentSession) {
        // Keeps the rule that currentSession changes only on the queue thread. Calling this from
        // any other thread throws.
        this.throwExceptionIfNotInQueueThread();
        // The cache is written before the field, so the cached session and the in-memory one are
        // updated together within this one queue step.
        this.userCredentialsCache.setSession(_currentSession);
        this.currentSession = _currentSession;

    }


    /**
     * Returns the current session
     */
    public Session getCurrentSession() {
        // A plain read of the field. The result is null while disconnected, and also during a
        // cached reconnect, which clears the session before authenticating.
        Session session = this.currentSession;
        return session;
    }


    /**
     * Will throw a runtime exception if not called on the queue thread
     */
    private void throwExceptionIfNotInQueueThread() {
        // Any thread other than the session queue's own fails this check, including the executor's
        // thread.
        if (!this.sessionRelatedNetworkActionsQueue.isQueueThread()) {
            throw new RuntimeException("Illegal thread access, this action must be made from the network session related queue thread !");
        }
    }


    // ===
    // session state access
    // ===

    boolean isSessionValid() {
        // Validity means non-null only. Expiry is not checked here, so a session stays valid until
        // something replaces or clears it.
        return this.currentSession != null;
    }

    /**
     * Restores a previously exported cache string. The version number is passed to the cache
     * unchanged.
     */
    public boolean setCurrentUserCredentialsCache(String jsonCredentialCacheString, int credentialCacheVersion) {
        try {
            this.userCredentialsCache.setCacheContent(jsonCredentialCacheString, credentialCacheVersion);
            Session session = this.userCredentialsCache.getSession();
            User user = this.userCredentialsCache.getUser();
            // Assigned directly, without setCurrentSession's thread check, so this works from any
            // thread. It is assigned even when the cached user turns out to be null.
            this.currentSession = session;
            //we use the credentials if we have a session and a user
            boolean loadedCredentials = this.currentSession != null && user != null;
            if (loadedCredentials) {
                this.callback.setInitialConnectionState();
            }
            return loadedCredentials;
        } catch (Throwable t) {
            // Any failure while loading the cache is printed and reported as false. currentSession
            // keeps its old value if the failure happened before the assignment.
            t.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null instead of throwing when the cache cannot be serialised. The exception is only
     * printed.
     */
    public String getCurrentUserCredentialsCacheToString() {
        try {
            return this.userCredentialsCache.getCacheContentToString();
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * @return true if the user email and md5 password hash are cached for further connect attempts
     */
    public boolean hasLoginCredentials() {

        // Both values must be present. logoutRun keeps the email but clears the hash, so this
        // returns false after a logout.
        return this.userCredentialsCache.getUserEmail() != null && this.userCredentialsCache.getUserPasswordMD5Hash() != null;
    }


    // ===
    // logging out
    // ===

    /**
     * Log out the current user by removing the saved credentials and removing the current session from the current connection.
     * <p>
     * This will set callback connection state to not connected
     * <p>
     * The logout is posted as a priority runnable and this method waits for the current runnables execution
     */
    public void logout() {
        // Posted as a priority runnable, then waited for. When logout returns, the queue's current
        // runnables, including this logout, have run.
        this.sessionRelatedNetworkActionsQueue.postPriorityRunnable(new Runnable() {

            @Override
            public void run() {
                logoutRun();
            }
        });
        // Blocks the calling thread until that work has executed, so the session and credentials
        // are already cleared when logout returns.
        this.sessionRelatedNetworkActionsQueue.waitForCurrentRunnablesExecution();

    }

    /**
     * <b>!!!! RUN ON THE QUEUE THREAD !!!!</b>
     */
    private void logoutRun() {
        //logout implies delete session and forget the password.
        if (this.currentSession != null) {
            //request delete on the session
            this.deleteResourceRun(Session.class, new SessionDeleteRequestParamSet(this.currentSession.id));

        }
        // Cleared whether or not the session DELETE succeeded. That DELETE has no callbacks, so
        // nothing observes its result.
        this.setCurrentSession(null);
        // Drops the cached profile. getCurrentUserRun refills it on the next successful user
        // fetch.
        this.userCredentialsCache.setUser(null);
        // Keeps the email but nulls the password hash and the enforced school id. This makes
        // hasLoginCredentials false, so cached reconnects stop until the next explicit connect.
        this.userCredentialsCache.cacheUserInfos(this.userCredentialsCache.getUserEmail(), null, null);

        // The only report here that uses the three-argument overload with true. The others in this
        // class use the two-argument form.
        this.callback.setConnectionState(SLMAPICallBack.ConnectionState.NOT_CONNECTED, null, true);
    }

    // ===
    // requests
    // ===

    /**
     * This is the method all DELETE request should end up calling so that it is always run on the network actions executor !
     *
     * @param _resourceClass
     * @param _resourceDeleteRequestParams
     * @param _callback
     */
    public <T extends AbstractResource> void deleteResource(final Class<T> _resourceClass, final AbstractDeleteRequestParamSet<T> _resourceDeleteRequestParams, final DeleteRequestCallBack<T> _callback) {

        // Only queues the work. The DELETE runs later on the executor thread.
        this.networkActionsExecutor.postRunnable(new Runnable() {

            @Override
            public void run() {
                //use a dummy callback if none was given
                DeleteRequestCallBack<T> _callback2 = _callback;
                // A null callback is replaced by a no-op, so the varargs array passed below holds
                // a real object.
                if (_callback2 == null) {
                    _callback2 = new DeleteRequestCallBack<T>() {

                        @Override
                        public void requestResult(boolean deleted) {
                            //do not implement
                        }
                    };
                }
                // The single callback becomes a one-element varargs array for the Run helper.
                SLMAPIBridge.this.deleteResourceRun(_resourceClass, _resourceDeleteRequestParams, _callback2);
            }
        });

    }

    /**
     * Utility method to be called from {@link #deleteResource(Class, AbstractDeleteRequestParamSet, DeleteRequestCallBack)}
     *
     * @param _resourceClass
     * @param _resourceDeleteRequestParams
     * @param _callbacks
     */
    private <T extends AbstractResource> void deleteResourceRun(final Class<T> _resourceClass, final AbstractDeleteRequestParamSet<T> _resourceDeleteRequestParams, final DeleteRequestCallBack<T>... _callbacks) {

        // SLMAPIRequestProcess supplies the session parameter to performRequest. This subclass
        // only chooses which web-service call to make.
        SLMAPIRequestProcess<T, T> process = new SLMAPIRequestProcess<T, T>(this) {

            @NonNull
            @Override
            protected SLMAPIWebServiceCaller.SLMAPIRequestResponse<T> performRequest(String requestSessionParam, Class<T> classRef) {
                // classRef is not used. The parameter set alone says what is being deleted.
                return SLMAPIBridge.this.wsCaller.deleteResource(requestSessionParam, _resourceDeleteRequestParams);
            }
        };

        // No callReinitRequestCompletedFlag call comes before this, unlike the GET, POST and PUT
        // helpers. All callbacks are wrapped in one RequestBatchCallBack.
        process.runRequestProcess(_resourceClass, _resourceClass, _resourceDeleteRequestParams, new RequestBatchCallBack<T>(_callbacks));
    }

    /**
     * This is the method all GET request should end up calling so that it is always run on the network actions executor !
     *
     * @param _targetClass
     * @param _resourceGetRequestParams
     */
    public <T extends AbstractResource> void getResource(Class<T> _targetClass, AbstractGetRequestParamSet<T> _resourceGetRequestParams, final GetRequestCallBack<T>... _callbacks) {
        // Single-class form: the response is parsed as the same type the request targets.
        this.getResource(_targetClass, _targetClass, _resourceGetRequestParams, _callbacks);
    }

    /**
     * This is the method all GET request should end up calling so that it is always run on the network actions executor !
     *
     * @param _targetClass
     * @param _returnClass
     * @param _resourceGetRequestParams
     */
    public <T extends AbstractResource, R extends AbstractResource> void getResource(final Class<T> _targetClass, final Class<R> _returnClass, final AbstractGetRequestParamSet<T> _resourceGetRequestParams, final GetRequestCallBack<R>... _callbacks) {

        // Only queues the request and returns. getResourceRun does the work on the executor.
        this.networkActionsExecutor.postRunnable(new Runnable() {

            @Override
            public void run() {
                SLMAPIBridge.this.getResourceRun(_targetClass, _returnClass, _resourceGetRequestParams, _callbacks);

            }
        });
    }

    private <T extends AbstractResource> void getResourceRun(final Class<T> _targetClass, final AbstractGetRequestParamSet<T> _resourceGetRequestParams, final GetRequestCallBack<T>... _callbacks) {
        // Private single-class form. Code on the session queue calls it directly, so the request
        // runs on that thread instead of the executor.
        this.getResourceRun(_targetClass, _targetClass, _resourceGetRequestParams, _callbacks);
    }

    /**
     * Utility method to be called from {@link #getResource(Class, Class, AbstractGetRequestParamSet, GetRequestCallBack[])}
     *
     * @param _targetClass
     * @param _returnClass
     * @param _resourceGetRequestParams
     * @param _callbacks
     */
    private <T extends AbstractResource, R extends AbstractResource> void getResourceRun(final Class<T> _targetClass, final Class<R> _returnClass, final AbstractGetRequestParamSet<T> _resourceGetRequestParams, final GetRequestCallBack<R>... _callbacks) {

        // Called before every GET, so callback objects reused across requests start from a
        // reinitialised completion flag. One example is the page callback in getFullResourceList.
        RequestBatchCallBack.callReinitRequestCompletedFlag(_callbacks);

        SLMAPIRequestProcess<T, R> process = new SLMAPIRequestProcess<T, R>(this) {

            @NonNull
            @Override
            protected SLMAPIWebServiceCaller.SLMAPIRequestResponse<R> performRequest(String requestSessionParam, Class<R> classRef) {
                // Parses into classRef, typed Class<R>, so a request built for one resource type
                // can return another, as getCampusServicesCategories does.
                return SLMAPIBridge.this.wsCaller.getResource(requestSessionParam, classRef, _resourceGetRequestParams);
            }
        };

        // The target and return classes both go to the process. The list helpers pass null
        // instead.
        process.runRequestProcess(_targetClass, _returnClass, _resourceGetRequestParams, new RequestBatchCallBack<R>(_callbacks));
    }


    /**
     * Posts a PUT request returning a list of values on the network actions executor
     */
    private <T extends AbstractResource, R extends AbstractResource> void putResourceListM(final Class<T> _targetClass, final Class<R> _returnClass, final AbstractPutRequestParamSet<T> _resourcePutRequestParams, final PutRequestCallBack<ResourcesListResource<R>>... _callbacks) {
        // Queues a PUT whose reply is a list. The Run helper captures the element class, because
        // the list type cannot be named by a class literal.
        this.networkActionsExecutor.postRunnable(new Runnable() {

            @Override
            public void run() {
                SLMAPIBridge.this.putResourceListRunM(_targetClass, _returnClass, _resourcePutRequestParams, _callbacks);

            }
        });
    }

    /**
     * Posts a PUT request for a list of values returning a single resource on the network actions executor
     */
    private <T extends AbstractResource, R extends AbstractResource> void putResourceListS(final Class<T> _targetClass, final Class<R> _returnClass, final AbstractPutRequestParamSet<T> _resourcePutRequestParams, final PutRequestCallBack<R>... _callbacks) {
        this.networkActionsExecutor.postRunnable(new Runnable() {

            @Override
            public void run() {
                SLMAPIBridge.this.putResourceListRunS(_targetClass, _returnClass, _resourcePutRequestParams, _callbacks);

            }
        });
    }

    /**
     * runRequestProcess receives null as its return class here, because
     * Class<ResourcesListResource<R>> has no class literal under type erasure. The element class
     * goes straight to wsCaller.putResourceList instead.
     */
    private <T extends AbstractResource, R extends AbstractResource> void putResourceListRunM(final Class<T> _targetClass, final Class<R> _returnClass, final AbstractPutRequestParamSet<T> _resourcePutRequestParams, final PutRequestCallBack<ResourcesListResource<R>>... _callbacks) {

        SLMAPIRequestProcess<T, ResourcesListResource<R>> process = new SLMAPIRequestProcess<T, ResourcesListResource<R>>(this) {

            @NonNull
            @Override
            protected SLMAPIWebServiceCaller.SLMAPIRequestResponse<ResourcesListResource<R>> performRequest(String requestSessionParam, Class<ResourcesListResource<R>> classRef) {
                // Uses _returnClass from the enclosing call rather than classRef, which
                // corresponds to the null passed below.
                return SLMAPIBridge.this.wsCaller.putResourceList(requestSessionParam, _returnClass, _resourcePutRequestParams);
            }
        };

        // No reinit of the callbacks here, unlike putResourceRun.
        process.runRequestProcess(_targetClass, null, _resourcePutRequestParams, new RequestBatchCallBack<ResourcesListResource<R>>(_callbacks));
    }

    /**
     * Same shape as putResourceListRunM, but it calls wsCaller.putResource. The reply is a single
     * R, for example the PlainTextResource of the persona attribute and notification puts.
     */
    private <T extends AbstractResource, R extends AbstractResource> void putResourceListRunS(final Class<T> _targetClass, final Class<R> _returnClass, final AbstractPutRequestParamSet<T> _resourcePutRequestParams, final PutRequestCallBack<R>... _callbacks) {

        SLMAPIRequestProcess<T, R> process = new SLMAPIRequestProcess<T, R>(this) {

            @NonNull
            @Override
            protected SLMAPIWebServiceCaller.SLMAPIRequestResponse<R> performRequest(String requestSessionParam, Class<R> classRef) {
                // _returnClass is used instead of classRef, matching the null return class passed
                // below.
                return SLMAPIBridge.this.wsCaller.putResource(requestSessionParam, _returnClass, _resourcePutRequestParams);
            }
        };

        process.runRequestProcess(_targetClass, null, _resourcePutRequestParams, new RequestBatchCallBack<R>(_callbacks));
    }

    /**
     * Wrapper to {@link #postResourceListRun(Class, AbstractPostRequestParamSet, PostRequestCallBack[])}
     *
     * @param _resourceClass
     * @param _resourcePostRequestParams
     * @param _callbacks
     */
    private <T extends AbstractResource> void postResourceList(final Class<T> _resourceClass, final AbstractPostRequestParamSet<T> _resourcePostRequestParams, final PostRequestCallBack<ResourcesListResource<T>>... _callbacks) {
        // Queues postResourceListRun. It captures the element class the same way the PUT list
        // helpers do.
        this.networkActionsExecutor.postRunnable(new Runnable() {

            @Override
            public void run() {
                postResourceListRun(_resourceClass, _resourcePostRequestParams, _callbacks);

            }
        });
    }

    /**
     * Utility method to be called from {@link #postResourceList(Class, AbstractPostRequestParamSet, PostRequestCallBack[])}
     *
     * @param _resourceClass
     * @param _resourcePostRequestParams
     * @param _callbacks
     */
    private <T extends AbstractResource> void postResourceListRun(final Class<T> _resourceClass, final AbstractPostRequestParamSet<T> _resourcePostRequestParams, final PostRequestCallBack<ResourcesListResource<T>>... _callbacks) {
        // Single-class form: the returned elements are parsed as the posted resource type.
        this.postResourceListRun(_resourceClass, _resourceClass, _resourcePostRequestParams, _callbacks);
    }

    private <T extends AbstractResource, R extends AbstractResource> void postResourceListRun(final Class<T> _resourceClass, final Class<R> _returnClass, final AbstractPostRequestParamSet<T> _resourcePostRequestParams, final PostRequestCallBack<ResourcesListResource<R>>... _callbacks) {

        SLMAPIRequestProcess<T, ResourcesListResource<R>> process = new SLMAPIRequestProcess<T, ResourcesListResource<R>>(this) {

            @NonNull
            @Override
            protected SLMAPIWebServiceCaller.SLMAPIRequestResponse<ResourcesListResource<R>> performRequest(String requestSessionParam, Class<ResourcesListResource<R>> classRef) {
                // The element class comes from the enclosing call. classRef matches the null
                // passed to runRequestProcess.
                return SLMAPIBridge.this.wsCaller.postResourceList(requestSessionParam, _returnClass, _resourcePostRequestParams);
            }
        };

        process.runRequestProcess(_resourceClass, null, _resourcePostRequestParams, new RequestBatchCallBack<ResourcesListResource<R>>(_callbacks));
    }

    /**
     * Utility method to be called profusely
     *
     * @param _resourceClass
     * @param _resourcePostRequestParams
     * @param _callbacks
     */
    public <T extends AbstractResource> void postResource(final Class<T> _resourceClass, final AbstractPostRequestParamSet<T> _resourcePostRequestParams, final PostRequestCallBack<T>... _callbacks) {
        // The same type is used for the request and the response.
        this.postResource(_resourceClass, _resourceClass, _resourcePostRequestParams, _callbacks);
    }

    /**
     * Wrapper to {@link #postResourceRun(Class, Class, AbstractPostRequestParamSet, PostRequestCallBack[])}
     */
    public <T extends AbstractResource, R extends AbstractResource> void postResource(final Class<T> _targetClass, final Class<R> _returnClass, final AbstractPostRequestParamSet<T> _resourcePostRequestParams, final PostRequestCallBack<R>... _callbacks) {
        // Queues the POST and returns at once.
        this.networkActionsExecutor.postRunnable(new Runnable() {

            @Override
            public void run() {
                postResourceRun(_targetClass, _returnClass, _resourcePostRequestParams, _callbacks);

            }
        });
    }

    /**
     * Utility method to be called from {@link #postResource(Class, Class, AbstractPostRequestParamSet, PostRequestCallBack[])}
     *
     * @param _targetClass
     * @param _resourcePostRequestParams
     * @param _callbacks
     */
    private <T extends AbstractResource, R extends AbstractResource> void postResourceRun(final Class<T> _targetClass, final Class<R> _returnClass, final AbstractPostRequestParamSet<T> _resourcePostRequestParams, final PostRequestCallBack<R>... _callbacks) {
        // Reinitialises the callbacks before posting, as the GET and PUT helpers do.
        RequestBatchCallBack.callReinitRequestCompletedFlag(_callbacks);

        SLMAPIRequestProcess<T, R> process = new SLMAPIRequestProcess<T, R>(this) {

            @NonNull
            @Override
            protected SLMAPIWebServiceCaller.SLMAPIRequestResponse<R> performRequest(String requestSessionParam, Class<R> classRef) {
                // Uses classRef, so the response type can differ from the posted one.
                // postAppEventBatch, for example, posts AppEvent and reads PlainTextResource.
                return SLMAPIBridge.this.wsCaller.postResource(requestSessionParam, classRef, _resourcePostRequestParams);
            }
        };

        // The diamond operator infers RequestBatchCallBack<R> from the callback array.
        process.runRequestProcess(_targetClass, _returnClass, _resourcePostRequestParams, new RequestBatchCallBack<>(_callbacks));
    }

    /**
     * Utility method to be called profusely
     *
     * @param _targetClass               : the targeted result type
     * @param _resourcePutRequestParams
     * @param _callbacks
     */
    public <T extends AbstractResource> void putResource(final Class<T> _targetClass, final AbstractPutRequestParamSet<T> _resourcePutRequestParams, final PutRequestCallBack<T>... _callbacks) {
        // The same type is used for the request and the response.
        this.putResource(_targetClass, _targetClass, _resourcePutRequestParams, _callbacks);
    }

    /**
     * Wrapper to {@link #putResourceRun(Class, Class, AbstractPutRequestParamSet, PutRequestCallBack[])}
     */
    public <T extends AbstractResource, R extends AbstractResource> void putResource(final Class<T> _targetClass, final Class<R> _returnClass, final AbstractPutRequestParamSet<T> _resourcePutRequestParams, final PutRequestCallBack<R>... _callbacks) {
        // Queues the PUT and returns at once.
        this.networkActionsExecutor.postRunnable(new Runnable() {

            @Override
            public void run() {
                putResourceRun(_targetClass, _returnClass, _resourcePutRequestParams, _callbacks);

            }
        });
    }

    private <T extends AbstractResource> void putResourceRun(final Class<T> _targetClass, final AbstractPutRequestParamSet<T> _resourcePutRequestParams, final PutRequestCallBack<T>... _callbacks) {
        // Private single-class form for code already on a worker thread, such as the profile edits
        // posted to the session queue.
        this.putResourceRun(_targetClass, _targetClass, _resourcePutRequestParams, _callbacks);
    }

    /**
     * @param _targetClass
     * @param _resourcePutRequestParams
     * @param _callbacks
     */
    private <T extends AbstractResource, R extends AbstractResource> void putResourceRun(final Class<T> _targetClass, final Class<R> _returnClass, final AbstractPutRequestParamSet<T> _resourcePutRequestParams, final PutRequestCallBack<R>... _callbacks) {
        // Reinitialises the callbacks before the request.
        RequestBatchCallBack.callReinitRequestCompletedFlag(_callbacks);

        SLMAPIRequestProcess<T, R> process = new SLMAPIRequestProcess<T, R>(this) {

            @NonNull
            @Override
            protected SLMAPIWebServiceCaller.SLMAPIRequestResponse<R> performRequest(String requestSessionParam, Class<R> classRef) {
                // The response is parsed into the return class. For example, putFriendRequest
                // sends a FriendRequest PUT and reads a PlainTextResource.
                return SLMAPIBridge.this.wsCaller.putResource(requestSessionParam, classRef, _resourcePutRequestParams);
            }
        };

        process.runRequestProcess(_targetClass, _returnClass, _resourcePutRequestParams, new RequestBatchCallBack<R>(_callbacks));
    }

    /**
     * PUT request to change the provided list of persona attribute fields
     *
     * @param fieldsList
     * @param _callbacks
     */
    public void putCurrentUserPersonaAttributeData(List<Tuple2NN<Integer, Object>> fieldsList, PutRequestCallBack<PlainTextResource>... _callbacks) {
        // All tuples go out in one bulk request through the list-style PUT helper, and the reply
        // is plain text.
        this.putResourceListS(PersonaAttribute.class, PlainTextResource.class, new PersonaAttributeBulkPutRequestParamSet(fieldsList), _callbacks);

    }

    /**
     * The five notification setters below each build a new parameter set with one field and send
     * it through putResource on the executor, not on the session queue.
     */
    public void putCurrentUserNotifPrefGlobal(boolean notify, PutRequestCallBack<User>... _callback) {
        UserPutRequestParamSet putReqParams = new UserPutRequestParamSet(this.properties.isIntegrationDevEnv());
        // Only global_notify is given a value, so this request carries just that one preference.
        putReqParams.global_notify.setValue(notify);
        this.putResource(User.class, putReqParams, _callback);
    }

    public void putCurrentUserNotifPrefCampusWall(boolean notify, PutRequestCallBack<User>... _callback) {
        UserPutRequestParamSet putReqParams = new UserPutRequestParamSet(this.properties.isIntegrationDevEnv());
        putReqParams.campus_wall_notify.setValue(notify);
        this.putResource(User.class, putReqParams, _callback);
    }

    public void putCurrentUserNotifPrefGroupWall(boolean notify, PutRequestCallBack<User>... _callback) {
        UserPutRequestParamSet putReqParams = new UserPutRequestParamSet(this.properties.isIntegrationDevEnv());
        putReqParams.group_wall_notify.setValue(notify);
        this.putResource(User.class, putReqParams, _callback);
    }

    public void putCurrentUserNotifPrefAnnouncements(boolean notify, PutRequestCallBack<User>... _callback) {
        UserPutRequestParamSet putReqParams = new UserPutRequestParamSet(this.properties.isIntegrationDevEnv());
        putReqParams.announcement_notify.setValue(notify);
        this.putResource(User.class, putReqParams, _callback);
    }

    public void putCurrentUserNotifPrefChat(boolean notify, PutRequestCallBack<User>... _callback) {
        UserPutRequestParamSet putReqParams = new UserPutRequestParamSet(this.properties.isIntegrationDevEnv());
        putReqParams.chat_notify.setValue(notify);
        this.putResource(User.class, putReqParams, _callback);
    }

    /**
     * Posted to the session queue and run there through putResourceRun, so this edit shares a
     * thread with connect and logout instead of using the executor.
     */
    public void putUserCoverPicture(final String _imageUrl, final PutRequestCallBack<User>... _callbacks) {
        this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {

            @Override
            public void run() {
                UserPutRequestParamSet putRequestParams = new UserPutRequestParamSet(SLMAPIBridge.this.properties.isIntegrationDevEnv());
                // The parameter set is built inside the runnable, on the queue thread.
                putRequestParams.cover_photo_url.setValue(_imageUrl);
                SLMAPIBridge.this.putResourceRun(User.class, putRequestParams, _callbacks);
            }
        });
    }

    /**
     * The int visibility value is passed through unchanged.
     */
    public void putCurrentUserMemberShipVisibility(final int _memberShipVisibility, final PutRequestCallBack<User>... _callbacks) {
        this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {

            @Override
            public void run() {
                UserPutRequestParamSet putRequestParams = new UserPutRequestParamSet(SLMAPIBridge.this.properties.isIntegrationDevEnv());
                putRequestParams.is_membership_visible.setValue(_memberShipVisibility);
                SLMAPIBridge.this.putResourceRun(User.class, putRequestParams, _callbacks);
            }
        });
    }

    /**
     * Same queued pattern as the membership setter, writing user_cal_share.
     */
    public void putCurrentUserTimetableVisibility(final int _timetableVisibility, final PutRequestCallBack<User>... _callbacks) {
        this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {

            @Override
            public void run() {
                UserPutRequestParamSet putRequestParams = new UserPutRequestParamSet(SLMAPIBridge.this.properties.isIntegrationDevEnv());
                putRequestParams.user_cal_share.setValue(_timetableVisibility);
                SLMAPIBridge.this.putResourceRun(User.class, putRequestParams, _callbacks);
            }
        });
    }

    /**
     * Sends 1 for true and 0 for false.
     */
    public void putCurrentUserReceiveSocialEmails(boolean enabled, PutRequestCallBack<User>... _callback) {
        UserPutRequestParamSet user_put = new UserPutRequestParamSet(this.properties.isIntegrationDevEnv());
        user_put.receive_app_social_emails.setValue(enabled ? 1 : 0);
        this.putResource(User.class, user_put, _callback);
    }

    /**
     * put the new first name in the data
     *
     * @param _firstName
     * @param _callbacks
     */
    public void putUserFirstName(final String _firstName, final PutRequestCallBack<User>... _callbacks) {
        // Queued on the session queue like the other name and picture edits. Each sets a single
        // field.
        this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {

            @Override
            public void run() {
                UserPutRequestParamSet putRequestParams = new UserPutRequestParamSet(SLMAPIBridge.this.properties.isIntegrationDevEnv());
                putRequestParams.firstname.setValue(_firstName);
                SLMAPIBridge.this.putResourceRun(User.class, putRequestParams, _callbacks);
            }
        });
    }

    /**
     * put the new last name in the data
     */
    public void putUserLastName(final String _lastName, final PutRequestCallBack<User>... _callbacks) {
        this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {

            @Override
            public void run() {
                UserPutRequestParamSet putRequestParams = new UserPutRequestParamSet(SLMAPIBridge.this.properties.isIntegrationDevEnv());
                putRequestParams.lastname.setValue(_lastName);
                SLMAPIBridge.this.putResourceRun(User.class, putRequestParams, _callbacks);
            }
        });
    }

    /**
     * put the new user looking for in the data
     */
    public void putUserLookingFor(final String _lookingFor, final PutRequestCallBack<User>... _callbacks) {
        this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {

            @Override
            public void run() {
                UserPutRequestParamSet putRequestParams = new UserPutRequestParamSet(SLMAPIBridge.this.properties.isIntegrationDevEnv());
                putRequestParams.looking_for.setValue(_lookingFor);
                SLMAPIBridge.this.putResourceRun(User.class, putRequestParams, _callbacks);
            }
        });
    }

    /**
     * The two-argument constructor targets another user by id. block is 0 here and 1 in
     * putUserBlock.
     */
    public void putUserUnblock(final int _userId, final PutRequestCallBack<User>... _callbacks) {
        this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {

            @Override
            public void run() {
                UserPutRequestParamSet putRequestParams = new UserPutRequestParamSet(SLMAPIBridge.this.properties.isIntegrationDevEnv(), _userId);
                putRequestParams.block.setValue(0);
                SLMAPIBridge.this.putResourceRun(User.class, putRequestParams, _callbacks);
            }
        });
    }

    /**
     * put the new user profile picture in the data
     */
    public void putUserProfilePicture(final String _imageUrl, final String _imageThumbUrl, final PutRequestCallBack<User>... _callbacks) {
        // Both image URLs go in one request.
        this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {

            @Override
            public void run() {
                UserPutRequestParamSet putRequestParams = new UserPutRequestParamSet(SLMAPIBridge.this.properties.isIntegrationDevEnv());
                putRequestParams.avatar_url.setValue(_imageUrl);
                putRequestParams.avatar_thumb_url.setValue(_imageThumbUrl);
                SLMAPIBridge.this.putResourceRun(User.class, putRequestParams, _callbacks);
            }
        });
    }

    /**
     * put the new user school id in the data
     */
    public void putUserSchoolId(final int _schoolId, final PutRequestCallBack<User>... _callbacks) {
        // Changes the user's school. It runs on the session queue like the other profile edits.
        this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {

            @Override
            public void run() {
                UserPutRequestParamSet putRequestParams = new UserPutRequestParamSet(SLMAPIBridge.this.properties.isIntegrationDevEnv());
                putRequestParams.school_id.setValue(_schoolId);
                SLMAPIBridge.this.putResourceRun(User.class, putRequestParams, _callbacks);
            }
        });
    }

    public void putGCMRegistrationID(@Nullable Integer schoolId, String gcmRegistrationId, boolean activate, PutRequestCallBack<GCMRegistrationID> _callback) {

        // The nullable school id goes straight to the parameter-set constructor.
        GCMRegistrationIDPutRequestParamSet putRequestParams = new GCMRegistrationIDPutRequestParamSet(schoolId, gcmRegistrationId);
        // activate becomes 1 or 0.
        putRequestParams.is_activated.setValue(activate ? 1 : 0);

        this.putResource(GCMRegistrationID.class, putRequestParams, _callback);

    }

    /**
     * Sets school_id explicitly and no account id, unlike putAcademicAccount, which targets an
     * existing account by id. The username may be null.
     */
    public void putAcademicAccountForAuth(int schoolId, @Nullable String universitySystemUsername, @NonNull String universitySystemPassword, PutRequestCallBack<AcademicAccount>... callbacks) {
        AcademicAccountPutRequestParamSet putRequestParams = new AcademicAccountPutRequestParamSet(this.properties.isIntegrationDevEnv());
        putRequestParams.school_id.setValue(schoolId);
        putRequestParams.account_username.setValue(universitySystemUsername);
        putRequestParams.account_password.setValue(universitySystemPassword);

        this.putResource(AcademicAccount.class, putRequestParams, callbacks);
    }

    /**
     * Single-class form: the list elements are the target type.
     */
    public <T extends AbstractResource> void getResourceList(final Class<T> _targetClass, AbstractGetRequestParamSet<T> _resourceGetRequestParams, final GetRequestCallBack<ResourcesListResource<T>>... _callbacks) {
        this.getResourceList(_targetClass, _targetClass, _resourceGetRequestParams, _callbacks);
    }

    /**
     * This is the method all GET request for lists of values should end up calling so that it is always run on the network actions executor !
     *
     * @param _targetClass
     * @param _resourceGetRequestParams
     */
    public <T extends AbstractResource, R extends AbstractResource> void getResourceList(final Class<T> _targetClass, final Class<R> _returnClass, final AbstractGetRequestParamSet<T> _resourceGetRequestParams, final GetRequestCallBack<ResourcesListResource<R>>... _callbacks) {
        // Queues the list GET and returns.
        this.networkActionsExecutor.postRunnable(new Runnable() {

            @Override
            public void run() {
                SLMAPIBridge.this.getResourceListRun(_targetClass, _returnClass, _resourceGetRequestParams, _callbacks);

            }
        });
    }

    /**
     * @param _targetClass
     * @param _returnClass
     * @param _resourceGetRequestParams
     * @param _callbacks
     */
    private <T extends AbstractResource, R extends AbstractResource> void getResourceListRun(final Class<T> _targetClass, final Class<R> _returnClass, final AbstractGetRequestParamSet<T> _resourceGetRequestParams, final GetRequestCallBack<ResourcesListResource<R>>... _callbacks) {

        // Reinitialises the callbacks, which getFullResourceList depends on because it reuses one
        // page callback.
        RequestBatchCallBack.callReinitRequestCompletedFlag(_callbacks);
        SLMAPIRequestProcess<T, ResourcesListResource<R>> process = new SLMAPIRequestProcess<T, ResourcesListResource<R>>(this) {

            @NonNull
            @Override
            protected SLMAPIWebServiceCaller.SLMAPIRequestResponse<ResourcesListResource<R>> performRequest(String requestSessionParam, Class<ResourcesListResource<R>> classRef) {
                // The element class is captured from the enclosing call. classRef matches the null
                // passed below.
                return SLMAPIBridge.this.wsCaller.getResourceList(requestSessionParam, _returnClass, _resourceGetRequestParams);
            }
        };

        // Passes null for the return class because the list type has no class literal.
        process.runRequestProcess(_targetClass, null, _resourceGetRequestParams, new RequestBatchCallBack<ResourcesListResource<R>>(_callbacks));
    }

    /**
     * Single-class form of the paginated list GET.
     */
    public <T extends AbstractResource> void getPaginatedResourceList(final Class<T> _targetClass, AbstractGetRequestParamSet<T> _resourceGetRequestParams, final GetRequestCallBack<PaginatedResourcesListResource<T>>... _callbacks) {
        this.getPaginatedResourceList(_targetClass, _targetClass, _resourceGetRequestParams, _callbacks);
    }

    /**
     * This is the method all GET request for paginated lists of values should end up calling so that it is always run on the network actions executor !
     *
     * @param _targetClass
     * @param _resourceGetRequestParams
     */
    public <T extends AbstractResource, R extends AbstractResource> void getPaginatedResourceList(final Class<T> _targetClass, final Class<R> _returnClass, final AbstractGetRequestParamSet<T> _resourceGetRequestParams, final GetRequestCallBack<PaginatedResourcesListResource<R>>... _callbacks) {
        this.networkActionsExecutor.postRunnable(new Runnable() {

            @Override
            public void run() {
                SLMAPIBridge.this.getPaginatedResourceListRun(_targetClass, _returnClass, _resourceGetRequestParams, _callbacks);

            }
        });
    }

    /**
     * @param _targetClass
     * @param _returnClass
     * @param _resourceGetRequestParams
     * @param _callbacks
     */
    private <T extends AbstractResource, R extends AbstractResource> void getPaginatedResourceListRun(final Class<T> _targetClass, final Class<R> _returnClass, final AbstractGetRequestParamSet<T> _resourceGetRequestParams, final GetRequestCallBack<PaginatedResourcesListResource<R>>... _callbacks) {

        // Reinitialises the callbacks before the paginated request.
        RequestBatchCallBack.callReinitRequestCompletedFlag(_callbacks);

        SLMAPIRequestProcess<T, PaginatedResourcesListResource<R>> process = new SLMAPIRequestProcess<T, PaginatedResourcesListResource<R>>(this) {

            @NonNull
            @Override
            protected SLMAPIWebServiceCaller.SLMAPIRequestResponse<PaginatedResourcesListResource<R>> performRequest(String requestSessionParam, Class<PaginatedResourcesListResource<R>> classRef) {
                // Elements are parsed as _returnClass, and wsCaller returns them wrapped in a
                // PaginatedResourcesListResource.
                return SLMAPIBridge.this.wsCaller.getPaginatedResourceList(requestSessionParam, _returnClass, _resourceGetRequestParams);
            }
        };

        // The diamond operator infers the paginated list callback type.
        process.runRequestProcess(_targetClass, null, _resourceGetRequestParams, new RequestBatchCallBack<>(_callbacks));
    }

    // ===
    // object level methods
    // ===


    public void getCurrentUser(GetRequestCallBack<User>... _callbacks) {
        // Uses the session queue, so the user GET and the cache update both happen on the thread
        // that owns the cache.
        this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {

            @Override
            public void run() {
                SLMAPIBridge.this.getCurrentUserRun(_callbacks);
            }
        });
    }

    /**
     * <b>!!!! RUN ON THE QUEUE THREAD !!!!</b>
     */
    private void getCurrentUserRun(final GetRequestCallBack<User>... _callbacks) {

        // No user_id is set, unlike getUserFromId.
        UserGetRequestParamSet getReqParams = new UserGetRequestParamSet(this.properties.isIntegrationDevEnv());

        // An internal callback sits in front of the caller's, so the cache is updated before the
        // caller's callbacks receive the user.
        this.getResourceRun(User.class, getReqParams, new GetRequestCallBack<User>() {

            @Override
            public void requestResult(User _user, int code, String message) {
                //update cache if the request successfully returned the current resource
                if (_user != null) {
                    // Only a successful result overwrites the cached user. A failure keeps the
                    // previous one.
                    SLMAPIBridge.this.userCredentialsCache.setUser(_user);
                }
                // Passes the same user, code and message on to every caller callback.
                RequestBatchCallBack.callRequestCompletedOnCallbacks(_user, code, message, _callbacks);
            }

        });
    }

    // ===
    // Object specific methods
    // ===

    // == User related

    public void getUserFromId(final int userId, GetRequestCallBack<User> _callback) {
        // user_id selects another user, and with_friends asks for that user's friends as well.
        UserGetRequestParamSet getReqParams = new UserGetRequestParamSet(this.properties.isIntegrationDevEnv());
        getReqParams.user_id.setValue(userId);
        getReqParams.with_friends.setValue(1);
        this.getResource(User.class, getReqParams, _callback);
    }

    public void deleteCurrentUser(String reason, DeleteRequestCallBack<User> _callback) {
        // The reason is sent with the account deletion.
        UserDeleteRequestParamSet d = new UserDeleteRequestParamSet();
        d.reason.setValue(reason);
        this.deleteResource(User.class, d, _callback);
    }

    public void putUserPassword(final String newPassword, String currentPassword, final PutRequestCallBack<User> _callback) {
        // The current password is hashed and lowercased, the same format
        // putUserPasswordFromExistingPasswordMD5 uses for the new one.
        String currentPasswordHash = Utils.stringToMD5(currentPassword);
        currentPasswordHash = Utils.toLowerCase(currentPasswordHash);
        this.putUserPasswordFromExistingPasswordMD5(newPassword, currentPasswordHash, _callback);
    }

    public void putUserPasswordFromExistingPasswordMD5(final String _newPassword, final String _currentPasswordMD5, final PutRequestCallBack<User> _callback) {
        // Runs on the session queue, so the credential cache is changed on the thread that owns
        // it.
        this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {

            @Override
            public void run() {
                UserPutRequestParamSet sp = new UserPutRequestParamSet(SLMAPIBridge.this.properties.isIntegrationDevEnv());
                // Computed once and kept final, so the callback below caches exactly the hash that
                // was sent.
                final String newPasswordHash = Utils.toLowerCase(Utils.stringToMD5(_newPassword));
                sp.new_password.setValue(newPasswordHash);
                // Sent exactly as the caller supplied it. putUserPassword lowercases it before
                // calling this method.
                sp.current_password.setValue(_currentPasswordMD5);

                SLMAPIBridge.this.putResourceRun(User.class, sp, new PutRequestCallBack<User>() {

                    @Override
                    public void requestResult(User _newUser, int code, String message) {
                        // Only on success are the cached user and the cached hash replaced. The
                        // email and enforced school id carry over, so later cached reconnects use
                        // the new password.
                        if (_newUser != null) {
                            SLMAPIBridge.this.userCredentialsCache.setUser(_newUser);
                            //now that we have the new user, update the cache
                            SLMAPIBridge.this.userCredentialsCache.cacheUserInfos(SLMAPIBridge.this.userCredentialsCache.getUserEmail(), newPasswordHash, SLMAPIBridge.this.userCredentialsCache.getEnforcedSchoolId());
                        }

                    }
                }, _callback);
            }
        });
    }

    /**
     * Sent through putResource on the executor, not through the session queue.
     */
    public void putUserSchoolPersonaId(int schoolPersonaId, final PutRequestCallBack<User>... _callbacks) {
        UserPutRequestParamSet sp = new UserPutRequestParamSet(properties.isIntegrationDevEnv());
        sp.school_persona_id.setValue(schoolPersonaId);
        this.putResource(User.class, sp, _callbacks);
    }


    /**
     * The target is another user, given by id, with block set to 1.
     */
    public void putUserBlock(final int _userId, final PutRequestCallBack<User>... _callbacks) {
        this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {

            @Override
            public void run() {
                UserPutRequestParamSet putRequestParams = new UserPutRequestParamSet(SLMAPIBridge.this.properties.isIntegrationDevEnv(), _userId);
                putRequestParams.block.setValue(1);
                SLMAPIBridge.this.putResourceRun(User.class, putRequestParams, _callbacks);
            }
        });
    }

    /**
     * Sets unfriend to 1 for the target user, through the session queue.
     */
    public void putUserUnfriend(final int _userId, final PutRequestCallBack<User>... _callbacks) {
        this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {

            @Override
            public void run() {
                UserPutRequestParamSet putRequestParams = new UserPutRequestParamSet(SLMAPIBridge.this.properties.isIntegrationDevEnv(), _userId);
                putRequestParams.unfriend.setValue(1);
                SLMAPIBridge.this.putResourceRun(User.class, putRequestParams, _callbacks);
            }
        });
    }

    /**
     * retrieve the list of the user friends as a ResourcesListResource<User>
     */
    public void getUserFriends(final int currentUserId, final int userId, final int start, final int end, final GetRequestCallBack<ResourcesListResource<User>> _callback) {

        final UserGetRequestParamSet getReqParams = new UserGetRequestParamSet(this.properties.isIntegrationDevEnv());

        // Two request shapes. The current user's friends come from a User list query. Another
        // user's friends come from a single User GET with the friends embedded.
        if (currentUserId == userId) {
            //// list the current user friends
            getReqParams.start_end.setValue(new Tuple2NN<>(start, end));
            // friends_only restricts the list to the current user's friends. The range goes out as
            // one start_end tuple.
            getReqParams.friends_only.setValue(1);
            this.getResourceList(User.class, getReqParams, _callback);
        } else {
            //// get the other user with his friends, using the start and end parameter
            getReqParams.user_id.setValue(userId);
            // with_friends asks for the other user's friend list in the same response.
            getReqParams.with_friends.setValue(1);
            // On this path the range goes out as separate start and end fields instead of
            // start_end.
            getReqParams.start.setValue(start);
            getReqParams.end.setValue(end);
            this.getResource(User.class, getReqParams, new GetRequestCallBack<User>() {

                @Override
                public void requestResult(User user, int code, String message) {
                    ResourcesListResource<User> users = null;
                    if (user != null) {
                        // Wraps the embedded friend_list. The result stays null when the GET
                        // fails, matching the null-on-failure result of the other branch.
                        users = new ResourcesListResource<>(user.friend_list);
                    }

                    // Code and message are passed on untouched.
                    RequestBatchCallBack.callRequestCompletedOnCallbacks(users, code, message, _callback);
                }

            });
        }
    }

    public void getUsersFromSocialGroupId(final int groupId, final int start, final int end, final GetRequestCallBack<ResourcesListResource<User>>... _callbacks) {
        final UserGetRequestParamSet getReqParams = new UserGetRequestParamSet(this.properties.isIntegrationDevEnv());

        // Filters the user list by social group, within the given index range.
        getReqParams.start_end.setValue(new Tuple2NN<>(start, end));
        getReqParams.group_id.setValue(groupId);

        this.getResourceList(User.class, getReqParams, _callbacks);
    }

    public void getUserListFromName(String searchString, int end, final GetRequestCallBack<ResourcesListResource<User>> _callback) {
        final UserGetRequestParamSet getReqParams = new UserGetRequestParamSet(this.properties.isIntegrationDevEnv());

        getReqParams.name.setValue(searchString);
        // The range starts at 1, so end is the largest number of names returned. For example, end
        // 20 asks for up to 20 users.
        getReqParams.start_end.setValue(new Tuple2NN<>(1, end));

        this.getResourceList(User.class, getReqParams, _callback);
    }


    /**
     * Lets getFullResourceList page through any list. An implementation issues one ranged request
     * for the indices it is given and returns the page through the callback.
     */
    public static abstract class FullResourceListFetcher<R extends AbstractResource> {
        /**
         * Page size. A page of exactly this many items is taken to mean more may follow.
         */
        private static final int FULL_LIST_RETRIEVE_BATCH_COUNT = 10000;

        public abstract void getResourceList(int startIndex, int endIndex, GetRequestCallBack<ResourcesListResource<R>> _callback);
    }

    /**
     * this method will fetch batches until all data is retrieved
     * expect no callback until this is completed
     *
     * @param _resourcesFetcher
     * @param _callback
     */
    public <R extends AbstractResource> void getFullResourceList(final FullResourceListFetcher<R> _resourcesFetcher, final GetRequestCallBack<ResourcesListResource<R>> _callback) {

        // Collects items across all pages. The caller receives it only after the last page.
        final ResourcesListResource<R> result = new ResourcesListResource<>(new ArrayList<R>());

        // Indices start at 1 and are inclusive, so the first page covers 1 to 10000.
        _resourcesFetcher.getResourceList(1, FullResourceListFetcher.FULL_LIST_RETRIEVE_BATCH_COUNT, new GetRequestCallBack<ResourcesListResource<R>>() {
            // Running total across pages. It is kept on this callback instance, which is passed
            // again for every page.
            private int retrievedCalendarCount = 0;

            @Override
            public void requestResult(ResourcesListResource<R> list, int code, String message) {
                // A failed page ends the whole fetch. Items from earlier pages are dropped, and
                // the caller gets null with that page's code and message.
                if (list == null) {
                    _callback.requestCompleted(null, code, message);
                } else {
                    //add the result to the list
                    result.resourcesList.addAll(list.resourcesList);
                    // After two full pages the total is 20000, so the next range starts at 20001.
                    this.retrievedCalendarCount += list.resourcesList.size();
                    // A full page triggers the next range. Pages of 10000 and 2500 give the
                    // requests 1 to 10000 and 10001 to 20000, then completion with 12500 items.
                    // When the total is an exact multiple of 10000, one more request is made, and
                    // its shorter page ends the loop.
                    if (list.resourcesList.size() == FullResourceListFetcher.FULL_LIST_RETRIEVE_BATCH_COUNT) {
                        // Passes this same callback, so the running total carries over to the next
                        // page.
                        _resourcesFetcher.getResourceList(this.retrievedCalendarCount + 1, this.retrievedCalendarCount + FullResourceListFetcher.FULL_LIST_RETRIEVE_BATCH_COUNT, this);
                    } else {
                        // Calls requestCompleted directly with the collected list and the last
                        // page's code and message.
                        _callback.requestCompleted(result, code, message);
                    }
                }
            }

        });
    }

    // == inbox related

    public void getCurrentUserInboxById(int inboxId, GetRequestCallBack<UserInbox> _callback) {

        UserInboxGetRequestParamSet getReqParams = new UserInboxGetRequestParamSet();

        getReqParams.inbox_id.setValue(inboxId);
        // Asks for the other participant's user resource together with the inbox.
        getReqParams.with_other_user_resource.setValue(1);

        this.getResource(UserInbox.class, getReqParams, _callback);
    }

    public void getCurrentUserInboxList(int start, int end, final GetRequestCallBack<ResourcesListResource<UserInbox>> _callback) {
        UserInboxGetRequestParamSet getReqParams = new UserInboxGetRequestParamSet();

        getReqParams.start_end.setValue(new Tuple2NN<>(start, end));
        getReqParams.with_other_user_resource.setValue(1);

        this.getResourceList(UserInbox.class, getReqParams, _callback);
    }


    /**
     * The block list comes from the inbox endpoint with blocked_only set. Each inbox's other_user
     * is copied into a User list.
     */
    public void getCurrentUserBlockList(final GetRequestCallBack<ResourcesListResource<User>> _callback) {
        UserInboxGetRequestParamSet getReqParams = new UserInboxGetRequestParamSet();

        // with_other_user_resource is needed because the result is built only from the embedded
        // other_user objects.
        getReqParams.blocked_only.setValue(1);
        getReqParams.with_other_user_resource.setValue(1);

        this.getResourceList(UserInbox.class, getReqParams, new GetRequestCallBack<ResourcesListResource<UserInbox>>() {

            @Override
            public void requestResult(ResourcesListResource<UserInbox> userInboxResList, int code, String message) {
                ResourcesListResource<User> users = null;
                if (userInboxResList != null) {
                    List<User> userList = new ArrayList<>();
                    for (UserInbox userInbox : userInboxResList.resourcesList) {
                        // Copied as is, so an inbox without an embedded other_user adds null to
                        // the list.
                        userList.add(userInbox.other_user);
                    }
                    users = new ResourcesListResource<>(userList);
                }

                // The list is null on failure, and the code and message are passed on.
                RequestBatchCallBack.callRequestCompletedOnCallbacks(users, code, message, _callback);
            }
        });
    }

    // == friend request related


    public void getFriendRequestIncoming(final int start, final int end, final GetRequestCallBack<ResourcesListResource<FriendRequest>> _callback) {

        FriendRequestGetRequestParamSet getReqParams = new FriendRequestGetRequestParamSet();

        getReqParams.start_end.setValue(new Tuple2NN<>(start, end));
        getReqParams.with_other_user_resource.setValue(1);

        this.getResourceList(FriendRequest.class, getReqParams, _callback);
    }

    /**
     * Overload that filters by one other user instead of an index range.
     */
    public void getFriendRequestIncoming(final int other_user_id, final GetRequestCallBack<ResourcesListResource<FriendRequest>> _callback) {

        FriendRequestGetRequestParamSet getReqParams = new FriendRequestGetRequestParamSet();

        getReqParams.other_user_id.setValue(other_user_id);
        getReqParams.with_other_user_resource.setValue(1);

        this.getResourceList(FriendRequest.class, getReqParams, _callback);
    }

    public void postFriendRequest(final int userId, final PostRequestCallBack<FriendRequest> _callback) {

        // The target user id goes in through the constructor.
        FriendRequestPostRequestParamSet postRequestParams = new FriendRequestPostRequestParamSet(userId);

        this.postResource(FriendRequest.class, postRequestParams, _callback);
    }

    public void putFriendRequest(final int _requestId, final boolean _answer, final PutRequestCallBack<PlainTextResource>... _callbacks) {

        FriendRequestPutRequestParamSet putRequestParams = new FriendRequestPutRequestParamSet(_requestId);
        // The answer becomes 1 or 0. The reply is read as plain text, not as a FriendRequest.
        putRequestParams.answer.setValue(_answer ? 1 : 0);

        this.putResource(FriendRequest.class, PlainTextResource.class, putRequestParams, _callbacks);
    }

    // == conversation related


    public void getUserChatMessages(int conversationId, int start, int end, final GetRequestCallBack<ResourcesListResource<UserChatMessage>>... _callbacks) {

        UserChatMessageGetRequestParamSet getReqParams = new UserChatMessageGetRequestParamSet();

        getReqParams.start_end.setValue(new Tuple2NN<>(start, end));
        // The conversation id is sent in the user_id field.
        getReqParams.user_id.setValue(conversationId);

        this.getResourceList(UserChatMessage.class, getReqParams, _callbacks);
    }

    public void deleteChatMessage(int messageId, DeleteRequestCallBack<UserChatMessage> _callback) {
        // Deletes one message by id. deleteChatMessageBulk uses other_user_id instead.
        UserChatMessageDeleteRequestParamSet d = new UserChatMessageDeleteRequestParamSet();
        d.message_id.setValue(messageId);
        this.deleteResource(UserChatMessage.class, d, _callback);
    }

    public void deleteChatMessageBulk(int otherUserId, DeleteRequestCallBack<UserChatMessage> _callback) {
        // Selects the messages by the other participant rather than by message id.
        UserChatMessageDeleteRequestParamSet d = new UserChatMessageDeleteRequestParamSet();
        d.other_user_id.setValue(otherUserId);
        this.deleteResource(UserChatMessage.class, d, _callback);
    }

    /**
     * Sign-up tied to an academic account. The password here goes to the parameter set as given,
     * without hashing.
     */
    public void postUser(String device_identifier, int school_id, @Nullable Integer school_persona_id, int academic_account_integration_id, String academic_account_username, String academic_account_password, PostRequestCallBack<User> _callback) {


        UserPostRequestParamSet postRequestParams = new UserPostRequestParamSet(this.properties.isIntegrationDevEnv());
        postRequestParams.device_identifier.setValue(device_identifier);
        postRequestParams.school_id.setValue(school_id);
        postRequestParams.school_persona_id.setValue(school_persona_id);

        postRequestParams.integration_data_id.setValue(academic_account_integration_id);
        postRequestParams.academic_account_username.setValue(academic_account_username);
        postRequestParams.academic_account_password.setValue(academic_account_password);

        this.postResource(User.class, postRequestParams, _callback);
    }

    /**
     * Sign-up with email. The password is hashed before it is sent.
     */
    public void postUser(String device_identifier, int school_id, @Nullable Integer school_persona_id, String email, String password, String firstname, String lastname, PostRequestCallBack<User> _callback) {


        UserPostRequestParamSet postRequestParams = new UserPostRequestParamSet(this.properties.isIntegrationDevEnv());
        postRequestParams.device_identifier.setValue(device_identifier);
        postRequestParams.school_id.setValue(school_id);
        postRequestParams.school_persona_id.setValue(school_persona_id);

        // Hashed with Utils.stringToMD5 and not lowercased, unlike the change-password path.
        postRequestParams.password.setValue(Utils.stringToMD5(password));
        postRequestParams.email.setValue(email);
        postRequestParams.firstname.setValue(firstname);
        postRequestParams.lastname.setValue(lastname);

        this.postResource(User.class, postRequestParams, _callback);
    }


    // == Social Group related

    public void getSocialGroup(final int _socialGroupId, GetRequestCallBack<SocialGroup> _callback) {

        SocialGroupGetRequestParamSet getReqParams = new SocialGroupGetRequestParamSet();
        getReqParams.group_id.setValue(_socialGroupId);

        this.getResource(SocialGroup.class, getReqParams, _callback);
    }

    public void getSocialGroupThread(final int threadId, final GetRequestCallBack<SocialGroupThread> _callback) {
        SocialGroupThreadGetRequestParamSet p = new SocialGroupThreadGetRequestParamSet();
        p.thread_id.setValue(threadId);
        this.getResource(SocialGroupThread.class, p, _callback);
    }

    public void getSocialGroups(int start, int end, Integer groupType, GetRequestCallBack<ResourcesListResource<SocialGroup>> _callback) {
        SocialGroupGetRequestParamSet p = new SocialGroupGetRequestParamSet();
        p.start_end.setValue(new Tuple2NN<>(start, end));
        // groupType may be null and is passed through.
        p.group_type.setValue(groupType);
        this.getResourceList(SocialGroup.class, p, _callback);
    }

    public void getSocialGroupThreads(int groupId, int startIndex, int endIndex, String searchStr, GetRequestCallBack<ResourcesListResource<SocialGroupThread>>... _callback) {
        SocialGroupThreadGetRequestParamSet p = new SocialGroupThreadGetRequestParamSet();
        p.group_id.setValue(groupId);
        p.start_end.setValue(new Tuple2NN<>(startIndex, endIndex));
        // Blank or whitespace-only search strings are not sent.
        if (!Utils.isTrimmedStringNullOrEmpty(searchStr)) {
            p.search_str.setValue(searchStr);
        }
        this.getResourceList(SocialGroupThread.class, p, _callback);
    }

    public void getSocialGroupThreadComments(int threadId, int start, int end, GetRequestCallBack<ResourcesListResource<SocialGroupComment>>... _callbacks) {
        SocialGroupCommentGetRequestParamSet p = new SocialGroupCommentGetRequestParamSet();
        p.thread_id.setValue(threadId);
        p.start_end.setValue(new Tuple2NN<>(start, end));
        this.getResourceList(SocialGroupComment.class, p, _callbacks);
    }

    public void getSocialGroupByStoreId(final int storeId, int groupType, GetRequestCallBack<ResourcesListResource<SocialGroup>>... _callbacks) {
        SocialGroupGetRequestParamSet getReqParams = new SocialGroupGetRequestParamSet();
        getReqParams.store_id.setValue(storeId);
        getReqParams.group_type.setValue(groupType);
        this.getResourceList(SocialGroup.class, getReqParams, _callbacks);
    }

    public void getSocialGroupByCalendarId(final int _calendarId, GetRequestCallBack<ResourcesListResource<SocialGroup>>... _callbacks) {
        SocialGroupGetRequestParamSet getReqParams = new SocialGroupGetRequestParamSet();
        getReqParams.calendar_id.setValue(_calendarId);
        this.getResourceList(SocialGroup.class, getReqParams, _callbacks);
    }

    public void putSocialGroupMembership(int groupId, boolean join, PutRequestCallBack<SocialGroup>... _callbacks) {
        // On the next line a conditional picks either the join field or the leave field and sets
        // it to 1. The other field gets no value.
        SocialGroupPutRequestParamSet put_p = new SocialGroupPutRequestParamSet(groupId);
        (join ? put_p.join : put_p.leave).setValue(1);
        this.putResource(SocialGroup.class, put_p, _callbacks);
    }

    public void putSocialGroupMembershipVisibility(int groupId, boolean visible, PutRequestCallBack<SocialGroup> _callback) {
        SocialGroupPutRequestParamSet put_p = new SocialGroupPutRequestParamSet(groupId);
        // visible becomes 1 or 0.
        put_p.is_membership_visible.setValue(visible ? 1 : 0);
        this.putResource(SocialGroup.class, put_p, _callback);
    }

    public void putSocialGroupReceiveNotifications(int groupId, boolean receiveNotifications, PutRequestCallBack<SocialGroup> _callback) {
        SocialGroupPutRequestParamSet put_p = new SocialGroupPutRequestParamSet(groupId);
        put_p.receive_notification.setValue(receiveNotifications ? 1 : 0);
        this.putResource(SocialGroup.class, put_p, _callback);
    }

    public void getSocialGroupThreadComment(int commentId, GetRequestCallBack<SocialGroupComment>... _callbacks) {
        SocialGroupCommentGetRequestParamSet getReqParams = new SocialGroupCommentGetRequestParamSet();
        getReqParams.comment_id.setValue(commentId);
        this.getResource(SocialGroupComment.class, getReqParams, _callbacks);
    }

    public void postSocialGroupThread(int groupId, String threadMessage, List<String> imageUrlList, PostRequestCallBack<SocialGroupThread>... _callbacks) {
        SocialGroupThreadPostRequestParamSet post_p = new SocialGroupThreadPostRequestParamSet();
        post_p.group_id.setValue(groupId);
        post_p.message.setValue(threadMessage);

        PrimitiveObjectsArray arr = new PrimitiveObjectsArray(imageUrlList);
        post_p.message_image_url_list.setValue(arr);

        this.postResource(SocialGroupThread.class, post_p, _callbacks);
    }

    public void postSocialGroupThreadComment(int threadId, String commentMessage, List<String> imageUrlList, PostRequestCallBack<SocialGroupComment>... _callbacks) {
        SocialGroupCommentPostRequestParamSet post_p = new SocialGroupCommentPostRequestParamSet();
        post_p.thread_id.setValue(threadId);
        post_p.comment.setValue(commentMessage);

        PrimitiveObjectsArray arr = new PrimitiveObjectsArray(imageUrlList);
        post_p.comment_image_url_list.setValue(arr);

        this.postResource(SocialGroupComment.class, post_p, _callbacks);
    }

    public void deleteSocialGroupThreadComment(int commentId, DeleteRequestCallBack<SocialGroupComment> _callback) {
        SocialGroupCommentDeleteRequestParamSet delete = new SocialGroupCommentDeleteRequestParamSet(commentId);
        this.deleteResource(SocialGroupComment.class, delete, _callback);
    }

    public void deleteSocialGroupThread(int threadId, final DeleteRequestCallBack<SocialGroupThread> callback) {
        SocialGroupThreadDeleteRequestParamSet delete = new SocialGroupThreadDeleteRequestParamSet(threadId);
        this.deleteResource(SocialGroupThread.class, delete, callback);
    }

    public void putSocialGroupThreadLike(int continthId, Boolean like, PutRequestCallBack<SocialGroupThread>... _callbacks) {

        SocialGroupThreadPutRequestParamSet put_p = new SocialGroupThreadPutRequestParamSet(continthId);
        // Three-way like value: null sends 0, true sends 1, false sends -1.
        put_p.like.setValue(like == null ? 0 : like ? 1 : -1);

        this.putResource(SocialGroupThread.class, put_p, _callbacks);
    }

    public void putSocialGroupThread(int threadId, String threadMessage, List<String> imageUrlList, PutRequestCallBack<SocialGroupThread>... _callbacks) {
        SocialGroupThreadPutRequestParamSet put_p = new SocialGroupThreadPutRequestParamSet(threadId);
        put_p.message.setValue(threadMessage);

        PrimitiveObjectsArray arr = new PrimitiveObjectsArray(imageUrlList);
        put_p.message_image_url_list.setValue(arr);

        this.putResource(SocialGroupThread.class, put_p, _callbacks);
    }

    public void putSocialGroupThreadCommentLike(int commentId, Boolean like, PutRequestCallBack<SocialGroupComment> _callback) {
        SocialGroupCommentPutRequestParamSet put_p = new SocialGroupCommentPutRequestParamSet(commentId);
        // The same three-way mapping written as if/else. For example, like = false sends -1.
        if (like == null) {
            put_p.like.setValue(0);
        } else {
            put_p.like.setValue(like ? 1 : -1);
        }
        this.putResource(SocialGroupComment.class, put_p, _callback);
    }

    // like gets

    private void getUserLikesForObject(int objType, int objId, int start, int end, final GetRequestCallBack<ResourcesListResource<SimpleUser>> _callback) {
        // Shared builder for the four like-list methods below. They differ only in the object-type
        // value they pass.
        SimpleUserGetRequestParamSet getReqParams = new SimpleUserGetRequestParamSet(this.properties.isIntegrationDevEnv());
        getReqParams.start_end.setValue(new Tuple2NN<>(start, end));
        getReqParams.liked_content_obj_type.setValue(objType);
        getReqParams.liked_content_obj_id.setValue(objId);
        this.getResourceList(SimpleUser.class, getReqParams, _callback);
    }


    public void getSocialGroupThreadCommentLikes(int commentId, int startIndex, int endIndex, GetRequestCallBack<ResourcesListResource<SimpleUser>> _callback) {
        // Passes the object type 4 with the comment id. The type and id together select whose
        // likes are listed.
        this.getUserLikesForObject(4, commentId, startIndex, endIndex, _callback);
    }

    public void getSocialGroupThreadLikes(int threadId, int startIndex, int endIndex, GetRequestCallBack<ResourcesListResource<SimpleUser>> _callback) {
        this.getUserLikesForObject(3, threadId, startIndex, endIndex, _callback);
    }

    public void getCampusWallThreadLikes(int threadId, int startIndex, int endIndex, GetRequestCallBack<ResourcesListResource<SimpleUser>> _callback) {
        this.getUserLikesForObject(1, threadId, startIndex, endIndex, _callback);
    }

    public void getCampusWallCommentLikes(int commentId, int startIndex, int endIndex, GetRequestCallBack<ResourcesListResource<SimpleUser>> _callback) {
        this.getUserLikesForObject(2, commentId, startIndex, endIndex, _callback);
    }

    // stores

    public void getStores(Integer schoolId, Integer storeCategoryId, Double latitude, Double longitude, int start, int end, String searchStr, GetRequestCallBack<ResourcesListResource<Store>> _callback) {
        // schoolId may be null. It goes only to the constructor.
        StoreGetRequestParamSet p = new StoreGetRequestParamSet(schoolId);

        p.start_end.setValue(new Tuple2NN<>(start, end));
        if (storeCategoryId == null) {
            p.category_id.setValue(null);
        } else {
            // A category of 0 is sent as -1. null stays null, and any other id is passed through.
            // For example, 0 becomes -1 and 7 stays 7.
            p.category_id.setValue(storeCategoryId == 0 ? -1 : storeCategoryId);
        }

        p.latitude.setValue(latitude);
        p.longitude.setValue(longitude);
        // Empty search strings are not sent. This check is untrimmed, unlike the thread searches.
        if (!Utils.isStringNullOrEmpty(searchStr)) {
            p.search_str.setValue(searchStr);
        }
        this.getResourceList(Store.class, p, _callback);

    }

    public void getStore(Integer schoolId, int storeId, GetRequestCallBack<Store> _callback) {
        StoreGetRequestParamSet p = new StoreGetRequestParamSet(schoolId);
        p.store_id.setValue(storeId);
        this.getResource(Store.class, p, _callback);
    }

    public void getStoreAnnouncements(Integer schoolId, int start, int end, GetRequestCallBack<ResourcesListResource<StoreAnnouncement>> _callback) {
        StoreAnnouncementGetRequestParamSet p = new StoreAnnouncementGetRequestParamSet(schoolId);
        p.start_end.setValue(new Tuple2NN<>(start, end));
        this.getResourceList(StoreAnnouncement.class, p, _callback);
    }

    // deals
    public void getDealById(Integer schoolId, int dealId, GetRequestCallBack<Deal> _callback) {
        // Only whether schoolId is null is used here. The id itself is never set on deal requests.
        DealGetRequestParamSet p = new DealGetRequestParamSet(schoolId != null);
        p.deal_id.setValue(dealId);
        this.getResource(Deal.class, p, _callback);
    }


    public void getDeals(Integer schoolId, @Nullable Integer storeId, int start, int end, GetRequestCallBack<ResourcesListResource<Deal>> _callback) {
        DealGetRequestParamSet p = new DealGetRequestParamSet(schoolId != null);
        p.store_id.setValue(storeId);
        p.start_end.setValue(new Tuple2NN<>(start, end));
        this.getResourceList(Deal.class, p, _callback);
    }

    // school campaigns

    public void getSchoolCampaign(Integer schoolId, int schoolCampaignId, GetRequestCallBack<SchoolCampaign>... _callbacks) {
        // Both the null check and the school id itself are set here.
        SchoolCampaignGetRequestParamSet p = new SchoolCampaignGetRequestParamSet(schoolId != null);
        p.school_campaign_id.setValue(schoolCampaignId);
        p.school_id.setValue(schoolId);
        this.getResource(SchoolCampaign.class, p, _callbacks);
    }

    public void getSchoolCampaigns(Integer schoolId, int start, int end, GetRequestCallBack<ResourcesListResource<SchoolCampaign>> _callback) {
        SchoolCampaignGetRequestParamSet p = new SchoolCampaignGetRequestParamSet(schoolId != null);
        p.school_id.setValue(schoolId);
        p.start_end.setValue(new Tuple2NN<>(start, end));
        this.getResourceList(SchoolCampaign.class, p, _callback);
    }

    // calendars

    public void getUserCalendarsByType(int calendarType, final GetRequestCallBack<ResourcesListResource<UserCalendar>> _callback) {
        // Fetches every calendar in pages of 10000, then filters by type on the client.
        this.getFullResourceList(new FullResourceListFetcher<UserCalendar>() {
            @Override
            public void getResourceList(int startIndex, int endIndex, GetRequestCallBack<ResourcesListResource<UserCalendar>> _callback) {
                UserCalendarGetRequestParamSet p = new UserCalendarGetRequestParamSet();

                // No type filter is sent. Filtering happens in the result callback below.
                p.start_end.setValue(new Tuple2NN<>(startIndex, endIndex));
                // This _callback is the page callback parameter, which shadows the method's own
                // _callback.
                SLMAPIBridge.this.getResourceList(UserCalendar.class, p, _callback);
            }
        }, new GetRequestCallBack<ResourcesListResource<UserCalendar>>() {
            @Override
            public void requestResult(ResourcesListResource<UserCalendar> calendarResList, int code, String message) {
                if (calendarResList != null) {
                    // Removing through the iterator filters the list in place without a
                    // ConcurrentModificationException. For example, types [1, 2, 1] with
                    // calendarType 1 leave two calendars.
                    Iterator<UserCalendar> it = calendarResList.resourcesList.iterator();
                    while (it.hasNext()) {
                        if (it.next().type != calendarType) {
                            it.remove();
                        }
                    }
                }
                // The outer callback may be null, in which case the result is dropped.
                if (_callback != null) {
                    _callback.requestCompleted(calendarResList, code, message);
                }
            }
        });
    }

    public void getCurrentUserCalendars(int start, int end, final GetRequestCallBack<ResourcesListResource<UserCalendar>> _callback) {
        UserCalendarGetRequestParamSet p = new UserCalendarGetRequestParamSet();
        p.start_end.setValue(new Tuple2NN<>(start, end));
        this.getResourceList(UserCalendar.class, p, _callback);
    }

    public void getUserCalendar(Integer schoolId, int calendarId, GetRequestCallBack<UserCalendar> _callback) {
        UserCalendarGetRequestParamSet p = new UserCalendarGetRequestParamSet(schoolId);
        p.calendar_id.setValue(calendarId);
        this.getResource(UserCalendar.class, p, _callback);
    }

    public void postUserCalendar(int type, String _name, Long active_from, Long active_until, String _color, PostRequestCallBack<UserCalendar> _callback) {
        UserCalendarPostRequestParamSet p = new UserCalendarPostRequestParamSet(_name);
        p.type.setValue(type);
        // Both bounds are sent only when both are non-null and neither is -1. Otherwise neither is
        // sent.
        if (active_from != null && active_until != null && active_from != -1 && active_until != -1) {
            p.active_from.setValue(active_from);
            p.active_until.setValue(active_until);
        }
        p.color.setValue(_color);
        this.postResource(UserCalendar.class, p, _callback);
    }

    public void putUserCalendar(int calendarId, String _name, Long active_from, Long active_until, String _color, PutRequestCallBack<UserCalendar> _callback) {

        UserCalendarPutRequestParamSet p = new UserCalendarPutRequestParamSet(calendarId);
        p.name.setValue(_name);

        // Each bound is sent on its own when non-null. -1 is not filtered here, unlike
        // postUserCalendar.
        if (active_from != null) {
            p.active_from.setValue(active_from);
        }
        if (active_until != null) {
            p.active_until.setValue(active_until);
        }
        p.color.setValue(_color);
        this.putResource(UserCalendar.class, p, _callback);
    }

    public void getSchoolCalendars(Integer schoolId, int calendarType, boolean getNSData, int start, int end, GetRequestCallBack<ResourcesListResource<UserCalendar>> _callback) {
        UserCalendarGetRequestParamSet p = new UserCalendarGetRequestParamSet(schoolId);
        p.start_end.setValue(new Tuple2NN<>(start, end));
        // The single type is sent as a string.
        p.types.setValue("" + calendarType);
        p.browse_calendars.setValue(1);
        p.school_id.setValue(schoolId);
        // get_all_calendars is set only when getNSData is true.
        if (getNSData) {
            p.get_all_calendars.setValue(1);
        }
        this.getResourceList(UserCalendar.class, p, _callback);
    }


    public void putCalendarSubscribe(int calendarId, PutRequestCallBack<UserCalendar> _callback) {
        UserCalendarPutRequestParamSet p = new UserCalendarPutRequestParamSet(calendarId);
        p.subscribe.setValue(1);
        this.putResource(UserCalendar.class, p, _callback);
    }


    public void putCalendarUnSubscribe(int calendarId, PutRequestCallBack<UserCalendar> _callback) {
        UserCalendarPutRequestParamSet p = new UserCalendarPutRequestParamSet(calendarId);
        p.subscribe.setValue(0);
        this.putResource(UserCalendar.class, p, _callback);
    }

    public void deleteUserCalendar(int calendarId, DeleteRequestCallBack<UserCalendar> _callback) {
        UserCalendarDeleteRequestParamSet d = new UserCalendarDeleteRequestParamSet(calendarId);
        this.deleteResource(UserCalendar.class, d, _callback);
    }

    public void getAllUserEventsForCalendarId(final Integer nullableSchoolId, final int calendarId, final GetRequestCallBack<ResourcesListResource<UserEvent>> _callback) {
        // Pages through every event of one calendar with getUserEventsForCalendarId.
        this.getFullResourceList(new FullResourceListFetcher<UserEvent>() {
            @Override
            public void getResourceList(int startIndex, int endIndex, GetRequestCallBack<ResourcesListResource<UserEvent>> _callback) {
                SLMAPIBridge.this.getUserEventsForCalendarId(nullableSchoolId, calendarId, startIndex, endIndex, _callback);
            }
        }, _callback);
    }


    public void getUserEventsForCalendarId(Integer nullableSchoolId, int calendarId, int start, int end, GetRequestCallBack<ResourcesListResource<UserEvent>> _callback) {
        // The constructor flag is whether a school id was given. The id itself is not set.
        UserEventGetRequestParamSet p = new UserEventGetRequestParamSet(nullableSchoolId != null);
        p.start_end.setValue(new Tuple2NN<>(start, end));
        p.calendar_id.setValue(calendarId);
        // The window from 0 to Long.MAX_VALUE covers every event time, so only the index range
        // limits the result.
        p.start.setValue(0L);
        p.end.setValue(Long.MAX_VALUE);
        this.getResourceList(UserEvent.class, p, _callback);
    }

    /**
     * start and end are times, while startIndex and endIndex are positions in the result.
     */
    public void getCurrentUserEvents(int calendarId, long start, long end, int startIndex, int endIndex, GetRequestCallBack<ResourcesListResource<UserEvent>> _callback) {
        UserEventGetRequestParamSet p = new UserEventGetRequestParamSet();
        p.start_end.setValue(new Tuple2NN<>(startIndex, endIndex));
        p.start.setValue(start);
        p.end.setValue(end);
        p.calendar_id.setValue(calendarId);
        this.getResourceList(UserEvent.class, p, _callback);
    }

    /**
     * The caller passes the environment flag directly.
     */
    public void getUserEvent(boolean isIntegrationEnv, int eventId, GetRequestCallBack<UserEvent>... _callback) {
        UserEventGetRequestParamSet p = new UserEventGetRequestParamSet(isIntegrationEnv);
        p.event_id.setValue(eventId);
        this.getResource(UserEvent.class, p, _callback);
    }

    public void postUserEvent(int calendar_id, int type, String title, String description, String image_url, boolean is_all_day, long start, long end, long alert_time, List<RecurringTimeInformation> recurring_times, String location, Double latitude, Double longitude, int extraID, int refID, int extraStatus, PostRequestCallBack<UserEvent> _callback) {
        UserEventPostRequestParamSet p = new UserEventPostRequestParamSet();
        p.calendar_id.setValue(calendar_id);
        p.type.setValue(type);
        p.title.setValue(title);
        p.description.setValue(description);
        p.image_url.setValue(image_url);
        p.is_all_day.setValue(is_all_day ? 1 : 0);
        p.start.setValue(start);
        p.end.setValue(end);
        // A negative alert_time means no alert_time field is set.
        if (alert_time >= 0) {
            p.alert_time.setValue(alert_time);
        }
        // Each recurrence becomes a three-element array [day of week, start, end]. For example,
        // two recurrences give [[d1, s1, e1], [d2, s2, e2]] with is_recurring 1. A null or empty
        // list sets is_recurring 0 and no times.
        if (recurring_times != null && !recurring_times.isEmpty()) {
            PrimitiveObjectsArray arr = new PrimitiveObjectsArray();
            for (RecurringTimeInformation recurring_time : recurring_times) {
                PrimitiveObjectsArray inner_arr = new PrimitiveObjectsArray();
                inner_arr.addInteger(recurring_time.recurring_day_of_week);
                inner_arr.addLong(recurring_time.recurring_start_time);
                inner_arr.addLong(recurring_time.recurring_end_time);
                arr.addArray(inner_arr);
            }
            p.is_recurring.setValue(1);
            p.times_to_add.setValue(arr);
        } else {
            p.is_recurring.setValue(0);
        }
        p.location.setValue(location);
        p.latitude.setValue(latitude);
        p.longitude.setValue(longitude);
        // The extra id, ref id and extra status are sent as given.
        p.extra_id.setValue(extraID);
        p.ref_id.setValue(refID);
        p.extra_status.setValue(extraStatus);
        this.postResource(UserEvent.class, p, _callback);
    }

    public void putUserEvent(int eventId, String title, String description, String image_url, boolean is_all_day, long start, long end, long alert_time, List<RecurringTimeInformation> recurring_times, String location, Double latitude, Double longitude, int extraID, int refID, int extraStatus, PutRequestCallBack<UserEvent> _callback) {
        UserEventPutRequestParamSet p = new UserEventPutRequestParamSet(eventId);
        p.title.setValue(title);
        p.description.setValue(description);
        p.image_url.setValue(image_url);
        p.is_all_day.setValue(is_all_day ? 1 : 0);
        p.start.setValue(start);
        p.end.setValue(end);
        // alert_time is always sent here, negatives included, unlike postUserEvent.
        p.alert_time.setValue(alert_time);
        if (recurring_times != null && !recurring_times.isEmpty()) {
            PrimitiveObjectsArray arr = new PrimitiveObjectsArray();
            for (RecurringTimeInformation recurring_time : recurring_times) {
                PrimitiveObjectsArray inner_arr = new PrimitiveObjectsArray();
                inner_arr.addInteger(recurring_time.recurring_day_of_week);
                inner_arr.addLong(recurring_time.recurring_start_time);
                inner_arr.addLong(recurring_time.recurring_end_time);
                arr.addArray(inner_arr);
            }
            p.is_recurring.setValue(1);
            // The times go in times_to_replace, where postUserEvent uses times_to_add.
            p.times_to_replace.setValue(arr);
        } else {
            p.is_recurring.setValue(0);
        }
        // Nulls become an empty string and 0.0 here. postUserEvent passes them unchanged.
        p.location.setValue(location == null ? "" : location);
        p.latitude.setValue(latitude == null ? 0.0 : latitude);
        p.longitude.setValue(longitude == null ? 0.0 : longitude);
        p.extra_id.setValue(extraID);
        p.extra_status.setValue(extraStatus);
        p.ref_id.setValue(refID);
        this.putResource(UserEvent.class, p, _callback);
    }


    public void deleteUserEvent(int eventId, DeleteRequestCallBack<UserEvent> _callback) {
        UserEventDeleteRequestParamSet d = new UserEventDeleteRequestParamSet(eventId);
        this.deleteResource(UserEvent.class, d, _callback);
    }

    // campus feed

    public void deleteCampusWallThread(int threadId, DeleteRequestCallBack<CampusWallThread> _callback) {
        CampusWallThreadDeleteRequestParamSet d = new CampusWallThreadDeleteRequestParamSet(threadId);
        this.deleteResource(CampusWallThread.class, d, _callback);
    }

    public void getCampusWallThreads(int startIndex, int endIndex, String postTypeIds, String searchStr, boolean retrieveSelfPostOnly, GetRequestCallBack<ResourcesListResource<CampusWallThread>>... _callbacks) {
        CampusWallThreadGetRequestParamSet p = new CampusWallThreadGetRequestParamSet();
        p.start_end.setValue(new Tuple2NN<>(startIndex, endIndex));
        // The post type ids are passed as one string.
        p.post_types.setValue(postTypeIds);
        if (!Utils.isTrimmedStringNullOrEmpty(searchStr)) {
            p.search_str.setValue(searchStr);
        }
        if (retrieveSelfPostOnly) {
            // self_post_only is set only when requested.
            p.self_post_only.setValue(1);
        }
        this.getResourceList(CampusWallThread.class, p, _callbacks);
    }

    public void postCampusWallThread(int postTypeId, String threadMessage, List<String> imageUrlList, PostRequestCallBack<CampusWallThread>... _callbacks) {
        CampusWallThreadPostRequestParamSet post_p = new CampusWallThreadPostRequestParamSet();
        post_p.post_type.setValue(postTypeId);
        post_p.message.setValue(threadMessage);

        // The image URLs are wrapped in a PrimitiveObjectsArray, built from the list as given.
        PrimitiveObjectsArray arr = new PrimitiveObjectsArray(imageUrlList);
        post_p.message_image_url_list.setValue(arr);

        this.postResource(CampusWallThread.class, post_p, _callbacks);
    }

    public void putLikeCampusWallComment(int commentId, Boolean like, PutRequestCallBack<CampusWallComment> _callback) {
        CampusWallCommentPutRequestParamSet put_p = new CampusWallCommentPutRequestParamSet(commentId);
        if (like == null) {
            put_p.like.setValue(0);
        } else {
            put_p.like.setValue(like ? 1 : -1);
        }
        this.putResource(CampusWallComment.class, put_p, _callback);
    }

    public void getCampusWallComments(int threadId, int startIndex, int endIndex, GetRequestCallBack<ResourcesListResource<CampusWallComment>>... _callbacks) {
        CampusWallCommentsGetRequestParamSet p = new CampusWallCommentsGetRequestParamSet();
        p.start_end.setValue(new Tuple2NN<>(startIndex, endIndex));
        p.thread_id.setValue(threadId);
        this.getResourceList(CampusWallComment.class, p, _callbacks);
    }

    public void postCampusWallComment(int threadId, String commentMessage, List<String> imageUrlList, PostRequestCallBack<CampusWallComment>... _callbacks) {
        CampusWallCommentPostRequestParamSet post_p = new CampusWallCommentPostRequestParamSet();
        post_p.thread_id.setValue(threadId);
        post_p.comment.setValue(commentMessage);

        PrimitiveObjectsArray arr = new PrimitiveObjectsArray(imageUrlList);
        post_p.comment_image_url_list.setValue(arr);

        this.postResource(CampusWallComment.class, post_p, _callbacks);
    }

    public void putCampusWallThreadLike(int continthId, Boolean like, PutRequestCallBack<CampusWallThread>... _callbacks) {

        CampusWallThreadPutRequestParamSet put_p = new CampusWallThreadPutRequestParamSet(continthId);
        // Same three-way like mapping as the group threads: null 0, true 1, false -1.
        put_p.like.setValue(like == null ? 0 : like ? 1 : -1);

        this.putResource(CampusWallThread.class, put_p, _callbacks);
    }

    public void putCampusWallThreadContent(int continthId, String threadMessage, List<String> imageUrlList, PutRequestCallBack<CampusWallThread>... _callbacks) {
        CampusWallThreadPutRequestParamSet put_p = new CampusWallThreadPutRequestParamSet(continthId);
        put_p.message.setValue(threadMessage);

        PrimitiveObjectsArray arr = new PrimitiveObjectsArray(imageUrlList);
        put_p.message_image_url_list.setValue(arr);

        this.putResource(CampusWallThread.class, put_p, _callbacks);
    }

    public void deleteCampusWallComment(int commentId, DeleteRequestCallBack<CampusWallComment> _callback) {
        CampusWallThreadCommentDeleteRequestParamSet delete = new CampusWallThreadCommentDeleteRequestParamSet(commentId);
        this.deleteResource(CampusWallComment.class, delete, _callback);
    }

    // social meta
    public void getSocialPostCategoriesForCampusFeed(Integer startIndex, Integer endIndex, GetRequestCallBack<ResourcesListResource<SocialPostCategory>>... _callbacks) {
        SocialPostCategoryGetRequestParamSet p = new SocialPostCategoryGetRequestParamSet();
        p.start_end.setValue(new Tuple2NN<>(startIndex, endIndex));
        // types is fixed at 1 for the campus feed categories.
        p.types.setValue(1);
        this.getResourceList(SocialPostCategory.class, p, _callbacks);
    }

    public void putSocialPostCategoryReceiveNotifications(int categoryId, boolean receiveNotifications, PutRequestCallBack<SocialPostCategory> _callback) {
        SocialPostCategoryPutRequestParamSet put_p = new SocialPostCategoryPutRequestParamSet(categoryId);
        put_p.receive_notification.setValue(receiveNotifications ? 1 : 0);
        this.putResource(SocialPostCategory.class, put_p, _callback);
    }

    // secondary email

    public void putCurrentUserSecondaryEmailAdd(String _secondaryEmail, PutRequestCallBack<User>... _callbacks) {
        this.putCurrentUserSecondaryEmail(_secondaryEmail, true, _callbacks);
    }

    public void putCurrentUserSecondaryEmailRemove(String _secondaryEmail, PutRequestCallBack<User>... _callbacks) {
        this.putCurrentUserSecondaryEmail(_secondaryEmail, false, _callbacks);
    }

    private void putCurrentUserSecondaryEmail(final String _secondaryEmail, final boolean _add, final PutRequestCallBack<User>[] _callbacks) {
        this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {

            @Override
            public void run() {
                UserPutRequestParamSet putRequestParams = new UserPutRequestParamSet(SLMAPIBridge.this.properties.isIntegrationDevEnv());
                putRequestParams.secondary_email.setValue(_secondaryEmail);
                // The flag is the inverse of _add: adding sends 0 and removing sends 1.
                putRequestParams.is_remove_secondary_email.setValue(_add ? 0 : 1);
                SLMAPIBridge.this.putResourceRun(User.class, putRequestParams, _callbacks);
            }
        });
    }

    public void getSearch(Integer schoolId, String searchStr, boolean isExcludeUsersFilterOn, GetRequestCallBack<ResourcesListResource<Search>> _callback) {
        SearchGetRequestParamSet p = new SearchGetRequestParamSet(schoolId);
        // Picks one of the two object-type constants on Search.
        if (isExcludeUsersFilterOn) {
            p.obj_types.setValue(Search.ALL_OBJ_TYPES_EXCEPT_USERS);
        } else {
            p.obj_types.setValue(Search.ALL_OBJ_TYPES);
        }
        p.search_str.setValue(searchStr);
        this.getResourceList(Search.class, p, _callback);
    }

    // events

    /**
     * Get the list of campus events
     */
    public void getCampusEvents(Integer schoolId, int startIndex, int endIndex, String search_str, GetRequestCallBack<ResourcesListResource<Event>> _callback) {
        EventGetRequestParamSet p = new EventGetRequestParamSet(schoolId != null);
        p.start_end.setValue(new Tuple2NN<>(startIndex, endIndex));
        p.school_id.setValue(schoolId);
        if (!Utils.isStringNullOrEmpty(search_str)) {
            p.search_str.setValue(search_str);
        }
        this.getResourceList(Event.class, p, _callback);
    }

    /**
     * Get the event given the id
     */
    public void getEvent(Integer schoolId, int eventId, GetRequestCallBack<Event> _callback) {
        EventGetRequestParamSet p = new EventGetRequestParamSet(schoolId != null);
        p.event_id.setValue(eventId);
        p.school_id.setValue(schoolId);
        this.getResource(Event.class, p, _callback);
    }

    /**
     * Get all events with verified attendance and no feedback yet
     */
    public void getEventVerifiedAttended(int startIndex, int endIndex, GetRequestCallBack<ResourcesListResource<Event>>... _callback) {
        EventGetRequestParamSet p = new EventGetRequestParamSet();
        p.start_end.setValue(new Tuple2NN<>(startIndex, endIndex));
        // Both filters are set together, so only events with verified attendance and no feedback
        // are returned.
        p.verified_attended_only.setValue(1);
        p.no_feedback_only.setValue(1);
        this.getResourceList(Event.class, p, _callback);
    }

    public void getEventsForCampusClub(Integer schoolId, int storeId, int startIndex, int endIndex, GetRequestCallBack<ResourcesListResource<Event>> _callback) {
        EventGetRequestParamSet p = new EventGetRequestParamSet(schoolId != null);
        p.store_id.setValue(storeId);
        p.start_end.setValue(new Tuple2NN<>(startIndex, endIndex));
        p.school_id.setValue(schoolId);
        this.getResourceList(Event.class, p, _callback);
    }


    /**
     * Put basic feedback (rating and text description)
     */
    public void putEventBasicFeedback(int eventId, int rating, String feedback, PutRequestCallBack<Event>... _callbacks) {
        EventPutRequestParamSet put_p = new EventPutRequestParamSet(eventId);
        put_p.user_rating_percent.setValue(rating);
        put_p.user_feedback_text.setValue(feedback);

        this.putResource(Event.class, put_p, _callbacks);
    }

    /**
     * Put the attendance verification from QR code data
     */
    public void putEventQRAttendance(String qrData, PutRequestCallBack<Event>... _callbacks) {
        EventPutRequestParamSet put_p = new EventPutRequestParamSet();
        // The verification method is fixed at 3 and the raw QR text is passed through. No event id
        // is given, unlike putEventBasicFeedback.
        put_p.attend_verification_method.setValue(3);
        put_p.attend_verification_data.setValue(qrData);
        this.putResource(Event.class, put_p, _callbacks);
    }

    // user events

    /**
     * Get all user events with verified attendance and no feedback yet
     */
    public void getUserEventVerifiedAttended(int startIndex, int endIndex, GetRequestCallBack<ResourcesListResource<UserEvent>>... _callback) {
        UserEventGetRequestParamSet p = new UserEventGetRequestParamSet();
        p.start_end.setValue(new Tuple2NN<>(startIndex, endIndex));
        p.verified_attended_only.setValue(1);
        p.no_feedback_only.setValue(1);
        this.getResourceList(UserEvent.class, p, _callback);
    }

    /**
     * Get all unified events with verified attendance
     */
    public void getUnifiedEventsAttended(int startIndex, int endIndex, GetRequestCallBack<ResourcesListResource<UnifiedEvent>>... _callback) {
        UnifiedEventGetRequestParamSet p = new UnifiedEventGetRequestParamSet();
        p.start_end.setValue(new Tuple2NN<>(startIndex, endIndex));
        p.verified_attended_only.setValue(1);
        this.getResourceList(UnifiedEvent.class, p, _callback);
    }

    /**
     * Put basic feedback (rating and text description)
     */
    public void putUserEventBasicFeedback(int eventId, int user_rating_percent, String user_feedback_text, PutRequestCallBack<UserEvent>... _callbacks) {
        UserEventPutRequestParamSet put_p = new UserEventPutRequestParamSet(eventId);
        put_p.user_rating_percent.setValue(user_rating_percent);
        put_p.user_feedback_text.setValue(user_feedback_text);

        this.putResource(UserEvent.class, put_p, _callbacks);
    }

    /**
     * Put the attendance verification from QR code data
     */
    public void putUserEventQRAttendance(String qrData, PutRequestCallBack<UserEvent>... _callbacks) {
        UserEventPutRequestParamSet put_p = new UserEventPutRequestParamSet();
        // Same fixed method value and raw QR text as putEventQRAttendance, aimed at UserEvent.
        put_p.attend_verification_method.setValue(3);
        put_p.attend_verification_data.setValue(qrData);
        this.putResource(UserEvent.class, put_p, _callbacks);
    }

    // content votes

    public void putUserContentVote(int contentId, int contentType, int voteType, PutRequestCallBack<UserContentVote>... _callbacks) {
        UserContentVotePutRequestParamSet put_p = new UserContentVotePutRequestParamSet();
        // The content id, content type and vote type are sent as given.
        put_p.content_id.setValue(contentId);
        put_p.content_type.setValue(contentType);
        put_p.vote_type.setValue(voteType);
        this.putResource(UserContentVote.class, put_p, _callbacks);
    }

    // campus tours

    public void getCampusTours(Integer schoolId, int startIndex, int endIndex, GetRequestCallBack<ResourcesListResource<CampusTour>> _callback) {
        // The constructor flag comes from whether schoolId is null. The id itself is also set.
        CampusTourGetRequestParamSet p = new CampusTourGetRequestParamSet(schoolId != null);
        p.start_end.setValue(new Tuple2NN<>(startIndex, endIndex));
        p.school_id.setValue(schoolId);
        this.getResourceList(CampusTour.class, p, _callback);
    }

    public void getCampusTour(Integer schoolId, int campusTourId, GetRequestCallBack<CampusTour> _callback) {
        CampusTourGetRequestParamSet p = new CampusTourGetRequestParamSet(schoolId != null);
        p.campus_tour_id.setValue(campusTourId);
        p.school_id.setValue(schoolId);
        this.getResource(CampusTour.class, p, _callback);
    }

    // campus POI

    public void getCampusPOIs(Integer schoolId, int startIndex, int endIndex, String locationTypeId, GetRequestCallBack<ResourcesListResource<CampusPOI>> _callback) {
        CampusPOIGetRequestParamSet p = new CampusPOIGetRequestParamSet(schoolId != null);
        p.start_end.setValue(new Tuple2NN<>(startIndex, endIndex));
        p.school_id.setValue(schoolId);
        p.location_type.setValue(locationTypeId);
        this.getResourceList(CampusPOI.class, p, _callback);
    }

    public void getCampusPOI(Integer schoolId, int buildingId, Integer campusTourId, GetRequestCallBack<CampusPOI> _callback) {
        CampusPOIGetRequestParamSet p = new CampusPOIGetRequestParamSet(schoolId != null);
        p.building_id.setValue(buildingId);
        // campusTourId may be null and is passed through.
        p.campus_tour_id.setValue(campusTourId);
        p.school_id.setValue(schoolId);
        this.getResource(CampusPOI.class, p, _callback);
    }


    // campus link
    public void getCampusLinks(Integer schoolId, int startIndex, int endIndex, List<Integer> campus_link_ids, String nameSearchStr, GetRequestCallBack<ResourcesListResource<CampusLink>> _callback) {
        CampusLinkGetRequestParamSet p = new CampusLinkGetRequestParamSet(schoolId != null);
        p.school_id.setValue(schoolId);
        p.start_end.setValue(new Tuple2NN<>(startIndex, endIndex));
        // The ids are joined by Utils.objectCollectionToString, and only when the list is
        // non-empty.
        if (campus_link_ids != null && !campus_link_ids.isEmpty()) {
            p.campus_link_ids.setValue(Utils.objectCollectionToString(campus_link_ids));
        }
        if (!Utils.isStringNullOrEmpty(nameSearchStr)) {
            p.search_str.setValue(nameSearchStr);
        }
        this.getResourceList(CampusLink.class, p, _callback);
    }


    public void getCampusLink(Integer schoolId, int campus_link_id, GetRequestCallBack<CampusLink> _callback) {
        CampusLinkGetRequestParamSet p = new CampusLinkGetRequestParamSet(schoolId != null);
        p.school_id.setValue(schoolId);
        p.campus_link_id.setValue(campus_link_id);
        this.getResource(CampusLink.class, p, _callback);
    }

    // files

    public void postImage(File imageFile, int imageType, final PostRequestCallBack<UploadedImage>... _callbacks) {

        // The file size is read once, up front. File.length() returns 0 for a missing file, which
        // turns off progress reports.
        final long imageFileSize = imageFile.length();

        this.postResource(UploadedImage.class,
                new UploadedImagePostRequestParamSet(
                        imageFile,
                        imageType,
                        new ProgressFileRequestBody.ProgressListener() {
                            // reports the upload progress as a percentage of the file size
                            @Override
                            public void transferred(long num) {
                                // Guards the division, so zero-length files report no progress.
                                if (imageFileSize != 0) {
                                    // The multiplication is done in long before dividing. Example:
                                    // 1,310,720 of 5,242,880 bytes gives 131,072,000 / 5,242,880 =
                                    // 25%.
                                    int progressPercentage = (int) ((num * 100) / imageFileSize);
                                    // Progress goes to the same callbacks that later receive the
                                    // upload result.
                                    PostRequestCallBack.callRequestProgressOnCallbacks(progressPercentage, _callbacks);
                                }
                            }
                        }),
                _callbacks);
    }

    // user cal

    public void getUserCurriculum(int startIndex, int endIndex, int calendarId, GetRequestCallBack<ResourcesListResource<UserCurriculum>>... backs) {
        UserCurriculumGetRequestParamSet p = new UserCurriculumGetRequestParamSet();
        p.start_end.setValue(new Tuple2NN<>(startIndex, endIndex));
        p.calendar_id.setValue(calendarId);
        this.getResourceList(UserCurriculum.class, p, backs);
    }

    public void getOtherUserSchoolCourses(int userId, GetRequestCallBack<ResourcesListResource<SchoolCourse>> _callback) {
        SchoolCourseGetRequestParamSet p = new SchoolCourseGetRequestParamSet();
        p.user_id.setValue(userId);
        this.getResourceList(SchoolCourse.class, p, _callback);
    }

    public void getCurrentUserSchoolCourses(GetRequestCallBack<ResourcesListResource<SchoolCourse>> _callback) {
        // An empty parameter set, with no user or course filter.
        this.getResourceList(SchoolCourse.class, new SchoolCourseGetRequestParamSet(), _callback);
    }

    public void getSchoolCoursesByName(String courseNameSearchStr, GetRequestCallBack<ResourcesListResource<SchoolCourse>> _callback) {
        SchoolCourseGetRequestParamSet p = new SchoolCourseGetRequestParamSet();
        p.name.setValue(courseNameSearchStr);
        this.getResourceList(SchoolCourse.class, p, _callback);
    }

    public void getSchoolCoursesById(int id, GetRequestCallBack<SchoolCourse> _callback) {
        SchoolCourseGetRequestParamSet p = new SchoolCourseGetRequestParamSet();
        p.course_id.setValue(id);
        this.getResource(SchoolCourse.class, p, _callback);
    }

    /**
     * Fetches the whole course list and picks out the course with the given id.
     */
    public void getSchoolCoursesByIdFullObject(final int _schoolCourseId, final GetRequestCallBack<SchoolCourse> _callback) {
        //get the list and take the course with the given id
        this.getResourceList(SchoolCourse.class, new SchoolCourseGetRequestParamSet(), new GetRequestCallBack<ResourcesListResource<SchoolCourse>>() {

            @Override
            public void requestResult(ResourcesListResource<SchoolCourse> _schoolCourseList, int code, String message) {
                if (_schoolCourseList != null) {
                    for (SchoolCourse sc : _schoolCourseList.resourcesList) {
                        // The first match wins, and it is returned with a null message.
                        if (sc.id == _schoolCourseId) {
                            RequestBatchCallBack.callRequestCompletedOnCallbacks(sc, code, null, _callback);
                            return;
                        }
                    }
                }
                // A null list and a missing id both end here, with a null result.
                RequestBatchCallBack.callRequestCompletedOnCallbacks(null, code, message, _callback);
            }

        });
    }

    public void postSchoolCourse(String code, String name, String profName, PostRequestCallBack<SchoolCourse> _callback) {
        // The code goes in through the constructor, and the third argument goes to program_name.
        SchoolCoursePostRequestParamSet p = new SchoolCoursePostRequestParamSet(code);
        p.course_name.setValue(name);
        p.program_name.setValue(profName);
        this.postResource(SchoolCourse.class, p, _callback);
    }

    public void putSchoolCourseAddTimes(int calendarId, int scId, List<SchoolCourseTime> arr, PutRequestCallBack<SchoolCourse> _callback) {
        SchoolCoursePutRequestParamSet p = new SchoolCoursePutRequestParamSet(scId);
        PrimitiveObjectsArray to_add = new PrimitiveObjectsArray();
        PrimitiveObjectsArray existing_to_add = new PrimitiveObjectsArray();
        boolean empty_arr = true;
        boolean empty_existing_arr = true;
        if (arr != null) {
            for (SchoolCourseTime schoolCourseTime : arr) {
                // A positive id refers to an existing course time, which is sent by id only. Any
                // other entry is encoded in full as [day, start, end, location, latitude,
                // longitude]. For example, times with ids 12 and 0 give course_time_ids [12] and
                // one entry in times.
                if (schoolCourseTime.id > 0) {
                    existing_to_add.addInteger(schoolCourseTime.id);
                    empty_existing_arr = false;
                    continue;
                }
                PrimitiveObjectsArray sc_arr = new PrimitiveObjectsArray();
                sc_arr.addInteger(schoolCourseTime.day_of_week);
                sc_arr.addLong(schoolCourseTime.start_time);
                sc_arr.addLong(schoolCourseTime.end_time);
                sc_arr.addString(schoolCourseTime.location);
                sc_arr.addDouble(schoolCourseTime.latitude);
                sc_arr.addDouble(schoolCourseTime.longitude);
                to_add.addArray(sc_arr);
                empty_arr = false;
            }
        }
        p.calendar_id.setValue(calendarId);
        // Each array is sent only if it received at least one entry.
        if (!empty_arr) {
            p.times.setValue(to_add);
        }
        if (!empty_existing_arr) {
            p.course_time_ids.setValue(existing_to_add);
        }
        // add_to_timetable is always 1 on this call.
        p.add_to_timetable.setValue(1);
        this.putResource(SchoolCourse.class, p, _callback);
    }

    public void putSchoolCourseRemoveFromTimeTable(int cal_id, int scId, PutRequestCallBack<SchoolCourse> _callback) {
        SchoolCoursePutRequestParamSet p = new SchoolCoursePutRequestParamSet(scId);
        p.calendar_id.setValue(cal_id);
        p.remove_from_timetable.setValue(1);
        // auto_leave_group is set as well as remove_from_timetable.
        p.auto_leave_group.setValue(1);
        this.putResource(SchoolCourse.class, p, _callback);
    }

    public void putSchoolCourseRemoveTimes(Integer cal_id, int scId, List<Integer> schoolCourseTimes_remove, PutRequestCallBack<SchoolCourse> _callback) {
        SchoolCoursePutRequestParamSet p = new SchoolCoursePutRequestParamSet(scId);
        PrimitiveObjectsArray to_remove = new PrimitiveObjectsArray();
        if (schoolCourseTimes_remove != null) {
            for (Integer id : schoolCourseTimes_remove) {
                to_remove.addInteger(id);
            }
        }
        p.calendar_id.setValue(cal_id);
        // Sent even when the list is null or empty, as an empty array.
        p.course_time_ids.setValue(to_remove);
        p.remove_from_timetable.setValue(1);
        this.putResource(SchoolCourse.class, p, _callback);
    }

    // school

    public void getSchool(String schoolName, int maxResults, GetRequestCallBack<ResourcesListResource<School>> _callback) {
        SchoolGetRequestParamSet p = new SchoolGetRequestParamSet(this.properties.isIntegrationDevEnv());
        p.name.setValue(schoolName);
        // The range runs from 1 to maxResults.
        p.start_end.setValue(new Tuple2NN<>(1, maxResults));
        this.getResourceList(School.class, p, _callback);
    }

    public void getSchool(String schoolName, GetRequestCallBack<ResourcesListResource<School>> _callback) {
        // Defaults to 20 results.
        this.getSchool(schoolName, 20, _callback);
    }

    public void getSchool(Double latitude, Double longitude, final GetRequestCallBack<ResourcesListResource<School>> _callback) {
        this.getSchool(latitude, longitude, 20, _callback);
    }

    public void getSchool(Double latitude, Double longitude, int maxResults, GetRequestCallBack<ResourcesListResource<School>> _callback) {
        SchoolGetRequestParamSet p = new SchoolGetRequestParamSet(this.properties.isIntegrationDevEnv());
        p.latitude.setValue(latitude);
        p.longitude.setValue(longitude);
        p.start_end.setValue(new Tuple2NN<>(1, maxResults));
        this.getResourceList(School.class, p, _callback);
    }

    public void getSchool(int schoolId, GetRequestCallBack<School> _callback) {
        SchoolGetRequestParamSet p = new SchoolGetRequestParamSet(this.properties.isIntegrationDevEnv());
        p.school_id.setValue(schoolId);
        this.getResource(School.class, p, _callback);
    }

    public void getSchoolTerms(GetRequestCallBack<ResourcesListResource<SchoolTerm>>... _callbacks) {
        this.getResourceList(SchoolTerm.class, new SchoolTermGetRequestParamSet(), _callbacks);
    }

    public void getCampusWallThread(int postId, GetRequestCallBack<CampusWallThread> _callback) {
        CampusWallThreadGetRequestParamSet getReqParams = new CampusWallThreadGetRequestParamSet();

        getReqParams.thread_id.setValue(postId);

        this.getResource(CampusWallThread.class, getReqParams, _callback);
    }

    public void getCampusWallComment(int commentId, GetRequestCallBack<CampusWallComment> _callback) {
        CampusWallCommentsGetRequestParamSet p = new CampusWallCommentsGetRequestParamSet();
        p.comment_id.setValue(commentId);
        this.getResource(CampusWallComment.class, p, _callback);
    }

    // integration v2

    public void getAcademicAccount(int integrationDataId, GetRequestCallBack<AcademicAccount> _callback) {
        AcademicAccountGetRequestParamSet p = new AcademicAccountGetRequestParamSet(this.properties.isIntegrationDevEnv());
        p.integration_data_id.setValue(integrationDataId);
        this.getResource(AcademicAccount.class, p, _callback);
    }

    public void getAcademicAccountById(int id, GetRequestCallBack<AcademicAccount>... _callback) {
        AcademicAccountGetRequestParamSet p = new AcademicAccountGetRequestParamSet(this.properties.isIntegrationDevEnv());
        p.account_id.setValue(id);
        this.getResource(AcademicAccount.class, p, _callback);
    }

    public void putAcademicAccount(int accountId, @NonNull String universitySystemUsername, @NonNull String universitySystemPassword, PutRequestCallBack<AcademicAccount>... callbacks) {
        // Targets an existing account by id.
        AcademicAccountPutRequestParamSet putRequestParams = new AcademicAccountPutRequestParamSet(this.properties.isIntegrationDevEnv(), accountId);
        putRequestParams.account_username.setValue(universitySystemUsername);
        putRequestParams.account_password.setValue(universitySystemPassword);

        this.putResource(AcademicAccount.class, putRequestParams, callbacks);
    }

    public void postAcademicAccount(int integrationDataId, String universitySystemUsername, String universitySystemPassword, PostRequestCallBack<AcademicAccount>... callbacks) {
        AcademicAccountPostRequestParamSet postRequestParams = new AcademicAccountPostRequestParamSet(this.properties.isIntegrationDevEnv());
        postRequestParams.integration_data_id.setValue(integrationDataId);
        postRequestParams.account_username.setValue(universitySystemUsername);
        postRequestParams.account_password.setValue(universitySystemPassword);

        this.postResource(AcademicAccount.class, postRequestParams, callbacks);
    }

    public void deleteAcademicAccount(int accountId, DeleteRequestCallBack<AcademicAccount> _callback) {
        AcademicAccountDeleteRequestParamSet deleteReqParams = new AcademicAccountDeleteRequestParamSet(this.properties.isIntegrationDevEnv(), accountId);
        this.deleteResource(AcademicAccount.class, deleteReqParams, _callback);
    }


    public void getSchoolCourseMaterial(Integer nullableSchoolId, int schoolId, int courseId, GetRequestCallBack<ResourcesListResource<SchoolCourseMaterial>>... _callbacks) {
        // The constructor flag comes from the nullable id, while schoolId is the value actually
        // sent.
        SchoolCourseMaterialGetRequestParamSet p = new SchoolCourseMaterialGetRequestParamSet(nullableSchoolId != null);
        p.school_id.setValue(schoolId);
        // The single course id is sent as a string.
        p.school_course_ids.setValue(Integer.toString(courseId));
        this.getResourceList(SchoolCourseMaterial.class, p, _callbacks);
    }

    public void getSchoolCourseMaterial(Integer nullableSchoolId, int schoolId, Set<String> courseCodes, GetRequestCallBack<ResourcesListResource<SchoolCourseMaterial>>... _callbacks) {
        SchoolCourseMaterialGetRequestParamSet p = new SchoolCourseMaterialGetRequestParamSet(nullableSchoolId != null);
        p.school_id.setValue(schoolId);
        p.school_course_codes.setValue(Utils.objectCollectionToString(courseCodes));
        this.getResourceList(SchoolCourseMaterial.class, p, _callbacks);
    }

    public void getSchoolCourseExamTimes(Integer schoolId, String schoolCourseName, GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>> _callback) {
        SchoolCourseExamTimeGetRequestParamSet p = new SchoolCourseExamTimeGetRequestParamSet(schoolId);
        p.name.setValue(schoolCourseName);
        this.getResourceList(SchoolCourseExamTime.class, p, _callback);
    }

    public void getSchoolCourseExamTimes(Integer schoolId, int schoolCourseId, GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>> _callback) {
        SchoolCourseExamTimeGetRequestParamSet p = new SchoolCourseExamTimeGetRequestParamSet(schoolId);
        p.school_course_ids.setValue("" + schoolCourseId);
        this.getResourceList(SchoolCourseExamTime.class, p, _callback);
    }

    public void getSchoolCourseExamTimes(Integer schoolId, Set<Integer> schoolCourseIds, GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>> _callback) {
        SchoolCourseExamTimeGetRequestParamSet p = new SchoolCourseExamTimeGetRequestParamSet(schoolId);
        StringBuilder paramValue = new StringBuilder();
        // Builds a comma-separated list in the set's iteration order. For example, {3, 7, 9} might
        // give "3,7,9". An empty set sends an empty string.
        if (!schoolCourseIds.isEmpty()) {
            Iterator<Integer> it = schoolCourseIds.iterator();
            do {
                Integer id = it.next();
                paramValue.append(id);
                // Breaks before appending a comma, so there is no trailing separator.
                if (!it.hasNext()) {
                    break;
                }
                paramValue.append(",");
            } while (true);
        }
        p.school_course_ids.setValue(paramValue.toString());
        this.getResourceList(SchoolCourseExamTime.class, p, _callback);
    }


    public void getSchoolPersona(int schoolId, int start, int end, GetRequestCallBack<ResourcesListResource<SchoolPersona>>... _callbacks) {
        SchoolPersonaGetRequestParamSet p = new SchoolPersonaGetRequestParamSet();
        p.school_id.setValue(schoolId);
        p.start_end.setValue(new Tuple2NN<>(start, end));
        this.getResourceList(SchoolPersona.class, p, _callbacks);
    }

    /**
     * retrieve a list of integration data filtered by created type
     */
    public void getIntegrationData(final int created_type, final int start, int end, final GetRequestCallBack<ResourcesListResource<IntegrationData>> _callback) {
        // The created type goes in through the constructor.
        IntegrationDataGetRequestParamSet params_p = new IntegrationDataGetRequestParamSet(created_type, this.properties.isIntegrationDevEnv());
        params_p.start_end.setValue(new Tuple2NN<>(start, end));
        this.getResourceList(IntegrationData.class, params_p, _callback);

    }

    // advisory

    public void getAdvisors(int startIndex, int endIndex, Integer advCalendarId, GetRequestCallBack<ResourcesListResource<Advisor>>... _callbacks) {
        AdvisorGetRequestParamSet p = new AdvisorGetRequestParamSet();
        p.start_end.setValue(new Tuple2NN<>(startIndex, endIndex));
        // The calendar id may be null.
        p.calendar_id.setValue(advCalendarId);
        this.getResourceList(Advisor.class, p, _callbacks);
    }

    public void getUserFinance(GetRequestCallBack<UserFinance>... _callbacks) {
        this.getResource(UserFinance.class, new UserFinanceGetRequestParamSet(), _callbacks);
    }

    // fields

    /**
     * retrieve the persona attributes
     */
    public void getPersonaAttributes(int startIndex, int endIndex, GetRequestCallBack<ResourcesListResource<PersonaAttribute>>... _callbacks) {
        PersonaAttributeGetRequestParamSet p = new PersonaAttributeGetRequestParamSet();
        p.start_end.setValue(new Tuple2NN<>(startIndex, endIndex));
        this.getResourceList(PersonaAttribute.class, p, _callbacks);
    }

    // jobs

    /**
     * retrieve all job listings or a single one
     */
    public void getJobListings(int startIndex, int endIndex, JobListingGetRequestParamSet p, GetRequestCallBack<ResourcesListResource<JobListing>> _callback) {
        // Modifies the caller's parameter set by writing its range.
        p.start_end.setValue(new Tuple2NN<>(startIndex, endIndex));
        this.getResourceList(JobListing.class, p, _callback);
    }

    public void getJobListings(int jobId, GetRequestCallBack<JobListing> _callback) {
        JobListingGetRequestParamSet p = new JobListingGetRequestParamSet();
        p.job_listing_id.setValue(jobId);
        this.getResource(JobListing.class, p, _callback);
    }

    // recs

    public void getRecommendationFeedContent(GetRequestCallBack<ResourcesListResource<RecommendationFeed>>... _callbacks) {
        this.getResourceList(RecommendationFeed.class, new RecommendationFeedGetRequestParamSet(), _callbacks);
    }

    public void getUserNotifications(int page, GetRequestCallBack<PaginatedResourcesListResource<UserNotification>>... _callbacks) {
        // A null category filter combined with a page number.
        UserNotificationGetRequestParamSet set = new UserNotificationGetRequestParamSet(null);
        set.pagination.setValue(page);
        this.getPaginatedResourceList(UserNotification.class, set, _callbacks);
    }

    /**
     * Filters by categories and sets no page number.
     */
    public void getUserNotifications(@NonNull String categories, GetRequestCallBack<PaginatedResourcesListResource<UserNotification>>... _callbacks) {
        UserNotificationGetRequestParamSet set = new UserNotificationGetRequestParamSet(categories);
        this.getPaginatedResourceList(UserNotification.class, set, _callbacks);
    }


    public void putUserNotification(@Nullable Integer notificationId, PutRequestCallBack<PlainTextResource>... _callbacks) {
        // The id may be null. The put uses the list-style helper, and the reply is plain text.
        this.putResourceListS(UserNotification.class, PlainTextResource.class, new UserNotificationPutRequestParamSet(notificationId), _callbacks);
    }

    /// device registration
    public void postPushNotificationsRegistration(@Nullable Integer schoolId, String deviceIdentifier, String osVersion, String modelName, PostRequestCallBack<GCMRegistrationID> _callback) {
        GCMRegistrationIDPostRequestParamSet post = new GCMRegistrationIDPostRequestParamSet(schoolId, deviceIdentifier);

        post.os_ver.setValue(osVersion);
        post.device_model.setValue(modelName);

        this.postResource(GCMRegistrationID.class, post, _callback);
    }

    public void postDeviceIdentifier(String osVersion, String modelName, PostRequestCallBack<DeviceIdentifier> _callback) {
        DeviceIdentifierPostRequestParamSet postParamSet = new DeviceIdentifierPostRequestParamSet();

        postParamSet.os_ver.setValue(osVersion);
        postParamSet.device_model.setValue(modelName);

        this.postResource(DeviceIdentifier.class, postParamSet, _callback);
    }

    public void putDeviceIdentifier(int deviceIdentifier, @Nullable String deviceDescription, @Nullable Integer schoolId, @Nullable Integer schoolPersonaId, PutRequestCallBack<DeviceIdentifier> _callback) {
        DeviceIdentifierPutRequestParamSet putParamSet = new DeviceIdentifierPutRequestParamSet(deviceIdentifier);
        // deviceDescription is written to the os_ver field.
        putParamSet.os_ver.setValue(deviceDescription);
        putParamSet.school_id.setValue(schoolId);
        putParamSet.school_persona_id.setValue(schoolPersonaId);

        this.putResource(DeviceIdentifier.class, putParamSet, _callback);
    }


    /// analytics

    public void postAppEventBatch(int userDevIdentifierId, int userId, List<AppEvent> events, PostRequestCallBack<PlainTextResource> _callback) {
        AppEventPostRequestParamSet postParamSet = new AppEventPostRequestParamSet();
        postParamSet.device_identifier.setValue(userDevIdentifierId);
        postParamSet.user_id.setValue(userId);

        PrimitiveObjectsArray appEvents = new PrimitiveObjectsArray();
        //convert each event to a JSON object
        for (AppEvent e : events) {
            // An event that fails to serialise is printed and skipped. The rest of the batch is
            // still posted.
            try {
                appEvents.addJSONObject(e.toJSONObject());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        // An empty array is posted when events is empty.
        postParamSet.app_events.setValue(appEvents);

        // Posted as AppEvent, with the reply parsed as PlainTextResource.
        this.postResource(AppEvent.class, PlainTextResource.class, postParamSet, _callback);
    }

    /// integration sync

    public void postUserEventIntegrationSync(int integrationDataId, String textPassword, int storePasswordType, boolean clientSideDecrypt, PostRequestCallBack<PlainTextResource>... _callbacks) {
        UserEventIntegrationSyncPostRequestParamSet p = new UserEventIntegrationSyncPostRequestParamSet(properties.isIntegrationDevEnv(), integrationDataId);

        // A storePasswordType of 0 sends no password field. Otherwise, with clientSideDecrypt the
        // text goes out as ciphertext. Type 1 sends it as temp_password, and any other type as
        // account_password.
        if (storePasswordType != 0) {
            //we need to save some password attr
            if (clientSideDecrypt) {
                //just set the encrypted password
                p.password_ciphertext.setValue(textPassword);
            } else {
                // Here temp_password is set even when the text is empty, unlike in the two sync
                // methods below.
                if (storePasswordType == 1) {
                    p.temp_password.setValue(textPassword);
                } else {
                    //store the password on the server
                    p.account_password.setValue(textPassword);
                }
            }
        }
        // Posted against UserEvent, with a plain-text reply.
        this.postResource(UserEvent.class, PlainTextResource.class, p, _callbacks);
    }

    public void putUserAcademicAccountSync(int integrationDataId, String textPassword, int storePasswordType, boolean clientSideDecrypt, PutRequestCallBack<User>... _callbacks) {
        UserIntegrationSyncPutRequestParamSet putReqParams = new UserIntegrationSyncPutRequestParamSet(this.properties.isIntegrationDevEnv(), integrationDataId);
        if (storePasswordType != 0) {
            //we need to save some password attr
            if (clientSideDecrypt) {
                //just set the encrypted password
                putReqParams.password_ciphertext.setValue(textPassword);
            } else {
                if (storePasswordType == 1) {
                    // An empty password is not sent for type 1.
                    if (!Utils.isStringNullOrEmpty(textPassword)) {
                        putReqParams.temp_password.setValue(textPassword);
                    }
                } else {
                    //store the password on the server
                    putReqParams.account_password.setValue(textPassword);
                }
            }
        }

        // The reply is parsed as User.
        this.putResource(User.class, putReqParams, _callbacks);
    }


    /**
     * Request a sync of the school courses from the integration
     */
    public void postSchoolCourseSync(int integrationDataId, String textPassword, int storePasswordType, boolean clientSideDecrypt, PostRequestCallBack<PlainTextResource>... _callbacks) {
        SchoolCourseIntegrationSyncPostRequestParamSet p = new SchoolCourseIntegrationSyncPostRequestParamSet(this.properties.isIntegrationDevEnv(), integrationDataId);
        if (storePasswordType != 0) {
            //we need to save some password attr
            if (clientSideDecrypt) {
                //just set the encrypted password
                p.password_ciphertext.setValue(textPassword);
            } else {
                if (storePasswordType == 1) {
                    if (!Utils.isStringNullOrEmpty(textPassword)) {
                        p.temp_password.setValue(textPassword);
                    }
                } else {
                    //store the password on the server
                    p.account_password.setValue(textPassword);
                }
            }
        }

        // The sync request is posted for SchoolCourseSync, and its plain-text reply is returned.
        // getSchoolCourseSync reads the sync resource itself.
        this.postResource(SchoolCourseSync.class, PlainTextResource.class, p, _callbacks);

    }

    public void getSchoolCourseSync(int integration_id, GetRequestCallBack<SchoolCourseSync> _callback) {

        this.getResource(SchoolCourseSync.class, new SchoolCourseSyncGetRequestParamSet(this.properties.isIntegrationDevEnv(), integration_id), _callback);

    }


    /// campus services

    public void getCampusServices(int schoolId, String includeCategoryIds, String excludeCategoryIds, String searchStr, int startIndex, int endIndex, GetRequestCallBack<ResourcesListResource<CampusService>> _callback) {

        CampusServiceGetRequestParamSet p = new CampusServiceGetRequestParamSet(schoolId, null);

        p.start_end.setValue(new Tuple2NN<>(startIndex, endIndex));
        // The include list takes precedence. With include "3,4" and exclude "5", only category_ids
        // is sent. The exclude list goes out only when include is blank.
        if (Utils.isTrimmedStringNullOrEmpty(includeCategoryIds)) {
            //only set exclude if include is not defined
            if (!Utils.isTrimmedStringNullOrEmpty(excludeCategoryIds)) {
                p.x_category_ids.setValue(excludeCategoryIds);
            }
        } else {
            p.category_ids.setValue(includeCategoryIds);
        }
        // name is always set, even when null.
        p.name.setValue(searchStr);
        this.getResourceList(CampusService.class, p, _callback);
    }

    public void getCampusService(int schoolId, int service_id, GetRequestCallBack<CampusService>... _callbacks) {
        CampusServiceGetRequestParamSet p = new CampusServiceGetRequestParamSet(schoolId, null);

        p.campus_service_id.setValue(service_id);
        this.getResource(CampusService.class, p, _callbacks);
    }

    public void getCampusServicesCategories(int schoolId, GetRequestCallBack<ResourcesListResource<CampusServiceCategory>> _callback) {
        CampusServiceGetRequestParamSet p = new CampusServiceGetRequestParamSet(schoolId, null);
        p.category_only.setValue(1);
        // The request is built for CampusService but parsed as a list of CampusServiceCategory.
        this.getResourceList(CampusService.class, CampusServiceCategory.class, p, _callback);
    }

    // campus service providers


    public void putCampusServiceProviderQRContent(String qrContent, PutRequestCallBack<CampusServiceProvider>... _callbacks) {

        CampusServiceProviderPutRequestParamSet go_p = new CampusServiceProviderPutRequestParamSet();

        // The verification method is fixed at 3, with the QR content passed through.
        go_p.checkin_verification_method.setValue(3);
        go_p.checkin_verification_data.setValue(qrContent);

        this.putResource(CampusServiceProvider.class, go_p, _callbacks);
    }

    public void putCampusServiceProviderFeedback(int serviceProviderId, int verifiedCheckinId, int ratingPercent, @Nullable String feedback, PutRequestCallBack<CampusServiceProvider>... _callbacks) {

        // The no-argument constructor is used, and the provider id is set as a field.
        CampusServiceProviderPutRequestParamSet go_p = new CampusServiceProviderPutRequestParamSet();

        go_p.service_provider_id.setValue(serviceProviderId);
        go_p.verified_checkin_id.setValue(verifiedCheckinId);
        go_p.user_rating_percent.setValue(ratingPercent);
        go_p.user_feedback_text.setValue(feedback);
        this.putResource(CampusServiceProvider.class, go_p, _callbacks);
    }

    public void getAllServiceProviderFeedbackNotRated(GetRequestCallBack<ResourcesListResource<CampusServiceProvider>> _callback) {
        CampusServiceProviderGetRequestParamSet go_p = new CampusServiceProviderGetRequestParamSet();
        go_p.need_feedback_only.setValue(1);
        this.getResourceList(CampusServiceProvider.class, go_p, _callback);
    }


    public void putSendVerificationLinkRequest(Integer schoolId, String currentUserEmail, PutRequestCallBack<PlainTextResource> _callback) {
        AppConfigurationPutRequestParamSet p = new AppConfigurationPutRequestParamSet();
        p.school_id.setValue(schoolId);
        p.email.setValue(currentUserEmail);
        // The verification-email flag is sent with the school id and email.
        p.request_verification_email.setValue(1);

        this.putResource(AppConfiguration.class, PlainTextResource.class, p, _callback);
    }

    public void putAppConfigurationRequestResetPassword(Integer schoolId, String currentUserEmail, PutRequestCallBack<PlainTextResource> _callback) {
        AppConfigurationPutRequestParamSet p = new AppConfigurationPutRequestParamSet();
        p.school_id.setValue(schoolId);
        p.email.setValue(currentUserEmail);
        // Both reset flags are set.
        p.reset_password.setValue(1);
        p.force_reset_password.setValue(1);

        this.putResource(AppConfiguration.class, PlainTextResource.class, p, _callback);
    }


    public void getAppConfiguration(@Nullable Integer schoolId, @Nullable Integer schoolPersonaId, @Nullable GetRequestCallBack<AppConfiguration>... _callback) {
        AppConfigurationGetRequestParamSet p = new AppConfigurationGetRequestParamSet(schoolId);
        // with_service_status is set to 1 on every call.
        p.with_service_status.setValue(1);
        p.school_persona_id.setValue(schoolPersonaId);
        this.getResource(AppConfiguration.class, p, _callback);
    }

    /**
     * Factory type for WEBSERVICE_CALLER_BUILDER. Assigning a different implementation before a
     * bridge is built changes the SLMAPIWebServiceCaller that bridge uses.
     */
    public static abstract class WebServiceCallerBuilder {
        public abstract SLMAPIWebServiceCaller buildWebServiceCaller(SLMAPIBridgeProperties properties);

    }

}
