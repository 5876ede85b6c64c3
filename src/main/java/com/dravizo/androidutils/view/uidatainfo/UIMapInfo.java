package com.dravizo.androidutils.view.uidatainfo;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * UI Element: Holds information, logic and view of a map (fragment) with markers
 *
 */
public class UIMapInfo {

	/*
	 * Utility Interface that allows to specify an arbitrary runnable that will be run when possible with the corresponding map info parameters
	 */
	public interface MapOperationRunnable {

		/**
		 * mapFragmentRootView is whatever mapFragment.getView() returned when the map became
		 * ready, and it may be null; googleMap is never null here.
		 */
		void run(@Nullable View mapFragmentRootView, @NonNull GoogleMap googleMap);

	}



	@NonNull
	private final FragmentActivity activity;
	@NonNull
	private final SupportMapFragment mapFragment;
	@Nullable
	private View mapFragmentRootView;
	@Nullable
	private GoogleMap googleMap = null;

	// operations to be run once the map is ready
	private final List<MapOperationRunnable> pendingMapOperationsQueue = new ArrayList<>();



	/**
	 * Constructor
	 * 
	 * @param _activity
	 * @param _mapFragmentId
	 */
	public UIMapInfo(@NonNull FragmentActivity _activity, int _mapFragmentId) {

		// The fragment with this id must be a SupportMapFragment: another type fails the cast, and
		// a missing one leaves mapFragment null so getMapAsync throws.
		this.activity = _activity;

		//retrieve map fragment
		this.mapFragment = (SupportMapFragment) this.activity.getSupportFragmentManager().findFragmentById(_mapFragmentId);

		// set callback when the map is ready
		this.mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(@Nullable final GoogleMap googleMap) {

				// On a null map the fields stay unset, so googleMap remains null and later
				// operations keep queueing.
				if (googleMap == null) {
					return;
				}

				//init google map
				UIMapInfo.this.mapFragmentRootView = UIMapInfo.this.mapFragment.getView();

				// Once googleMap is set, postMapOperationUIRunnable stops queueing and posts
				// directly, so this assignment must come before the queue is drained.
				UIMapInfo.this.googleMap = googleMap;

				// remove toolbar
				UIMapInfo.this.googleMap.getUiSettings().setMapToolbarEnabled(false);

				// use custom info window adapter that only shows the title and description
				UIMapInfo.this.googleMap.setInfoWindowAdapter(createCustomInfoWindowAdapter());

				// call class specific initialization
				UIMapInfo.this.mapReady(googleMap);

				// run all pending map operations
				for (MapOperationRunnable mapOperationRunnable : UIMapInfo.this.pendingMapOperationsQueue) {
					// Queued operations run in the order they were posted, after mapReady and the
					// toolbar and adapter setup. The queue is cleared only after all of them have
					// run.
					mapOperationRunnable.run(UIMapInfo.this.mapFragmentRootView, googleMap);
				}
				UIMapInfo.this.pendingMapOperationsQueue.clear();
			}
		});

	}



	/**
	 * 
	 * @return the custom info window adapter that renders a view with title and description
	 */
	private InfoWindowAdapter createCustomInfoWindowAdapter() {

		// One inflated view is cached and reused for every marker; each call overwrites its title
		// and description.
		return new InfoWindowAdapter() {

			private View markerInfoView = null;
			private TextView titleTextView = null;
			private TextView descriptionTextView = null;



			@SuppressLint("InflateParams")
			@Override
			public View getInfoContents(Marker marker) {
				// Returning null makes the map fall back to its default info contents.
				if (marker == null) {
					return null;
				}

				//check title and description
				String title = marker.getTitle();
				String description = marker.getSnippet();

				// Markers without a title, or without a snippet, get the default info window
				// instead of this layout.
				if (Utils.isStringNullOrEmpty(title)) {
					return null;
				}
				if (Utils.isStringNullOrEmpty(description)) {
					return null; // will use the default renderer then
				}

				//all views up
				if (this.markerInfoView == null) {
					synchronized (this) {
						this.markerInfoView = UIMapInfo.this.activity.getLayoutInflater().inflate(R.layout.component_map_marker_infowindow, null);
						this.titleTextView = (TextView) this.markerInfoView.findViewById(R.id.component_map_marker_infowindow_title);
						this.descriptionTextView = (TextView) this.markerInfoView.findViewById(R.id.component_map_marker_infowindow_description);
					}
				}

				// set values
				this.titleTextView.setText(title);
				if (Utils.isStringNullOrEmpty(description)) {
					this.descriptionTextView.setVisibility(View.GONE);
				}
				else {
					this.descriptionTextView.setVisibility(View.VISIBLE);
					this.descriptionTextView.setText(description);
				}

				return this.markerInfoView;
			}



			// Returning null keeps the default frame, so getInfoContents decides the contents.
			@Override
			public View getInfoWindow(Marker marker) {
				// null keeps the default window frame, with the contents from getInfoContents
				return null;
			}

		};
	}



	/**
	 * Workaround for a google map issue when the map is closed
	 */
	private void killWorkaroundGMBug() {

		// This only applies once the map is ready. Throwable is caught so kill() still goes on to
		// remove the fragment.
		if (this.googleMap != null) {
			try {
				this.googleMap.setTrafficEnabled(false);
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}



	// call when main fragment kill
	public void kill() {
		// Dropping queued operations means none of them run after kill(). The workaround runs
		// before the fragment is removed, while the map is still attached.
		this.pendingMapOperationsQueue.clear();
		killWorkaroundGMBug();
		AndroidUtils.killFragment(this.activity, this.mapFragment);
	}



	/**
	 * Subclass hook, called once with the ready map after toolbar and info window setup and before
	 * queued operations run.
	 */
	protected void mapReady(@NonNull GoogleMap googleMap) {
		// to be overridden
	}



	/**
	 * Posts the given mapOperationRunnable to be executed as soon as the google map is ready, or run it immediately if it is already ready
	 * 
	 * @param _mapOperationRunnable
	 */
	public void postMapOperationUIRunnable(@NonNull final MapOperationRunnable _mapOperationRunnable) {

		// The local copy is the map passed to the posted runnable, even if the field changes
		// before it runs.
		final GoogleMap currentGoogleMap = this.googleMap;

		if (currentGoogleMap == null) {
			// queue operation if google map not ready yet
			this.pendingMapOperationsQueue.add(_mapOperationRunnable);
			return;
		}

		// post map operation
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_mapOperationRunnable.run(UIMapInfo.this.mapFragmentRootView, currentGoogleMap);
			}
		});
	}

}
