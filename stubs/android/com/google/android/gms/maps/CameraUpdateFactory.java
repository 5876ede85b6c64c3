package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Play services' CameraUpdateFactory: makes camera moves (CameraUpdate).
 */
public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	/** Centres the camera on the point, keeping zoom, tilt and bearing */
	public static CameraUpdate newLatLng(LatLng _latLng) {
		return new CameraUpdate(null, _latLng, null, 0);
	}

	/** The camera shows all of the bounds, with _padding pixels around them */
	public static CameraUpdate newLatLngBounds(LatLngBounds _bounds, int _padding) {
		return new CameraUpdate(null, null, _bounds, _padding);
	}

	public static CameraUpdate newCameraPosition(CameraPosition _cameraPosition) {
		return new CameraUpdate(_cameraPosition, null, null, 0);
	}
}
