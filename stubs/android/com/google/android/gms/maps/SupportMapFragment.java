package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' SupportMapFragment: a plain fragment whose view is empty (no map is
 * drawn). Its map (GoogleMap) is made with its view; getMapAsync hands it over on the main thread once it exists.
 */
public class SupportMapFragment extends Fragment {

	private GoogleMap map = null;
	private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState) {
		View view = new FrameLayout(_inflater.getContext());
		this.map = new GoogleMap(view);
		for (OnMapReadyCallback callback : this.pendingCallbacks) {
			this.postMapReady(callback);
		}
		this.pendingCallbacks.clear();
		return view;
	}

	/** Calls the callback with the map, on the main thread, once the map exists */
	public void getMapAsync(OnMapReadyCallback _callback) {
		if (this.map == null) {
			this.pendingCallbacks.add(_callback);
		}
		else {
			this.postMapReady(_callback);
		}
	}

	private void postMapReady(final OnMapReadyCallback _callback) {
		final GoogleMap readyMap = this.map;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				_callback.onMapReady(readyMap);
			}
		});
	}
}
