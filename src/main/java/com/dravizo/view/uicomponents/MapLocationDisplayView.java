package com.dravizo.view.uicomponents;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.GoogleMapsUtils;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.androidutils.view.uidatainfo.UIMapInfo;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.Utils;

/**
 * Component used to display a map with a single location.
 * The map is automatically setup to start "Directions" by clicking on the location on the map.
 */
public class MapLocationDisplayView extends FrameLayout {

	private UIMapInfo uiMapInfo;
	private TextView descriptionTextView;
	
	public MapLocationDisplayView(Context context) {
		super(context);
	}
	
	public MapLocationDisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MapLocationDisplayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * sets current activity, updates view
	 * @param act current activity, may not be null since used to add the map view
	 */
	public void init(FragmentActivity act) {
		
		LayoutInflater li = AndroidUtils.getLayoutInflaterFromContext(act);
		
		// The choice hinges on whether a map fragment with the first id is already registered in
		// this activity. If none is found, the first layout is used; otherwise the second layout
		// and its own fragment id are used.
		boolean makeLayoutSmaller = act.getSupportFragmentManager().findFragmentById(R.id.component_displayed_map_location_map_fragment) == null;
		
		this.addView(
				li.inflate(makeLayoutSmaller == true
						? R.layout.component_displayed_map_location
						: R.layout.component_displayed_map_location2,
						this, false),
				new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
		
		
		// This fragment id must belong to the layout inflated just above. Change the two together,
		// or UIMapInfo is bound to a fragment that is not in this view.
		this.uiMapInfo = (
				makeLayoutSmaller == true
				? new UIMapInfo(act, R.id.component_displayed_map_location_map_fragment)
				: new UIMapInfo(act, R.id.component_displayed_map_location_map_fragment2));
		// The map starts INVISIBLE, keeping its space, until setSelectedLocation either shows it
		// or collapses it to GONE.
		this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
			
			@Override
			public void run(@Nullable View rootView, @NonNull GoogleMap googleMap) {
				if (rootView != null) {
					rootView.setVisibility(View.INVISIBLE);
				}
			}
		});
		// This only resolves after the addView above has attached the inflated layout.
		this.descriptionTextView = (TextView) this.findViewById(R.id.component_displayed_map_location_textview);
	}
	
	/**
	 * Releases the map resources
	 */
	public void kill() {
		this.uiMapInfo.kill();
	}
	
	/**
	 * Display the given location. if one double is null or the doubles are value 0.0, just display the description or nothing
	 * @param description
	 * @param lat
	 * @param lng may be null to display nothing
	 */
	public void setSelectedLocation(OLLController controller, String description, Double lat, Double lng) {
		// Runs later, once the map is available; the arguments are captured at call time. init
		// must have run first, or uiMapInfo is null here.
		this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
			
			@Override
			public void run(@Nullable View rootView, @NonNull GoogleMap googleMap) {
				setSelectedLocationRun(rootView, googleMap, controller, description, lat, lng);
			}
		});
	}
	
	/**
	 * internal implementation of setSelectedLocation
	 */
	private void setSelectedLocationRun(@Nullable View rootView, @NonNull GoogleMap googleMap, OLLController controller, String description, Double lat, Double lng) {
		
		// Only the exact pair (0.0, 0.0) counts as no location; a single zero, such as (0.0,
		// 12.5), is still shown.
		boolean locationIsInvalid = lat == null || lng == null || (lat.doubleValue() == 0.0 && lng.doubleValue() == 0.0);
		if (locationIsInvalid) {
			// display nothing for map
			if (rootView != null) {
				rootView.setVisibility(View.GONE);
			}
		} else {
			// setup map listener
			setOnMapClickListenerToStartDirections(rootView, googleMap, controller, lat, lng);
			
			LatLng latLng = new LatLng(lat.doubleValue(), lng.doubleValue());
			
			if (rootView != null) {
				rootView.setVisibility(View.VISIBLE);
			}
			// Clearing first keeps a single marker on the map when the location is set again.
			googleMap.clear();
			googleMap.moveCamera(GoogleMapsUtils.createCameraPosition(lat.doubleValue(), lng.doubleValue()));
			
			MarkerOptions marker = new MarkerOptions();
			marker.position(latLng);
			googleMap.addMarker(marker);
		}
		
		
		// A whitespace-only description counts as empty. The whole view is GONE only when there is
		// neither a location nor a description.
		if (Utils.isTrimmedStringNullOrEmpty(description) == true) {
			this.descriptionTextView.setVisibility(View.GONE);
			if (locationIsInvalid == true) {
				this.setVisibility(GONE);
			} else {
				// FYI this may be useless since we just made it visible if necessary
				this.setVisibility(VISIBLE);
			}
		} else {
			this.setVisibility(VISIBLE);
			this.descriptionTextView.setVisibility(VISIBLE);
			this.descriptionTextView.setText(description);
		}
		
	}
	
	/**
	 * Ensures the click on the map triggers a "start get directions" action
	 */
	public static void setOnMapClickListenerToStartDirections(final View rootView, GoogleMap googleMap, final OLLController controller,
			final Double lat, final Double lng) {
		// With any null argument, no listeners are installed and any set earlier stay on the map.
		if (googleMap == null || lat == null) {
			return;
		}
		if (lng == null) {
			return;
		}
		
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				// controller must be non-null when the map is clicked. Analytics is recorded only
				// when rootView exists.
				controller.startDirectionsIntent(lat, lng);
				if (rootView != null) {
					AnalyticsHandler.recordNewAppEvent(rootView.getContext(), OLLAAppAction.GET_DIRECTIONS_BUTTON);
				}
			}
		};
		
		googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng latLng) {
				r.run();
			}
		});
		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
				r.run();
				// Returning true consumes the marker click, so the map's default marker handling
				// does not run.
				return true;
			}
		});
	}
	
	
}
