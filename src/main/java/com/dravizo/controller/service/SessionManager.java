package com.dravizo.controller.service;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.OLLAppConstants;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.service.reminder.ReminderManager;
import com.dravizo.controller.service.session.listener.OLLSessionManagerFireer;
import com.dravizo.controller.service.session.listener.OLLSessionManagerListener;
import com.dravizo.studentlifemobileapi.SLMAPICallBack;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.Session;
import com.dravizo.studentlifemobileapi.resource.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Session Manager handle all information about the user, and session.
 */
public class SessionManager extends AbstractOLLServiceManager {

	private static final String PREF_FILE_NAME = "SessionStatus";
	private static final String KEY_CACHED_CREDENTIALS = "userCredentials";
	private static final String OLD_CREDENTIALS_PREF_FILE_NAME = "OHLALACachedData";
	private static final String OLD_KEY_CACHED_CREDENTIALS = "currentUserCachedData";
	private static final String KEY_CURRENT_USER = "model_current_user";
	private static final String KEY_SCHOOL_ID = "model_school_id";

	private final OLLSessionManagerFireer fireer;

	private User currentUser;
	private final List<Object> currentUserModifiers;


	private byte connectionState; //determines what state we are in the connection process.
	private int usedSchoolId;

	/**
	 * @param user , possibly null.
	 * @return user.id, or 0 if user parameter is null. 0 is no one.
	 */
	public static int getUserId(@Nullable final User user) {
		return user == null ? 0 : user.id;
	}

	/**
	 * @return null if there is none or if error reading from file.
	 */
	public static User readCurrentUser(@NonNull final Context applicationContext) {
		User toReturn = null;

		String currentUserString = AndroidUtils.getSharedPreferenceString(applicationContext, PREF_FILE_NAME, KEY_CURRENT_USER, null);
		// Both a missing key and an empty string mean no stored user.
		if ((currentUserString != null) && !"".equals(currentUserString)) {
			try {
				toReturn = new User(currentUserString);

				//do not use facebook users
				if (toReturn.is_facebook) {
					// Facebook users are never restored from storage.
					return null;
				}
			} catch (Throwable e) {
				// If parsing fails, toReturn stays null, so a broken entry acts like no user.
				e.printStackTrace();
			}
		}

		return toReturn;
	}

	public SessionManager(final OLLService service) {
		super(service);

		fireer = new OLLSessionManagerFireer();
		currentUserModifiers = new ArrayList<Object>();

		connectionState = SLMAPICallBack.ConnectionState.NOT_CONNECTED;
		// -1 marks the school id as unknown until onCreate loads the stored value.
		usedSchoolId = -1;
	}

	/**
	 * from {@link AbstractOLLServiceManager}
	 */
	@Override
	void onCreate() {
		this.currentUser = SessionManager.readCurrentUser(this.service);

		//retrieve last known school id
		this.usedSchoolId = AndroidUtils.getSharedPreferenceInteger(this.service, SessionManager.PREF_FILE_NAME, SessionManager.KEY_SCHOOL_ID, -1);


		//retrieve and set last known credentials
		String cachedCredentials = AndroidUtils.getSharedPreferenceString(this.service, SessionManager.PREF_FILE_NAME, SessionManager.KEY_CACHED_CREDENTIALS, null);
		//in case the new pref file don't contain the credentials, try getting them from the old file/key
		if (cachedCredentials == null) {
			// The old file is read only when the new key is absent, not when it is empty.
			cachedCredentials = AndroidUtils.getSharedPreferenceString(this.service, SessionManager.OLD_CREDENTIALS_PREF_FILE_NAME, SessionManager.OLD_KEY_CACHED_CREDENTIALS, null);
		}


		//if retrieved cached credentials successfully
		if (this.service.wsAPIBridge.setCurrentUserCredentialsCache(cachedCredentials, OLLAppConstants.getAppVersionCode(this.service))) {
			//set connectionState to authenticated
			this.connectionState = SLMAPICallBack.ConnectionState.CONNECTED;
		}
	}

	/**
	 * from {@link AbstractOLLServiceManager}
	 */
	@Override
	void onUserLogout() {
		setCurrentUser(null);
	}

	/**
	 * @return id of current user
	 */
	public int getUserId() {
		return SessionManager.getUserId(this.currentUser);
	}

	/**
	 * @return current user
	 */
	@Nullable
	public User getCurrentUser() {
		return this.currentUser;
	}

	/**
	 * @return the session of the current user
	 */
	public Session getCurrentSession() {
		return this.service.wsAPIBridge.getCurrentSession();
	}

	/**
	 * add a listener to the user session
	 */
	public void addSessionManagerListener(final OLLSessionManagerListener listener) {
		this.fireer.addListener(listener);
	}

	/**
	 * remove a listener of the user session
	 */
	public void removeSessionManagerListener(final OLLSessionManagerListener listener) {
		this.fireer.removeListener(listener);
	}


	/**
	 * Notifies listeners of a connection error
	 * @param type
	 * @param param
	 */
	public void connectionErrorOccurred(int type, Object param) {
		this.fireer.connectionErrorOccurred(type, param);
	}

	/**
	 * Notifies listeners of a network error
	 */
	public void networkErrorOccurred() {
		this.fireer.networkErrorOccurred();
	}

