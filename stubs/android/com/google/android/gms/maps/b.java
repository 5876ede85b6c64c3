package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Play services' CameraUpdateFactory, under the name the shipped build's obfuscation
 * gave it: makes camera moves (CameraUpdate).
 */
public final class b {

	private b() {
	}

	/** newLatLng: centres the camera on the point, keeping zoom, tilt and bearing */
	public static CameraUpdate a(LatLng _latLng) {
		return new CameraUpdate(null, _latLng, null, 0);
	}

	/** newLatLngBounds: the camera shows all of the bounds, with _padding pixels around them */
	public static CameraUpdate a(LatLngBounds _bounds, int _padding) {
		return new CameraUpdate(null, null, _bounds, _padding);
	}

	/** newCameraPosition */
	public static CameraUpdate a(CameraPosition _cameraPosition) {
		return new CameraUpdate(_cameraPosition, null, null, 0);
	}
}
