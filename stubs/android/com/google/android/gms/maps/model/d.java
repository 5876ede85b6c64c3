package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' Polyline (a line on the map), under the name the shipped build's
 * obfuscation gave it. The map makes it from PolylineOptions; it keeps its points and whether it shows.
 */
public final class d {

	private final List<LatLng> points;
	private boolean visible = true;

	public d(PolylineOptions _options) {
		this.points = new ArrayList<>(_options.points);
	}

	/** setVisible */
	public void a(boolean _visible) {
		this.visible = _visible;
	}
}
