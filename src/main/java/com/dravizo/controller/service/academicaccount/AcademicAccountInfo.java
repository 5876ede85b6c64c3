package com.dravizo.controller.service.academicaccount;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.DateFormatUtils;
import com.dravizo.controller.service.OLLService;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.utils.queue.RunnableQueue;
import com.dravizo.utils.tuple.Tuple2;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

/**
 * The academic account of the user for one integration of the school (the school's system giving the user data, the courses
 * or the events of the user): the account on the web service, its status and the status of the syncs of its data.
 * Kept in a preferences file of its own, so it is known when the app starts again.
 * 
 * Account status: 1: not configured yet, 2: the user has no account, 3: the account is being changed or synced,
 * 4: configured, 5: the account data was refused by the school's system.
 * Sync status: 0: never synced, 1: the sync could not start, 2: the sync runs on the web service, 3: the sync succeeded,
 * 4: the sync did not finish.
 * Reminder status: 1: the user is reminded to configure the account, 0: no more.
 */
public class AcademicAccountInfo {

	private static final String PREF_FILE_NAME_PREFIX = "AcademicAccountInfo_";
	private static final String KEY_ACADEMIC_ACCOUNT = "academicAccount";
	private static final String KEY_CIPHER_PASSWORD = "cipherPassword";
	private static final String KEY_ACCOUNT_STATUS = "accountStatus";
	private static final String KEY_SYNC_STATUS = "syncStatus";
	private static final String KEY_REMINDER_STATUS = "reminderStatus";
	private static final String KEY_LAST_STARTED_SYNC_CLIENT_TIME = "lastStartedSyncClientTime";
	private static final String KEY_LAST_STARTED_SYNC_SERVER_TIME = "lastStartedSyncServerTime";
	private static final String KEY_LAST_SUCCESSFULL_SYNC_TIME = "lastSuccessfullSyncTime";

	/**
	 * The service
	 */
	@NonNull
	public final OLLService service;
	@NonNull
	private final RunnableQueue actionsQueue;
	private final int integrationDataId;
	@NonNull
	private final String prefFileName;

	@Nullable
	private IntegrationData integrationData = null;
	@Nullable
	private AcademicAccount academicAccount = null;
	private boolean accountChangeOccurring = false;

