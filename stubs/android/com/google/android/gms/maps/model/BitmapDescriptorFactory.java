package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Google Play services' BitmapDescriptorFactory: makes marker icons (BitmapDescriptor).
 */
public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int _resourceId) {
		return new BitmapDescriptor(_resourceId, null);
	}

	public static BitmapDescriptor fromBitmap(Bitmap _bitmap) {
		return new BitmapDescriptor(0, _bitmap);
	}
}
