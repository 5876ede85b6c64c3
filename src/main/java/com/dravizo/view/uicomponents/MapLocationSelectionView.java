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
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uidatainfo.UIMapInfo;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.Utils;

/**
 * This class is a component that implements a "Select Location" display.
 * Only a single location can be selected.
 * 
 * Clients should use setOnClickSelectLocationRunnable() and setOnClickUnSelectLocationRunnable() to be notified of location selection and de-selection.
 */
public class MapLocationSelectionView extends FrameLayout {

	private UIMapInfo uiMapInfo;
	private TextView mapLocationDescriptionTextView;
	private View unSelectButton;
	private View selectButton;
	private View selectButton2;
	
	/**
	 * While null, the matching button click does nothing and never calls onUIActionCompleted.
	 */
	private Runnable onClickSelectLocationRunnable = null;
	private Runnable onClickUnSelectLocationRunnable = null;
	
	public MapLocationSelectionView(Context context) {
		super(context);
	}
	
	public MapLocationSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MapLocationSelectionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * sets current activity, updates view
	 * @param uia current activity, may not be null since used to add the map view
	 */
	public void init(FragmentActivity uia) {
		
		LayoutInflater li = AndroidUtils.getLayoutInflaterFromContext(uia);
		
		// Height is MATCH_PARENT here, whereas the display view wraps its content.
		this.addView(
				li.inflate(R.layout.component_selected_map_location, this, false),
				new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
		
		this.uiMapInfo = new UIMapInfo(uia, R.id.component_selected_map_location_map_fragment);
		this.mapLocationDescriptionTextView = (TextView) this.findViewById(R.id.component_selected_map_location_location_description_textview);
		
		// One listener serves both select buttons, so both are recorded as SELECT_LOCATION_BUTTON.
		OLLAOnClickListener selectClickListener = new OLLAOnClickListener(OLLAAppAction.SELECT_LOCATION_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				// Returns without completing the UI action when no runnable has been set.
				if (onClickSelectLocationRunnable == null) {
					return;
				}
				onClickSelectLocationRunnable.run();
				callback.onUIActionCompleted();
			}
		};
		
		
		this.selectButton = this.findViewById(R.id.component_selected_map_location_select_button);
		this.selectButton.setOnClickListener(selectClickListener);
		this.selectButton2 = this.findViewById(R.id.component_selected_map_location_select_button2);
		this.selectButton2.setOnClickListener(selectClickListener);
		
		
		this.unSelectButton = this.findViewById(R.id.component_selected_map_location_unselect_button);
		this.unSelectButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.MAP_VIEW_CLEAR_LOCATION_BUTTON) {
			
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				
				if (onClickUnSelectLocationRunnable == null) {
					return;
				}
				
				onClickUnSelectLocationRunnable.run();
				callback.onUIActionCompleted();
			}
		});
		// Unselect stays hidden until a location or description is set.
		this.unSelectButton.setVisibility(View.GONE);
	}
	
	
	/**
	 * Releases the map resources
	 */
	public void kill() {
		this.uiMapInfo.kill();
	}
	
	
	
	/**
	 * @param onClickSelectLocationRunnable a callback to be called when a "Select" button is pressed
	 */
	public void setOnClickSelectLocationRunnable(Runnable onClickSelectLocationRunnable) {
		// Passing null turns the select buttons into no-ops.
		this.onClickSelectLocationRunnable = onClickSelectLocationRunnable;
	}
	
	/**
	 * @param onClickUnSelectLocationRunnable a callback to be called when the "Unselect" button is pressed
	 */
	public void setOnClickUnSelectLocationRunnable(Runnable onClickUnSelectLocationRunnable) {
		this.onClickUnSelectLocationRunnable = onClickUnSelectLocationRunnable;
	}
	
	
	
	/**
	 * Display the given location. if one double is null or the doubles are value 0.0, just display the description or nothing
	 * @param controller 
	 * @param description
	 * @param latitude
	 * @param longitude may be null to display nothing
	 */
	public void setSelectedLocation(OLLController controller, String description, Double latitude, Double longitude) {
		this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
			
			@Override
			public void run(@Nullable View rootView, @NonNull GoogleMap googleMap) {
				setSelectedLocationRun(rootView, googleMap, controller, description, latitude, longitude);
			}
		});
	}
	
	/**
	 * Internal implementation of setSelectedLocation
	 */
	private void setSelectedLocationRun(@Nullable View rootView, @NonNull GoogleMap googleMap, OLLController controller, String description, Double latitude, Double longitude) {
		
		
		
		// Double.equals is null-safe but treats -0.0 as different from 0.0, so (-0.0, 0.0) is
		// still drawn on the map. Only the exact (0.0, 0.0) pair is cleared.
		if (Double.valueOf(0.0).equals(latitude) && Double.valueOf(0.0).equals(longitude)) {
			latitude = null;
			longitude = null;
		}
		
		
		// One missing coordinate is enough to hide the map.
		if (latitude == null || longitude == null) {
			// display nothing for map
			if (rootView != null) {
				rootView.setVisibility(View.GONE);
			}
			
			// Display / hide the appropriate selection button
			if (Utils.isStringNullOrEmpty(description)) {
				// then we don't have neither a lat/lng value, nor a description -> show "select" button
				this.selectButton2.setVisibility(View.VISIBLE);
				this.unSelectButton.setVisibility(View.GONE);
			} else {
				// then we have a description but no lat/lng value -> show "unselect" button
				this.selectButton2.setVisibility(View.GONE);
				this.unSelectButton.setVisibility(View.VISIBLE);
			}
			
		} else {
			// setup map listener
			MapLocationDisplayView.setOnMapClickListenerToStartDirections(rootView, googleMap, controller, latitude, longitude);
			
			LatLng latLng = new LatLng(latitude.doubleValue(), longitude.doubleValue());
			
			if (rootView != null) {
				rootView.setVisibility(View.VISIBLE);
			}
			// Display unselect button
			this.selectButton2.setVisibility(View.GONE);
			// Only selectButton2 is toggled here; selectButton's state is driven by
			// setSelectionButtonEnabled.
			this.unSelectButton.setVisibility(View.VISIBLE);
			
			googleMap.clear();
			googleMap.moveCamera(GoogleMapsUtils.createCameraPosition(latitude.doubleValue(), longitude.doubleValue()));
			
			MarkerOptions marker = new MarkerOptions();
			marker.position(latLng);
			googleMap.addMarker(marker);
		}		
		
		
		// This check trims, but the button choice above does not. A description of only spaces
		// therefore shows the unselect button while hiding the text.
		if (Utils.isTrimmedStringNullOrEmpty(description) == true) {
			this.mapLocationDescriptionTextView.setVisibility(View.GONE);
		} else {
			this.mapLocationDescriptionTextView.setVisibility(VISIBLE);
			this.mapLocationDescriptionTextView.setText(description);
		}
		
	}
	
	/**
	 * Enables/disables the select button
	 * @param enabled
	 */
	public void setSelectionButtonEnabled(boolean enabled) {
		// Disabling also hides unselect. Enabling does not bring it back; the next
		// setSelectedLocation decides that.
		if (enabled) {
			this.selectButton.setEnabled(true);
		} else {
			this.selectButton.setEnabled(false);
			this.unSelectButton.setVisibility(View.GONE);
		}
	}
}