	/**
	 * @param service the service
	 * @param actionsQueue the queue the account actions (configuration, syncs...) run in
	 * @param integrationDataId the id of the integration
	 */
	public AcademicAccountInfo(@NonNull OLLService service, @NonNull RunnableQueue actionsQueue, int integrationDataId) {
		this.service = service;
		this.actionsQueue = actionsQueue;
		this.integrationDataId = integrationDataId;
		this.prefFileName = PREF_FILE_NAME_PREFIX + integrationDataId;

		String academicAccountJSON = AndroidUtils.getSharedPreferenceString(service, this.prefFileName, KEY_ACADEMIC_ACCOUNT, null);
		if (!Utils.isStringNullOrEmpty(academicAccountJSON)) {
			try {
				this.academicAccount = new AcademicAccount(new JSONObject(academicAccountJSON));
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/* *****************************************
	 * Stored values
	 * *****************************************/

	public int getIntegrationDataId() {
		return this.integrationDataId;
	}

	/**
	 * @return the integration, from the school info of the model when it was not set
	 */
	@Nullable
	public synchronized IntegrationData getIntegrationData() {
		if (this.integrationData != null) {
			return this.integrationData;
		}
		List<IntegrationData> integrations = (this.service.getModel() == null) ? null : this.service.getModel().getSchoolInfo().getIntegrationsList();
		if (integrations != null) {
			for (IntegrationData integration : integrations) {
				if (integration.id == this.integrationDataId) {
					this.integrationData = integration;
				}
			}
		}
		return this.integrationData;
	}

	public synchronized void setIntegrationData(@Nullable IntegrationData integrationData) {
		this.integrationData = integrationData;
	}

	/**
	 * @return true if the user authenticates with the school's system in the app
	 */
	public boolean isClientSideAuth() {
		IntegrationData data = this.getIntegrationData();
		return (data != null) && (data.auth_method == IntegrationData.AUTH_METHOD_CLIENT_SIDE);
	}

	@Nullable
	public synchronized AcademicAccount getAcademicAccount() {
		return this.academicAccount;
	}

	public synchronized void setAcademicAccount(@Nullable AcademicAccount academicAccount) {
		this.academicAccount = academicAccount;
		AndroidUtils.writeStringSharedPreference(this.service, this.prefFileName, KEY_ACADEMIC_ACCOUNT, academicAccount == null ? null : academicAccount.toJSONString());
	}

	/**
	 * @return the id of the academic account on the web service, 0 if there is none
	 */
	public synchronized int getAcademicAccountId() {
		return (this.academicAccount == null) ? 0 : this.academicAccount.id;
	}

	/**
	 * @return the ciphered password of the account (the web service gives it to the app to sync without asking the user), "" if none
	 */
	@NonNull
	public String getCipherPassword() {
		return AndroidUtils.getSharedPreferenceString(this.service, this.prefFileName, KEY_CIPHER_PASSWORD, "");
	}

	public void setCipherPassword(@Nullable String cipherPassword) {
		AndroidUtils.writeStringSharedPreference(this.service, this.prefFileName, KEY_CIPHER_PASSWORD, cipherPassword);
	}

	public boolean isCipherPassword() {
		return !Utils.isStringNullOrEmpty(this.getCipherPassword());
	}

	/**
	 * @return the auth data to sync the account without asking the user, null if there is no account
	 */
	@Nullable
	public synchronized IntegrationAuthData getIntegrationAuthData() {
		if (this.academicAccount == null) {
			return null;
		}
		return new IntegrationAuthData(this.academicAccount.username == null ? "" : this.academicAccount.username, this.getCipherPassword());
	}

	public int getAccountStatus() {
		return AndroidUtils.getSharedPreferenceInteger(this.service, this.prefFileName, KEY_ACCOUNT_STATUS, (this.getAcademicAccount() == null) ? 1 : 4);
	}

	public void setAccountStatus(int accountStatus) {
		AndroidUtils.writeIntegerSharedPreference(this.service, this.prefFileName, KEY_ACCOUNT_STATUS, accountStatus);
	}

	public synchronized void setAccountChangeOccurring(boolean accountChangeOccurring) {
		this.accountChangeOccurring = accountChangeOccurring;
	}

	private synchronized boolean isAccountChangeOccurring() {
		return this.accountChangeOccurring;
	}

	public int getSyncStatus() {
		return AndroidUtils.getSharedPreferenceInteger(this.service, this.prefFileName, KEY_SYNC_STATUS, 0);
	}

	public void setSyncStatus(int syncStatus) {
		AndroidUtils.writeIntegerSharedPreference(this.service, this.prefFileName, KEY_SYNC_STATUS, syncStatus);
	}

	public int getReminderStatus() {
		return AndroidUtils.getSharedPreferenceInteger(this.service, this.prefFileName, KEY_REMINDER_STATUS, 1);
	}

	public void setReminderStatus(int reminderStatus) {
		AndroidUtils.writeIntegerSharedPreference(this.service, this.prefFileName, KEY_REMINDER_STATUS, reminderStatus);
	}

	public void setLastStartedSyncClientTime(long timeMillis) {
		AndroidUtils.writeLongSharedPreference(this.service, this.prefFileName, KEY_LAST_STARTED_SYNC_CLIENT_TIME, timeMillis);
	}

	/**
	 * @return the time of the last sync the web service had done when the app started one (milliseconds)
	 */
	public long getLastStartedSyncServerTime() {
		return AndroidUtils.getSharedPreferenceLong(this.service, this.prefFileName, KEY_LAST_STARTED_SYNC_SERVER_TIME, 0L).longValue();
	}

	public void setLastStartedSyncServerTime(long timeMillis) {
		AndroidUtils.writeLongSharedPreference(this.service, this.prefFileName, KEY_LAST_STARTED_SYNC_SERVER_TIME, timeMillis);
	}

	public void setLastSuccessfullSyncTime(long timeMillis) {
		AndroidUtils.writeLongSharedPreference(this.service, this.prefFileName, KEY_LAST_SUCCESSFULL_SYNC_TIME, timeMillis);
	}

	/**
	 * @return the date and time of the last successful sync, "" if there was none
	 */
	@NonNull
	public String getLastSuccessfullSyncTimeToString() {
		long timeMillis = AndroidUtils.getSharedPreferenceLong(this.service, this.prefFileName, KEY_LAST_SUCCESSFULL_SYNC_TIME, 0L).longValue();
		if (timeMillis <= 0) {
			return "";
		}
		return DateFormatUtils.getMediumDateTimeString(this.service, timeMillis);
	}

	/**
	 * Forgets everything about the account (the user logged out, or the integration is gone)
	 */
	public void clearAcademicAccountInfo() {
		synchronized (this) {
			this.academicAccount = null;
		}
		this.service.getSharedPreferences(this.prefFileName, Context.MODE_PRIVATE).edit().clear().commit();
	}

	private void notifyAcademicAccountChanged() {
		if (this.service.getModel() != null) {
			this.service.getModel().notifyAcademicAccountChanged();
		}
	}

	/* *****************************************
	 * Actions
	 * *****************************************/

	/**
	 * Configures the academic account on the web service: with the auth data given, the account is created
	 * (or changed) with these credentials and a sync starts; without, the account the web service has is fetched.
	 * 
	 * @param authData the credentials of the user in the school's system, null to fetch the existing account
	 * @param errorCallback receives null once done, or the http code and the error of the web service when it failed; can be null
	 */
	public void configureAcademicAccount(@Nullable final IntegrationAuthData authData, @Nullable final Callback<Tuple2<Integer, String>> errorCallback) {
		this.actionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				Tuple2<Integer, String> error = AcademicAccountInfo.this.configureAcademicAccountRun(authData);
				if (errorCallback != null) {
					errorCallback.result(error);
				}
				if ((error == null) && (authData != null)) {
					AcademicAccountInfo.this.startAcademicAccountSyncRun(authData);
				}
			}
		});
	}

