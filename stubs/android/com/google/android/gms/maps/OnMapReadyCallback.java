package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services' OnMapReadyCallback: SupportMapFragment.getMapAsync calls it once its map exists.
 */
public interface OnMapReadyCallback {

	void onMapReady(GoogleMap googleMap);
}
