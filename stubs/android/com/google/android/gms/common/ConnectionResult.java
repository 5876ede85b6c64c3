package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult: the status codes of a services check.
 */
public final class ConnectionResult {

	/** the services are there and usable */
	public static final int SUCCESS = 0;

	private ConnectionResult() {
	}
}
