package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' LatLng (a point on the earth, in degrees).
 */
public final class LatLng {

	public final double latitude;
	public final double longitude;

	/**
	 * @param _latitude clamped to [-90, 90]
	 * @param _longitude wrapped into [-180, 180)
	 */
	public LatLng(double _latitude, double _longitude) {
		this.latitude = Math.max(-90, Math.min(90, _latitude));
		this.longitude = (-180 <= _longitude && _longitude < 180) ? _longitude : ((_longitude - 180) % 360 + 360) % 360 - 180;
	}
}
