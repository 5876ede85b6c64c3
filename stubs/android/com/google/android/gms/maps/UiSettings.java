package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services' UiSettings (the map's own controls), with the one setting the app
 * changes: the map toolbar.
 */
public final class UiSettings {

	private boolean mapToolbarEnabled = true;

	UiSettings() {
	}

	public void setMapToolbarEnabled(boolean _enabled) {
		this.mapToolbarEnabled = _enabled;
	}
}
