/*
 * Receives connection state changes and error reports from the API layer, and subclasses implement
 * it to update the UI. Its package-level helpers map raw HTTP errors to SessionErrorCodes and
 * suppress repeated state notifications by remembering the last state sent.
 */
package com.dravizo.studentlifemobileapi;

import com.dravizo.studentlifemobileapi.resource.User;

/**
 * 
 * abstract class used to notify the UI of the current Action being performed /
 * the current connection state /
 *
 */
public abstract class SLMAPICallBack {
	/**
	 * Connection state of the API
	 */
	public class ConnectionState {
		public static final byte NOT_CONNECTED = 0;
		public static final byte CONNECTING = 1;
		public static final byte CONNECTED = 2;
	}

	/**
	 * Possible connection error
	 */
	public class SessionErrorCodes {
		public static final int NETWORK_ERROR = 0;
		public static final int BAD_CREDENTIALS = 1;
		public static final int FORBIDDEN_ACCOUNT_SUSPENDED = 2;
		public static final int FORBIDDEN_ACCOUNT_INACTIVE = 3;
		public static final int FORBIDDEN_TRIAL_EXPIRED = 4;
		public static final int FORBIDDEN_WHITE_LABEL_BAD_SCHOOL = 5;
		public static final int FORBIDDEN_GENERIC_ENFORCE_WHITE_LABEL = 6;
		
		
		public static final int ANY_OTHER_ERROR = 8;
	}

	/**
	 * Starts as NOT_CONNECTED; setConnectionState compares against this value to decide whether to
	 * notify.
	 */
	private byte lastState = ConnectionState.NOT_CONNECTED;


	public abstract void connectionStateChanged(byte newState, User connectedUser, boolean wasFirstInitialConnectCall);
	/**
	 * A 401 maps to BAD_CREDENTIALS. A 403 maps to suspended, inactive or trial-expired only when
	 * the body equals the matching text. A null body, any other 403 body or any other status
	 * becomes ANY_OTHER_ERROR. Example: 403 with body "trial expired" gives
	 * FORBIDDEN_TRIAL_EXPIRED, while 500 gives 8. The chosen code then goes to
	 * connectionErrorOccurred with a null object.
	 */
	void connectionHttpErrorOccurred(int errorCode, String errorBody) {
		int sessionErrorCode = SessionErrorCodes.ANY_OTHER_ERROR;
		if(errorCode == 401) { //bad credentials
			sessionErrorCode = SessionErrorCodes.BAD_CREDENTIALS;
			
		}
		else if(errorCode == 403 && "".equals(errorBody)) { //Forbidden, suspended account
			sessionErrorCode = SessionErrorCodes.FORBIDDEN_ACCOUNT_SUSPENDED;
		}
		else if(errorCode == 403 && "inactive account".equals(errorBody)) { //Forbidden, inactive account
			sessionErrorCode = SessionErrorCodes.FORBIDDEN_ACCOUNT_INACTIVE;
		}
		else if(errorCode == 403 && "trial expired".equals(errorBody)) { //Forbidden, trial expired
			sessionErrorCode = SessionErrorCodes.FORBIDDEN_TRIAL_EXPIRED;
		}
		
		if (sessionErrorCode != -1) {
			this.connectionErrorOccurred(sessionErrorCode, null);
		}
	}
	public abstract void connectionErrorOccurred(int errorCode, Object object);
	public abstract void networkErrorOccurred();
	public abstract void userVerifyErrorOccurred();
	
	
	/**
	 * Marks the state CONNECTED without calling connectionStateChanged, so a following CONNECTED
	 * update counts as no change and produces no event.
	 */
	void setInitialConnectionState() {
		this.lastState = ConnectionState.CONNECTED;
	}
	void setConnectionState(byte newState, User connectedUser) {
		this.setConnectionState(newState, connectedUser, false);
	}
	void setConnectionState(byte newState, User connectedUser, boolean wasFirstInitialConnectCall) {
		// Example: starting from NOT_CONNECTED, a CONNECTING call fires connectionStateChanged,
		// and a second CONNECTING call does nothing.
		if (newState != this.lastState) {
			this.lastState = newState;
			this.connectionStateChanged(this.lastState, connectedUser, wasFirstInitialConnectCall);
		}
	}
}
