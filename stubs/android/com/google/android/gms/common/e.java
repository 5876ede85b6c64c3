package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' GoogleApiAvailability, under the name the shipped build's obfuscation
 * gave it: the device running the app has the services the stand-ins in stubs/ provide.
 */
public final class e {

	private static final e INSTANCE = new e();

	private e() {
	}

	/** getInstance */
	public static e a() {
		return INSTANCE;
	}

	/** isGooglePlayServicesAvailable: the stand-ins are always there */
	public int a(Context _context) {
		return ConnectionResult.SUCCESS;
	}
}
