package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' Polyline (a line on the map). The map makes it from PolylineOptions;
 * it keeps its points and whether it shows.
 */
public final class Polyline {

	private final List<LatLng> points;
	private boolean visible = true;

	public Polyline(PolylineOptions _options) {
		this.points = new ArrayList<>(_options.points);
	}

	public void setVisible(boolean _visible) {
		// The flag is only stored here; the real polyline shows or hides on the map.
		this.visible = _visible;
	}
}
