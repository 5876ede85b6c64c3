package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' GoogleApiAvailability: the device running the app has the services the
 * stand-ins in stubs/ provide.
 */
public final class GoogleApiAvailability {

	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

	private GoogleApiAvailability() {
	}

	public static GoogleApiAvailability getInstance() {
		return INSTANCE;
	}

	/** The stand-ins are always there */
	public int isGooglePlayServicesAvailable(Context _context) {
		return ConnectionResult.SUCCESS;
	}
}
