package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleMap, under the name the shipped build's obfuscation gave it and
 * that the map pages use (GoogleMap extends it with the names androidutils uses).
 * No map is drawn: it keeps its camera, markers and polylines as state, hands them back, and calls the
 * listeners set on it when the user acts on it (clickMap, clickMarker, clickInfoWindow, clickMyLocationButton).
 */
public class c {

	/** OnInfoWindowClickListener */
	public interface b {
		void onInfoWindowClick(com.google.android.gms.maps.model.c marker);
	}

	/** OnMapClickListener */
	public interface c_2 {
		void onMapClick(LatLng latLng);
	}

	/** OnMarkerClickListener: returns true when it handled the click, false to let the map show the marker's info window and centre on it */
	public interface d {
		boolean onMarkerClick(com.google.android.gms.maps.model.c marker);
	}

	/** OnMyLocationButtonClickListener: returns true when it handled the click */
	public interface e {
		boolean onMyLocationButtonClick();
	}

	/** the view the map is shown in: its size is the map's */
	private final View view;
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
	private final int[] padding = new int[4];
	private final UiSettings uiSettings = new UiSettings();
	private boolean myLocationEnabled = false;
	private final List<Marker> markers = new ArrayList<>();
	private final List<com.google.android.gms.maps.model.d> polylines = new ArrayList<>();
	private int markersCreated = 0;

	private b onInfoWindowClickListener;
	private c_2 onMapClickListener;
	private d onMarkerClickListener;
	private e onMyLocationButtonClickListener;

	GoogleMap.InfoWindowAdapter infoWindowAdapter;
	/** the marker whose info window shows, and the window's view when the adapter made one */
	private Marker infoWindowMarker;
	private View infoWindow;

	c(View _view) {
		this.view = _view;
	}

	/** getCameraPosition */
	public final CameraPosition a() {
		return this.cameraPosition;
	}

	/** moveCamera */
	public final void a(CameraUpdate _update) {
		int width = this.view.getWidth() - this.padding[0] - this.padding[2];
		int height = this.view.getHeight() - this.padding[1] - this.padding[3];
		this.cameraPosition = _update.apply(this.cameraPosition, width, height);
	}

	/** animateCamera: nothing is drawn, so the camera is at once where the animation ends */
	public final void b(CameraUpdate _update) {
		this.a(_update);
	}

	/** clear: removes every marker and polyline */
	public final void b() {
		this.infoWindowMarker = null;
		this.infoWindow = null;
		this.markers.clear();
		this.polylines.clear();
	}

	/** getUiSettings */
	public final UiSettings c() {
		return this.uiSettings;
	}

	/** setMyLocationEnabled: shows the my location button */
	public final void a(boolean _enabled) {
		this.myLocationEnabled = _enabled;
	}

	/** setPadding: the map's controls and camera moves keep clear of these borders */
	public final void a(int _left, int _top, int _right, int _bottom) {
		this.padding[0] = _left;
		this.padding[1] = _top;
		this.padding[2] = _right;
		this.padding[3] = _bottom;
	}

	/** setOnInfoWindowClickListener */
	public final void a(b _listener) {
		this.onInfoWindowClickListener = _listener;
	}

	/** setOnMapClickListener */
	public final void a(c_2 _listener) {
		this.onMapClickListener = _listener;
	}

	/** setOnMarkerClickListener */
	public final void a(d _listener) {
		this.onMarkerClickListener = _listener;
	}

	/** setOnMyLocationButtonClickListener */
	public final void a(e _listener) {
		this.onMyLocationButtonClickListener = _listener;
	}

	/** addMarker */
	public final com.google.android.gms.maps.model.c a(MarkerOptions _options) {
		Marker marker = new Marker(this, "m" + this.markersCreated++, _options);
		this.markers.add(marker);
		return marker;
	}

	/** addPolyline */
	public final com.google.android.gms.maps.model.d a(PolylineOptions _options) {
		com.google.android.gms.maps.model.d polyline = new com.google.android.gms.maps.model.d(_options);
		this.polylines.add(polyline);
		return polyline;
	}

	/** Called by Marker.e(): the marker's info window shows, in place of any other, with the view the info window adapter makes for it */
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

	/** Called by Marker.f() */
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
	public final void clickMarker(com.google.android.gms.maps.model.c _marker) {
		if (this.onMarkerClickListener != null && this.onMarkerClickListener.onMarkerClick(_marker)) {
			return;
		}
		_marker.e();
		this.b(com.google.android.gms.maps.b.a(_marker.b()));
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
			this.onMyLocationButtonClickListener.onMyLocationButtonClick();
		}
	}
}
