package com.dravizo.controller.service;

import android.support.annotation.NonNull;

import com.dravizo.controller.service.map.LocationFinder;
import com.dravizo.controller.service.map.LocationFinderListener;
import com.dravizo.utils.Callback;
import com.dravizo.utils.tuple.Tuple2NN;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager of the map related services: the location of the device and the paths drawn on the maps
 */
public class MapManager extends AbstractOLLServiceManager {

	private LocationFinder locationFinder;

	MapManager(OLLService service) {
		super(service);
	}

	@Override
	void onCreate() {
		this.locationFinder = new LocationFinder(this.service);
	}

	/**
	 * Starts giving the location of the device to a listener (the location permission must be granted)
	 *
	 * @param _requestType 0: GPS only, 1: GPS, starting with the last known location, 2: GPS and network, starting with the last known location
	 * @param _listener the listener
	 */
	public void requestLocationUpdates(int _requestType, @NonNull LocationFinderListener _listener) {
		try {
			this.locationFinder.requestLocationUpdates(_requestType, _listener);
		}
		catch (SecurityException e) {
			//the location permission was revoked
			e.printStackTrace();
		}
	}

	/**
	 * Stops giving the location of the device to a listener
	 *
	 * @param _listener the listener
	 */
	public void removeUpdates(@NonNull LocationFinderListener _listener) {
		this.locationFinder.removeUpdates(_listener);
	}

	/**
	 * Builds the path going through the given points in their order, one polyline from each point to the next
	 *
	 * @param _callback receives the polylines, from the service queue
	 * @param _points the stops of the path, each one with its color (the map polylines take no color)
	 */
	public void getPolyLinePathForMap(@NonNull final Callback<List<PolylineOptions>> _callback, @NonNull List<Tuple2NN<LatLng, Integer>> _points) {
		final List<Tuple2NN<LatLng, Integer>> points = new ArrayList<Tuple2NN<LatLng, Integer>>(_points);
		this.service.serviceQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				List<PolylineOptions> path = new ArrayList<PolylineOptions>();
				for (int i = 0; i + 1 < points.size(); i++) {
					path.add(new PolylineOptions().add(points.get(i).get1()).add(points.get(i + 1).get1()));
				}
				_callback.result(path);
			}
		});
	}
}
