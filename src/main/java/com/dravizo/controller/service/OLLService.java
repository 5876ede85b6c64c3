/*
 * Runs the app's long-lived background service: it builds and owns every manager, the web-service
 * bridge and the model, and hands each manager the service as its context so they can reach one
 * another through the getters. onCreate sets things up in a fixed order: it constructs the
 * managers, calls their onCreate, builds the model, then calls the onPostModelCreate hooks.
 * onStartCommand takes two kinds of intents. Incoming push messages are forwarded to the current
 * MainActivity and may be shown through OLLNotificationsManager. Taps on those notifications hide
 * the notification, mark it read and bring MainActivity to the front.
 */
package com.dravizo.controller.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.OLLAppConstants;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.controller.AbstractMainService;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.controller.service.reminder.ReminderManager;
import com.dravizo.model.OLLModel;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.SLMAPIBridgeProperties;
import com.dravizo.studentlifemobileapi.SLMAPICallBack;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.queue.RunnableQueue;

@SuppressLint("Registered")
public class OLLService extends AbstractMainService<MainActivity>{
	
	/**
	 * Action of an incoming push message; onStartCommandRun uses it to pick the display branch.
	 */
	public static final String INTENT_NAME_C2DM = "com.google.android.c2dm.intent.RECEIVE";
	/**
	 * OLLNotificationsManager sets this action on the PendingIntent of every notification it
	 * shows, so a tap comes back into onStartCommandRun.
	 */
	public static final String INTENT_NAME_CLICK_ON_NOTIFICATION = "com.dravizo.click_on_notification";
	
	
	/**
	 * These four keys must stay equal to the private constants in OLLNotificationsManager, which
	 * writes the tap intent that the click branch reads with them.
	 */
	public static final String INTENT_EXTRA_NOTIFICATION_ID = "oll_notification_id";
	public static final String INTENT_EXTRA_NOTIFICATION_TAG = "oll_notification_tag";
	public static final String INTENT_EXTRA_MESSAGE = "oll_intent_message";
	public static final String INTENT_EXTRA_NAME_EXTRA_DATA = "oll_intent_extra_data";
	
	
	/**
	 * Type codes passed to MainActivity.processIntentExtra so it can tell a raw push from a tapped
	 * notification.
	 */
	public static final int INTENT_TYPE_FROM_RAW_PUSH_NOTIFICATION = 0;
	public static final int INTENT_TYPE_FROM_CLICK_PUSH_NOTIFICATION_MESSAGE = 1;
	
	
    OLLModel model;
    RunnableQueue serviceQueue;
    
    SessionManager sessionManager;
    
    private PushNotificationsRegistrationManager pushNotificationsManager;
    private NotificationCenterManager notificationCenterManager;
    
    private AnalyticsManager analyticsManager;
    
    SettingsManager settingsManager;
    private StudyTimerManager studyTimerManager;
    private MapManager mapManager;
    private AcademicAccountManager academicAccountManager;
    ScheduleManager scheduleManager;
    ScheduleSyncManager scheduleSyncManager;
    
    private MainActivity currentActivity;
    
