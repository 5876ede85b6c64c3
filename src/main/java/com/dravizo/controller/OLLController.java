/*
 * Acts as the central controller that wires the main activity to its model, its sub-controllers
 * and the main view, and turns user actions and incoming intents into page openings, dialogs,
 * system intents and analytics events. The constructor needs the activity first, because the model
 * and every manager are reached through the activity's service; the sub-controllers are built and
 * initialised next, and the main view is built last. Push-notification intents enter through
 * processIntentData and are either passed to the model and shown as system notifications, or, on a
 * tap, routed by redirectByPushNotification to the matching page. Analytics calls resolve the
 * current screen from the visible pages before recording. kill tears the pieces down in a fixed
 * order and saves the cached e-mail address to the same preferences file the constructor reads it
 * from.
 */
package com.dravizo.controller;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.view.View;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.AndroidUtils.OLLDialogParams;
import com.dravizo.androidutils.AndroidUtils.OLLMultiChoiceDialogParams;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.AcademicAccountManager;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.ScheduleManager;
import com.dravizo.controller.service.SessionManager;
import com.dravizo.controller.service.SettingsManager;
import com.dravizo.controller.service.analytics.AnalyticsEvent;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.model.OLLModel;
import com.dravizo.model.OLLModelInterface;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;
import com.dravizo.utils.queue.MultiTaskExecutor;
import com.dravizo.view.MainView;
import com.dravizo.view.MainViewPagesContainer;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.attendance.RatingSubPage;
import com.dravizo.view.page.campusguide.CampusSecurityV2SubPage;
import com.dravizo.view.page.events.EventDetailsSubPage;
import com.dravizo.view.page.inbox.CampusAnnouncementsSubPage;
import com.dravizo.view.page.inbox.InboxPage;
import com.dravizo.view.page.inbox.NotificationCenterPage;
import com.dravizo.view.page.inbox.UserTargetedAnnouncementDetailsSubPage;
import com.dravizo.view.page.login.registration.RegistrationSubPage;
import com.dravizo.view.page.schedule.subpage.SchoolCourseTimeDisplaySubPage;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;
import com.dravizo.view.page.schedule.subpage.calendars.SchoolCalendarDetailsSubPage;
import com.dravizo.view.page.store.StoreHomeSubPage;
import com.dravizo.view.page.students.MyFinancesSubPage;
import com.dravizo.view.page.students.MyFriendsSubPage;
import com.dravizo.view.page.students.ProfilePage;
import com.dravizo.view.page.userprofile.settings.SelectSchoolSubpage;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;
import com.dravizo.view.page.wall.FeedCategorySubPage;
import com.dravizo.view.page.wall.comments.FeedCommentsSubPage;
import com.dravizo.view.page.wall.comments.SocialGroupThreadCommentsSubPage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * 
 * OLLController handles all the UI of the app and calls the interactions with the OLLModelInterface 
 * 
 * Class that handles all user actions sent to it.
 * It also interfaces with the model to implement logic
 *
 */
public class OLLController {

	/**
	 * Key under which the last user's e-mail is stored in the "OHLALACachedData" preferences file;
	 * the constructor reads it and saveAppState writes it back.
	 */
	private static final String INTERNAL_PREF_KEY_CACHED_USER_EMAIL_ADDRESS = "userEmailAddress";

	/**
	 * Single executor behind runTaskInBackground; the wait-dialog helper and the image loader both
	 * post their work here, and kill() shuts it down.
	 */
	private final MultiTaskExecutor controllerBackgroundTasksExecutor;
	/**
	 * Package-private, so classes in this package can reach the activity without the getter.
	 */
	final MainActivity mainActivity;

	/**
	 * Non-null only once the constructor finishes, because it is assigned after every
	 * sub-controller has been created and the webservice and school-info sub-controllers have been
	 * initialised.
	 */
	@NonNull
	private final MainView mainView;
	
	/**
	 * Package-private like mainActivity; saveAppState also uses its bridge to decide whether there
	 * is any state to save.
	 */
	final WebserviceAPISubController webserviceAPISubController;
	private final ChatSubController chatSubController;
	final SchoolInfoSubController schoolInfoController;
	
	/**
	 * Used only from onBackPressed, where it receives the back events that no page intercepted.
	 */
	private final UserRatingDialogSubController userRatingDialogController;
	private final PermanentlyCachedImagesSubController permanentlyCachedImagesSubController;
	private final DevConsoleSubController devConsoleSubController;
	/**
	 * Unlike the other sub-controllers, this one is created only after the webservice and
	 * school-info sub-controllers have been initialised.
	 */
	private final NewContentCounterViewsSubController newContentCounterViewsController;
	
	
	
	/**
	 * Contains the user email address of the last user logged on this device.
	 * This field is used for verification link sending if the user's account is disabled.
	 */
	String cachedUserEmailAddress;
	
	
	
	/**
	 * 
	 * Creates the MainView and all the necessary sub-controllers.
	 * Moreover, it retrieves the cached e-mail address from preferences
	 * 
	 * @param _mainActivity
	 */

	public OLLController(MainActivity _mainActivity) {
		// Logs construction; finalize() logs the matching teardown, so controller lifetimes can be
		// followed in the logs.
		OLLLogsManager.constructorCalled(OLLController.class);
		// The executor name shows up in the thread names, which makes the controller's background
		// tasks easy to spot.
		this.controllerBackgroundTasksExecutor = new MultiTaskExecutor("OLLController-tasks-executor");

		this.mainActivity = _mainActivity;
		// Must come after mainActivity is assigned, because getModelImpl goes through
		// mainActivity.getService(); run earlier, it would dereference a null activity.
		OLLModel modelImpl = getModelImpl();
		
		// Each sub-controller gets this controller and the concrete model, so they can call back
		// into the controller and reach model methods that the interface does not expose.
		this.webserviceAPISubController = new WebserviceAPISubController(this, modelImpl);
		this.chatSubController = new ChatSubController(this, modelImpl);
		this.schoolInfoController = new SchoolInfoSubController(this, modelImpl);
		this.userRatingDialogController = new UserRatingDialogSubController(this, modelImpl);
		this.permanentlyCachedImagesSubController = new PermanentlyCachedImagesSubController(this, modelImpl);
		this.devConsoleSubController = new DevConsoleSubController(this, modelImpl);

		// get the email address of the last user that was logged on this device
		// (this is used for verification link sending if the user's account is disabled)
		this.cachedUserEmailAddress = this.mainActivity.getSharedPreferences("OHLALACachedData", Context.MODE_PRIVATE)
				.getString(OLLController.INTERNAL_PREF_KEY_CACHED_USER_EMAIL_ADDRESS, "");


		// init appropriate sub controllers
		this.webserviceAPISubController.init(this.mainActivity.getService());
		// Runs after the webservice sub-controller has been initialised with the activity's
		// service.
		this.schoolInfoController.init();

		
		this.newContentCounterViewsController = new NewContentCounterViewsSubController(this, modelImpl);

		// open the main view
		this.mainView = new MainView(this);

		// Checked only after the main view exists, so the dev console starts on an app whose UI is
		// already built.
		if (this.getSettingsManager().isStartDevConsoleOnAppLaunch()) {
			this.devConsoleSubController.startDevConsole();
		}
	}
	

	
	/**
	 * Builds the support e-mail body with school, user type, device and app version information.
	 * 
	 * @param _context
	 * @return
	 */
	@NonNull
	private static String createEmailBody(Activity _context) {

		// Each line is "Label: value\n", for example "School ID: <env prefix>-12" for school id
		// 12; the school, user-type and device lines appear only when a controller can be resolved
		// from the context.
		StringBuilder body = new StringBuilder();
		{// add school extra info lines
			// Returns null, after printing a stack trace, when the activity is not a MainActivity
			// or a direct wrapper of one; in that case only the OS and app version lines are
			// written.
			OLLController controller = OLLController.getController(_context);
			if (controller != null) {
				School school = controller.getModel().getSchoolInfo().getSchool();
				if (school != null) {
					body.append("Full School Name: ").append(school.name).append("\n");
					// The school id is prefixed with the webservice environment prefix, so the
					// same id can be told apart across environments.
					body.append("School ID: ").append(OLLAppConstants.getWSEnvPrefix(_context)).append("-").append(school.id).append("\n");
				}

				SchoolPersona selectedSchoolPersona = controller.getSettingsManager().getSelectedSchoolPersona();
				if (selectedSchoolPersona != null) {
					body.append("User Type: ").append(selectedSchoolPersona.name).append("\n");
				}
				
				body.append("Device Type / Family: ");
				{
					TelephonyManager telephonyManager = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
					// "Phone" only when a telephony service exists and reports a radio type other
					// than PHONE_TYPE_NONE; any device without telephony is reported as "Tablet".
					body.append(((telephonyManager != null) && (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)) ? "Phone" : "Tablet");
				}
				body.append("\n");
			}
		}
		{// add standard extra info lines
			// Written whether or not a controller was found.
			body.append("OS Version / Platform: ")
			.append("Android")
			.append(" ")
			.append(Build.VERSION.RELEASE)
			.append("\n");

			body.append("App Version: ").append(OLLAppConstants.getAppVersionName(_context)).append("\n");
		}

		return body.toString();
	}
	

