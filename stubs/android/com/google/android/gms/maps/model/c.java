package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' Marker, under the name the shipped build's obfuscation gave it and
 * that the map pages use (Marker extends it with the names androidutils uses). The map makes it from
 * MarkerOptions; it keeps its id, position, title, snippet, icon and visibility, and asks its map to show
 * or hide its info window.
 */
public class c {

	private final com.google.android.gms.maps.c map;
	private final String id;
	private LatLng position;
	String title;
	String snippet;
	private a_2 icon;
	private boolean visible = true;

	c(com.google.android.gms.maps.c _map, String _id, MarkerOptions _options) {
		this.map = _map;
		this.id = _id;
		this.position = _options.position;
		this.title = _options.title;
		this.icon = _options.icon;
	}

	/** getId: unique on its map */
	public String a() {
		return this.id;
	}

	/** getPosition */
	public LatLng b() {
		return this.position;
	}

	/** setPosition */
	public void a(LatLng _position) {
		this.position = _position;
	}

	/** setIcon */
	public void a(a_2 _icon) {
		this.icon = _icon;
	}

	/** setTitle */
	public void a(String _title) {
		this.title = _title;
	}

	/** setSnippet */
	public void b(String _snippet) {
		this.snippet = _snippet;
	}

	/** setVisible */
	public void a(boolean _visible) {
		this.visible = _visible;
	}

	/** showInfoWindow: only a marker with a title has one */
	public void e() {
		if (this.title != null) {
			this.map.showInfoWindow((Marker) this);
		}
	}

	/** hideInfoWindow */
	public void f() {
		this.map.hideInfoWindow((Marker) this);
	}
}
