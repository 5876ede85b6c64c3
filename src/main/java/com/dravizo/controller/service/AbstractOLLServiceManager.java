package com.dravizo.controller.service;

/**
 * This abstract class represents any arbitrary manager that OLLService will have (e.g. NotificationManager, LocationManager, AcademicAccountManager, etc...)
 * 
 *
 */
abstract class AbstractOLLServiceManager {

	/**
	 * Reference to the service
	 */
	final OLLService service;

	/**
	 * The service reference is fixed for the manager's lifetime. The lifecycle hooks below default
	 * to no-ops.
	 */
	AbstractOLLServiceManager(OLLService service) {
		this.service = service;
	}

	/**
	 * is called only once
	 * but service and session might not be restored yet
	 */
	void onCreate() {
		//does nothing by default
	}

	/**
	 * is called once the model is loaded and we can call methodCall() or utility methods
	 * at this point, the session should be loaded (use session.getUserSession())
	 * BUT the service session might not be yet synchronized (check session.isSessionSynchronizedWithService())
	 */
	void onPostModelCreate() {
		//does nothing by default
	}

	/**
	 * is called whenever the current user disconnects
	 * clean method to dispose of user's data that should not be kept
	 */
	void onUserLogout() {
		//does nothing by default
	}
}
