/*
 * Lets the user choose a location on a map, by panning it or by picking a campus point of interest
 * found by name, and hands the chosen name and coordinates to a subclass through positionSelected.
 * initComponents builds the map wrapper and the name search, then refreshUI checks that a user,
 * school and app configuration exist, centres the map on the school and loads the points into
 * campusPOIsList. The search filters that list in memory, and picking a result moves the camera.
 * Validation reads the camera's target as the chosen position, so whatever sits at the map centre
 * is what gets returned.
 */
package com.dravizo.view.page.map;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.GoogleMapsUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uidatainfo.UIMapInfo;
import com.dravizo.androidutils.view.uidatainfo.UISearchInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.map.LocationFinderResultGetter;
import com.dravizo.controller.service.map.MapsUtils;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.ICampusPOI;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class SelectMapLocationSubPage extends AbstractSubPage{


	private EditText nameTextView;
	private TextView roomTextView;
	/**
	 * Called once per validation, after the sub page has been closed, with the name field plus any
	 * room text in parentheses and the map centre's coordinates.
	 */
	protected abstract void positionSelected(String buildingName, double latitude, double longitude);
	
	private LocationFinderResultGetter locationListener;
	
	
	private UIMapInfo uiMapInfo;
	private ListView resultsListView;
	private UISearchInfo<ICampusPOI> searchInfo;
	
	private final List<CampusPOI> campusPOIsList = new ArrayList<CampusPOI>();
	
	
	public SelectMapLocationSubPage(MainView _mainView) {
		super(_mainView);
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_select_map_location;
	}
	
	@Override
	public void initComponents(View _view) {
		
		// Created before the map wrapper so that it is already set when mapReady registers it, and
		// kept so that kill can remove the same instance from the map manager.
		this.locationListener = new LocationFinderResultGetter();
		
		this.nameTextView = (EditText) _view.findViewById(R.id.subpage_select_map_location_building_name_textview);
		this.roomTextView = (TextView) _view.findViewById(R.id.subpage_select_map_location_building_room_textview);
		
		this.uiMapInfo = new UIMapInfo(this.controller.getMainActivity(), R.id.subpage_select_map_location_map_fragment) {
			@Override
			protected void mapReady(@NonNull GoogleMap _googleMap) {
				SelectMapLocationSubPage.this.addLocationListener(SelectMapLocationSubPage.this.locationListener, _googleMap);
			}
		};

		this.resultsListView = (ListView) _view.findViewById(R.id.subpage_select_map_location_results_list);
		
		this.searchInfo = new UISearchInfo<ICampusPOI>(this.controller.getMainActivity(), _view, 1, R.id.subpage_select_map_location_building_name_textview, -1, -1) {

			@Override
			protected void performSearch(String _searchString, Callback<List<ICampusPOI>> _callback) {
				List<ICampusPOI> list = new ArrayList<ICampusPOI>();
				// Case-insensitive substring match over the points loaded so far; before the
				// network result arrives the list is empty and every search yields nothing.
				for(CampusPOI poi : SelectMapLocationSubPage.this.campusPOIsList) {
					if(Utils.toLowerCase(poi.name).contains(Utils.toLowerCase(_searchString))) {
						list.add(poi);
					}
				}
				_callback.result(list);
			}

			@Override
			protected void searchResultListChanged(List<ICampusPOI> _results) {
				// Null or empty results hide the list rather than showing an empty one.
				if(_results == null || _results.isEmpty()) {
					SelectMapLocationSubPage.this.resultsListView.setVisibility(View.INVISIBLE);
				} else {
					SelectMapLocationSubPage.this.resultsListView.setVisibility(View.VISIBLE);
					setSearchResultRun(_results);
				}
			}
		};
		
		this.refreshUI();
	}

	

	
	/**
	 * Set by kill and checked by the asynchronous callbacks in refreshUI so they stop touching
	 * views of a page that is gone.
	 */
	private boolean killed = false;
	@Override
	public void kill() {
		this.killed  = true;
		this.controller.getMainActivity().getService().getMapManager().removeUpdates(this.locationListener);
		
		this.uiMapInfo.kill();
	}
	
	
	/**
	 * Sorts the caller's list in place by String.compareTo, which is case-sensitive, so "Zoo"
	 * comes before "apple"; the adapter and the click handler use this same sorted list, which
	 * keeps a row position pointing at the right point.
	 */
	private void setSearchResultRun(final List<ICampusPOI> list){
		Collections.sort(list, new Comparator<ICampusPOI>() {
			@Override
			public int compare(ICampusPOI _o1, ICampusPOI _o2) {
				return _o1.getName().compareTo(_o2.getName());
			}
		});
		
		final OLLArrayAdapter<ICampusPOI> adapter = MapsUtils.createCampusPOIArrayAdapter(this.controller, this.locationListener, list, list, false,null);
		
		this.resultsListView.setAdapter(adapter);
		this.resultsListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> _parent, View _view, final int _position, long _id, final OLLAUIActionListenerCallback _callback) {
				SelectMapLocationSubPage.this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
					@Override
					public void run(@Nullable View mapView, @NonNull GoogleMap _googleMap) {

						SelectMapLocationSubPage.this.resultsListView.setVisibility(View.INVISIBLE);
						
						//hide keyboard
						AndroidUtils.hideSoftKeyboard(SelectMapLocationSubPage.this.controller.getMainActivity(), SelectMapLocationSubPage.this.view);
						
						// The position indexes the captured list, which is the one the adapter
						// shows, so it names the tapped row.
						ICampusPOI selectedPOI = list.get(_position);
						// Filling the field without a search keeps the results list from
						// reappearing after it was just hidden.
						SelectMapLocationSubPage.this.searchInfo.setSearchTextWithoutTriggeringSearch(selectedPOI.getName());
						_googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(selectedPOI.getLatitude(), selectedPOI.getLongitude())));
						
						// Reports the selected point's id with the row-selection action.
						_callback.onUIActionCompleted(selectedPOI.getId());
						
					}
				});
			}
		});
	}
	
	
	@Override
	protected void actionValidateButton(final OLLAUIActionListenerCallback _callback) {
		this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
			@Override
			public void run(@Nullable View mapView, @NonNull GoogleMap _googleMap) {
				String name = SelectMapLocationSubPage.this.nameTextView.getText().toString();
				String room = SelectMapLocationSubPage.this.roomTextView.getText().toString();
				// The camera target is the map centre, so panning by hand without picking a result
				// still yields a position.
				double latitude = _googleMap.getCameraPosition().target.latitude;
				double longitude = _googleMap.getCameraPosition().target.longitude;
				
				SelectMapLocationSubPage.this.closeSubPage();

				
				// For example name "Library" and room "204" give "Library (204)"; an empty room
				// gives just "Library".
				String buildingName = name+ ("".equals(room) ? "" : " (" + room + ")");
				SelectMapLocationSubPage.this.positionSelected(buildingName, latitude, longitude);
				_callback.onUIActionCompleted();
			}
		});
	}
	


	@Override
	protected int getTitleStringResId() {
		return R.string.select_location;
	}
	
	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SELECT_LOCATION;
	}

	@Override
	public void refreshUI() {
		// A missing user, school or configuration closes the page instead of showing a map with
		// nothing to centre on or no point count to request.
		if(this.controller.getSessionManager().getCurrentUser() == null) {
			this.closeSubPage();
			return;
		}
		
		final School currentSchool = SelectMapLocationSubPage.this.controller.getModel().getSchoolInfo().getSchool();
		if(currentSchool == null) {
			this.closeSubPage();
			return;
		}
		
		AppConfiguration appConfiguration = this.controller.getModel().getSchoolInfo().getAppConfiguration();
		if(appConfiguration == null) {
			this.closeSubPage();
			return;
		}
		
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// kill may run between this post and its execution, so the flag is checked on the
				// UI thread.
				if(SelectMapLocationSubPage.this.killed) {
					return;
				}
				
				//center to current school
				SelectMapLocationSubPage.this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {

					@Override
					public void run(@Nullable View mapView, @NonNull GoogleMap _googleMap) {
						_googleMap.moveCamera(GoogleMapsUtils.createCameraPosition(currentSchool.latitude, currentSchool.longitude));
					}

				});
			}
		});
		
		// Requests the points in one page whose size is the school's configured point count.
		this.controller.getWebserviceAPISubController().getCampusPOIs(1, appConfiguration.service_status.num_campus_pois, "0",  new GetRequestCallBack<ResourcesListResource<CampusPOI>>() {
			
			@Override
			protected void requestResult(final ResourcesListResource<CampusPOI> _resource) {
				// Checked once before posting and again inside the runnable, since the page can be
				// killed in between.
				if(SelectMapLocationSubPage.this.killed) {
					return;
				}
				SelectMapLocationSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					public void run() {
						if(SelectMapLocationSubPage.this.killed) {
							return;
						}
						
						// Cleared before adding so a repeated refreshUI replaces the points
						// instead of duplicating them; a null resource leaves the list empty.
						SelectMapLocationSubPage.this.campusPOIsList.clear();
						
						if(_resource != null) {
							SelectMapLocationSubPage.this.campusPOIsList.addAll(_resource.resourcesList);
						}
						
						// Writes the field's current text back into it with the cursor at the end
						// once the points are loaded.
						CharSequence text = SelectMapLocationSubPage.this.nameTextView.getText();
						AndroidUtils.setEditTextAndPlaceCursorToTheEnd(SelectMapLocationSubPage.this.nameTextView, text.toString());
					}
				});	
			}
		});
	}
}
