package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps Android utility library's PolyUtil (com.google.maps.android.PolyUtil):
 * decodes encoded polylines.
 */
public final class PolyUtil {

	private PolyUtil() {
	}

	/**
	 * Reads a polyline in Google's encoded polyline format (each point a pair of zigzag-encoded
	 * deltas of 1e-5 degrees from the previous point, in 5-bit chunks offset by 63)
	 *
	 * @param _encodedPath
	 * @return the points of the line, in order
	 */
	public static List<LatLng> decode(String _encodedPath) {
		List<LatLng> path = new ArrayList<>();
		int[] index = new int[] { 0 };
		int latitude = 0;
		int longitude = 0;
		while (index[0] < _encodedPath.length()) {
			latitude += readDelta(_encodedPath, index);
			longitude += readDelta(_encodedPath, index);
			path.add(new LatLng(latitude * 1e-5, longitude * 1e-5));
		}
		return path;
	}

	private static int readDelta(String _encodedPath, int[] _index) {
		int result = 0;
		int shift = 0;
		int chunk;
		do {
			chunk = _encodedPath.charAt(_index[0]++) - 63;
			result |= (chunk & 0x1f) << shift;
			shift += 5;
		}
		while (chunk >= 0x20);
		return ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
	}
}
