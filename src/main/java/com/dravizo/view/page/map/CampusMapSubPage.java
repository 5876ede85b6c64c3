package com.dravizo.view.page.map;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.Marker;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISubPOI;
import com.dravizo.studentlifemobileapi.resource.subresource.ICampusPOI;
import com.dravizo.view.MainView;

import java.util.ArrayList;
import java.util.List;

public class CampusMapSubPage extends AbstractMapSubPage {

	private final Integer initialSelectedCampusPOIId;
	
	
	
	/**
	 * Constructor
	 * @param mainView
	 */
	public CampusMapSubPage(MainView mainView) {
		this(mainView, null);
	}
	
	/**
	 * Constructor
	 * @param mainView
	 * @param initialSelectedCampusPOIId
	 */
	public CampusMapSubPage(MainView mainView, Integer initialSelectedCampusPOIId) {
		super(mainView, null);
		this.initialSelectedCampusPOIId = initialSelectedCampusPOIId;
	}
	
	
	
	/*
	 * (non-Javadoc)
	 * @see com.dravizo.view.page.map.AbstractMapSubPage#isSideDrawerEnabled()
	 */
	@Override
	protected boolean isSideDrawerEnabled() {
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dravizo.view.page.map.AbstractMapSubPage#getAnalyticsCurrentContext()
	 */
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_MAP;
	}
	
	
	
	/*
	 * (non-Javadoc)
	 * @see com.dravizo.view.page.map.AbstractMapSubPage#performOnFirstPOIUpdateAction(java.util.List, java.util.List)
	 */
	@Override
	protected void performOnFirstPOIUpdateAction(@Nullable List<CampusPOI> broadPOIs, @Nullable List<CampusPOI> fullPOIs) {
		super.performOnFirstPOIUpdateAction(broadPOIs, fullPOIs);
		
		// Without an initial POI id, the camera frames every POI of the current campus instead.
		if (this.initialSelectedCampusPOIId == null) {
			this.moveCameraToDisplayAllPOIsInCurrentCampus();
			return;
		}
		
		// The id is looked up first among existing markers. A hit is handled like a user tap on
		// that marker.
		Marker selectedCampusPOIMarker = this.poiIdToMarkerMap.get(this.initialSelectedCampusPOIId);
		if (selectedCampusPOIMarker != null) {
			//good we already have the POI
			//simulate a click on it
			this.onMarkerClickAction(selectedCampusPOIMarker);
			return;
		}
		
		
		
		// A null full list leaves nothing to search, so the camera falls back to showing the whole
		// campus.
		if (fullPOIs == null) {
			//invalid campus ids
			this.moveCameraToDisplayAllPOIsInCurrentCampus();
			return;
		}
		
		//We are in fact looking for a bus stop or a bus route
		main_loop:
		for (CampusPOI campusPOI : fullPOIs) {
			// Only the first POI with a matching id is used. If none matches, the method ends
			// without moving the camera.
			if (campusPOI.id != this.initialSelectedCampusPOIId) {
				continue;
			}
			
			this.selectedBuildings = false;
			this.setBusRouteSelected(broadPOIs, fullPOIs, campusPOI.id, true);
			
			List<ICampusPOI> displayedPOIs = new ArrayList<>();
			for (CampusPOISubPOI subPOI : campusPOI.sub_pois) {
				// The camera is framed on the sub-POIs of types 2 and 3 only, so other kinds do
				// not widen the view.
				if (subPOI.poi_type != 2 && subPOI.poi_type != 3) {
					//don't add poi other than buses/buses stops (like connections)
					continue;
				}
				displayedPOIs.add(subPOI);
			}
			this.moveCameraToDisplayAllPOIs(displayedPOIs);
			break main_loop;
		}
	}
	
}