    /**
     * Builds the store-app URI for the given package; startGooglePlayStoreAppPage falls back to a
     * web URL if no app can open it.
     */
    private static String getAppStoreDravizoURL(String _appPackageName) {
        return "market://details?id=" + _appPackageName;
    }


	/**
     * Get the current OLLController by checking if the input context is the original activity context
     * or a context wrapper of the activity context
     * 
     * @param _context
     * @return
     */
    public static @Nullable OLLController getController(@Nullable Context _context) {
        // Null context falls through to the stack-trace print and a null return.
        if (_context != null) {
            if (_context instanceof MainActivity) {
                return ((MainActivity) _context).getController();
            } else if (_context instanceof ContextWrapper) {// in case the activity is wrapped
                Context baseContext = ((ContextWrapper) _context).getBaseContext();
                if (baseContext instanceof MainActivity) {
                    return ((MainActivity) baseContext).getController();
                }
            }
        }
        // The exception is only created and printed, never thrown, so callers get null and a
        // logged trace instead of a crash.
        new RuntimeException("Analytics controller null !").printStackTrace();
        return null;
    }








    /**
     * Context-based variant: it finds the controller, then asks it for the screen of the top page;
     * with no controller it returns null.
     */
    private static @Nullable IAnalyticsAppScreen getCurrentAnalyticsContext(Context _context) {
        OLLController currentController = OLLController.getController(_context);
        if (currentController == null) {
            return null;
        } else {
            // Calls the no-argument instance method, which matches against the top page with no
            // view.
            return currentController.getCurrentAnalyticsContext();
        }
    }

