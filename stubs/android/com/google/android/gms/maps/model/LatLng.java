package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' LatLng (a point on the earth, in degrees).
 * The pages read its coordinates under the real names (latitude, longitude) and under the names the
 * shipped build's obfuscation gave them (a, b_3): both hold the same values.
 */
public final class LatLng {

	public final double latitude;
	public final double longitude;
	/** latitude */
	public final double a;
	/** longitude */
	public final double b_3;

	/**
	 * @param _latitude clamped to [-90, 90]
	 * @param _longitude wrapped into [-180, 180)
	 */
	public LatLng(double _latitude, double _longitude) {
		this.latitude = Math.max(-90, Math.min(90, _latitude));
		this.longitude = (-180 <= _longitude && _longitude < 180) ? _longitude : ((_longitude - 180) % 360 + 360) % 360 - 180;
		this.a = this.latitude;
		this.b_3 = this.longitude;
	}
}