	/**
	 * Notifies listeners of a user verify error
	 */
	public void userVerifyErrorOccurred() {
		this.fireer.userVerifyErrorOccurred();
	}

	/**
	 * @return the current user connection state
	 */
	public byte getConnectionState() {
		return this.connectionState;
	}

	/**
	 * Sets the current user connection state
	 * @param connectionState = the new connection state
	 * @param runAfterValidate = if LOGGED_IN or NOT_LOGGED_IN, set the new connection state before running this runnable, but after saving credential cache info
	 */
	public void setConnectionState(byte connectionState, @Nullable final Runnable runAfterValidate) {
		// Credentials are saved only for the two settled states, so intermediate states never
		// overwrite the stored cache.
		if ((connectionState == SLMAPICallBack.ConnectionState.CONNECTED) || (connectionState == SLMAPICallBack.ConnectionState.NOT_CONNECTED)) {
			String credentialsCache = this.service.wsAPIBridge.getCurrentUserCredentialsCacheToString();
			AndroidUtils.writeStringSharedPreference(this.service, PREF_FILE_NAME, KEY_CACHED_CREDENTIALS, credentialsCache);
		}


		// The new state is set before the runnable runs and listeners are told only after it
		// returns, so both see the updated state.
		this.connectionState = connectionState;

		if (runAfterValidate != null) {
			runAfterValidate.run();
		}

		this.fireer.connectionStateChanged();
	}


	/**
	 * @return school id to use for NS requests.
	 */
	public Integer getSchoolIdToUseForNSRequest() {
		final int schoolId = getUsedSchoolId();

		// A school id is sent only for anonymous use: no login credentials, not connected, and a
		// known id (-1 means unknown). Otherwise the result is null.
		final boolean use = !this.service.wsAPIBridge.hasLoginCredentials() && (getConnectionState() != SLMAPICallBack.ConnectionState.CONNECTED) && (schoolId != -1);

		return use ? schoolId : null;
	}


	public int getUsedSchoolId() {
		final User user = getCurrentUser();
		if (user == null) {
			final int configuredSchoolId = OLLAppConstants.getSchoolId(this.service);
			// A configured school id other than -1 takes priority over the last stored one. A
			// logged-in user's school_id overrides both.
			final int schoolId = (configuredSchoolId == -1) ? this.usedSchoolId : configuredSchoolId;
			return schoolId;
		}
		return user.school_id;
	}


	public boolean isCurrentUserModificationOnGoing() {
		synchronized (this.currentUserModifiers) {
			return !this.currentUserModifiers.isEmpty();
		}
	}

	public void addCurrentUserModifierObject(Object obj) {
		synchronized (this.currentUserModifiers) {
			// Listeners get true only when the list goes from empty to non-empty. The list keeps
			// duplicates, so each add needs its own remove.
			boolean stateChange = this.currentUserModifiers.isEmpty();
			this.currentUserModifiers.add(obj);

			if (stateChange) {
				this.fireer.currentUserModificationOnGoing(true);
			}
		}
	}

	public void removeCurrentUserModifierObject(Object obj) {
		synchronized (this.currentUserModifiers) {
			// Removing from an empty list returns early, so listeners never get a second false.
			if (this.currentUserModifiers.isEmpty()) {
				return;
			}
			this.currentUserModifiers.remove(obj);

			// False is sent only once the last modifier is removed.
			if (this.currentUserModifiers.isEmpty()) {
				this.fireer.currentUserModificationOnGoing(false);
			}
		}
	}

	public void setCurrentUser(@Nullable User currentUser) {
		// The reference check also covers null to null. The equals check below avoids a rewrite
		// and notification when an equal user arrives.
		if (this.currentUser == currentUser) {
			return;
		}
		if ((this.currentUser != null) && this.currentUser.equals(currentUser)) {
			return;
		}

		this.currentUser = currentUser;

		try {
			// A null user is stored as an empty string, which readCurrentUser reads back as no
			// user.
			AndroidUtils.writeStringSharedPreference(this.service, PREF_FILE_NAME, KEY_CURRENT_USER, (this.currentUser == null) ? "" : this.currentUser.toJSONString());
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// Persona and reminder user id change only for a non-null user. On logout they keep their
		// previous values.
		if (currentUser != null) {
			//set the selected persona
			SchoolPersona schoolPersona = this.service.getModel().getSchoolInfo().getSchoolPersonaById(currentUser.school_persona_id);
			this.service.settingsManager.setSelectedSchoolPersona(schoolPersona);

			//set current user id of reminder manager
			ReminderManager.getInstance(this.service).setCurrentUserId(currentUser.id);
		}

		// Listeners fire after the user is persisted, and also when it is cleared.
		this.fireer.currentUserChanged();
	}

	public void setUsedSchoolId(int usedSchoolId) {
		// An unchanged id causes no write and no notification.
		if (this.usedSchoolId == usedSchoolId) {
			return;
		}

		this.usedSchoolId = usedSchoolId;
		AndroidUtils.writeIntegerSharedPreference(this.service, PREF_FILE_NAME, KEY_SCHOOL_ID, this.usedSchoolId);

		this.fireer.usedSchoolIdChanged();
	}

}