	/**
	 * Returns a URI for the given file that another app can open,
	 * depending on the Android OS version.
	 */
	public static Uri getFileProviderUri(@NonNull Context _context, @NonNull File _file) {
		// SDK < 24, file:/// URI AKA use the uri of the actual file
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			// From API 24 (N) the other branch returns a content URI from FileProvider, whose
			// authority is the app package name plus ".fileprovider", because passing file URIs to
			// other apps is refused on those versions; older versions get the raw file URI.
			return Uri.fromFile(_file);
		} else {
			// SDK >= 24, content:// URI
			return FileProvider.getUriForFile(_context, OLLAppConstants.getAppPackageName(_context) + ".fileprovider", _file);
		}
	}

	public static @NonNull OLLLoadableImage getIntegrationIcon(@NonNull IntegrationData _integrationData) {
		// A null or empty image URL falls back to the bundled integration drawable, so the
		// returned image is never built from an empty URL.
		if (Utils.isStringNullOrEmpty(_integrationData.img_url)) {
			return new OLLLoadableImage(R.drawable.flat_icon_integration);
		} else {
			return new OLLLoadableImage(_integrationData.img_url);
		}
	}

	/**
	 * Special warning popup text shown for one specific school when the user
	 * syncs their courses.
	 * 
	 * @param _context
	 * @return the text of the popup to show, <code>null</code> if no popup
	 *         required.
	 */

	public static String getSpecialCourseDetailsPopupText(Context _context) {
		// Returns text only when isMcGill matches both the environment URL and the school id;
		// every other app configuration gets null and shows no popup.
		if (OLLController.isMcGill(_context)) {
			return _context.getString(R.string.special_course_details_popup_message);
		} else {
			return null;
		}
	}

	/**
	 * @see #getSpecialCourseDetailsPopupText(Context)
	 * @param _context
	 * @return
	 */
	public static String getSpecialExamPopupText(Context _context) {
		// Same environment-and-school check as the course popup; callers treat null as "show
		// nothing".
		if (OLLController.isMcGill(_context)) {
			return _context.getString(R.string.special_exam_schedule_popup_message);
		} else {
			return null;
		}
	}

	/**
	 * In case the user has not set up an academic account we can show a special message for one
	 * specific school that explains how to set up an academic account with them
	 */
	public static String getSpecialNoAddressesInAcademicAccountMesssage(Context _context) {
		// Null for every configuration except the one isMcGill matches.
		if (OLLController.isMcGill(_context)) {
			return _context.getString(R.string.special_no_address_in_academic_account_message);
		} else {
			return null;
		}
	}

	private static boolean isMcGill(Context _context) {
		// Exact string comparison against the configured webservice URL, so any difference in
		// scheme, host or path makes it false.
		boolean sameEnv = "https://api-ca.campusplatform.example/v1".equals(OLLAppConstants.getWSURL(_context));
		boolean sameSchool = (2 == OLLAppConstants.getSchoolId(_context));

		// Both conditions must hold: the right school id on another environment still returns
		// false.
		return (sameEnv && sameSchool);
	}

    /**
     *  open the store or calendar page of the social group referenced by the notification
     * @param _pushNotif
     */
    private void openSocialGroupThreadNotification(PushNotification _pushNotif) {

        // Per the push payload layout, extra_obj_id carries the social group id and related_obj_id
        // carries the social group member id.
        Integer socialGroupId = _pushNotif.extra_obj_id;
        Integer socialGroupMember_id = _pushNotif.related_obj_id;
        if (socialGroupId == null) {
            return;
        }
        // The group is looked up only in the groups the unread-content counter already holds; a
        // group not loaded there makes the tap do nothing.
        SocialGroup socialGroup =  this.getModel().getUnreadContentCounter().getSocialGroupById(socialGroupId);
        if (socialGroup == null) {
            return;
        }

        // A group whose type cannot be determined is ignored, as are the null-id and not-found
        // cases above, all without any message to the user.
        SocialGroup.SocialGroupType type = SocialGroup.SocialGroupType.getSocialGroupType(socialGroup);
        if (type == null) {
            return;
        }

        AbstractSubPage page = null;
        // Only store/club and calendar groups open a page, each keyed by the group's own
        // related_obj_id; any other type leaves page null, so nothing opens.
        switch (type) {
            case TYPE_STORE_CLUB:
			{
                page = new StoreHomeSubPage(this.mainView, socialGroup.related_obj_id, socialGroupMember_id);
                break;
			}
            case TYPE_CALENDAR:
			{
                page = new SchoolCalendarDetailsSubPage(this.mainView, socialGroup.related_obj_id, socialGroupMember_id);
                break;
			}
            default:
                break;
        }

        if (page != null) {
            this.mainView.openPage(page);
        }
    }



	private void processIntentDataClickNotificationMessage(@NonNull Bundle _notifIntentData) {
		PushNotification remotePushNotification = new PushNotification(_notifIntentData);


		// A user id of 0 means no one is logged in; in that state only store-announcement taps are
		// routed and every other tap is dropped.
		if ((this.getSessionManager().getUserId() == 0) && (remotePushNotification.type != PushNotification.PUSH_NOTIFICATION_TYPE_STORE_ANNOUNCEMENT)) {
			return;
		}

		/**
		 * The following code handles the clicking of notifications
		 */
		redirectByPushNotification(remotePushNotification);
	}


	private void processIntentDataRawNotification(@NonNull Bundle _notifIntentData) {
		// Starts false, so if building the notification or handing it to the model throws, the
		// code below still falls back to a system notification.
		boolean notificationHandled = false;

		try {
			PushNotification remotePushNotification = new PushNotification(_notifIntentData);

			// the remote push notification is passed to the model anyway, for
			// use
			// in notification center
			notificationHandled = this.getModelImpl().notifyPushNotificationReceived(remotePushNotification);
		}
		// in case of error we still want to show the notification
		catch (Throwable e) {
			e.printStackTrace();
		}

		// A system notification is needed when the app is in the background, even if the model
		// handled it, or when the model did not handle it in the foreground.
		if (!this.mainActivity.isFrontActivity() || !notificationHandled) {
			// the notification hasn't been handled yet (or the app is not in
			// front)
			// we need to create a notification in the UI
			if (this.mainActivity.getService().isPushNotificationDisplayEnabled(_notifIntentData)) {
				// Shown only if the service allows display for this bundle.
				OLLNotificationsManager.showNotification(this.mainActivity.getService(), _notifIntentData);
			}
		}
	}

	/**
	 * Call to notify of a new event that needs to be recorded.
	 * The recording will be done using the used current OLLAAnalyticsContext as the context of the event
	 * 
	 * @param _context
	 * @param _eventAction
	 * @param _value
	 */
	public static void recordNewAppEvent(
				@NonNull Context _context,
				@NonNull OLLAAppAction _eventAction,
				@Nullable Integer _value
	) {
		// Passing a null screen makes the instance method resolve the current screen at recording
		// time.
		OLLController.recordNewAppEvent(_context, null, _eventAction, _value);
	}
	
	/**
	 * 
	 * @param _context
	 * @param _usedCurrentContext
	 * @param _eventAction
	 * @param _value
	 */

	
	public static void recordNewAppEvent(
				@NonNull Context _context,
				@Nullable IAnalyticsAppScreen _usedCurrentContext,
				@NonNull OLLAAppAction _eventAction,
				@Nullable Integer _value
	) {
		// No extra parameters for this overload.
		OLLController.recordNewAppEvent(_context, _usedCurrentContext, _eventAction, _value, null);
	}
	
	private static void recordNewAppEvent(
			@NonNull Context _context,
			@Nullable IAnalyticsAppScreen _usedCurrentContext,
			@NonNull OLLAAppAction _eventAction,
			@Nullable Integer _value,
			@Nullable Map<String, String> _extraParams
	) {
		OLLController currentController = OLLController.getController(_context);
		if (currentController != null) {
			// The previous-event screen is passed as null, so the instance method fills it from
			// the top page; with no resolvable controller the event is silently dropped.
			currentController.recordNewAppEvent(_context, _usedCurrentContext, _eventAction, null, _value, _extraParams);
		}
	}










	/**
	 * Convenience function to display a wait dialog and run an action in a background thread
	 * @param _titleTextResId text to display. Use with -1 to display no title
	 * @param _messageTextResId message to display. Use with -1 to display no message
	 * @param _taskRunnable the task to run. Will be run in a separate thread.
	 */
	public void runTaskInBackgroundWithWaitDialog(final int _titleTextResId, final int _messageTextResId, final Runnable _taskRunnable) {
		// Always hops to the UI thread because the progress dialog must be created there; this
		// lets callers on any thread use the method.
		this.mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				OLLController.this.runTaskInBackgroundWithWaitDialogRun(_titleTextResId, _messageTextResId, _taskRunnable);
			}
		});
	}

	/**
	 * see runTaskInBackgroundWithWaitDialog(int,int,Runnable) for more information
	 * @param _titleTextResId
	 * @param _messageTextResId
	 * @param _taskRunnable
	 */
	private void runTaskInBackgroundWithWaitDialogRun(final int _titleTextResId, final int _messageTextResId, final Runnable _taskRunnable){

		// -1 is the sentinel for "no text": for example a title id of -1 with a real message id
		// gives a dialog with an empty title and that message.
		String title = (_titleTextResId == -1 ? "" : this.mainActivity.getString(_titleTextResId));
		String message = (_messageTextResId == -1 ? "" : this.mainActivity.getString(_messageTextResId));
		// Indeterminate and not cancelable, so the user cannot dismiss it; it goes away only when
		// the task finishes.
		final ProgressDialog progressDialog = ProgressDialog.show(this.mainActivity, title, message, true, false);
		this.runTaskInBackground(new Runnable() {
			@Override
			public void run() {
				// Any throwable from the task is caught so the dismiss below always runs; without
				// this, a failing task would leave the modal dialog on screen for good.
				try {
					_taskRunnable.run();
				}
				catch(Throwable e) {
					e.printStackTrace();
				}

				// The task runs on the executor thread, so the dismissal is posted back to the UI
				// thread.
				OLLController.this.mainActivity.runOnUiThread(
					new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
						}
					}
				);
			}
		});
	}





	/**
	 * Helper function to start a mail intent with given address, subject and body. Will handle error.
	 * @param _context
	 * @param _emailAddress
	 * @param _subject
	 * @param _body
	 */
	private static void startMail(Activity _context, String _emailAddress, String _subject, String _body) {
		try {
			Intent emailIntent = new Intent(Intent.ACTION_SEND); 
			// The "message/rfc822" type restricts the chooser to apps that handle e-mail.
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ _emailAddress });
			if (_subject != null) {
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, _subject);
			}
			
			// A null or empty body is sent as an empty string rather than being left out.
			if (Utils.isStringNullOrEmpty(_body)) {
				emailIntent.putExtra(Intent.EXTRA_TEXT, "");
			}
			else {
				emailIntent.putExtra(Intent.EXTRA_TEXT, _body);
			}
			

			_context.startActivity(emailIntent);
			return;
		}
		catch (Throwable t) {
			// Any failure, including no e-mail app being installed, is reported to the user in a
			// dialog, and the error is printed.
			OLLDialogParams params = new OLLDialogParams(_context)
				.setMessage(R.string.could_not_find_and_start_email_app)
			;
			
			AndroidUtils.showOLLDialog(params);
			t.printStackTrace();
			return;
		}
	}

	public static void actionFeedBackSuggestion(Activity _context) {
		// Adds the school, user type, device and version details, so support receives them without
		// the user typing them.
		String body = OLLController.createEmailBody(_context);
		OLLController.actionFeedBackSuggestion(_context, body);
	}

	public static void actionFeedBackSuggestion(Activity _context, String _body) {

		String appName = OLLAppConstants.getAppName(_context);
		String appVersion = OLLAppConstants.getAppVersionName(_context);
		String wsEnvPrefix = OLLAppConstants.getWSEnvPrefix(_context);
		int school_id = OLLAppConstants.getSchoolId(_context);


		// For example app "Campus", version "3.1", prefix "prod" and school 12 give "Campus 3.1
		// (prod-12)", which is passed as a format argument into the support title string.
		String emailTitle = appName + " " + appVersion + " (" + wsEnvPrefix + "-" + school_id +")";
		OLLController.startMail(_context, OLLAppConstants.getSupportEmail(_context), _context.getString(R.string.support_email_title, emailTitle), _body);
	}



	public static void actionSelectSchoolButton(MainView _mainView, final AbstractPage _pageToCloseAfterSelection) {
		// Opens a school-selection sub-page whose selection handler closes it, switches the
		// school, then closes the given page without animation if one was passed.
		_mainView.openPage(new SelectSchoolSubpage(_mainView) {
			@Override
			protected void schoolSelected(@NonNull School _school) {
				this.closeSubPage();
				this.controller.actionChangeUsedSchoolId(_school.id);
				if (_pageToCloseAfterSelection != null) {
					_pageToCloseAfterSelection.closeSubPageWithoutAnimation();
				}
			}
		});
	}







	/**
	 * Invite Friends action : Shares a simple content string containing the current school's
	 * short name and promo site URL.
	 * @param _actionListenerCallback
	 */
	public void actionInviteFriend(OLLAUIActionListenerCallback _actionListenerCallback) {

		School school = this.getModel().getSchoolInfo().getSchool();

		// With no school loaded it returns without sharing and without calling the callback.
		if (school == null) {
			return;
		}

		String shareContent = getMainActivity().getString(R.string.invite_friends_message_content_x_y, school.short_name, school.promo_site_url);
		actionShareText(shareContent);
		// Called only after the share intent has been attempted; actionShareText handles its own
		// errors.
		_actionListenerCallback.onUIActionCompleted();
	}

	/**
	 * Prompt the user to resend a verification link after a sign-in verification error
	 */
	public void actionPromptOnUserSignInVerifyError() {
		// The message resource is formatted with the cached e-mail address by
		// actionPromptOnUserVerifyError.
		this.actionPromptOnUserVerifyError(R.string.error_trial_expired);
	}

	/**
	 * Prompt the user to resend a verification link when an action requires account verification
	 */
	public void actionPromptOnUserRegularActionVerifyError() {
		this.actionPromptOnUserVerifyError(R.string.error_action_requires_account_verification);
	}

	/**
	 * @see #actionPromptOnUserRegularActionVerifyError()
	 * @see #actionPromptOnUserSignInVerifyError()
	 */
	private void actionPromptOnUserVerifyError(int _errorMessageResId) {
		Runnable resendRunnable = new Runnable() {
			@Override
			public void run() {
				// Reads cachedUserEmailAddress when "resend" is tapped, not when the dialog is
				// built, so it uses the value current at that moment.
				OLLController.this.actionSendVerificationEmail(OLLController.this.cachedUserEmailAddress);
			}
		};


		// prompt the user to resend a verify link
		OLLDialogParams params = new OLLDialogParams(this.mainActivity)
			.setMessage(this.mainActivity.getString(_errorMessageResId, this.cachedUserEmailAddress))
			.setYesOptionText(this.mainActivity.getString(R.string.resend_link))
			.setNoOptionText(this.mainActivity.getString(R.string.cancel))
			.setYesActionRunnable(resendRunnable)
		;

		AndroidUtils.showOLLDialog(params);
	}


	public void actionSendVerificationEmail(final String _email) {
		// The result callback may arrive off the UI thread, so showing the dialog is posted to the
		// activity's UI thread.
		this.webserviceAPISubController.putSendVerificationLinkRequest(_email, new PutRequestCallBack<PlainTextResource>() {
			@Override
			public void requestResult(final PlainTextResource _resource, int _statusCode, String _errorMessage) {
				OLLController.this.mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// Success is judged only by a non-null resource; status code and error
						// message are not looked at.
						OLLDialogParams params = (_resource == null ? 
								new OLLDialogParams(OLLController.this.mainActivity).setMessage(R.string.verification_link_not_sent)
								:
								new OLLDialogParams(OLLController.this.mainActivity).setMessage(OLLController.this.mainActivity.getString(R.string.verification_link_sent, _email))
						);

						AndroidUtils.showOLLDialog(params);
					}
				});
			}
		});
	}

	public AcademicAccountManager getAcademicAccountManager() {
		return this.mainActivity.getService().getAcademicAccountManager();
	}

	public void actionChangeUsedSchoolId(int _usedSchoolId) {
		// Only the session manager is told; the controller keeps no copy of the selected school.
		this.getSessionManager().setUsedSchoolId(_usedSchoolId);
	}

	public boolean actionIsPromptForLoginIfNecessary() {

		// Returns true whenever there is no current user, even if no school is loaded and nothing
		// is shown; false means a user is logged in and the caller can go ahead.
		if (this.getSessionManager().getCurrentUser() == null) {
			School school = this.getModel().getSchoolInfo().getSchool();
			if (school != null) {
				// Personas whose sign-in is forbidden get an explanatory dialog instead of the
				// registration page.
				if (this.getSettingsManager().isCurrentSchoolPersonaLoginForbidden()) {
					OLLDialogParams params = new OLLDialogParams(this.mainActivity)
						.setMessage(R.string.visitor_sign_in_locked_message)
					;

					AndroidUtils.showOLLDialog(params);
				}
				else {
					this.mainView.openPage(new RegistrationSubPage(this.mainView, school));
				}
			}
			return true;
		}
		return false;
	}
	

	public void actionOpenSecurityPage() {
		// Does nothing when the school has no version-2 security service.
		AbstractPage page = this.createSecurityPage();
		if (page == null) {
			return;
		} else {
			this.mainView.openPage(page);
		}
	}

	public AbstractPage createSecurityPage() {
		// Null when the loaded school has no version-2 security service, and callers must handle
		// that; otherwise it returns a new sub-page bound to that service.
		CampusService schoolSecurityServiceV2 = this.getModel().getSchoolInfo().getSchoolSecurityServiceV2();

		if (schoolSecurityServiceV2 == null) {
			return null;
		} else {
			return new CampusSecurityV2SubPage(this.mainView, schoolSecurityServiceV2);
		}
	}

	public void downloadOrGetCacheFileForUrl(final String _url, String  _fileExt, final Callback<String> _callback) {

		// The cache lives in the public Downloads directory; if it is missing and cannot be
		// created, the callback gets null at once.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			_callback.result(null);
			return;
		}

		// Hashing the URL gives a stable file name, so the same URL always maps to the same cached
		// file.
		final String urlMD5 = Utils.stringToMD5(_url);

		// Path layout is <Downloads>/<app name>-<URL MD5><extension>, for example
		// ".../Campus-<md5>.pdf" for extension ".pdf"; the extension must include its dot.
		final String downloadedFileAbsPath = new StringBuilder()
				.append(dir)
				.append(File.separator)
				.append(OLLAppConstants.getAppName(this.mainActivity))
				.append("-")
				.append(urlMD5)
				.append(_fileExt)
				.toString();

		File downloadedFile = new File(downloadedFileAbsPath);
		// An existing file is returned straight away, with no freshness check against the URL.
		if (downloadedFile.exists()) {
			_callback.result(downloadedFileAbsPath);
		} else {
			final DownloadManager dm = (DownloadManager) this.mainActivity.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(_url));

			if (dm == null) {
				return;
			}
			// No destination is set, so DownloadManager picks where to store the file; the
			// receiver below copies the result to the cache path.
			final long downloadId = dm.enqueue(request);

			// Registered for every download-complete broadcast, so it must filter by the id
			// returned from enqueue.
			final BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context _context, Intent _intent) {
					// If the cache file already exists by the time any broadcast arrives, it
					// reports that path and unregisters without checking the download id.
					File downloadedFile = new File(downloadedFileAbsPath);
					if (downloadedFile.exists()) {
						_callback.result(downloadedFileAbsPath);
						OLLController.this.mainActivity.unregisterReceiver(this);
						return;
					}

					String action = _intent.getAction();
					// A broadcast without an id yields 0, which does not match the enqueued id and
					// is ignored.
					long receivedDownloadID = _intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

					if ((receivedDownloadID == downloadId) && DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
						DownloadManager.Query q = new DownloadManager.Query();
						q.setFilterById(downloadId);
						Cursor c = dm.query(q);
						// If the query returns no row, the callback is not called, but the
						// receiver is still unregistered below.
						if (c.moveToFirst()) {
							int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
							if (status == DownloadManager.STATUS_SUCCESSFUL) {
								// The local URI is opened through the ContentResolver, so it works
								// for both file and content URIs.
								String saveFilePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

								InputStream in = null;
								OutputStream out = null;
								try {
									in = OLLController.this.mainActivity.getContentResolver().openInputStream(Uri.parse(saveFilePath));
									File filePath = new File(downloadedFileAbsPath);
									out = new FileOutputStream(filePath);
									// Copies in 2048-byte chunks; read returns -1 at end of
									// stream, and only the bytes actually read are written.
									byte[] buffer = new byte[2048];
									int data;
									while ((data = in.read(buffer)) != -1) {
										out.write(buffer, 0, data);
									}
									out.close();
									in.close();
									_callback.result(downloadedFileAbsPath);
								} catch (Throwable e) {
									// Any copy failure closes whichever streams were opened, each
									// in its own try, and reports null.
									e.printStackTrace();
									if (in != null) {
										try {
											in.close();
										} catch (Throwable e2) {
											e2.printStackTrace();
										}
									}
									if (out != null) {
										try {
											out.close();
										} catch (Throwable e2) {
											e2.printStackTrace();
										}
									}
									_callback.result(null);
								}
							} else {
								_callback.result(null);
							}
						}
						// Runs after every outcome for the matching id, so the receiver stops
						// listening once this download has been dealt with.
						OLLController.this.mainActivity.unregisterReceiver(this);
					}
				}
			};
			// Registered on the activity, which must stay alive until the broadcast arrives so the
			// unregister calls above match it.
			this.mainActivity.registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
	}

	/**
	 * helper function to send a share action intent with no subject, simple plain/text MIME type
	 * @param _content
	 */
	void actionShareText(String _content) {
		try {
			// Plain-text share with no subject; if no app can receive it, the failure is only
			// printed.
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, _content);
			this.mainActivity.startActivity(shareIntent);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}


	void endUploadTaskProgress(int _taskId) {
		this.mainView.getProgressBarManager().endTaskProgress(_taskId);
	}






	@Override
	protected void finalize() throws Throwable {
		// Pairs with constructorCalled so each controller instance's lifetime can be checked in
		// the logs.
		OLLLogsManager.finalizeCalled(OLLController.class);
	    super.finalize();
	}


    public AnalyticsManager getAnalyticsManager() {
        return this.getMainActivity().getService().getAnalyticsManager();
    }

	public String getCachedUserEmailAddress() {
		return this.cachedUserEmailAddress;
	}

	public ChatSubController getChatSubController() {
		return this.chatSubController;
	}


	public OLLAAppContext getCurrentAnalyticsContext(View _context) {
		// When the activity is not in front, every event is attributed to BACKGROUND, whatever
		// view is passed.
		if (!(this.mainActivity.isFrontActivity())) {
			return OLLAAppContext.BACKGROUND;
		}
		MainViewPagesContainer pagesContainer = this.mainView.getPagesContainer();

		//check if _context view is inside one of the top visible pages
		for (AbstractPage visibleAbstractPage : pagesContainer.getTopVisiblePages()) {
			// The first visible page that contains the given view supplies the screen, so events
			// from a view inside an overlay are attributed to that overlay.
			if (AndroidUtils.areViewsChildAndParent(_context, visibleAbstractPage.getView())) {
				return visibleAbstractPage.getAnalyticsCurrentContext();
			}
		}
		

		// With no containing page, the top page decides, and with no pages at all the screen is
		// BACKGROUND.
		AbstractPage topPage = pagesContainer.getTopPage();
		if (topPage == null) {
			return OLLAAppContext.BACKGROUND;
		}


		return topPage.getAnalyticsCurrentContext();
	}

	public IAnalyticsAppScreen getCurrentAnalyticsContext() {
		// Passes a null view so the method uses the top-page or background fallback.
		return this.getCurrentAnalyticsContext((View) null);
	}
    
    
    public int getCurrentAppUserId() {
        User currentUser = this.getSessionManager().getCurrentUser();
        // Returns 0 when logged out, the same value processIntentDataClickNotificationMessage
        // treats as "no user".
        if (currentUser == null) {
            return 0;
        } else {
            return currentUser.id;
        }
    }
    

    /**
     * Returns the sub-controller managing permanently cached images.
     * 
     * @return
     */
    public PermanentlyCachedImagesSubController getCustomTilesCachedImagesController() {
        return this.permanentlyCachedImagesSubController;
    }

	public DevConsoleSubController getDevConsoleSubController() {
		return this.devConsoleSubController;
	}


	public MainActivity getMainActivity() {
		return this.mainActivity;
	}

	@NonNull
	public MainView getMainView() {
		return this.mainView;
	}

	public OLLModelInterface getModel() {
		// Every call goes through the activity's service, so the model is whatever the service
		// holds at that moment.
		return this.mainActivity.getService().getModel();
	}

	OLLModel getModelImpl() {
		// The cast assumes the service's model is the concrete OLLModel; the constructor depends
		// on this for every sub-controller.
		return (OLLModel) this.getModel();
	}

	public NewContentCounterViewsSubController getNewContentCounterViewsController() {
		return this.newContentCounterViewsController;
	}

	public ScheduleManager getScheduleManager() {
		return this.getMainActivity().getService().getScheduleManager();
	}


	public SessionManager getSessionManager() {
		return this.getMainActivity().getService().getSessionManager();
	}
	
	public SettingsManager getSettingsManager() {
		return this.getMainActivity().getService().getSettingsManager();
	}


	/**
	 * Returns the preferences for the current view state
	 */
	public SharedPreferences getViewStatePreferences() {
		// View state is kept in its own preferences file, apart from the cached e-mail in
		// "OHLALACachedData".
		return this.mainActivity.getSharedPreferences("UIState", Context.MODE_PRIVATE);
	}


	public WebserviceAPISubController getWebserviceAPISubController() {
		return this.webserviceAPISubController;
	}

	public boolean hasUploadTaskProgress() {
		return this.mainView.getProgressBarManager().hasUploadTaskProgress();
	}


    public void kill(boolean _logout) {

        // Chat and image caching stop first, then the background executor, so neither hands new
        // work to it.
        this.chatSubController.kill(_logout);
        this.permanentlyCachedImagesSubController.kill(_logout);

        this.controllerBackgroundTasksExecutor.kill();

        // In the non-logout case state is saved here, before the view and webservice
        // sub-controller are torn down.
        if (!_logout) {
        	// saveAppState will be handled by logout path
            this.saveAppState();
        }

        this.newContentCounterViewsController.kill(_logout);
        this.schoolInfoController.kill(_logout);

        if (_logout) {
            // On logout the service handles the user logout before the webservice sub-controller
            // is killed below.
            this.mainActivity.getService().manageUserLogoutBeforeKillingWebserviceAPIBridge();
        }


        // kill the main view and all displayed sub pages
        this.mainView.kill(_logout);

        // Killed after the main view, so pages torn down above still have the webservice
        // sub-controller available while they close.
        this.webserviceAPISubController.kill(_logout);

        if (_logout) {
        	// saveAppState will be handled by logout path or if not logout path, earlier chunk
            this.saveAppState();
            
            // clear cookies unless the settings ask to keep them
            if (!this.getSettingsManager().isKeepCookies()) {
            	AndroidUtils.clearWebkitCookies(this.mainActivity);
            }
        }
    }

	/**
	 * Load an image from a URL into the given {@link Target}
	 *
	 * @param _imageURL
	 * @param _imageLoadTarget
	 */
	public void loadImageFromURL(final String _imageURL, final Target _imageLoadTarget) {
		// A null or empty URL returns at once and neither target callback is invoked.
		if (Utils.isStringNullOrEmpty(_imageURL)) {
			return;
		}

		this.runTaskInBackground(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				// Picasso's get() blocks until the image arrives, so it runs on the controller
				// executor rather than the UI thread.
				try {
					// Use Picasso loader
					RequestCreator imageRequestCreator = Picasso.with(OLLController.this.mainActivity).load(_imageURL);
					// ensure src image doesn't exceed max texture size limitation, otherwise the draw to Gui image Call will fail !
					imageRequestCreator = AndroidImageLoaderUtils.ensureRequestDoesntExceedMaxTextureSizeLimit(imageRequestCreator);
					// get bitmap
					bitmap = imageRequestCreator.get();
				}
				catch (Throwable t) {
					t.printStackTrace();
				}
				// Any failure, or a null bitmap, goes to onBitmapFailed; both callbacks run on the
				// executor thread, not the UI thread.
				if (bitmap == null) {
					_imageLoadTarget.onBitmapFailed(null);
				} else {
					_imageLoadTarget.onBitmapLoaded(bitmap, null);
				}
			}
		});

	}


	/**
	 * Main press-back interception handler. This central method will dispatch interception appropriately.
	 * @param _runIfNotIntercepted
	 */
	public void onBackPressed(final Runnable _runIfNotIntercepted) {
		// Captured before the view handles the press, so the analytics event names the screen the
		// user was on rather than the one left after a page closes.
		IAnalyticsAppScreen usedCurrentContext = this.getCurrentAnalyticsContext();
		// The runnable runs only when no page intercepted the press, and hands the decision to the
		// rating-dialog sub-controller.
		this.mainView.onBackPressed(new Runnable() {
			@Override
			public void run() {
				// the case where the back button wasn't intercepted
				OLLController.this.userRatingDialogController.showOnInterceptBackEvent(_runIfNotIntercepted);
			}
		});

		OLLController.recordNewAppEvent(this.mainActivity, usedCurrentContext, OLLAAppAction.BACK_CLOSE_BUTTON, null);
	}


    /**
     * open given PDF file path with the system PDF viewer/chooser (through standard Intent).
     * @param filePath
     */
	public void openPDFFileWithSystemDefault(String filePath) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		File file = new File(filePath);
		// The FileProvider URI plus the read-grant flag lets the external viewer open the file on
		// API 24 and above; a missing viewer makes startActivity throw to the caller.
		intent.setDataAndType(OLLController.getFileProviderUri(this.getMainActivity(), file), "application/pdf");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		this.getMainActivity().startActivity(intent);
	}

    /**
     * open given url string with the system viewer/chooser (through standard Intent).<br>
     * Will throw an exception if a system-wide viewer cannot be found.
     * @param url
     */
	public void openUrlWithSystemDefault(String url) {
		// Not caught here: startGooglePlayStoreAppPage depends on ActivityNotFoundException
		// reaching it to try its fallback.
		this.getMainActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Handle intents from notifications or other, as determined in process called by activity
	 * @param _intentType
	 * @param _data
	 */
	public void processIntentData(int _intentType, @NonNull Bundle _data) {
		
		// Type 0 is a raw incoming notification and type 1 a tap on a shown notification; other
		// types are ignored and any throwable is only printed.
		try {
			switch (_intentType) {
				case 0:
					this.processIntentDataRawNotification(_data);
					break;

				case 1:
					this.processIntentDataClickNotificationMessage(_data);
					break;

				default:
					break;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Function call that aims at recording a new event while controlling multiple aspects
	 * @param _context
	 * @param _usedContext
	 * @param _eventType
	 * @param _previousEventContext
	 * @param _value
	 * @param _extraParams
	 */
	public void recordNewAppEvent(Context _context, @Nullable IAnalyticsAppScreen _usedContext, @NonNull IAnalyticsAppAction _eventType, @Nullable IAnalyticsAppScreen _previousEventContext, @Nullable Integer _value, @Nullable Map<String, String> _extraParams) {
		
		
		// get the current view as the used Context
		if (_usedContext == null) {
			// Passing a Context selects the static helper, which resolves the controller from that
			// context and returns the top page's screen; with no controller it gives null.
			_usedContext = this.getCurrentAnalyticsContext(_context);
		}

		if (_previousEventContext == null) {
			// The previous-event screen defaults to the current top-page screen, the same source
			// the line above uses.
			_previousEventContext = this.getCurrentAnalyticsContext();
		}

		// Events with no resolvable screen are printed and dropped instead of being recorded
		// without context.
		if (_usedContext == null) {
			new RuntimeException("Analytics usedCurrentContext null !").printStackTrace();
			return;
		}

        this.mainActivity.getService().getAnalyticsManager().recordNewAppEvent(new AnalyticsEvent(_usedContext, _eventType, _previousEventContext, _value, _extraParams));
	}

	/**
	 * Handle the client system push notification as per {@link PushNotification} information
	 * @param pushNotif
	 */
	public void redirectByPushNotification(PushNotification pushNotif) {
		// Captured before any page opens, so the click event names the screen on which the
		// notification was tapped.
		IAnalyticsAppScreen currentContext = this.getCurrentAnalyticsContext();
		// Course reminders open the course time page, or nothing without an id, and return early
		// with no analytics event.
		if (pushNotif.type == PushNotification.NOTIFICATION_TYPE_APP_REMINDER_COURSE) {
			if (pushNotif.related_obj_id != null) {
				this.mainView.openPage(new SchoolCourseTimeDisplaySubPage(this.mainView, pushNotif.related_obj_id));
			}
			return;
		}

		//checking if push notification opens up a schedule info sub-page
		{
			// Maps each reminder type to a user-event type; a null related_obj_id or any other
			// type leaves it null, so no schedule page opens.
			Integer scheduleItemType = null;
			if (pushNotif.related_obj_id != null) {
				if (pushNotif.type == PushNotification.NOTIFICATION_TYPE_APP_REMINDER_EVENT) {
					scheduleItemType = UserEvent.UserEventType.DEFAULT;
				} else if (pushNotif.type == PushNotification.NOTIFICATION_TYPE_APP_REMINDER_TODO) {
					scheduleItemType = UserEvent.UserEventType.NORMAL_GENERIC_TODO;
				} else if (pushNotif.type == PushNotification.NOTIFICATION_TYPE_APP_REMINDER_EXAM) {
					scheduleItemType = UserEvent.UserEventType.SCHOOL_EXAM;
				} else if (pushNotif.type == PushNotification.NOTIFICATION_TYPE_APP_REMINDER_CAMPUS_EVENT) {
					scheduleItemType = UserEvent.UserEventType.CAMPUS_EVENT;
				}

			}
			if (scheduleItemType != null) {
				// Campus-event reminders open the event details page; the other reminder types
				// open the generic user-event page with the mapped type.
				if (scheduleItemType == UserEvent.UserEventType.CAMPUS_EVENT) {
					this.mainView.openPage(new EventDetailsSubPage(this.mainView, pushNotif.related_obj_id));
				} else {
					this.mainView.openPage(new UserEventDisplaySubPage(this.mainView, pushNotif.related_obj_id.intValue(), scheduleItemType.intValue()));
					this.recordNewAppEvent(this.mainActivity, currentContext, OLLAAppAction.NOTIFICATION_CLICK, PushNotification.getNotificationTypeByTag(pushNotif.getNotificationTag()));
				}
			}
		}
		
		if (pushNotif.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CHAT_MESSAGE && pushNotif.user_id != null) {
			// With the campus wall enabled, chat taps open the sender's profile page; otherwise an
			// open inbox page shows the chat, and only without one does the profile page open.
			if (this.getModel().getSchoolInfo().isCampusWallEnabled()) {
				OtherUserSubPage.openOtherUserSubPage(this.mainView, pushNotif.user_id.intValue(), 1);
			} else {
				InboxPage inboxPage = this.mainView.getPageWithClass(InboxPage.class);
				if (inboxPage != null) {
					inboxPage.openChatSubPageWithUser(pushNotif.user_id);
				} else {
					OtherUserSubPage.openOtherUserSubPage(this.mainView, pushNotif.user_id.intValue(), 1);
				}
			}
		} else if (pushNotif.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD) {
            // type: 5, extra_obj_id: SocialGroup ID, related_obj_id: SocialGroupMember ID
            this.openSocialGroupThreadNotification(pushNotif);
        } else if (pushNotif.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD_LIKE) {
			if (pushNotif.related_obj_id != null) {
				// A thread like opens the thread's comments, keyed by related_obj_id.
				this.mainView.openPage(new SocialGroupThreadCommentsSubPage(this.mainView, pushNotif.related_obj_id.intValue()));
			}
		} else if (pushNotif.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT) {
			if (pushNotif.extra_obj_id != null) {
				// Comment notifications open the thread from extra_obj_id, with related_obj_id,
				// which may be null, passed as the second argument.
				this.mainView.openPage(new SocialGroupThreadCommentsSubPage(this.mainView, pushNotif.extra_obj_id.intValue(), pushNotif.related_obj_id));
			}
		} else if (pushNotif.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT_LIKE) {
			if (pushNotif.extra_obj_id != null) {
				this.mainView.openPage(new SocialGroupThreadCommentsSubPage(this.mainView, pushNotif.extra_obj_id.intValue(), pushNotif.related_obj_id));
			}
		} else if (pushNotif.type == PushNotification.PUSH_NOTIFICATION_TYPE_USER_FRIEND_REQUEST) {
			this.mainView.openPage(new NotificationCenterPage(this.mainView));
		} else if (pushNotif.type == PushNotification.PUSH_NOTIFICATION_TYPE_USER_FRIEND_REQUEST_ACCEPTED) {
			// Opens three pages in order, profile, then friends, then the friend's page if known,
			// so backing out walks through them.
			this.mainView.openPage(new ProfilePage(this.mainView));
			this.mainView.openPage(new MyFriendsSubPage(this.mainView));
			if (pushNotif.user_id != null) {
				OtherUserSubPage.openOtherUserSubPage(this.mainView, pushNotif.user_id.intValue());
			}
		} else if (pushNotif.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD) {
			if (pushNotif.extra_obj_id != null) {
				// Opens the feed category from extra_obj_id, passing related_obj_id along, which
				// may be null.
				this.mainView.openPage(new FeedCategorySubPage(this.mainView, pushNotif.extra_obj_id, pushNotif.related_obj_id));
			}
		} else if (pushNotif.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD_LIKE) {
			if (pushNotif.related_obj_id != null) {
				// A wall thread like opens that thread's comments from related_obj_id.
				this.mainView.openPage(new FeedCommentsSubPage(this.mainView, pushNotif.related_obj_id.intValue()));
			}
		} else if (pushNotif.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT) {
			if (pushNotif.extra_obj_id != null) {
				this.mainView.openPage(new FeedCommentsSubPage(this.mainView, pushNotif.extra_obj_id.intValue(), pushNotif.related_obj_id));
			}
		} else if (pushNotif.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT_LIKE) {
			if (pushNotif.extra_obj_id != null) {
				this.mainView.openPage(new FeedCommentsSubPage(this.mainView, pushNotif.extra_obj_id.intValue(), pushNotif.related_obj_id));
			}
		} else if (pushNotif.type == PushNotification.PUSH_NOTIFICATION_TYPE_STORE_ANNOUNCEMENT) {
			this.mainView.openPage(new CampusAnnouncementsSubPage(this.mainView));
		} else if (pushNotif.type == PushNotification.PUSH_NOTIFICATION_TYPE_USER_TARGETED_ANNOUNCEMENT) {
			Integer announcementId = pushNotif.related_obj_id;
			// Announcement taps without an id open nothing.
			if (announcementId != null) {
				this.mainView.openPage(new UserTargetedAnnouncementDetailsSubPage(this.mainView, announcementId));
			}
		} else if (pushNotif.type == PushNotification.PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_ATTENDANCE_VERIFIED) {
			if (pushNotif.related_obj_id != null) {
				this.mainView.openPage(new EventDetailsSubPage(this.mainView, pushNotif.related_obj_id));
			}
		} else if (pushNotif.type == PushNotification.PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_RATING_REMINDER) {
			if (pushNotif.related_obj_id != null) {
				this.mainView.openPage(new EventDetailsSubPage(this.mainView, pushNotif.related_obj_id));
			}
		} else if (pushNotif.type == PushNotification.PUSH_NOTIFICATION_TYPE_CAMPUS_SERVICE_PROVIDER_RATING_REMINDER) {
			// Rating reminders do not open a page directly; the rating sub-page decides whether to
			// prompt.
			RatingSubPage.promptForForcedRatingIfNeeded(this.mainView);
		} else if (pushNotif.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_FINANCIAL_INFORMATION) {
			this.mainView.openPage(new MyFinancesSubPage(this.mainView));
		}

		// record an event of the notification tap, except for type -4
		if (pushNotif.type != PushNotification.NOTIFICATION_TYPE_UNKNOWN) {
			this.recordNewAppEvent(this.mainActivity, currentContext, OLLAAppAction.NOTIFICATION_CLICK, PushNotification.getNotificationTypeByTag(pushNotif.getNotificationTag()));
		}
	}

	/**
	 * Call a given task into a background thread
	 * @param _runnable
	 */
	public void runTaskInBackground(Runnable _runnable) {
		// Tasks go to the controller's own executor, which kill() shuts down.
		this.controllerBackgroundTasksExecutor.postRunnable(_runnable);
	}






	void saveAppState() {
		// Nothing is saved while the webservice sub-controller has no bridge.
		if (this.webserviceAPISubController.getWsAPIBridge() == null) {
            return;
        }
        
        // save state
        Editor editor = this.mainActivity.getSharedPreferences("OHLALACachedData", Context.MODE_PRIVATE).edit();

        try {
        	editor.putString(OLLController.INTERNAL_PREF_KEY_CACHED_USER_EMAIL_ADDRESS, this.cachedUserEmailAddress);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // commit() writes synchronously, so the value is on disk before kill goes on.
        editor.commit();
    }

	
	public void selectPictureFromCameraOrGalery(int _pictureType) {
		this.selectPictureFromCameraOrGalery(_pictureType, false);
	}
	
	public void selectPictureFromCameraOrGalery(int _pictureType, boolean _promptForCropping) {
		// Starts from fresh dialog params; the three-argument overload fills in the title and
		// choices.
		OLLMultiChoiceDialogParams params = new OLLMultiChoiceDialogParams(this.mainActivity, 0);
		this.selectPictureFromCameraOrGalery(params, _pictureType, _promptForCropping);
	}

	public void selectPictureFromCameraOrGalery(
				OLLMultiChoiceDialogParams _params,
				final int _pictureType,
				final boolean _promptForCropping
	) {

		_params.setTitle(R.string.add_photo);
		// set selected upload photo option
		_params.addChoice(OLLAAppAction.DIALOG_SELECT_PICTURE_LIBRARY)
			.setName(R.string.photo_library)
			.setRunnable(new Runnable() {
				@Override
				public void run() {
					OLLController.this.mainActivity.choosePictureFromDisk(_pictureType, _promptForCropping);
				}
			});

		// The camera choice is added only when the activity reports it can take pictures, so on
		// such devices the dialog offers the library alone.
		if (this.mainActivity.canTakePicture()) {
			_params.addChoice(OLLAAppAction.DIALOG_SELECT_PICTURE_CAMERA)
				.setName(R.string.use_camera)
				.setRunnable(new Runnable() {
					@Override
					public void run() {

						// permission type 5: camera
						OLLController.this.mainActivity.getPermissionsManager().runActionWithPermission(5, true, new Runnable() {
							@Override
							public void run() {
								OLLController.this.mainActivity.takePicture(_pictureType, _promptForCropping);
							}
						});
					}
				})
			;
		}

		AndroidUtils.showMultiChoiceDialog(_params);
	}


    /**
     * Securely start a phone call to a given phone number
     * @param _phone
     */
	public void startCall(final String _phone) {
		// permission type 3: phone call
		this.mainActivity.getPermissionsManager().runActionWithPermission(
			3,
			true,
			new Runnable() {
				@Override
				public void run() {
					// ACTION_CALL dials at once without showing the dialer, which is why it is
					// wrapped in the permission request.
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:" + _phone));
					OLLController.this.mainActivity.startActivity(callIntent);
				}
			}
		);
	}

    /**
     * Start an internal/external app with directions to a given latitude/longitude
     * @param _latitude
     * @param _longitude
     */
    public void startDirectionsIntent(final double _latitude, final double _longitude) {
    	// Runs only if the user confirms in the dialog below; a failure to start a maps app shows
    	// a short toast instead of crashing.
    	Runnable onYesRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						// Coordinates are joined with a comma using Java's double formatting, for
						// example 45.5 and -73.6 give "45.5,-73.6".
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://maps.google.com/maps?daddr=" +
										_latitude + "," + _longitude + "&location=test"));
						OLLController.this.mainActivity.startActivity(intent);
					}
					catch(Throwable t) {
						t.printStackTrace();
						AndroidUtils.showShortToastMessage(OLLController.this.mainActivity, R.string.could_not_start_directions);
					}
				}
			};
		
		
		OLLDialogParams params = new OLLDialogParams(this.mainActivity)
			.setMessage(R.string.start_external_directions_confirmation_message)
			.setYesOptionText(R.string.ok)
			.setNoOptionText(R.string.cancel)
			.setYesActionRunnable(onYesRunnable)
		;
		
		AndroidUtils.showOLLDialog(params);

    }
    

    public void startGooglePlayStoreAppPage() {
        Context context = this.getMainActivity();
        String appPackageName = context.getPackageName();
        try {
            // The store-app URI is tried first, and only an ActivityNotFoundException triggers the
            // web-page fallback; any other error is just printed.
            openUrlWithSystemDefault(getAppStoreDravizoURL(appPackageName));
        } catch (ActivityNotFoundException anfe) {
            // fallback to the app store website URL
            try {
                openUrlWithSystemDefault("http://play.google.com/store/apps/details?id=" + appPackageName);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    

	public void startMail(String _mailAddress) {
		// Null subject and body give an intent with no subject and an empty text extra.
		OLLController.startMail(this.mainActivity, _mailAddress, null, null);
	}
	
	/**
     * Start a sharing Android intent for a file
     * @param _mime
     * @param _shared_file
     */
    public void startShareIntent(String _mime, File _shared_file) {
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType(_mime);

        // Sends the file as a stream through a FileProvider URI with a read grant, shown in a
        // chooser titled with the share_via string.
        intent.putExtra(Intent.EXTRA_STREAM, OLLController.getFileProviderUri(this.mainActivity, _shared_file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        this.mainActivity.startActivity(Intent.createChooser(intent, this.mainActivity.getText(R.string.share_via)));
    }



    /**
     * Securely start an internal/external Android web browser to open a given url
     * @param _url
     */
    public void startWebBrowser(String _url) {
        try {
        	if (!_url.startsWith("http://") && !_url.startsWith("https://")) {
				_url = "http://" + _url;
			}
			
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
            this.mainActivity.startActivity(intent);
        }
        catch(Throwable e) {
            e.printStackTrace();
        }
    }

    

    /**
     * Open the given video URL with the system viewer
     * @param _url
     */
    public void startYoutubeVideo(String _url) {
        // Unlike startWebBrowser, no exception is caught here, so a missing viewer reaches the
        // caller.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
        this.mainActivity.startActivity(intent);
    }

	void updateUploadTaskProgress(final int _taskId, final int _progression) {
		// Package-private counterpart to endUploadTaskProgress; both forward to the main view's
		// progress bar manager by task id.
		this.mainView.getProgressBarManager().updateTaskProgress(_taskId, _progression);
	}
}
