package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Play services' CameraUpdate: a camera move made by CameraUpdateFactory and given
 * to the map's moveCamera or animateCamera.
 */
public final class CameraUpdate {

	private static final double TILE_SIZE = 256;
	private static final float MAX_ZOOM = 21;

	private final CameraPosition position;
	private final LatLng target;
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(CameraPosition _position, LatLng _target, LatLngBounds _bounds, int _padding) {
		this.position = _position;
		this.target = _target;
		this.bounds = _bounds;
		this.padding = _padding;
	}

	/**
	 * @param _current the camera before the move
	 * @param _width width of the map's view (less its padding), in pixels
	 * @param _height height of the map's view (less its padding), in pixels
	 * @return the camera after the move
	 */
	CameraPosition apply(CameraPosition _current, int _width, int _height) {
		if (this.position != null) {
			return this.position;
		}
		if (this.target != null) {
			return new CameraPosition(this.target, _current.zoom, _current.tilt, _current.bearing);
		}
		LatLng sw = this.bounds.southwest;
		LatLng ne = this.bounds.northeast;
		LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);

		// the greatest zoom at which the bounds fit in the view (Web Mercator: the world is 256 * 2^zoom pixels wide)
		double width = _width - 2 * this.padding;
		double height = _height - 2 * this.padding;
		// Where the library throws IllegalStateException for a map not yet laid out, this stub
		// recentres and keeps the zoom.
		if (width <= 0 || height <= 0) {
			return new CameraPosition(centre, _current.zoom, 0, 0); // no room to fit them: keep the zoom
		}
		double lngFraction = (ne.longitude - sw.longitude) / 360;
		double latFraction = (mercatorY(ne.latitude) - mercatorY(sw.latitude)) / (2 * Math.PI);
		double zoom = Math.min(log2(width / TILE_SIZE / lngFraction), log2(height / TILE_SIZE / latFraction));
		return new CameraPosition(centre, (float) Math.max(0, Math.min(MAX_ZOOM, zoom)), 0, 0);
	}

	private static double mercatorY(double _latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, _latitude))));
		return Math.log((1 + sin) / (1 - sin)) / 2;
	}

	private static double log2(double _value) {
		return Math.log(_value) / Math.log(2);
	}
}
