package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Stand-in for Google Play services' Marker, as the map pages and androidutils (UIMapInfo's info window)
 * use it. The map makes it from MarkerOptions; it keeps its id, position, title, snippet, icon and
 * visibility, and asks its map to show or hide its info window.
 */
public final class Marker {

	private final GoogleMap map;
	private final String id;
	private LatLng position;
	private String title;
	private String snippet;
	private BitmapDescriptor icon;
	private boolean visible = true;

	public Marker(GoogleMap _map, String _id, MarkerOptions _options) {
		this.map = _map;
		this.id = _id;
		// Snippet and visibility in the options are ignored; the library's Marker takes them.
		this.position = _options.position;
		this.title = _options.title;
		this.icon = _options.icon;
	}

	/** Unique on its map */
	public String getId() {
		return this.id;
	}

	public LatLng getPosition() {
		return this.position;
	}

	public void setPosition(LatLng _position) {
		this.position = _position;
	}

	public void setIcon(BitmapDescriptor _icon) {
		this.icon = _icon;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String _title) {
		this.title = _title;
	}

	public String getSnippet() {
		return this.snippet;
	}

	public void setSnippet(String _snippet) {
		this.snippet = _snippet;
	}

	public void setVisible(boolean _visible) {
		this.visible = _visible;
	}

	/** Only a marker with a title has an info window */
	public void showInfoWindow() {
		if (this.title != null) {
			this.map.showInfoWindow(this);
		}
	}

	public void hideInfoWindow() {
		this.map.hideInfoWindow(this);
	}
}