	@Nullable
	private Tuple2<Integer, String> configureAcademicAccountRun(@Nullable IntegrationAuthData authData) {
		final int initialAccountStatus = this.getAccountStatus();
		this.setAccountChangeOccurring(true);
		this.setAccountStatus(3);
		this.notifyAcademicAccountChanged();

		final AcademicAccount[] resultAccount = { null };
		final int[] resultCode = { -1 };
		final String[] resultError = { null };
		try {
			if (authData == null) {
				GetRequestCallBack<AcademicAccount> callback = new GetRequestCallBack<AcademicAccount>() {
					@Override
					protected void requestResult(@Nullable AcademicAccount resource, int httpCode, String responseBody) {
						resultAccount[0] = resource;
						resultCode[0] = httpCode;
						resultError[0] = responseBody;
					}
				};
				this.service.getWsAPIBridge().getAcademicAccount(this.integrationDataId, callback);
				callback.waitForRequestCompletion();
			}
			else if (this.getAcademicAccount() != null) {
				PutRequestCallBack<AcademicAccount> callback = new PutRequestCallBack<AcademicAccount>() {
					@Override
					protected void requestResult(@Nullable AcademicAccount resource, int httpCode, String responseBody) {
						resultAccount[0] = resource;
						resultCode[0] = httpCode;
						resultError[0] = responseBody;
					}
				};
				this.service.getWsAPIBridge().putAcademicAccount(this.getAcademicAccountId(), authData.username, authData.password, callback);
				callback.waitForRequestCompletion();
			}
			else {
				PostRequestCallBack<AcademicAccount> callback = new PostRequestCallBack<AcademicAccount>() {
					@Override
					protected void requestResult(@Nullable AcademicAccount resource, int httpCode, String responseBody) {
						resultAccount[0] = resource;
						resultCode[0] = httpCode;
						resultError[0] = responseBody;
					}
				};
				this.service.getWsAPIBridge().postAcademicAccount(this.integrationDataId, authData.username, authData.password, callback);
				callback.waitForRequestCompletion();
			}

			if (resultAccount[0] != null) {
				this.setAcademicAccount(resultAccount[0]);
				this.setCipherPassword(resultAccount[0].password_ciphertext);
				this.setAccountStatus(4);
				return null;
			}

			if ((authData == null) && (resultCode[0] == HttpURLConnection.HTTP_NOT_FOUND)) {
				//the user has no account
				this.setAcademicAccount(null);
				this.setCipherPassword("");
				this.setAccountStatus(2);
				return null;
			}

			if ((resultCode[0] == HttpURLConnection.HTTP_FORBIDDEN) && "account_data".equals(resultError[0])) {
				this.setAccountStatus(5);
			}
			else {
				this.setAccountStatus(initialAccountStatus == 3 ? 1 : initialAccountStatus);
			}
			return new Tuple2<Integer, String>(resultCode[0], resultError[0]);
		}
		finally {
			this.setAccountChangeOccurring(false);
			this.notifyAcademicAccountChanged();
		}
	}

