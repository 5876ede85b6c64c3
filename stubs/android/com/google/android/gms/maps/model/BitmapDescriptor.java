package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Google Play services' BitmapDescriptor (a marker icon). Made by BitmapDescriptorFactory; it
 * keeps the image it was made from.
 */
public final class BitmapDescriptor {

	final int resourceId;
	final Bitmap bitmap;

	BitmapDescriptor(int _resourceId, Bitmap _bitmap) {
		this.resourceId = _resourceId;
		this.bitmap = _bitmap;
	}
}
