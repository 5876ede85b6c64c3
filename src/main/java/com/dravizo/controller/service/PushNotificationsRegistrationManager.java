package com.dravizo.controller.service;

import android.os.Build;
import android.support.annotation.Nullable;

import com.dravizo.OLLAppConstants;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.logs.OLLLogsManager.LogCategory;
import com.dravizo.studentlifemobileapi.SLMAPICallBack;
import com.dravizo.studentlifemobileapi.resource.GCMRegistrationID;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.GCMRegistrationIDDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.utils.Utils;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

/**
 * Registers the device for push notifications: gets the registration id of the device from the push service,
 * registers it with the web service for the signed in user, and removes it when the user signs out
 */
public class PushNotificationsRegistrationManager extends AbstractOLLServiceManager {

	private static final String PREF_FILE_NAME = "PushNotificationsRegistration";
	private static final String KEY_GCM_REGISTRATION_ID = "gcmRegistrationId";
	private static final String KEY_REGISTERED_USER_ID = "registeredUserId";
	private static final String KEY_REGISTERED_GCM_REGISTRATION_ID = "registeredGcmRegistrationId";

	@Nullable
	private volatile String gcmRegistrationId;

	PushNotificationsRegistrationManager(OLLService service) {
		super(service);
	}

	/**
	 * @return the registration id of the device for push notifications, null if not known yet
	 */
	@Nullable
	public String getGCMRegistrationId() {
		return this.gcmRegistrationId;
	}

	@Override
	void onCreate() {
		this.gcmRegistrationId = AndroidUtils.getSharedPreferenceString(this.service, PREF_FILE_NAME, KEY_GCM_REGISTRATION_ID, null);

		this.service.serviceQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				PushNotificationsRegistrationManager.this.obtainGCMRegistrationIdRun();
			}
		});
	}

	@Override
	void onPostModelCreate() {
		this.service.sessionManager.addSessionManagerListener(new OLLSessionManagerAdapter() {
			@Override
			public void connectionStateChanged() {
				PushNotificationsRegistrationManager.this.registerForCurrentUser();
			}

			@Override
			public void currentUserChanged() {
				PushNotificationsRegistrationManager.this.registerForCurrentUser();
			}
		});

		this.registerForCurrentUser();
	}

	/**
	 * Removes the registration of the device from the web service: the user who signs out does not get
	 * push notifications on this device anymore
	 */
	@Override
	void onUserLogout() {
		String registeredId = AndroidUtils.getSharedPreferenceString(this.service, PREF_FILE_NAME, KEY_REGISTERED_GCM_REGISTRATION_ID, null);

		AndroidUtils.writeIntegerSharedPreference(this.service, PREF_FILE_NAME, KEY_REGISTERED_USER_ID, -1);
		AndroidUtils.writeStringSharedPreference(this.service, PREF_FILE_NAME, KEY_REGISTERED_GCM_REGISTRATION_ID, null);

		if (Utils.isStringNullOrEmpty(registeredId)) {
			return;
		}

		OLLLogsManager.logPrintln(LogCategory.GCM, "Removing the push notifications registration of the signed out user");
		DeleteRequestCallBack<GCMRegistrationID> callback = new DeleteRequestCallBack<GCMRegistrationID>() {
			@Override
			public void requestResult(boolean success) {
				OLLLogsManager.logPrintln(LogCategory.GCM, "Push notifications registration removed: " + success);
			}
		};
		this.service.wsAPIBridge.deleteResource(GCMRegistrationID.class, new GCMRegistrationIDDeleteRequestParamSet(registeredId), callback);

		//the removal needs the session of the user, which the sign out closes next
		callback.waitForRequestCompletion();
	}

	/**
	 * Asks the push service for the registration id of this device (blocking, runs in the service queue)
	 */
	private void obtainGCMRegistrationIdRun() {
		try {
			String registrationId = InstanceID.getInstance(this.service).getToken(OLLAppConstants.getGCMSenderId(this.service), GoogleCloudMessaging.INSTANCE_ID_SCOPE);
			if (!Utils.isStringNullOrEmpty(registrationId)) {
				this.gcmRegistrationId = registrationId;
				AndroidUtils.writeStringSharedPreference(this.service, PREF_FILE_NAME, KEY_GCM_REGISTRATION_ID, registrationId);
			}
		}
		catch (Throwable t) {
			OLLLogsManager.logPrintln(LogCategory.GCM, "Could not get the push notifications registration id: " + t);
		}
	}

	/**
	 * Registers the registration id of the device with the web service for the signed in user, if it is not done yet
	 */
	private void registerForCurrentUser() {
		this.service.serviceQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				PushNotificationsRegistrationManager.this.registerForCurrentUserRun();
			}
		});
	}

	private void registerForCurrentUserRun() {
		final User currentUser = this.service.sessionManager.getCurrentUser();
		if ((this.service.sessionManager.getConnectionState() != SLMAPICallBack.ConnectionState.CONNECTED) || (currentUser == null)) {
			return;
		}

		if (this.gcmRegistrationId == null) {
			this.obtainGCMRegistrationIdRun();
		}
		final String registrationId = this.gcmRegistrationId;
		if (registrationId == null) {
			return;
		}

		int registeredUserId = AndroidUtils.getSharedPreferenceInteger(this.service, PREF_FILE_NAME, KEY_REGISTERED_USER_ID, -1);
		String registeredId = AndroidUtils.getSharedPreferenceString(this.service, PREF_FILE_NAME, KEY_REGISTERED_GCM_REGISTRATION_ID, null);
		if ((registeredUserId == currentUser.id) && registrationId.equals(registeredId)) {
			//already registered
			return;
		}

		PostRequestCallBack<GCMRegistrationID> callback = new PostRequestCallBack<GCMRegistrationID>() {
			@Override
			protected void requestResult(@Nullable GCMRegistrationID result) {
				if (result == null) {
					OLLLogsManager.logPrintln(LogCategory.GCM, "Push notifications registration failed");
					return;
				}
				AndroidUtils.writeIntegerSharedPreference(PushNotificationsRegistrationManager.this.service, PREF_FILE_NAME, KEY_REGISTERED_USER_ID, currentUser.id);
				AndroidUtils.writeStringSharedPreference(PushNotificationsRegistrationManager.this.service, PREF_FILE_NAME, KEY_REGISTERED_GCM_REGISTRATION_ID, registrationId);
				OLLLogsManager.logPrintln(LogCategory.GCM, "Push notifications registered for user " + currentUser.id);
			}
		};

		this.service.wsAPIBridge.postPushNotificationsRegistration(this.service.sessionManager.getSchoolIdToUseForNSRequest(),
				registrationId,
				Utils.stringToMaxLengthString(Build.VERSION.RELEASE, 60),
				Utils.stringToMaxLengthString(Build.MANUFACTURER + " " + Build.MODEL, 60),
				callback);

		callback.waitForRequestCompletion();
	}
}