	/**
	 * Syncs the data of the school's system for the account: starts a sync on the web service, or checks whether the one
	 * running is done (then the schedule is synced)
	 * 
	 * @param authData the credentials of the user in the school's system, null to only check the running sync
	 *                 (integrations without authentication use the account)
	 */
	public void startAcademicAccountSync(@Nullable final IntegrationAuthData authData) {
		this.actionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				AcademicAccountInfo.this.startAcademicAccountSyncRun(authData);
			}
		});
	}

	private void startAcademicAccountSyncRun(@Nullable IntegrationAuthData authData) {
		IntegrationData data = this.getIntegrationData();
		if ((data == null) || this.isAccountChangeOccurring()) {
			return;
		}

		//the account as the web service has it now
		final AcademicAccount[] account = { null };
		final int[] httpCode = { -1 };
		GetRequestCallBack<AcademicAccount> callback = new GetRequestCallBack<AcademicAccount>() {
			@Override
			protected void requestResult(@Nullable AcademicAccount resource, int code, String responseBody) {
				account[0] = resource;
				httpCode[0] = code;
			}
		};
		this.service.getWsAPIBridge().getAcademicAccount(this.integrationDataId, callback);
		callback.waitForRequestCompletion();
		if (account[0] != null) {
			this.setAcademicAccount(account[0]);
		}
		else if (httpCode[0] == HttpURLConnection.HTTP_NOT_FOUND) {
			this.setAcademicAccount(null);
			this.setCipherPassword("");
			this.setAccountStatus(2);
			this.notifyAcademicAccountChanged();
			return;
		}

		AcademicAccount academicAccount = this.getAcademicAccount();
		if (academicAccount == null) {
			return;
		}
		if ((authData == null) && data.isNoAuth()) {
			authData = this.getIntegrationAuthData();
		}

		AbstractIntegrationSync integrationSync;
		if (data.has_course_data) {
			integrationSync = new CourseIntegrationSync(this);
		}
		else if (data.has_user_event_data) {
			integrationSync = new UserEventsIntegrationSync(this);
		}
		else if (data.has_user_data) {
			integrationSync = new UserIntegrationSync(this);
		}
		else {
			return;
		}

		int initialAccountStatus = this.getAccountStatus();
		if (initialAccountStatus == 3) {
			//left by a sync the app could not finish
			initialAccountStatus = 4;
		}
		this.setAccountChangeOccurring(true);
		this.setAccountStatus(3);
		this.notifyAcademicAccountChanged();
		try {
			integrationSync.performSync(authData, academicAccount.last_successful_sync_time * 1000L, initialAccountStatus);
		}
		finally {
			if (this.isAccountChangeOccurring()) {
				//the sync ended without giving a result
				this.setAccountStatus(initialAccountStatus);
				this.setAccountChangeOccurring(false);
				this.notifyAcademicAccountChanged();
			}
		}
	}

	/**
	 * Deletes the academic account on the web service
	 */
	public void deleteAcademicAccount() {
		this.actionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				int accountId = AcademicAccountInfo.this.getAcademicAccountId();
				if (accountId == 0) {
					return;
				}
				final boolean[] deleted = { false };
				DeleteRequestCallBack<AcademicAccount> callback = new DeleteRequestCallBack<AcademicAccount>() {
					@Override
					public void requestResult(AcademicAccount resource, int responseCode, String httpResponseMessage) {
						deleted[0] = (responseCode == HttpURLConnection.HTTP_NO_CONTENT) || (responseCode == HttpURLConnection.HTTP_NOT_FOUND);
					}
				};
				AcademicAccountInfo.this.service.getWsAPIBridge().deleteAcademicAccount(accountId, callback);
				callback.waitForRequestCompletion();

				if (deleted[0]) {
					AcademicAccountInfo.this.setAcademicAccount(null);
					AcademicAccountInfo.this.setCipherPassword("");
					AcademicAccountInfo.this.setAccountStatus(2);
					AcademicAccountInfo.this.setSyncStatus(0);
					AcademicAccountInfo.this.notifyAcademicAccountChanged();
				}
			}
		});
	}
}
