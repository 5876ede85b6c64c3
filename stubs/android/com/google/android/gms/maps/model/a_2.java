package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Google Play services' BitmapDescriptor (a marker icon), under the name the shipped build's
 * obfuscation gave it. Made by b (BitmapDescriptorFactory); it keeps the image it was made from.
 */
public final class a_2 {

	final int resourceId;
	final Bitmap bitmap;

	a_2(int _resourceId, Bitmap _bitmap) {
		this.resourceId = _resourceId;
		this.bitmap = _bitmap;
	}
}
