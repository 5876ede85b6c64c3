/*
 * Keeps one AcademicAccountInfo per integration in the service model's school info, and rebuilds
 * that list whenever the model reports that integrations changed. Rebuilds run on a RunnableQueue.
 * Rebuilds, initial setup and the connect-time sync all hold the list's own monitor, while the
 * lookup helpers iterate without it. onPostModelCreate registers the model and session listeners,
 * builds the list and starts syncs for accounts whose status is 4. Each later switch to CONNECTED
 * syncs accounts with auth_method 0 that carry user, course or event data.
 */
package com.dravizo.controller.service;

import android.support.annotation.Nullable;

import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.SLMAPICallBack;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.utils.queue.RunnableQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AcademicAccountManager extends AbstractOLLServiceManager {
	/**
	 * Shared with every AcademicAccountInfo created here; integration-list rebuilds are posted to
	 * it instead of running on the listener's thread.
	 */
	private final RunnableQueue actionsQueue = new RunnableQueue("AcademicAccountManager");
	/**
	 * Guarded by its own monitor during rebuilds, setup and connect-time sync;
	 * getAcademicAccountInfoList hands out this live list, not a copy.
	 */
	private final List<AcademicAccountInfo> academicAccountInfoList = new ArrayList<AcademicAccountInfo>();

	public AcademicAccountManager(OLLService mService) {
		super(mService);
	}

	@Override
	void onPostModelCreate() {
		this.service.model.addOLLModelListener(new OLLModelAdapter() {
			@Override
			public void integrationsListChanged() {
				AcademicAccountManager.this.updateAvailableIntegration();
			}
		});
		this.service.sessionManager.addSessionManagerListener(new OLLSessionManagerAdapter() {
			@Override
			public void connectionStateChanged() {
				// Only a change into CONNECTED triggers syncs; any other state change does
				// nothing.
				if (AcademicAccountManager.this.service.sessionManager.getConnectionState() == SLMAPICallBack.ConnectionState.CONNECTED) {
					// we launch the sync of the directly authenticated accounts that have data to sync
					synchronized (academicAccountInfoList) {
						// Holds the same monitor as updateAvailableIntegrationRun, so a queued
						// rebuild cannot swap entries mid-iteration.
						for (AcademicAccountInfo info : AcademicAccountManager.this.getAcademicAccountInfoList()) {
							IntegrationData integrationData = info.getIntegrationData();
							if (integrationData == null) {
								continue;
							}
							// Only accounts whose auth_method is 0 are synced on connect; all
							// others are skipped.
							if (integrationData.auth_method != 0) {
								continue;
							}
							// At least one of the three data flags must be set, and
							// configureAcademicAccount(null, null) runs before
							// startAcademicAccountSync(null).
							if ((integrationData.has_user_data) || (integrationData.has_course_data) || (integrationData.has_user_event_data)) {
								info.configureAcademicAccount(null, null);
								info.startAcademicAccountSync(null);
							}
						}
					}
				}
			}
		});

		synchronized (academicAccountInfoList) {
			// Runs the rebuild synchronously inside this lock; Java monitors are reentrant, so the
			// nested synchronized block does not deadlock.
			this.updateAvailableIntegrationRun();
			List<IntegrationData> integrationsList = this.service.model.getSchoolInfo().getIntegrationsList();
			if (integrationsList != null) {
				// Adds an entry only when no existing account matches this id through its
				// integration data, which avoids duplicate ids.
				for (IntegrationData integration : integrationsList) {
					if (getAcademicAccountInfoWithId(integration.id) == null) {
						academicAccountInfoList.add(new AcademicAccountInfo(this.service, actionsQueue, integration.id));
					}
				}
			}

			//start syncing when required
			for (AcademicAccountInfo info : academicAccountInfoList) {
				// Status 4 accounts start syncing with their stored auth data, except those whose
				// auth_method is 1.
				if (info.getAccountStatus() == 4) {
					IntegrationData data = info.getIntegrationData();
					if (data == null) {
						continue;
					}
					if (data.auth_method != 1) {
						info.startAcademicAccountSync(info.getIntegrationAuthData());
					}
				}
			}
		}
	}

	@Override
	void onUserLogout() {
		//we delete previous event from a previous academic
		for (AcademicAccountInfo info : academicAccountInfoList) {
			info.clearAcademicAccountInfo();
		}
	}

	public boolean shouldPromptForEventIntegration() {
		AcademicAccountInfo eventIntegration = this.getEventsAcademicAccountInfo();
		// For example, reminder status 1 with account status 3 gives true, and reminder status 1
		// with account status 4 gives false.
		return ((eventIntegration != null) && (eventIntegration.getReminderStatus() == 1) && (eventIntegration.getAccountStatus() != 4));
	}

	public void disableEventIntegrationSettingsReminder() {
		// Resets every account that has event data, not only the first, so
		// shouldPromptForEventIntegration returns false afterwards.
		for (AcademicAccountInfo info : academicAccountInfoList) {
			IntegrationData data = info.getIntegrationData();
			if (data == null) {
				continue;
			}
			if (data.has_user_event_data) {
				info.setReminderStatus(0);
			}
		}
	}

	public List<AcademicAccountInfo> getAcademicAccountInfoList() {
		return academicAccountInfoList;
	}

	/**
	 * Linear search that returns null when nothing matches, including when an account has no
	 * integration data.
	 */
	@Nullable
	public AcademicAccountInfo getAcademicAccountInfoWithId(int integrationId) {
		for (AcademicAccountInfo info : academicAccountInfoList) {
			if (matchesIntegrationId(info, integrationId)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * This finder and the next three return the first account, in list order, whose integration
	 * data has the given flag; accounts without data are skipped, and null means none matched.
	 */
	@Nullable
	public AcademicAccountInfo getAuthAcademicAccountInfo() {
		for (AcademicAccountInfo info : academicAccountInfoList) {
			IntegrationData data = info.getIntegrationData();
			if (data == null) {
				continue;
			}
			if (data.allow_app_auth) {
				return info;
			}
		}
		return null;
	}

	@Nullable
	public AcademicAccountInfo getRegistrationAcademicAccountInfo() {
		for (AcademicAccountInfo info : academicAccountInfoList) {
			IntegrationData data = info.getIntegrationData();
			if (data == null) {
				continue;
			}
			if (data.allow_registration) {
				return info;
			}
		}
		return null;
	}

	@Nullable
	public AcademicAccountInfo getCoursesAcademicAccountInfo() {
		for (AcademicAccountInfo info : academicAccountInfoList) {
			IntegrationData data = info.getIntegrationData();
			if (data == null) {
				continue;
			}
			if (data.has_course_data) {
				return info;
			}
		}
		return null;
	}

	@Nullable
	public AcademicAccountInfo getEventsAcademicAccountInfo() {
		for (AcademicAccountInfo info : academicAccountInfoList) {
			IntegrationData data = info.getIntegrationData();
			if (data == null) {
				continue;
			}
			if (data.has_user_event_data) {
				return info;
			}
		}
		return null;
	}

	/**
	 * This method and the next two read the model's integration list directly, so they see changes
	 * before a queued rebuild has run.
	 */
	public boolean hasGradesIntegration() {
		List<IntegrationData> integrationsList = this.service.getModel().getSchoolInfo().getIntegrationsList();
		if (integrationsList == null) {
			return false;
		}
		for (IntegrationData integration : integrationsList) {
			if (integration.has_grades_data) {
				return true;
			}
		}
		return false;
	}

	public boolean hasFinancialInfoIntegration () {
		List<IntegrationData> integrationsList = this.service.getModel().getSchoolInfo().getIntegrationsList();
		if (integrationsList == null) {
			return false;
		}
		for (IntegrationData integration : integrationsList) {
			if (integration.has_financial_data) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the raw IntegrationData rather than its account wrapper; it is null when the list is
	 * null or no integration allows registration.
	 */
	public IntegrationData getIntegrationInfoWithRegistrationOption () {
		List<IntegrationData> integrationsList = this.service.getModel().getSchoolInfo().getIntegrationsList();
		if (integrationsList == null) {
			return null;
		}
		for (IntegrationData integration : integrationsList) {
			if (integration.allow_registration) {
				return integration;
			}
		}
		return null;
	}

	/**
	 * A null account or one without integration data never matches.
	 */
	private static boolean matchesIntegrationId(@Nullable AcademicAccountInfo accountInfo, int integrationId) {
		if (accountInfo == null) {
			return false;
		}
		IntegrationData integrationData = accountInfo.getIntegrationData();
		return ((integrationData != null) && (integrationData.id == integrationId));
	}

	private void updateAvailableIntegration() {
		// Defers the rebuild to actionsQueue instead of running it inside the model listener
		// callback.
		actionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				updateAvailableIntegrationRun();
			}
		});

	}

	private void updateAvailableIntegrationRun() {
		synchronized (academicAccountInfoList) {
			//we clear previous academic account info that are not required anymore
			Map<Integer, AcademicAccountInfo> previousAcademicInfoHashMap = new HashMap<Integer, AcademicAccountInfo>();
			// Indexes current accounts by integration id; if two accounts share an id, the later
			// one takes the map slot.
			for (AcademicAccountInfo info : academicAccountInfoList) {
				previousAcademicInfoHashMap.put(info.getIntegrationDataId(), info);
			}

			List<IntegrationData> integrationsList = this.service.model.getSchoolInfo().getIntegrationsList();
			// Every account is replaced by a new object, even for integrations that are still
			// listed. Example: old ids {1,2} and new list {2,3} give fresh entries for 2 and 3,
			// and only 1 is left in the map.
			academicAccountInfoList.clear();
			if (integrationsList != null) {
				for (IntegrationData integration : integrationsList) {
					AcademicAccountInfo info = new AcademicAccountInfo(this.service, actionsQueue, integration.id);
					info.setIntegrationData(integration);

					academicAccountInfoList.add(info);
					// Removing each listed id leaves in the map only the accounts whose
					// integration disappeared.
					previousAcademicInfoHashMap.remove(integration.id);
				}
			}
			//clear what has to be clear
			for (AcademicAccountInfo info : previousAcademicInfoHashMap.values()) {
				// Only dropped integrations are cleared; the replaced objects for ids that are
				// still listed are discarded without clearing.
				info.clearAcademicAccountInfo();
			}
		}
	}
}
