package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Stand-in for Google Play services' GoogleMap under its real name, as androidutils (UIMapInfo) uses it.
 * It is the map c (the obfuscated name the pages use) with the members androidutils calls by their real
 * names; SupportMapFragment hands one to its OnMapReadyCallback.
 */
public final class GoogleMap extends c {

	/** Makes the view shown in a marker's info window */
	public interface InfoWindowAdapter {

		/** @return the whole window, or null for the default frame around getInfoContents */
		View getInfoWindow(Marker marker);

		/** @return the window's contents, or null for the default ones */
		View getInfoContents(Marker marker);
	}

	private boolean trafficEnabled = false;

	GoogleMap(View _view) {
		super(_view);
	}

	public UiSettings getUiSettings() {
		return this.c();
	}

	public void setInfoWindowAdapter(InfoWindowAdapter _adapter) {
		this.infoWindowAdapter = _adapter;
	}

	public void setTrafficEnabled(boolean _enabled) {
		this.trafficEnabled = _enabled;
	}
}