    SLMAPIBridge wsAPIBridge;
    
    
    
    
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every binder returns this same service instance.
        return new OLLServiceBinder();
    }
    
    
    public class OLLServiceBinder extends Binder {
        public OLLService getServiceInstance() {
            return OLLService.this;
        }
    }
    
    
    public MapManager getMapManager(){
    	return mapManager;
    }
    
    public AcademicAccountManager getAcademicAccountManager(){
        return academicAccountManager;
    }
    
    public ScheduleManager getScheduleManager(){
        return scheduleManager;
    }
    
    public StudyTimerManager getStudyTimerManager(){
    	return studyTimerManager;
    }
    
    
    
    public AnalyticsManager getAnalyticsManager(){
    	return analyticsManager;
    }
    
    
    public OLLModel getModel() {
        return model;
    }
    
    public ReminderManager getReminderManager() {
        return ReminderManager.getInstance(this);
    }
    
    
    public NotificationCenterManager getNotificationCenterManager(){
        return notificationCenterManager;
    }
    
    /**
     * Returns -1 when no user is logged in; onStartCommandRun checks for that value.
     */
    public int getCurrentAppUserId() {
        return sessionManager.getUserId();
    }
    
    public String getGCMRegistrationId() {
        return pushNotificationsManager.getGCMRegistrationId();
    }
    
    
    public SessionManager getSessionManager(){
    	return sessionManager;
    }
    
    
    public SettingsManager getSettingsManager(){
    	return settingsManager;
    }
    
    
    public SLMAPIBridge getWsAPIBridge(){
    	return wsAPIBridge;
    }
    
    
    /**
	 * Blocking-get to retrieve a single school course from WebService
	 *
	 * @param course_id
	 * @return the course or null if could not retrieve it
	 */
	public SchoolCourse getSchoolCoursesById(int course_id) {
		// A one-element array lets the anonymous callback store its result; it stays null if
		// requestResult never runs.
		final SchoolCourse[] res = { null };
		GetRequestCallBack<SchoolCourse> callback = new GetRequestCallBack<SchoolCourse>() {
			@Override
			protected void requestResult(SchoolCourse theCourse) {
				res[0] = theCourse;
			}
		};
		wsAPIBridge.getSchoolCoursesById(course_id, callback);
		// Blocks the calling thread until the request finishes, so the value read on the next line
		// is final.
		callback.waitForRequestCompletion();
		return res[0];
	}
    
    
    
	@Override
    public void onCreate() {
        super.onCreate();

        //enforce target locale
        AndroidUtils.enforceLocaleToContext(this, OLLAppConstants.getEnforcedLocale(this));
        
        
        // Constructed before the bridge, while sessionManager, settingsManager and the other
        // managers are still null.
        notificationCenterManager = new NotificationCenterManager(this);
        
        pushNotificationsManager = new PushNotificationsRegistrationManager(this);
        
        
        
        
        //initialize the webservice bridge/caller
        final SLMAPIBridgeProperties wsAPIBridgeProperties = new SLMAPIBridgeProperties(
        		OLLAppConstants.getWSAPIKey(this),
        		AndroidUtils.getAppVersionCodeFromContext(this, Integer.MAX_VALUE),
        		OLLAppConstants.getWSURL(this)){
			@Override
			public boolean isIntegrationDevEnv(){
				// Reads settingsManager each time it is called, not when the object is built, so
				// the manager assigned later in onCreate is used.
				return settingsManager.isIntegrationDevEnv();
			}
        };
        
        wsAPIBridge = new SLMAPIBridge(wsAPIBridgeProperties, new SLMAPICallBack(){
        	
            @Override
            public void connectionErrorOccurred(int wsRequestId, Object result) {
            	// The bridge callbacks also read sessionManager when they fire, and that field is
            	// only assigned further down in onCreate.
            	sessionManager.connectionErrorOccurred(wsRequestId, result);
            }
			@Override
			public void connectionStateChanged(byte newConnectionState, User currentUser, boolean firstTimeForThisUser) {
				 
				// The user is stored only on a CONNECTED state with a non-null user; other states
				// just update the connection state.
				if ((newConnectionState == SLMAPICallBack.ConnectionState.CONNECTED) && (currentUser != null)){
					sessionManager.setCurrentUser(currentUser);
				}
				
				// The logout cleanup is built only when firstTimeForThisUser is true; otherwise
				// null is passed and sessionManager gets no runnable to run.
				Runnable onUserLogoutRunnable = !firstTimeForThisUser ? null : new Runnable(){
					@Override
					public void run(){
						sessionManager.onUserLogout();
						academicAccountManager.onUserLogout();
						scheduleManager.onUserLogout();
						scheduleSyncManager.onUserLogout();
						
						model.onUserLogout();
						
			             //hide all notifications
			            OLLNotificationsManager.hideNotificationAllNotifications(OLLService.this);
					}
				};
				sessionManager.setConnectionState(newConnectionState, onUserLogoutRunnable);
			}
            @Override
            public void networkErrorOccurred() {
            	sessionManager.networkErrorOccurred();
            }
            @Override
            public void userVerifyErrorOccurred() {
            	sessionManager.userVerifyErrorOccurred();
            }
        });
        
        
        
        
        
        
        serviceQueue = new RunnableQueue("OLLService - queue");
        sessionManager = new SessionManager(this);
        analyticsManager = new AnalyticsManager(this);
        
        settingsManager = new SettingsManager(this);
        studyTimerManager = new StudyTimerManager(this);
        
        mapManager = new MapManager(this);
        academicAccountManager = new AcademicAccountManager(this);
        scheduleManager = new ScheduleManager(this);
        scheduleSyncManager = new ScheduleSyncManager(this);
        
     
        // The onCreate calls come only after every manager has been constructed, so a manager can
        // use the service getters to reach the others.
        sessionManager.onCreate();
        
        analyticsManager.onCreate();
        notificationCenterManager.onCreate();
        pushNotificationsManager.onCreate();
        
        settingsManager.onCreate();
        ReminderManager.getInstance(this).setAppContext(this);
        studyTimerManager.onCreate();
        
        mapManager.onCreate();
        scheduleManager.onCreate();
        scheduleSyncManager.onCreate();
        
        
        
        //Below here is where all the data will be stored...everything is wrapped behind the model
        model = new OLLModel(this);
        
        
        // These hooks run after the model exists, so getModel() is non-null inside them.
        notificationCenterManager.onPostModelCreate();
        pushNotificationsManager.onPostModelCreate();
        analyticsManager.onPostModelCreate();
        academicAccountManager.onPostModelCreate();
        
    }

    
    @Override
    public void onDestroy(){
        // The managers are torn down before the base class, while the service is still fully
        // usable.
        this.studyTimerManager.onDestroy();
        this.scheduleManager.onDestroy();
    	super.onDestroy();
    }

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	super.onStartCommand(intent, flags, startId);
        
    	// Any exception is caught and printed, so the service always returns START_STICKY.
    	try{
        	this.onStartCommandRun(intent);
    	}catch(Throwable t){
    		t.printStackTrace();
    	}
    	
    	// keep service running when application becomes inactive
    	return START_STICKY;	
    }
	
	/**
	 * This method checks what we want to do and does it.
	 * 
	 * @param intent
	 */
	private void onStartCommandRun(@Nullable Intent intent) {

		// nothing to do without an intent
		if (intent == null) {
			return;
		}
		
		//if no user logged-in, do nothing (ie. skip received notifications)
        if (this.sessionManager.getUserId() == -1){
            return;
        }
		
		
				
		// Both branches read their data from the extras, so an intent without extras is ignored.
		Bundle extras = intent.getExtras();
		if (extras == null){
			return;
		}
		
		
		
		
		
		// Built before the action is checked; the click branch uses it to mark the notification as
		// read.
		PushNotification pushNotification = new PushNotification(extras);
		
	
		// pn received
		if (OLLService.INTENT_NAME_C2DM.equals(intent.getAction())) {
			//Intent received when a push notification is received
		    
			String message = extras.getString(OLLService.INTENT_EXTRA_MESSAGE);
			String extraData = extras.getString(OLLService.INTENT_EXTRA_NAME_EXTRA_DATA);
			String notificationTag = pushNotification.getNotificationTag();
			
			
			// Can be null; in that case the notification is not displayed, although the activity
			// still receives the extras.
			Integer notificationId = pushNotification.getNotificationId();
			
		
			//refresh popup
			if (currentActivity != null)
			{
			    // The activity is always handed the raw push, whether or not a system notification
			    // is shown as well.
			    currentActivity.processIntentExtra(OLLService.INTENT_TYPE_FROM_RAW_PUSH_NOTIFICATION,extras);
			}
			
			//display notification if user is not in the app
			if (((currentActivity == null) || !currentActivity.isFrontActivity())
					&& (message != null) && (extraData != null) && this.isPushNotificationDisplayEnabled(extras) && (notificationId != null)) {
				
				
				// Shown only when no activity is in front and message, extraData and id are all
				// present and display is allowed; a push with no extra data is never shown here.
				OLLNotificationsManager.showNotification(this, notificationTag, notificationId,
				        OLLAppConstants.getAppName(this), message, extraData);
			}
		}
		
		
		// clicked on notification
		else if (OLLService.INTENT_NAME_CLICK_ON_NOTIFICATION.equals(intent.getAction())) {
			//Intent received when clicking on push notification
		
			String notificationTag = extras.getString(INTENT_EXTRA_NOTIFICATION_TAG);
			// Bundle.getInt returns 0 when the key is missing, so hideNotification then cancels id
			// 0 only and never takes the ID_ALL path.
			int notificationId = extras.getInt(INTENT_EXTRA_NOTIFICATION_ID);
			String extraData = extras.getString(INTENT_EXTRA_NAME_EXTRA_DATA);

			// hide the notification
			OLLNotificationsManager.hideNotification(this, notificationTag, notificationId);
			
			//Notify clicked notification has been read.
			this.getNotificationCenterManager().markNotificationAsRead(pushNotification);
			
			// If the app is in the front, MainActivity is not restarted and only the refresh call
			// below runs.
			if ((currentActivity == null) || !currentActivity.isFrontActivity()) {
				// bring the main activity in front
				
				Intent startActivityIntent = new Intent(this, MainActivity.class);
				startActivityIntent.putExtra(INTENT_EXTRA_NOTIFICATION_TAG, notificationTag);
				startActivityIntent.putExtra(INTENT_EXTRA_NOTIFICATION_ID, notificationId);
				startActivityIntent.putExtra(INTENT_EXTRA_NAME_EXTRA_DATA, extraData);

				startActivityIntent.setAction(Intent.ACTION_MAIN);
				startActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				// Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK.
				startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// With no activity yet, the method returns after the launch and skips
				// processIntentExtra; the tag, id and extra data travel on the launch intent
				// instead.
				if (currentActivity == null) {
					startActivity(startActivityIntent);
					return;
				}
				startActivity(startActivityIntent);
			}
			//Refresh current fragment if supported
			currentActivity.processIntentExtra(OLLService.INTENT_TYPE_FROM_CLICK_PUSH_NOTIFICATION_MESSAGE, extras);
		}
	
	}
	
	/**
	 * @param extras
	 * @return true if the push notification display is enabled, false if it is disabled.
	 */
	public boolean isPushNotificationDisplayEnabled(@NonNull Bundle extras){
		// If parsing or a check throws, the exception is printed and the method falls through to
		// return true, so display is allowed.
		try{
			PushNotification pushNotification = new PushNotification(extras);
			
			
			//app announcements are intercepted before the user gets logged in...
	        //app announcements are displayed on the login screen if the user is not logged in
	        //app announcements are also displayed if the user is logged in but the school is undefined
	        if ((pushNotification.type == PushNotification.PUSH_NOTIFICATION_TYPE_STORE_ANNOUNCEMENT) && (pushNotification.extra_obj_id != null
	        		&& ((pushNotification.extra_obj_id == 0) || (pushNotification.extra_obj_id == 1)))){
	            return true;
	        }
			
			
			//user has to be logged in for push notifications to display, except app announcements
			if (this.sessionManager.getCurrentUser() == null){
				// With no current user, only store announcements are shown, and only when a school
				// id other than -1 is in use.
				if ((this.sessionManager.getUsedSchoolId() != -1) && (pushNotification.type == PushNotification.PUSH_NOTIFICATION_TYPE_STORE_ANNOUNCEMENT)){
				    return true;
				}
				return false;
			}
			
			return true;
		}catch(Throwable t){
			t.printStackTrace();
		}
		
		return true;
	}
	

	

	@Override
	public MainActivity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(MainActivity currentActivity) {
	    
	    Activity temp;
		// Swapping under the lock on this gives each caller the exact instance it replaced;
		// finish() is called outside the lock.
		synchronized (this) {
		    //store previous activity instance in case we need to kill it
		    temp = this.currentActivity;
			this.currentActivity = currentActivity;
		}
		
		//if currentActivity != null this is actually setup code and not a tear down call and we need to kill previous instance
		//makes sure to kill old MainActivity so that there isn't a duplicate or multiple states in app
		if (currentActivity != null && temp != null) 
		{
		    // The old activity is finished only when a new one replaces it; passing null just
		    // clears the field.
		    temp.finish();
		}
		
		// Each newly attached activity starts a full schedule sync and reports the start to
		// analytics.
		if (this.currentActivity != null){
			this.scheduleSyncManager.startFullSync();
			
			this.analyticsManager.onActivityStart();
		}
	}
	
	
	/**
	 * Resets the most recent store announcement read to -1, then clears per-user state in the
	 * study timer, reminder, notification center, push registration and settings managers.
	 */
	public void manageUserLogoutBeforeKillingWebserviceAPIBridge(){
	    this.model.unreadContentCounter.setLastMostRecentStoreAnnouncementRead(-1);
		this.studyTimerManager.manageUserLogout();
		ReminderManager.getInstance(this).onUserLogout();
		this.notificationCenterManager.onUserLogout();
		this.pushNotificationsManager.onUserLogout();
		this.settingsManager.onUserLogout();
	}
	
	

}
