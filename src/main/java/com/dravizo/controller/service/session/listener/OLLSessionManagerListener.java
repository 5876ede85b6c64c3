package com.dravizo.controller.service.session.listener;

/**
 * Listener interface for classes interested in events related to the session state.
 *
 */
public interface OLLSessionManagerListener {

	/**
	 * The current user has changed
	 */
	void currentUserChanged();

	/**
	 * An error has occurred when attempting to verify the user
	 */
	void userVerifyErrorOccurred();

	/**
	 * The used school id changed
	 */
	void usedSchoolIdChanged();

	/**
	 * The connection state changed
	 */
	void connectionStateChanged();

	/**
	 * An error occurred while connecting
	 */
	void connectionErrorOccurred(int errorCode, Object errorData);
	
	/**
	 * A network error occurred
	 */
	void networkErrorOccurred();
	
	/**
	 * The modification status of the current user changed.
	 */
	void currentUserModificationOnGoing(boolean modificationOnGoing);
	
}
