package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleMap, as the map pages and androidutils (UIMapInfo) use it;
 * SupportMapFragment hands one to its OnMapReadyCallback.
 * No map is drawn: it keeps its camera, markers and polylines as state, hands them back, and calls the
 * listeners set on it when the user acts on it (clickMap, clickMarker, clickInfoWindow, clickMyLocationButton).
 */
public final class GoogleMap {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	/** Returns true when it handled the click, false to let the map show the marker's info window and centre on it */
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	/** Returns true when it handled the click */
	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	/** Makes the view shown in a marker's info window */
	public interface InfoWindowAdapter {

		/** @return the whole window, or null for the default frame around getInfoContents */
		View getInfoWindow(Marker marker);

		/** @return the window's contents, or null for the default ones */
		View getInfoContents(Marker marker);
	}

	/** the view the map is shown in: its size is the map's */
	private final View view;
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
	private final int[] padding = new int[4];
	private final UiSettings uiSettings = new UiSettings();
	private boolean myLocationEnabled = false;
	private boolean trafficEnabled = false;
	private final List<Marker> markers = new ArrayList<>();
	private final List<Polyline> polylines = new ArrayList<>();
	private int markersCreated = 0;

	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnMapClickListener onMapClickListener;
	private OnMarkerClickListener onMarkerClickListener;
	private OnMyLocationButtonClickListener onMyLocationButtonClickListener;

	private InfoWindowAdapter infoWindowAdapter;
	/** the marker whose info window shows, and the window's view when the adapter made one */
	private Marker infoWindowMarker;
	private View infoWindow;

	GoogleMap(View _view) {
		this.view = _view;
	}

	public final CameraPosition getCameraPosition() {
		return this.cameraPosition;
	}

	public final void moveCamera(CameraUpdate _update) {
		int width = this.view.getWidth() - this.padding[0] - this.padding[2];
		int height = this.view.getHeight() - this.padding[1] - this.padding[3];
		this.cameraPosition = _update.apply(this.cameraPosition, width, height);
	}

	/** Nothing is drawn, so the camera is at once where the animation ends */
	public final void animateCamera(CameraUpdate _update) {
		this.moveCamera(_update);
	}

	/** Removes every marker and polyline */
	public final void clear() {
		this.infoWindowMarker = null;
		this.infoWindow = null;
		this.markers.clear();
		this.polylines.clear();
	}

	public final UiSettings getUiSettings() {
		return this.uiSettings;
	}

	/** Shows the my location button */
	public final void setMyLocationEnabled(boolean _enabled) {
		// No permission check here; the library throws SecurityException when the app lacks
		// location permission.
		this.myLocationEnabled = _enabled;
	}

	/** The map's controls and camera moves keep clear of these borders */
	public final void setPadding(int _left, int _top, int _right, int _bottom) {
		this.padding[0] = _left;
		this.padding[1] = _top;
		this.padding[2] = _right;
		this.padding[3] = _bottom;
	}

	public final void setTrafficEnabled(boolean _enabled) {
		this.trafficEnabled = _enabled;
	}

	public final void setInfoWindowAdapter(InfoWindowAdapter _adapter) {
		this.infoWindowAdapter = _adapter;
	}

	public final void setOnInfoWindowClickListener(OnInfoWindowClickListener _listener) {
		this.onInfoWindowClickListener = _listener;
	}

	public final void setOnMapClickListener(OnMapClickListener _listener) {
		this.onMapClickListener = _listener;
	}

	public final void setOnMarkerClickListener(OnMarkerClickListener _listener) {
		this.onMarkerClickListener = _listener;
	}

	public final void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener _listener) {
		this.onMyLocationButtonClickListener = _listener;
	}

	public final Marker addMarker(MarkerOptions _options) {
		Marker marker = new Marker(this, "m" + this.markersCreated++, _options);
		this.markers.add(marker);
		return marker;
	}

	public final Polyline addPolyline(PolylineOptions _options) {
		Polyline polyline = new Polyline(_options);
		this.polylines.add(polyline);
		return polyline;
	}

	/** Called by Marker.showInfoWindow(): the marker's info window shows, in place of any other, with the view the info window adapter makes for it */
	public final void showInfoWindow(Marker _marker) {
		if (!this.markers.contains(_marker)) {
			return;
		}
		this.infoWindowMarker = _marker;
		this.infoWindow = null;
		if (this.infoWindowAdapter != null) {
			this.infoWindow = this.infoWindowAdapter.getInfoWindow(_marker);
			if (this.infoWindow == null) {
				this.infoWindow = this.infoWindowAdapter.getInfoContents(_marker);
			}
		}
	}

	/** Called by Marker.hideInfoWindow() */
	public final void hideInfoWindow(Marker _marker) {
		if (this.infoWindowMarker == _marker) {
			this.infoWindowMarker = null;
			this.infoWindow = null;
		}
	}

	/** The user taps the map away from any marker: the info window closes and the map click listener is told */
	public final void clickMap(LatLng _latLng) {
		this.infoWindowMarker = null;
		this.infoWindow = null;
		if (this.onMapClickListener != null) {
			this.onMapClickListener.onMapClick(_latLng);
		}
	}

	/** The user taps a marker: the marker click listener is told; unless it handled it, the marker's info window shows and the camera centres on it */
	public final void clickMarker(Marker _marker) {
		if (this.onMarkerClickListener != null && this.onMarkerClickListener.onMarkerClick(_marker)) {
			return;
		}
		_marker.showInfoWindow();
		this.animateCamera(CameraUpdateFactory.newLatLng(_marker.getPosition()));
	}

	/** The user taps the info window that shows */
	public final void clickInfoWindow() {
		if (this.infoWindowMarker != null && this.onInfoWindowClickListener != null) {
			this.onInfoWindowClickListener.onInfoWindowClick(this.infoWindowMarker);
		}
	}

	/** The user taps the my location button, which shows while my location is enabled */
	public final void clickMyLocationButton() {
		if (this.myLocationEnabled && this.onMyLocationButtonClickListener != null) {
			// The result is ignored; on false the library centres the camera on the user's
			// location.
			this.onMyLocationButtonClickListener.onMyLocationButtonClick();
		}
	}
}
