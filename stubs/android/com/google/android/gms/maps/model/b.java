package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Google Play services' BitmapDescriptorFactory, under the name the shipped build's
 * obfuscation gave it: makes marker icons (a_2).
 */
public final class b {

	private b() {
	}

	/** fromResource */
	public static a_2 a(int _resourceId) {
		return new a_2(_resourceId, null);
	}

	/** fromBitmap */
	public static a_2 a(Bitmap _bitmap) {
		return new a_2(0, _bitmap);
	}
}
