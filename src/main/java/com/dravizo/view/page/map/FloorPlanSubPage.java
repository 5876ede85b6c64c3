/*
 * Shows one floor's plan image in a zoomable photo view and overlays a pin for each point of
 * interest on that floor, with a search bar to pick one. The constructor keeps the sub-POIs of the
 * given floor, takes the plan image URL from the first of them, then drops container-only entries.
 * Each image matrix change records the offset, zoom and scaled size, creates the markers on the
 * first call, and repositions them on the UI thread. A tap maps the photo point to view pixels and
 * shows the name of the visible pin under it. Selecting a POI hides every other pin.
 */
package com.dravizo.view.page.map;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebPhotoView;
import com.dravizo.androidutils.view.uidatainfo.UISearchInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISubPOI;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class FloorPlanSubPage extends AbstractSubPage {
	
	private final String floorName;
	private final String floorPlanImageUrl;
	
	/**
	 * Package-visible because FloorPlanSearchInfo searches it; the order follows the floor's
	 * sub_pois.
	 */
	final List<CampusPOISubPOI> poisList;
	
	/**
	 * Kept in step with markerToPoiMap by addMarkers, with one marker per POI.
	 */
	private final Map<CampusPOISubPOI, FloorPOIMarker> poiToMarkersMap;
	private final Map<FloorPOIMarker, CampusPOISubPOI> markerToPoiMap;
	
	/**
	 * Null means every marker is shown.
	 */
	private CampusPOISubPOI currentSelectedPOI;
	
	/**
	 * Last geometry from the matrix listener, reused when the selection changes; all are zero
	 * before the first matrix change.
	 */
	private float x;
	private float y;
	private float zoom;
	private float imageScaledWidth;
	private float imageScaledHeight;
	
	/**
	 * Markers are created once, on the first matrix change, after markersContainer is set.
	 */
	private boolean markersAdded = false;
	
	private WebPhotoView planImage;
	private FrameLayout markersContainer;
	
	OLLAListView searchResultsListView;
	
	public FloorPlanSubPage(MainView view, final CampusPOI poi, int floorNum, String floorName) {
		super(view);
		
		this.floorName = floorName;
		
		this.poisList = new ArrayList<CampusPOISubPOI>();
		for (CampusPOISubPOI subPOI : poi.sub_pois) {
			if (subPOI.floor_num == floorNum) {
				this.poisList.add(subPOI);
			}
		}
		
		// Read before container entries are removed, so a container-only first entry still
		// supplies the URL; it is null when the floor has no sub-POIs.
		String tmp = this.poisList.isEmpty() ? null : this.poisList.get(0).plan_img_url;
		this.floorPlanImageUrl = tmp;

		//remove "just_container" sub pois
		for (int i = poisList.size() - 1; i >= 0; --i) {
			CampusPOISubPOI subPoi = this.poisList.get(i);
			if (subPoi.isJustContainer()) {
				this.poisList.remove(i);
			}
		}
		
		this.poiToMarkersMap = new HashMap<CampusPOISubPOI, FloorPOIMarker>();
		this.markerToPoiMap = new HashMap<FloorPOIMarker, CampusPOISubPOI>();
	}
	
	/**
	 * Markers start at the container's top-left with zero margins; adjustMarkersLocationRun sets
	 * their real positions.
	 */
	private void addMarkers() {
		for (CampusPOISubPOI subPOI : this.poisList) {
			int markerSize = this.controller.getMainActivity().getResources().getDimensionPixelSize(R.dimen.floor_marker_size);
			
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(markerSize, markerSize);
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			
			FloorPOIMarker marker = new FloorPOIMarker(controller.getMainActivity());
			this.markersContainer.addView(marker, layoutParams);
			
			this.poiToMarkersMap.put(subPOI, marker);
			this.markerToPoiMap.put(marker, subPOI);
		}
	}
	
	/**
	 * Reapplies the stored geometry, for example after a selection change; view changes are posted
	 * to the UI thread.
	 */
	private void adjustMarkersLocation() {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adjustMarkersLocationRun();
			}
		});
	}
	
	/**
	 * Takes fresh geometry from the matrix listener and posts it to the UI thread.
	 */
	private void adjustMarkersLocation(
			final float x,
			final float y,
			final float zoom,
			final float imageScaledWidth,
			final float imageScaledHeight
			) {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adjustMarkersLocationRun(x, y, zoom, imageScaledWidth, imageScaledHeight);
			}
		});
	}
	
	private void adjustMarkersLocationRun() {
		for (Map.Entry<CampusPOISubPOI, FloorPOIMarker> entry : this.poiToMarkersMap.entrySet()) {
			CampusPOISubPOI subPoi = entry.getKey();
			FloorPOIMarker marker = entry.getValue();
			// Only the selected marker, or all markers when nothing is selected, stay visible;
			// hidden ones skip positioning.
			if (this.currentSelectedPOI == null || this.currentSelectedPOI == subPoi) {
				marker.setVisibility(View.VISIBLE);
			}
			else {
				marker.setVisibility(View.INVISIBLE);
				continue;
			}
			
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) marker.getLayoutParams();
			
			//where on the image to put the pin's tip
			float x_on_image = (float) (this.imageScaledWidth * subPoi.plan_x_offset);
			float y_on_image = (float) (this.imageScaledHeight * subPoi.plan_y_offset);

			//where on the screen to put the pin's tip
			float x_on_screen = x_on_image + (this.x * this.zoom);
			float y_on_screen = y_on_image + (this.y * this.zoom);
	
			//top left location for the pin that we need to use to place the pin
			int top_left_x = (int) x_on_screen - (params.width / 2); //center horizontally
			// Centred horizontally with its bottom edge on the tip, so the pin points at the spot.
			int top_left_y = (int) y_on_screen - (params.height / 1); //bottom of the pin
			
			params.leftMargin = top_left_x;
			params.topMargin = top_left_y;
			
			//mark pin view as needing layout
			marker.setLayoutParams(params);
		}
	}
	
	/**
	 * Runs on the UI thread, so the nested adjustMarkersLocation runs immediately. The markers are
	 * created lazily here, then the new geometry is stored before repositioning.
	 */
	private void adjustMarkersLocationRun(
		float x,
		float y,
		float zoom,
		float imageScaledWidth,
		float imageScaledHeight
	) {
		if (!this.markersAdded) {
			this.addMarkers();
			this.markersAdded = true;
		}
		
		this.x = x;
		this.y = y;
		this.zoom = zoom;
		this.imageScaledWidth = imageScaledWidth;
		this.imageScaledHeight = imageScaledHeight;
		
		//adjust the markers location
		this.adjustMarkersLocation();
	}
	
	/**
	 * Hit-tests container pixels against visible markers only. The bounds are strict, so edges
	 * don't count; if markers overlap, the first one in map order wins; null means no hit.
	 */
	private FloorPOIMarker getMarkerAtLocation(int x, int y) {
		for (FloorPOIMarker marker : this.markerToPoiMap.keySet()) {
			if (marker.getVisibility() != View.VISIBLE) {
				continue;
			}
			
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) marker.getLayoutParams();
			
			//top left location
			int marker_top_left_x = params.leftMargin;
			int marker_top_left_y = params.topMargin;
			
			//bottom right location
			int marker_bottom_right_x = marker_top_left_x + params.width;
			int marker_bottom_right_y = marker_top_left_y + params.height;
			
			if (marker_top_left_x < x && marker_top_left_y < y && marker_bottom_right_x > x && marker_bottom_right_y > y) {
				return marker;
			}
		}
		return null;
	}
	
	private void initSearchUIComponents(final View inflatedView) {
		
		final EditText searchEditText = (EditText) inflatedView.findViewById(R.id.component_search_bar_search_edittext);
		searchEditText.setHint(R.string.type_in_room_number);
		
		final View showListButton = inflatedView.findViewById(R.id.component_search_bar_show_list_button);
		// Putting "*" in the field makes the search list every POI; the keyboard is hidden too.
		showListButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.FLOOR_PLAN_SHOW_POI_LIST_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				AndroidUtils.setEditTextAndPlaceCursorToTheEnd(searchEditText, "*");
				AndroidUtils.hideSoftKeyboard(controller.getMainActivity(), inflatedView);
				callback.onUIActionCompleted();
			}
		});
		showListButton.setVisibility(View.VISIBLE);
		
		//init search bar info
		UISearchInfo<CampusPOISubPOI> poiSearchInfo = new FloorPlanSearchInfo(
				this,
				controller.getMainActivity(),
				inflatedView,
				0,
				R.id.component_search_bar_search_edittext,
				R.id.component_search_bar_progressbar,
				R.id.component_search_bar_clear_search_button,
				showListButton,
				inflatedView
		);
		
		// Needs searchResultsListView already assigned, which initComponents does before calling
		// this.
		this.searchResultsListView.addOnScrollListener(poiSearchInfo.getOnListViewScrollListener());
		
	}
	
	/**
	 * Null shows all pins; either way the markers are repositioned with the stored geometry.
	 */
	final void setCurrentlySelectedPOI(CampusPOISubPOI poi) {
		this.currentSelectedPOI = poi;
		this.adjustMarkersLocation();
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		// The analytics context depends on whether the results list is showing.
		if (this.searchResultsListView.getVisibility() == View.VISIBLE) {
			return OLLAAppContext.CAMPUS_MAP_FLOOR_PLAN_POIS_LIST;
		}
		return OLLAAppContext.CAMPUS_MAP_FLOOR_PLAN;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_floor_plan;
	}
	
	@Override
	public boolean isFullScreen() {
		return true;
	}

	@Override
	protected boolean isFullScreenOverridesMultiPane() {
		return true;
	}
	
	@Override
	public void initComponents(final View inflatedView) {
		this.setTitleComponentText(this.floorName);

		//add right padding to the search editText
		AndroidUtils.setViewPaddingRightDip(
			inflatedView.findViewById(R.id.component_search_bar_search_edittext),
			48
		);
		
		//search result list view
		this.searchResultsListView = (OLLAListView) inflatedView.findViewById(R.id.subpage_floor_plan_search_result_listview);
		
		//search bar
		if (this.poisList.isEmpty()) {
			//no search bar if no points
			inflatedView.findViewById(R.id.subpage_floor_plan_search_bar_content).setVisibility(View.GONE);
		}
		else {
			// The search bar is set up only when the floor has POIs.
			this.initSearchUIComponents(inflatedView);
		}
		
		final View loadingTextView = inflatedView.findViewById(R.id.subpage_floor_plan_loading_textview);
		
		//image content
		this.planImage = (WebPhotoView) inflatedView.findViewById(R.id.subpage_floor_plan_image);
		
		this.planImage.getImageView().setMaximumScale(10);
		this.planImage.getImageView().setMediumScale(5);
		// The URL is null when the floor has no sub-POIs.
		this.planImage.setBitmapUrlFullQuality(this.floorPlanImageUrl);
		this.planImage.getImageView().setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View arg0, float x, float y) {
				// The display rect holds the drawn image's bounds in view pixels, and x, y are
				// fractions of the image. Example: left 50, width 800, x 0.5 gives 450.
				RectF rectF = ((PhotoView) planImage.getImageView()).getDisplayRect();
				
				float tmpX = rectF.right - rectF.left;
				float tmpY = rectF.bottom - rectF.top;
	
				float imageImageViewTopLeftX = rectF.left;
				float imageImageViewTopLeftY = rectF.top;
				
				float xInImageViewAbsoluteCoordinates = tmpX * x + imageImageViewTopLeftX;
				float yInImageViewAbsoluteCoordinates = tmpY * y + imageImageViewTopLeftY;
			
				//find if there is a pin
				FloorPOIMarker marker = getMarkerAtLocation((int) xInImageViewAbsoluteCoordinates, (int) yInImageViewAbsoluteCoordinates);
				// A miss passes null, which HashMap.get maps to null, so no dialog appears.
				CampusPOISubPOI subPOI = markerToPoiMap.get(marker);
				if (subPOI != null) {
					AndroidUtils.showOLLDialog(
							new AndroidUtils.OLLDialogParams(controller.getMainActivity())
							.setMessage(subPOI.name)
					);
				}
			}
		});
		this.planImage.getImageView().setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
			@Override
			public void onMatrixChanged(RectF rect) {
				// A matrix change means the image is displayed, so the loading text goes away.
				loadingTextView.setVisibility(View.GONE);
				
				RectF rectF = ((PhotoView) planImage.getImageView()).getDisplayRect();
	
				float zoom = ((PhotoView) planImage.getImageView()).getScale();
				// Divided by zoom here and multiplied back in adjustMarkersLocationRun, so the
				// screen offset equals rectF.left.
				float x = rectF.left / zoom;
				float y = rectF.top / zoom;
	
				float tmpX = rectF.right - rectF.left;
				float tmpY = rectF.bottom - rectF.top;
	
				float outputImageViewScaledWidth = tmpX;
				float outputImageViewScaledHeight = tmpY;
				
				adjustMarkersLocation(x, y, zoom, outputImageViewScaledWidth, outputImageViewScaledHeight);
			}
		});

		// addMarkers needs this container; it is only reached from matrix-change callbacks.
		this.markersContainer = (FrameLayout) inflatedView.findViewById(R.id.subpage_floor_plan_markers_container);
	}
	
	@Override
	public void kill() {
		super.kill();
		this.planImage.setBitmapUrl(null);
	}
}
