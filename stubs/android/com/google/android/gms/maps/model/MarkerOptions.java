package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' MarkerOptions: what a marker is made with (GoogleMap.addMarker).
 */
public final class MarkerOptions {

	LatLng position;
	String title;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng _position) {
		// A null position is kept here; Play services throws instead.
		this.position = _position;
		return this;
	}

	public MarkerOptions title(String _title) {
		this.title = _title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor _icon) {
		this.icon = _icon;
		return this;
	}
}
