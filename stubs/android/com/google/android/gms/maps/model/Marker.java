package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' Marker under its real name, as androidutils (UIMapInfo's info
 * window) reads it. It is the marker c (the obfuscated name the pages use) with the getters under their
 * real names; every marker the map makes is one.
 */
public final class Marker extends c {

	public Marker(com.google.android.gms.maps.c _map, String _id, MarkerOptions _options) {
		super(_map, _id, _options);
	}

	public String getTitle() {
		return this.title;
	}

	public String getSnippet() {
		return this.snippet;
	}
}
