package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' PolylineOptions: the points a polyline is made with
 * (c.a(PolylineOptions) on the map).
 */
public final class PolylineOptions {

	final List<LatLng> points = new ArrayList<>();

	/** add: appends a point to the line */
	public PolylineOptions a(LatLng _point) {
		this.points.add(_point);
		return this;
	}
}
