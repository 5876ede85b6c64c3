/*
 * Checks the campus map pages through a StudentSession. Tests open a map page by tapping, reach
 * its GoogleMap through the page's uiMapInfo, and click markers by POI id through
 * poiIdToMarkerMap. They then check the shown texts and the type of the top page. tapRow picks
 * entries in the drawer's ListView, and the @Config qualifiers give every test a 400 by 2400 dp
 * screen.
 */
package com.dravizo.view.page.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.StudentSession;
import com.dravizo.utils.Utils;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The campus map: building markers and details, floor plans, campuses and bus routes, tours, selecting a location
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class CampusMapJobsTest {

	private StudentSession app;

	@Before
	public void start() throws Exception {
		this.app = StudentSession.start();
	}

	@After
	public void stop() {
		this.app.stop();
	}

	private com.google.android.gms.maps.GoogleMap map(AbstractMapSubPage page) {
		// An AtomicReference lets the lambda hand the map out; it stays null if the posted
		// operation has not run by the time settle returns.
		AtomicReference<com.google.android.gms.maps.GoogleMap> map = new AtomicReference<>();
		page.uiMapInfo.postMapOperationUIRunnable((view, googleMap) -> map.set(googleMap));
		this.app.host.settle();
		return map.get();
	}

	private void clickMarker(AbstractMapSubPage page, int poiId) {
		com.google.android.gms.maps.GoogleMap map = this.map(page);
		// The marker comes from poiIdToMarkerMap by POI id, and the click runs on the UI thread
		// before settling.
		this.app.host.activity.runOnUiThread(() -> map.clickMarker(page.poiIdToMarkerMap.get(poiId)));
		this.app.host.settle();
	}

	/**
	 * Taps the row showing this text in a list of the top page (the map's side drawer: Robolectric draws no frame, so the
	 * drawer's slide stays where it starts and its rows are tapped as they are)
	 */
	private void tapRow(int listId, String text) {
		// Only the rows currently laid out as children are searched; a row scrolled out of view
		// makes this throw.
		ListView list = (ListView) this.app.host.topPage().getView().findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (this.hasText(list.getChildAt(i), text)) {
				// The child index is turned into an adapter position by adding the first visible
				// position: child 1 with first visible 3 is position 4.
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
				this.app.host.settle();
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	private boolean hasText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		// The ViewGroup test in the loop condition makes a non-group view skip the loop and return
		// false.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (this.hasText(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void buildingMarkerOpensItsDetailsAndFloorPlans() {
		assertTrue(this.app.host.tap("Campus map"));
		CampusMapSubPage page = (CampusMapSubPage) this.app.host.topPage();
		assertEquals(3, page.poiIdToMarkerMap.size()); // the buildings: the bus route is drawn only when chosen

		// a building without floors: no details button
		this.clickMarker(page, 2);
		assertTrue(this.app.host.screenTexts().containsAll(Arrays.asList("Science Hall", "Labs and lecture halls.")));
		assertFalse(this.app.shows(R.id.page_map_popup_open_details_button));
		// a tap on the map away from the markers closes the building's popup
		com.google.android.gms.maps.GoogleMap map = this.map(page);
		this.app.host.activity.runOnUiThread(() -> map.clickMap(new com.google.android.gms.maps.model.LatLng(0, 0)));
		this.app.host.settle();
		assertFalse(this.app.host.screenTexts().contains("Labs and lecture halls."));

		// Building 1, the Main Library, has floors, so its popup offers the details button that
		// opens CampusPOISubPage.
		this.clickMarker(page, 1);
		assertTrue(this.app.host.screenTexts().containsAll(Arrays.asList("Main Library", "Books, study rooms and printers.")));
		this.app.click(R.id.page_map_popup_open_details_button);
		assertTrue(this.app.host.topPage() instanceof CampusPOISubPage);
		assertTrue(this.app.host.screenTexts().containsAll(Arrays.asList("Main Library", "Floor data", "2", "Ground floor")));

		// Tapping the floor entry "2" opens that floor's plan.
		assertTrue(this.app.host.tap("2"));
		FloorPlanSubPage floorPlan = (FloorPlanSubPage) this.app.host.topPage();
		this.app.type(R.id.component_search_bar_search_edittext, "204");
		assertTrue(this.app.host.screenTexts().contains("Room 204"));
		assertTrue(this.app.host.tap("Room 204"));
		// Choosing a room from the search leaves one POI in the plan and puts the room's name in
		// the search bar.
		assertEquals(1, floorPlan.poisList.size());
		assertEquals("Room 204", ((TextView) floorPlan.getView().findViewById(R.id.component_search_bar_search_edittext)).getText().toString());
	}

	@Test
	public void busRouteShowsItsStopsAndTheirSchedule() {
		assertTrue(this.app.host.tap("Campus map"));
		this.app.click(R.id.subpage_campus_map_menu_button);
		// Choosing the shuttle route in the drawer draws its stops, which the map search then
		// lists.
		this.tapRow(R.id.subpage_campus_map_drawer_layout_listview, "Campus shuttle");

		// the stops of the chosen route are found on the map
		this.app.click(R.id.header_search_button);
		this.app.type(R.id.component_search_bar_search_edittext, "stop");
		assertTrue(this.app.host.screenTexts().containsAll(Arrays.asList("Harbor stop", "Library stop")));
		assertTrue(this.app.host.tap("Library stop"));
		assertTrue(this.app.host.screenTexts().contains("Library stop"));

		this.app.click(R.id.page_map_popup_open_details_button);
		assertTrue(this.app.host.topPage() instanceof CampusPOIBusScheduleSubPage);
		// A day with no departures shows "No buses that day" in place of times.
		assertTrue(this.app.host.screenTexts().containsAll(Arrays.asList("Library stop", "Monday", "8:00 AM", "12:00 PM", "5:00 PM", "Saturday", "No buses that day")));
	}

	@Test
	public void campusChosenInTheDrawerLimitsTheBuildings() {
		assertTrue(this.app.host.tap("Campus map"));
		this.app.click(R.id.subpage_campus_map_menu_button);
		// Choosing a campus in the drawer limits the search list: Harbor Center is listed, the
		// Main Library is not.
		this.tapRow(R.id.subpage_campus_map_drawer_layout_listview, "Harbor campus");

		this.app.click(R.id.header_search_button);
		assertTrue(this.app.host.screenTexts().contains("Harbor Center"));
		assertFalse(this.app.host.screenTexts().contains("Main Library"));
	}

	@Test
	public void campusPOILinkSelectsItsBuilding() throws Exception {
		// The link's JSON carries POI id 2; opening it shows the map page with Science Hall's
		// popup.
		this.app.openLink("Science Hall", "dravizo://campus_poi", "{\"id\": 2}");

		assertTrue(this.app.host.topPage() instanceof CampusMapSubPage);
		assertTrue(this.app.host.screenTexts().containsAll(Arrays.asList("Science Hall", "Labs and lecture halls.")));
	}

	@Test
	public void tourShowsItsPlacesInOrderWithTheirTourInfo() {
		assertTrue(this.app.host.tap("Campus tours"));
		assertTrue(this.app.host.tap("Main campus tour"));
		CampusTourSubPage page = (CampusTourSubPage) this.app.host.topPage();
		// The tour page holds markers only for the tour's two places.
		assertEquals(2, page.poiIdToMarkerMap.size());

		this.clickMarker(page, 1);
		this.app.click(R.id.page_map_popup_open_details_button);
		assertTrue(this.app.host.topPage() instanceof CampusPOISubPage);
		assertTrue(this.app.host.screenTexts().containsAll(Arrays.asList("Main Library", "Start here: the main library.", "Study rooms can be booked online.")));
		// a place's video is shown by the thumbnail of its own id, whatever follows it in the link
		assertEquals("http://img.youtube.com/vi/abc123/0.jpg", Utils.getYoutubeVideoImageUrl("https://www.youtube.com/watch?v=abc123&t=10"));
	}

	@Test
	public void selectedLocationIsTheChosenBuildingAndRoom() {
		// One-element arrays let the overridden positionSelected hand its values back to the test.
		String[] selected = new String[1];
		LatLng[] position = new LatLng[1];
		this.app.open(new SelectMapLocationSubPage(this.app.mainView()) {
			@Override
			protected void positionSelected(String buildingName, double latitude, double longitude) {
				selected[0] = buildingName;
				position[0] = new LatLng(latitude, longitude);
			}
		});

		// Typing part of a name lists the matching buildings to tap.
		this.app.type(R.id.subpage_select_map_location_building_name_textview, "Sci");
		assertTrue(this.app.host.tap("Science Hall"));
		this.app.type(R.id.subpage_select_map_location_building_room_textview, "110");
		this.app.click(R.id.header_validate_button);

		// The selected name joins the building and the typed room in parentheses.
		assertEquals("Science Hall (110)", selected[0]);
		// The coordinates are those of the chosen building, compared within 1e-6 degrees.
		assertEquals(42.5188, position[0].latitude, 1e-6);
		assertEquals(-70.8975, position[0].longitude, 1e-6);
	}
}
