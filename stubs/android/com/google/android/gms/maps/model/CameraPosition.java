package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' CameraPosition: where a map's camera points.
 */
public final class CameraPosition {

	public final LatLng target;
	public final float zoom;
	public final float tilt;
	public final float bearing;

	public CameraPosition(LatLng _target, float _zoom, float _tilt, float _bearing) {
		this.target = _target;
		this.zoom = _zoom;
		this.tilt = _tilt;
		this.bearing = _bearing;
	}
}
