package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' CameraPosition: where a map's camera points, under the field names
 * the shipped build's obfuscation gave them.
 */
public final class CameraPosition {

	/** target */
	public final LatLng a;
	/** zoom */
	public final float b_3;
	/** tilt */
	public final float c;
	/** bearing */
	public final float d;

	public CameraPosition(LatLng _target, float _zoom, float _tilt, float _bearing) {
		this.a = _target;
		this.b_3 = _zoom;
		this.c = _tilt;
		this.d = _bearing;
	}
}
