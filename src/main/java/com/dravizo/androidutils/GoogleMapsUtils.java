package com.dravizo.androidutils;

import android.support.annotation.NonNull;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Helpers for the Google maps.
 */
public class GoogleMapsUtils {

	/**
	 * zoom at which a map shows a campus
	 */
	private static final float DEFAULT_ZOOM = 16f;

	/**
	 * @return the camera move to the point, at the campus zoom, facing north and not tilted
	 */
	@NonNull
	public static CameraUpdate createCameraPosition(double latitude, double longitude) {
		// A tilt and a bearing of 0 give the flat, north-up view the method promises.
		return createCameraPosition(latitude, longitude, DEFAULT_ZOOM, 0f, 0f);
	}

	/**
	 * @return the camera move to the point, with the given zoom, tilt and bearing
	 */
	@NonNull
	public static CameraUpdate createCameraPosition(double latitude, double longitude, float zoom, float tilt, float bearing) {
		// newCameraPosition sets the whole camera at once, so any zoom, tilt or bearing the user
		// had is replaced.
		return CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude), zoom, tilt, bearing));
	}
}
