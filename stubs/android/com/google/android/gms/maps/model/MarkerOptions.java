package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' MarkerOptions: what a marker is made with (c.a(MarkerOptions) on the
 * map), set through the names the shipped build's obfuscation gave its setters.
 */
public final class MarkerOptions {

	LatLng position;
	String title;
	a_2 icon;

	/** position */
	public MarkerOptions a(LatLng _position) {
		this.position = _position;
		return this;
	}

	/** title */
	public MarkerOptions a(String _title) {
		this.title = _title;
		return this;
	}

	/** icon */
	public MarkerOptions a(a_2 _icon) {
		this.icon = _icon;
		return this;
	}
}
