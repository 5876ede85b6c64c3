package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' PolylineOptions: the points a polyline is made with
 * (GoogleMap.addPolyline).
 */
public final class PolylineOptions {

	final List<LatLng> points = new ArrayList<>();

	/** Appends a point to the line */
	public PolylineOptions add(LatLng _point) {
		this.points.add(_point);
		return this;
	}
}
