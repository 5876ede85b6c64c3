/*
 * Shows a campus map sub-page that loads campus points of interest from the webservice, draws
 * buildings, bus routes and their stops and vehicles on a Google map, and lets the user filter
 * them from a side drawer and a search list. refreshUI checks that school and configuration are
 * loaded, moves the camera once to the school, then refresh2 fetches the POI list or reuses the
 * cached one, and refreshRun splits it and posts marker creation to the map. Lookup maps keyed by
 * marker id, POI id and sub-POI id tie map objects back to their data, and refreshMapElements
 * recomputes visibility from the selected campus, the buildings toggle and the selected bus
 * routes. Tapping a marker or a search row fills a bottom popup. While any bus route is selected,
 * a request chain run through MapElementsUpdateHandler refetches each selected route and moves its
 * vehicle markers.
 */
package com.dravizo.view.page.map;

import android.location.Location;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.DateFormatUtils;
import com.dravizo.androidutils.GoogleMapsUtils;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLCheckBox;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uidatainfo.UIMapInfo;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.map.LocationFinderResultGetter;
import com.dravizo.controller.service.map.MapsUtils;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISubPOI;
import com.dravizo.studentlifemobileapi.resource.subresource.ICampusPOI;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCampus;
import com.dravizo.utils.Utils;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;
import com.dravizo.view.uicomponents.timetable.TimetableResources;
import com.dravizo.view.uidatainfo.UITitleSearchInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Subclasses must say whether the side drawer is used and may override the two empty
 * package-private hooks, one called once after the first marker pass and one called for each
 * building marker. A non-null tourId changes the search rows, keeps the popup info button visible,
 * and is handed on to CampusPOISubPage.
 */
public abstract class AbstractMapSubPage extends AbstractSubPage {

	/**
	 * Shared by the search filter and the name sort, so matching and ordering both work on the
	 * same normalized form of each name.
	 */
	@NonNull
	private final Utils.StringCachedNormalizer stringCachedNormalizer = new Utils.StringCachedNormalizer();

	/**
	 * Built in initComponents; every map change in this class is posted to it as a
	 * MapOperationRunnable, which receives the GoogleMap to work on.
	 */
	UIMapInfo uiMapInfo;

	private UITitleSearchInfo<ICampusPOI> uiSearchInfo;
	@Nullable
	private OLLArrayAdapter<SideDrawerListElement> drawerListAdapter;
	private ListView drawerListView;
	private DrawerLayout drawerLayout;
	private View drawerMenuButton;
	private View popupContainerView;
	private TextView popupBuildingNameTextView;
	private TextView popupBuildingAddressTextView;
	private View popupDirectionsButton;
	private View popupInfoButton;

	/**
	 * 0 means all campuses; any other value keeps only POIs whose school_campus_id equals it, for
	 * markers, search results, drawer rows and camera fitting alike.
	 */
	private int selectedCampusId = 0;
	/**
	 * Toggled by the drawer's Buildings row; when false, building markers are hidden and buildings
	 * are dropped from search results.
	 */
	boolean selectedBuildings = true;
	/**
	 * Ids of bus-route POIs checked in the drawer. It starts empty, so no route, stop or vehicle
	 * shows until one is chosen, and the TreeSet makes the location-update chain fetch routes in
	 * ascending id order.
	 */
	private final Set<Integer> selectedBusRouteIdSet = new TreeSet<>();

	/**
	 * Set by refreshUI so the move to the school happens only on the first refresh that finds
	 * school and configuration loaded.
	 */
	private boolean firstCameraMoveDone = false;
	/**
	 * Ensures performOnFirstPOIUpdateAction runs only after the first marker pass.
	 */
	private boolean firstPOIRequestDone = false;

	/**
	 * Cached result of the first POI request. A failed request stores null, so the next refresh2
	 * requests again instead of reusing it.
	 */
	private List<CampusPOI> rawPOIList = null;
	/**
	 * Buildings, tour POIs and bus routes by POI id, rebuilt in refreshRun; isBusRouteSelected
	 * treats any id missing here as not selected.
	 */
	private final Map<Integer, CampusPOI> poiIdToPOIMap = new HashMap<>();
	/**
	 * Marker id to building or tour POI. Together with markerIdToSubPOIMap it is the source for
	 * search and for resolving a tapped marker.
	 */
	private final Map<String, CampusPOI> markerIdToPOIMap = Collections.synchronizedMap(new HashMap<String, CampusPOI>());
	private final Map<String, CampusPOISubPOI> markerIdToSubPOIMap = Collections.synchronizedMap(new HashMap<String, CampusPOISubPOI>());

	/**
	 * POI id to its building marker; package-private, and used to find the marker for a search
	 * result.
	 */
	final Map<Integer, Marker> poiIdToMarkerMap = Collections.synchronizedMap(new HashMap<Integer, Marker>());
	/**
	 * The next three maps are filled only for stop and vehicle sub-POIs; the parent-route map is
	 * what lets a sub-POI be filtered by whether its route is selected.
	 */
	private final Map<Integer, Marker> subPOIIdToMarkerMap = Collections.synchronizedMap(new HashMap<Integer, Marker>());
	private final Map<Integer, CampusPOI> subPOIIdToPOImap = Collections.synchronizedMap(new HashMap<Integer, CampusPOI>());
	/**
	 * Route POI id to the polylines drawn for its encoded segments; refreshMapElements shows them
	 * only while the route is selected.
	 */
	private final Map<Integer, List<Polyline>> poiIdToPolylineMap = Collections.synchronizedMap(new HashMap<Integer, List<Polyline>>());

	/**
	 * Selection state written only by showBottomPopupWindowForBuildingRun. Whenever a sub-POI is
	 * selected, currentlySelectedCampusPOI holds its parent route, because every caller passing a
	 * sub-POI also passes that parent.
	 */
	private Marker currentlySelectedMarker = null;
	@Nullable
	private CampusPOI currentlySelectedCampusPOI = null;
	private CampusPOISubPOI currentlySelectedCampusPOISubPOI = null;

	/**
	 * Created in initComponents; it takes a single location fix and then unregisters itself.
	 */
	private LocationFinderResultGetter locationListener;

	/**
	 * Re-runs performMapLocationUpdate after each finished pass of bus requests, which keeps
	 * vehicle markers moving while routes are selected.
	 */
	private MapElementsUpdateHandler updateHandler;
	/**
	 * True while a chain of route requests is in flight, so a second call to
	 * performMapLocationUpdate does not start a parallel chain.
	 */
	private boolean isUdpatingMap = false;
	/**
	 * Set when an update is asked for during a running pass and reset when the pass ends; the next
	 * pass comes from the scheduled handler either way.
	 */
	private boolean otherUpdateQueued = false;
	/**
	 * Delay in milliseconds handed to the update handler after each completed pass, so passes
	 * start 5000 ms after the previous one ends.
	 */
	private static final long MAP_REFRESH_INTERVAL = 5000;


	/**
	 * Created in mapReady; stops use the first, and vehicles use the idle or moving icon depending
	 * on their reported speed.
	 */
	private BitmapDescriptor busStopBitmapDescriptor;
	private BitmapDescriptor busIddleBitmapDescriptor;
	private BitmapDescriptor busMovingBitmapDescriptor;

	/**
	 * Null for the plain campus map; any non-null value is passed to CampusPOISubPage and alters
	 * the search adapter and the info button.
	 */
	private final Integer tourId;


	AbstractMapSubPage(MainView view, Integer tourId) {
		super(view);
		this.tourId = tourId;
	}



	/*
	 * ##################################################
	 * 			UI initialization
	 * ##################################################
	 */
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_campus_map;
	}

	@Override
	public AbstractPage.MultiPaneMode getMultiPaneMode() {
		return AbstractPage.MultiPaneMode.ON_SUBPAGE_OPEN;
	}

	@Override
	protected int getSoftInputMode() {
		// adjust pan
		return 32;
	}

	@Override
	protected void initComponents(final View view) {
		// Created before anything can trigger performMapLocationUpdate, which schedules its next
		// pass through this handler.
		this.updateHandler = new MapElementsUpdateHandler(this);

		// Initialize the map
		this.uiMapInfo = new UIMapInfo(this.controller.getMainActivity(), R.id.subpage_campus_map_fragment) {
			@Override
			protected void mapReady(@NonNull final com.google.android.gms.maps.GoogleMap googleMap) {

				// Initialize bitmap descriptors
				AbstractMapSubPage.this.busStopBitmapDescriptor = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_stop_marker);
				// All three icons must exist before addBuildingMarkersOnMapRun assigns them to
				// stop and vehicle markers.
				AbstractMapSubPage.this.busIddleBitmapDescriptor = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_iddle_marker);
				AbstractMapSubPage.this.busMovingBitmapDescriptor = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_moving_marker);


				// Hides the map's own toolbar, which would otherwise appear when a marker is
				// tapped; directions go through the popup button instead.
				googleMap.getUiSettings().setMapToolbarEnabled(false);

				// Set the listeners
				googleMap.setOnMarkerClickListener(new com.google.android.gms.maps.GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(final Marker marker) {

						AbstractMapSubPage.this.onMarkerClickAction(marker);

						// Returning true consumes the tap, so the map skips its default behaviour
						// and onMarkerClickAction alone shows the info window and moves the
						// camera.
						return true;
					}
				});
				googleMap.setOnMapClickListener(new com.google.android.gms.maps.GoogleMap.OnMapClickListener() {
					@Override
					public void onMapClick(final LatLng latLng) {
						// A tap on empty map passes nulls, which hides the popup and clears the
						// whole selection.
						AbstractMapSubPage.this.showBottomPopupWindowForBuilding(null, null, null);
					}
				});

				googleMap.setOnInfoWindowClickListener(new com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener() {
					
					@Override
					public void onInfoWindowClick(Marker marker) {
						// Tapping a marker's info window does the same as the popup info button,
						// but records the analytics event directly with the selected POI id.
						if(currentlySelectedCampusPOI == null){
							return;
						}
						IAnalyticsAppScreen appScreen = controller.getCurrentAnalyticsContext();
						AbstractMapSubPage.this.performInfoButtonAction();
						AnalyticsHandler.recordNewAppEvent(AbstractMapSubPage.this.controller.getMainActivity(), appScreen, OLLAAppAction.CAMPUS_MAP_BUILDING_INFO_BUTTON, null, AbstractMapSubPage.this.currentlySelectedCampusPOI.id);
					}
				});
			}

		};

		// Initialize the main elements
		this.drawerLayout = (DrawerLayout) view.findViewById(R.id.subpage_campus_map_drawer_layout);
		// The menu button is wired even when the drawer is disabled; in that case it is hidden
		// below and the drawer is locked closed.
		this.drawerListView = (ListView) view.findViewById(R.id.subpage_campus_map_drawer_layout_listview);
		this.drawerMenuButton = view.findViewById(R.id.subpage_campus_map_menu_button);
		this.drawerMenuButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_MAP_MENU_BUTTON) {
			@Override
			public void onClickImpl(final View view, final OLLAUIActionListenerCallback _actionListenerCallback) {
				AbstractMapSubPage.this.drawerLayout.openDrawer(AbstractMapSubPage.this.drawerListView);
				_actionListenerCallback.onUIActionCompleted();
			}
		});
		if (this.isSideDrawerEnabled()) {
			this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			this.drawerMenuButton.setVisibility(View.VISIBLE);

			// The adapter exists only in this branch, so refreshDrawerListAdapter does nothing for
			// pages without a side drawer.
			this.drawerListAdapter = this.createSideDrawerListAdapter();
			this.drawerListView.setAdapter(this.drawerListAdapter);

			this.drawerListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.DRAWER_LIST_ELEMENT_CLICK) {
				@Override
				protected void onItemClickImpl(final AdapterView<?> parent, final View view, final int position, final long id, final OLLAUIActionListenerCallback _actionListenerCallback) {
					// Heading rows carry no runnable, and the adapter reports them as disabled, so
					// only campus, Buildings and route rows act on a click.
					final Object obj = AbstractMapSubPage.this.drawerListView.getItemAtPosition(position);
					if (obj instanceof SideDrawerListElement) {
						final Runnable actionRunnable = ((SideDrawerListElement) obj).actionRunnable;
						if (actionRunnable != null) {
							actionRunnable.run();
						}
					}
				}
			});

			// With both lists null, only the campus rows can appear, and nothing at all if the
			// school is not loaded yet; refreshRun rebuilds the list once POIs arrive.
			this.refreshDrawerListAdapter(null, null);
		} else {
			this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			this.drawerMenuButton.setVisibility(View.GONE);
		}

		// Init the popup window
		this.popupContainerView = view.findViewById(R.id.page_map_popup_container);
		// Note: Use the form of dummy intercepting listener to prevent a click on the popup window from performing an underneath click too (on marker)
		AndroidUtils.createDummyInterceptingClickListener(this.popupContainerView);
		// The popup starts INVISIBLE rather than GONE so it keeps its measured height, which
		// showBottomPopupWindowForBuildingRun uses as the map's bottom padding, and its visibility
		// check decides when padding changes.
		this.popupContainerView.setVisibility(View.INVISIBLE);

		this.popupInfoButton = view.findViewById(R.id.page_map_popup_open_details_button);
		this.popupInfoButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_MAP_BUILDING_INFO_BUTTON) {
			@Override
			public void onClickImpl(final View view, final OLLAUIActionListenerCallback _actionListenerCallback) {
				// Guards a click that lands after the selection was cleared; the callback is then
				// never completed.
				if (AbstractMapSubPage.this.currentlySelectedCampusPOI == null) {
					return;
				}

				AbstractMapSubPage.this.performInfoButtonAction();
				_actionListenerCallback.onUIActionCompleted(AbstractMapSubPage.this.currentlySelectedCampusPOI.id);
			}
		});

		// The directions button is hidden while a bus stop or vehicle is selected, so it only
		// targets building-type POIs.
		this.popupDirectionsButton = view.findViewById(R.id.page_map_popup_get_directions_button);
		this.popupDirectionsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_MAP_DIRECTIONS_BUTTON) {
			@Override
			public void onClickImpl(final View view, final OLLAUIActionListenerCallback _actionListenerCallback) {
				if (AbstractMapSubPage.this.currentlySelectedCampusPOI == null) {
					return;
				}

				// Hands the selected POI's coordinates to the controller's directions intent.
				AbstractMapSubPage.this.controller.startDirectionsIntent(AbstractMapSubPage.this.currentlySelectedCampusPOI.getLatitude(), AbstractMapSubPage.this.currentlySelectedCampusPOI.getLongitude());
				_actionListenerCallback.onUIActionCompleted();
			}
		});

		this.popupBuildingNameTextView = (TextView) view.findViewById(R.id.page_map_popup_building_name_textview);
		this.popupBuildingAddressTextView = (TextView) view.findViewById(R.id.page_map_popup_building_address_textview);


		// initialise the search info
		this.uiSearchInfo = new UITitleSearchInfo<ICampusPOI>(this.controller.getMainActivity(), this, view) {

			@Override
			protected void openSearch() {
				super.openSearch();
				// Opening search closes the drawer so the two panels never overlap.
				AbstractMapSubPage.this.drawerLayout.closeDrawer(AbstractMapSubPage.this.drawerListView);
			}

			@Override
			protected void performSearch(final String searchText, final com.dravizo.utils.Callback<List<ICampusPOI>> _resultCallback) {
				// Builds the result list from the markers currently on the map, not from
				// rawPOIList, so POIs without a marker never appear.
				Collection<ICampusPOI> poiCollection;

				// Both maps' values are copied while holding markerIdToPOIMap's lock; the
				// filtering below then runs on the private copy.
				synchronized (AbstractMapSubPage.this.markerIdToPOIMap) {
					poiCollection = new ArrayList<ICampusPOI>();
					poiCollection.addAll(AbstractMapSubPage.this.markerIdToPOIMap.values());
					poiCollection.addAll(AbstractMapSubPage.this.markerIdToSubPOIMap.values());
				}

				final Iterator<ICampusPOI> it = poiCollection.iterator();
				final String normalizedSearchText = Utils.normalizeString(searchText);

				while (it.hasNext()) {
					final ICampusPOI poi = it.next();

					// Removal rules: a building goes when buildings are off or it sits on another
					// campus, for example campus 7 while campus 4 is selected. A stop or vehicle
					// goes when its parent route is known and not selected; one with no known
					// parent is kept.
					boolean toRemove = false;
					if (poi instanceof CampusPOI) {
						if (!AbstractMapSubPage.this.selectedBuildings ||
								(AbstractMapSubPage.this.selectedCampusId != 0 && AbstractMapSubPage.this.selectedCampusId != ((CampusPOI) poi).school_campus_id)) {
							toRemove = true;
						}
					} else {
						final CampusPOI parentPOI = AbstractMapSubPage.this.subPOIIdToPOImap.get(poi.getId());
						if (parentPOI != null && !AbstractMapSubPage.this.isBusRouteSelected(parentPOI.id)) {
							toRemove = true;
						}
					}

					// poiNameDoesntMatch returns false for empty search text, so an empty query
					// keeps every POI that passed the filters.
					if (toRemove || AbstractMapSubPage.this.poiNameDoesntMatch(normalizedSearchText, poi)) {
						it.remove();
					}
				}

				_resultCallback.result(new ArrayList<ICampusPOI>(poiCollection));
			}

			/*
			 * (non-Javadoc)
			 * @see com.dravizo.view.uidatainfo.UITitleSearchInfo#searchResultListChanged(java.util.List)
			 */
			@Override
			protected void searchResultListChanged(final List<ICampusPOI> campusPOIList) {

				// A null result list becomes empty so the adapter and the row click handler below
				// always index a real list.
				final List<ICampusPOI> campusPOIList2 = (campusPOIList == null) ? new ArrayList<ICampusPOI>() : campusPOIList;

				AbstractMapSubPage.this.sortBuildingsList(campusPOIList2);

				// Only tour pages get a row callback; it hides the keyboard and opens
				// CampusPOISubPage for the row, casting it to CampusPOI.
				final com.dravizo.utils.Callback<ICampusPOI> poiCallback = (AbstractMapSubPage.this.tourId == null) ? null : new com.dravizo.utils.Callback<ICampusPOI>() {

					@Override
					public void result(@Nullable final ICampusPOI result) {
						AndroidUtils.hideSoftKeyboard(AbstractMapSubPage.this.controller.getMainActivity(), searchEditText);
						AbstractMapSubPage.this.parent.openPage(new CampusPOISubPage(AbstractMapSubPage.this.mainView, (CampusPOI) result, AbstractMapSubPage.this.tourId));
					}
				};
				// Every POI on the map, sorted by name, is passed to the adapter along with the
				// filtered and sorted results.
				final List<ICampusPOI> campusPOICollection = new ArrayList<ICampusPOI>();
				campusPOICollection.addAll(AbstractMapSubPage.this.markerIdToPOIMap.values());
				campusPOICollection.addAll(AbstractMapSubPage.this.markerIdToSubPOIMap.values());
				AbstractMapSubPage.this.sortBuildingsList(campusPOICollection);

				final OLLArrayAdapter<ICampusPOI> adapter = MapsUtils.createCampusPOIArrayAdapter(AbstractMapSubPage.this.controller, AbstractMapSubPage.this.locationListener, campusPOIList2, campusPOICollection, AbstractMapSubPage.this.tourId != null, poiCallback);


				this.getSearchResultListView().setAdapter(adapter);
				this.getSearchResultListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
					@Override
					protected void onItemClickImpl(final AdapterView<?> parent, final View view, final int position, final long id, final OLLAUIActionListenerCallback _actionListenerCallback) {
						// The row is looked up in the same list given to the adapter, so each
						// position maps to the POI shown in that row.
						final ICampusPOI campusPOI = campusPOIList2.get(position);

						if (campusPOI == null) {
							return;
						}

						AbstractMapSubPage.this.searchListElementClicked(campusPOI, _actionListenerCallback);
					}
				});

			}
		};
		// The result list is made visible once here, so results show before the user types.
		this.uiSearchInfo.getSearchResultListView().setVisibility(View.VISIBLE);

		// The hint names the page title via getTitleString.
		this.uiSearchInfo.getSearchEditText().setHint(this.controller.getMainActivity().getString(R.string.search_in_x, this.getTitleString()));


		// listener for location updates
		this.locationListener = new LocationFinderResultGetter() {
			@Override
			public void locationUpdated(final Location _lastKnownLocation) {
				super.locationUpdated(_lastKnownLocation);

				// remove updates
				AbstractMapSubPage.this.controller.getMainActivity().getService().getMapManager().removeUpdates(AbstractMapSubPage.this.locationListener);

				// refresh the search result list
				AbstractMapSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final OLLArrayAdapter<?> adapter = (OLLArrayAdapter<?>) AbstractMapSubPage.this.uiSearchInfo.getSearchResultListView().getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		};


		// Initialize the location listener
		this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {

			// Registration is posted as a map operation because addLocationListener needs the
			// GoogleMap instance.
			@Override
			public void run(@Nullable final View view, @NonNull final com.google.android.gms.maps.GoogleMap googleMap) {
				// initialise the location listener
				AbstractMapSubPage.this.addLocationListener(AbstractMapSubPage.this.locationListener, googleMap);
			}
		});

		// Starts the first load right after the views and listeners are in place.
		this.refreshUI();
	}

	@Override
	public boolean isFullScreenOverridesMultiPane() {
		return true;
	}

	protected abstract boolean isSideDrawerEnabled();

	@NonNull
	private OLLArrayAdapter<SideDrawerListElement> createSideDrawerListAdapter() {
		return new OLLArrayAdapter<SideDrawerListElement>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {

			@Override
			@NonNull
			public View ollGetView(final int position, final View convertView, final ViewGroup parent) {
				return (SideDrawerListElementViewHolder.getViewHolderRootView(AbstractMapSubPage.this.mainView, parent, convertView, this.getItem(position)));
			}

			@Override
			public boolean ollIsEnabled(final int position) {
				return (this.getItem(position).checkState != SideDrawerListElement.CheckState.NONE);
			}
		};
	}

	/**
	 * Builds the drawer rows: a Campuses heading, an All campuses radio and one radio per campus
	 * when the school has campuses, then a Categories heading, a Buildings checkbox and one
	 * checkbox per route on the selected campus. The runnables capture both lists so each action
	 * can rebuild the drawer from the same data. A null school gives an empty list.
	 */
	private List<SideDrawerListElement> getDrawerListElements(@Nullable final School _currentSchool, @Nullable final List<CampusPOI> _campusBuildingList, @Nullable final List<CampusPOI> _campusBusRouteList) {
		final List<SideDrawerListElement> result = new ArrayList<SideDrawerListElement>();

		if (_currentSchool == null) {
			return result;
		}

		if (!_currentSchool.campuses.isEmpty()) {
			result.add(new SideDrawerListElement(this.controller.getMainActivity().getString(R.string.campuses)));
			// Every campus action sets selectedCampusId first, since search, visibility, drawer
			// rows and camera fitting all read it; it then fits the camera to that campus and
			// closes the drawer.
			result.add(new SideDrawerListElement(null, this.controller.getMainActivity().getString(R.string.all_campuses),
					(this.selectedCampusId == 0) ? SideDrawerListElement.CheckState.RADIO_ON : SideDrawerListElement.CheckState.RADIO_OFF,
					new Runnable() {
						@Override
						public void run() {
							AbstractMapSubPage.this.selectedCampusId = 0;
							AbstractMapSubPage.this.uiSearchInfo.startSearch();
							AbstractMapSubPage.this.refreshMapElements();
							AbstractMapSubPage.this.refreshDrawerListAdapter(_campusBuildingList, _campusBusRouteList);
							AbstractMapSubPage.this.moveCameraToDisplayAllPOIsInCurrentCampus();
							drawerLayout.closeDrawer(drawerListView);
						}
					}));
			for (final SchoolCampus campus : _currentSchool.campuses) {
				result.add(new SideDrawerListElement(null, campus.name,
						(AbstractMapSubPage.this.selectedCampusId == campus.id) ? SideDrawerListElement.CheckState.RADIO_ON : SideDrawerListElement.CheckState.RADIO_OFF,
						new Runnable() {
							@Override
							public void run() {
								AbstractMapSubPage.this.selectedCampusId = campus.id;
								AbstractMapSubPage.this.uiSearchInfo.startSearch();
								AbstractMapSubPage.this.refreshMapElements();
								AbstractMapSubPage.this.refreshDrawerListAdapter(_campusBuildingList, _campusBusRouteList);
								AbstractMapSubPage.this.moveCameraToDisplayAllPOIsInCurrentCampus();
								drawerLayout.closeDrawer(drawerListView);
							}
						}));
			}
		}

		// Stops at the first building on the selected campus; the Buildings row appears only if
		// one exists.
		boolean hasBuildings = false;
		if (_campusBuildingList != null) {
			for (final ICampusPOI campusPOI : _campusBuildingList) {
				if (!(campusPOI instanceof CampusPOI)) {
					continue;
				} else if (AbstractMapSubPage.this.selectedCampusId != 0 && AbstractMapSubPage.this.selectedCampusId != ((CampusPOI) campusPOI).school_campus_id) {
					continue;
				}
				hasBuildings = true;
				break;
			}
		}

		boolean hasBusRoutes = false;
		if (_campusBusRouteList != null) {
			for (final CampusPOI campusPOI : _campusBusRouteList) {
				if (this.selectedCampusId != 0 && this.selectedCampusId != campusPOI.school_campus_id) {
					continue;
				}
				hasBusRoutes = true;
				break;
			}
		}

		// No category heading is added when the selected campus has neither buildings nor routes.
		if (!hasBuildings && !hasBusRoutes) {
			return result;
		}

		result.add(new SideDrawerListElement(this.controller.getMainActivity().getString(R.string.categories)));
		if (hasBuildings) {
			result.add(new SideDrawerListElement(R.drawable.ic_building, this.controller.getMainActivity().getString(R.string.buildings),
					this.selectedBuildings ? SideDrawerListElement.CheckState.CHECK_ON : SideDrawerListElement.CheckState.CHECK_OFF,
					new Runnable() {
						@Override
						public void run() {
							// The Buildings toggle leaves the drawer open, unlike a campus choice,
							// and does not move the camera.
							AbstractMapSubPage.this.selectedBuildings = !AbstractMapSubPage.this.selectedBuildings;
							AbstractMapSubPage.this.uiSearchInfo.startSearch();
							AbstractMapSubPage.this.refreshMapElements();
							AbstractMapSubPage.this.refreshDrawerListAdapter(_campusBuildingList, _campusBusRouteList);
						}
					}));
		}

		if (hasBusRoutes) {
			for (final CampusPOI campusPOI : _campusBusRouteList) {
				if (this.selectedCampusId != 0 && this.selectedCampusId != campusPOI.school_campus_id) {
					continue;
				}
				// checked is captured when the row is built, and the runnable sets the opposite;
				// this stays correct because each toggle rebuilds the drawer and so captures the
				// new state.
				final int busRouteId = campusPOI.id;
				final boolean checked = this.isBusRouteSelected(busRouteId);
				result.add(new SideDrawerListElement(R.drawable.ic_bus, campusPOI.name,
						(checked) ? SideDrawerListElement.CheckState.CHECK_ON : SideDrawerListElement.CheckState.CHECK_OFF,
						new Runnable() {
							@Override
							public void run() {
								AbstractMapSubPage.this.setBusRouteSelected(_campusBuildingList, _campusBusRouteList, busRouteId, !checked);
							}
						}));
			}
		}

		return result;
	}

	/**
	 * Builds the popup text for a stop or vehicle from its weekly schedule. It returns null with
	 * no sub-POI or no schedule, a no-buses-today text when today's list is empty, a no-more-buses
	 * text when nothing departs later, and otherwise up to three of today's later departure times.
	 */
	private String getNextDepartureTimesString(final CampusPOISubPOI _campusPOISubPOI) {
		if (_campusPOISubPOI == null || _campusPOISubPOI.extra_info.schedule == null) {
			return null;
		}

		final GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Current time as seconds since midnight, for example 14:30:05 gives 14*3600 + 30*60 + 5 =
		// 52205.
		final long secondsOfDay = calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
		final int gregorianDayCode = calendar.get(Calendar.DAY_OF_WEEK);
		// The day code is used as a 1-based index into the schedule's per-day arrays, hence the
		// minus one below.
		final int dayCode = UserEvent.getDayCodeFromGregorianCode(gregorianDayCode);

		final long[][] dayStartTimes = _campusPOISubPOI.extra_info.schedule[dayCode - 1];

		if (dayStartTimes.length == 0) {
			return this.controller.getMainActivity().getString(R.string.no_buses_today);
		}

		final List<Long> departureTimes = new ArrayList<Long>();
		// Only the first value of each entry counts as its departure, and it must be strictly
		// later than now; entries without values are skipped, and the schedule's own order is
		// kept.
		for (final long[] times : dayStartTimes) {
			if (times.length > 0 && times[0] > secondsOfDay) {
				departureTimes.add(times[0]);
			}
		}

		if (departureTimes.isEmpty()) {
			return this.controller.getMainActivity().getString(R.string.no_more_buses_today);
		}

		final StringBuilder busTimesBuilder = new StringBuilder();

		busTimesBuilder.append(TimetableResources.getHourOfDayToString(departureTimes.get(0)));
		// Index 0 is appended first and the loop stops below 3, so at most three times are shown,
		// joined by commas without spaces: later starts 54000, 57600, 61200 and 64800 give the
		// first three.
		for (int i = 1; i < departureTimes.size() && i < 3; i++) {
			busTimesBuilder.append(",");
			busTimesBuilder.append(TimetableResources.getHourOfDayToString(departureTimes.get(i)));
		}

		return this.controller.getMainActivity().getString(R.string.next_departures_today, busTimesBuilder.toString());
	}




	/*
	 * ##################################################
	 * 				Bus Utils
	 * ##################################################
	 */

	private boolean isBusRouteSelected(final int busRouteId) {
		// A route counts as selected only if its POI is known, its id is in the set, and it lies
		// on the selected campus or all campuses are shown. A route checked on campus 3 stays in
		// the set but returns false after switching to campus 5, and shows again on switching
		// back.
		final CampusPOI campusPOI = this.poiIdToPOIMap.get(busRouteId);
		return (campusPOI != null && this.selectedBusRouteIdSet.contains(busRouteId) && (this.selectedCampusId == 0 || this.selectedCampusId == campusPOI.school_campus_id));
	}



	/*
	 * ##################################################
	 * 				Update map
	 * ##################################################
	 */

	private void refreshMapElements() {

		// Recomputes visibility of every building marker, stop and vehicle marker and route
		// polyline from the current filters, closes the popup if its selection was filtered out,
		// then asks for a vehicle update pass.
		for (final CampusPOI campusPOI : this.markerIdToPOIMap.values()) {
			if (campusPOI == null) {
				continue;
			}

			final Marker marker = this.poiIdToMarkerMap.get(campusPOI.id);
			if (marker == null) {
				continue;
			}

			marker.setVisible(this.selectedBuildings && (this.selectedCampusId == 0 || this.selectedCampusId == campusPOI.school_campus_id));
		}

		// A stop or vehicle marker is shown only when its parent route is known and selected.
		for (final CampusPOISubPOI campusPOISubPOI : this.markerIdToSubPOIMap.values()) {
			if (campusPOISubPOI == null) {
				continue;
			}

			final int subPOIId = campusPOISubPOI.id;
			final Marker marker = this.subPOIIdToMarkerMap.get(subPOIId);
			final CampusPOI campusPOI = this.subPOIIdToPOImap.get(subPOIId);
			marker.setVisible(campusPOI != null && this.isBusRouteSelected(campusPOI.id));
		}

		for (final Integer poiId : this.poiIdToPolylineMap.keySet()) {
			final List<Polyline> polylines = this.poiIdToPolylineMap.get(poiId);
			if (polylines == null) {
				continue;
			}

			for (final Polyline polyline : polylines) {
				polyline.setVisible(this.isBusRouteSelected(poiId));
			}
		}

		// A second pass keyed by sub-POI id applies the same route rule, skipping ids with no
		// parent or no marker.
		for (final Integer subPOIId : this.subPOIIdToMarkerMap.keySet()) {
			final CampusPOI campusPOI = this.subPOIIdToPOImap.get(subPOIId);
			if (campusPOI == null) {
				continue;
			}
			final Marker marker = this.subPOIIdToMarkerMap.get(subPOIId);
			if (marker == null) {
				continue;
			}

			marker.setVisible(this.isBusRouteSelected(campusPOI.id));
		}

		// Closes the popup when a selected stop or vehicle loses its route, or a selected building
		// lies on another campus; turning buildings off alone does not close a building popup.
		if (this.currentlySelectedCampusPOISubPOI != null) {
			final CampusPOI campusPOI = this.subPOIIdToPOImap.get(this.currentlySelectedCampusPOISubPOI.id);
			if (campusPOI == null || !this.isBusRouteSelected(campusPOI.id)) {
				this.showBottomPopupWindowForBuilding(null, null, null);
			}
		} else if (this.currentlySelectedCampusPOI != null) {
			if (this.selectedCampusId != 0 && this.selectedCampusId != this.currentlySelectedCampusPOI.school_campus_id) {
				this.showBottomPopupWindowForBuilding(null, null, null);
			}
		}


		// Starts the bus polling chain if routes are selected and no pass is running; it returns
		// immediately otherwise.
		this.performMapLocationUpdate();
	}

	/**
	 * Entry point from the marker listener; the work is posted so it runs as a map operation with
	 * the GoogleMap at hand.
	 */
	final void onMarkerClickAction(@NonNull final Marker marker) {
		this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {

			@Override
			public void run(@Nullable final View view, @NonNull final com.google.android.gms.maps.GoogleMap googleMap) {
				AbstractMapSubPage.this.onMarkerClickAction(googleMap, marker);
			}
		});
	}

	private void onMarkerClickAction(@NonNull final com.google.android.gms.maps.GoogleMap googleMap, @NonNull final Marker marker) {
		// The info window is shown first, so even a marker found in neither lookup map still shows
		// its title, though no popup or camera move follows.
		marker.showInfoWindow();

		final String markerId = marker.getId();
		ICampusPOI campusPOI = this.markerIdToPOIMap.get(markerId);
		if (campusPOI == null) {
			campusPOI = this.markerIdToSubPOIMap.get(markerId);
			if (campusPOI == null) {
				return;
			}
		}

		// A building opens the popup directly; a stop or vehicle needs its parent route, and
		// without one nothing further happens.
		if (campusPOI instanceof CampusPOI) {
			this.showBottomPopupWindowForBuilding(marker, campusPOI);
		} else {
			final CampusPOISubPOI campusPOISubPOI = (CampusPOISubPOI) campusPOI;
			final CampusPOI parentPOI = this.subPOIIdToPOImap.get(campusPOISubPOI.id);
			if (parentPOI == null) {
				return;
			}
			this.showBottomPopupWindowForBuilding(marker, parentPOI, campusPOISubPOI);
		}

		// Move the camera to the selected marker
		final CameraPosition cameraPosition = googleMap.getCameraPosition();
		// Recenters on the marker while keeping the current zoom, tilt and bearing, so the user's
		// view scale is not lost.
		googleMap.animateCamera(GoogleMapsUtils.createCameraPosition(marker.getPosition().latitude, marker.getPosition().longitude, cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing));

	}

	/**
	 * With a stop or vehicle selected, opens the parent route's schedule page, passing the sub-POI
	 * id only for type 2, the type drawn with the bus-stop icon. Otherwise opens the building
	 * page, but only if a POI is selected and the school is loaded.
	 */
	private void performInfoButtonAction() {
		final Integer nullOrSelectedBusSubStopId;

		if (this.currentlySelectedCampusPOISubPOI != null && this.currentlySelectedCampusPOI != null) {
			nullOrSelectedBusSubStopId = (this.currentlySelectedCampusPOISubPOI.poi_type == 2) ? this.currentlySelectedCampusPOISubPOI.id : null;
			this.openPage(new CampusPOIBusScheduleSubPage(this.mainView, this.currentlySelectedCampusPOI, nullOrSelectedBusSubStopId));
		} else {
			final School currentSchool = this.controller.getModel().getSchoolInfo().getSchool();

			if (this.currentlySelectedCampusPOI == null || currentSchool == null) {
				return;
			}

			this.openPage(new CampusPOISubPage(this.mainView, this.currentlySelectedCampusPOI, this.tourId));
		}
	}

	private void performInitialCameraMove(final School _currentSchool) {

		this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {

			@Override
			public void run(@Nullable final View view, @NonNull final com.google.android.gms.maps.GoogleMap googleMap) {
				AbstractMapSubPage.this.performInitialCameraMoveRun(googleMap, _currentSchool);
			}
		});

	}

	/**
	 * Posted from refreshUI; checks killed because the page may be gone by the time the map
	 * operation runs, then jumps without animation to the school's coordinates.
	 */
	private void performInitialCameraMoveRun(@NonNull final com.google.android.gms.maps.GoogleMap googleMap, final School _currentSchool) {
		if (this.killed) {
			return;
		}

		final double latitude = _currentSchool.latitude;
		final double longitude = _currentSchool.longitude;
		googleMap.moveCamera(GoogleMapsUtils.createCameraPosition(latitude, longitude));
	}


	/**
	 * Starts one pass of vehicle updates. The selected set is copied so drawer toggles during the
	 * pass do not change what it iterates. With no route selected it returns without scheduling,
	 * which ends polling until refreshMapElements calls again; during a running pass it only marks
	 * one as queued.
	 */
	private synchronized void performMapLocationUpdate() {
		if (this.killed) {
			return;
		}

		final Set<Integer> copyOfSelectedBusRouteIdSet = new TreeSet<>(this.selectedBusRouteIdSet);

		if (copyOfSelectedBusRouteIdSet.isEmpty()) {
			return;
		} else if (this.isUdpatingMap) {
			if (!this.otherUpdateQueued) {
				this.otherUpdateQueued = true;
			}
			return;
		}
		this.isUdpatingMap = true;
		this.performMapLocationUpdate(copyOfSelectedBusRouteIdSet);
	}

	/**
	 * Processes the copy one route at a time: removes the smallest id, requests that route, and
	 * recurses from the request callback, so requests run in sequence. Selected routes {4, 9}
	 * fetch 4, then 9, then the empty set ends the pass and schedules the next one.
	 */
	private synchronized void performMapLocationUpdate(@NonNull final Set<Integer> _remainingPOIIdSet) {
		if (this.killed) {
			return;
		}

		if (_remainingPOIIdSet.isEmpty()) {
			this.isUdpatingMap = false;
			if (this.otherUpdateQueued) {
				this.otherUpdateQueued = false;
			}
			this.updateHandler.runHandleMessageWithDelay(MAP_REFRESH_INTERVAL);
			return;
		}

		final Iterator<Integer> it = _remainingPOIIdSet.iterator();
		final Integer poiId = it.next();
		it.remove();

		this.controller.getWebserviceAPISubController().getCampusPOI(poiId, null, new GetRequestCallBack<CampusPOI>() {
			@Override
			protected void requestResult(final com.dravizo.studentlifemobileapi.resource.CampusPOI campusPOI) {
				if (AbstractMapSubPage.this.killed) {
					return;
				}

				if (campusPOI != null) {
					for (final CampusPOISubPOI campusPOISubPOI : campusPOI.sub_pois) {
						// Only type 3 sub-POIs are moved, the type drawn with the idle and moving
						// bus icons; stops keep their place.
						if (campusPOISubPOI.poi_type != 3) {
							continue;
						}
						final CampusPOI parentCampusPOI = AbstractMapSubPage.this.subPOIIdToPOImap.get(campusPOISubPOI.id);
						// A vehicle is moved only if its marker exists from the last marker pass
						// and its recorded parent is a bus route.
						if (parentCampusPOI == null || parentCampusPOI.location_type != CampusPOI.CAMPUS_POI_TYPE_BUS_ROUTE) {
							continue;
						}
						final Marker marker = AbstractMapSubPage.this.subPOIIdToMarkerMap.get(campusPOISubPOI.id);
						if (marker == null) {
							continue;
						}

						AbstractMapSubPage.this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
							@Override
							public void run(@Nullable final View view, @NonNull final com.google.android.gms.maps.GoogleMap googleMap) {
								if (AbstractMapSubPage.this.killed) {
									return;
								}

								marker.setPosition(new LatLng(campusPOISubPOI.latitude, campusPOISubPOI.longitude));
								// Reported speeds below 10 get the idle icon and any other speed
								// the moving icon, the same rule used when markers are first
								// created.
								marker.setIcon((campusPOISubPOI.extra_info.speed < 10) ? AbstractMapSubPage.this.busIddleBitmapDescriptor : AbstractMapSubPage.this.busMovingBitmapDescriptor);
								// Seconds are turned into milliseconds; the long literal makes the
								// product long, so a seconds count above 2,147,483 cannot overflow
								// an int.
								final String updateString = DateFormatUtils.getMediumDateTimeString(AbstractMapSubPage.this.controller.getMainActivity(), campusPOISubPOI.last_updated_time * 1000L);
								marker.setTitle(campusPOISubPOI.getName());
								marker.setSnippet(AbstractMapSubPage.this.controller.getMainActivity().getString(R.string.last_updated_x, updateString));

								// If this vehicle is the selected one, its info window is reopened
								// so the new title and snippet are drawn, and the camera follows
								// it.
								if (AbstractMapSubPage.this.currentlySelectedCampusPOISubPOI != null && AbstractMapSubPage.this.currentlySelectedCampusPOISubPOI.id == campusPOISubPOI.id) {
									marker.showInfoWindow();
									googleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
								}
							}
						});
					}
				}

				// Called whether or not the request returned a POI, so a failed route is skipped
				// and the pass still reaches its end and reschedules.
				AbstractMapSubPage.this.performMapLocationUpdate(_remainingPOIIdSet);
			}
		});
	}


	/*
	 * ##################################################
	 * 				Camera moves
	 * ##################################################
	 */

	void moveCameraToDisplayAllPOIsInCurrentCampus() {

		// markerIdToPOIMap holds only buildings and tour POIs, so routes and stops never affect
		// the fitted area.
		List<CampusPOI> campusPOIList;
		synchronized (this.markerIdToPOIMap) {
			campusPOIList = new ArrayList<CampusPOI>(this.markerIdToPOIMap.values());
		}
		if (this.selectedCampusId != 0) {
			// Walks backwards so remove(i) only shifts elements that were already checked.
			for (int i = campusPOIList.size() - 1; i >= 0; i--) {
				final CampusPOI poi = campusPOIList.get(i);
				if (poi.school_campus_id != this.selectedCampusId) {
					campusPOIList.remove(i);
				}
			}
		}

		// With nothing to fit, animates to the selected campus's center, or the school's when all
		// campuses are shown; if the school or campus id is not found it leaves the camera alone.
		if (campusPOIList.isEmpty()) {
			final School school = this.controller.getModel().getSchoolInfo().getSchool();
			if (school == null) {
				return;
			}

			LatLng targetLatLng = null;
			if (this.selectedCampusId != 0) {
				for (final SchoolCampus campus : school.campuses) {
					if (campus.id == this.selectedCampusId) {
						targetLatLng = new LatLng(campus.latitude, campus.longitude);
						break;
					}
				}
			} else {
				targetLatLng = new LatLng(school.latitude, school.longitude);
			}
			if (targetLatLng == null) {
				return;
			}

			final LatLng targetLatLng2 = targetLatLng;
			this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {

				@Override
				public void run(@Nullable final View view, @NonNull final com.google.android.gms.maps.GoogleMap googleMap) {
					googleMap.animateCamera(CameraUpdateFactory.newLatLng(targetLatLng2));
				}
			});
			return;
		}

		final LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (final CampusPOI poi : campusPOIList) {
			builder.include(new LatLng(poi.getLatitude(), poi.getLongitude()));
		}
		final LatLngBounds bounds = builder.build();
		this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {

			@Override
			public void run(@Nullable final View view, @NonNull final com.google.android.gms.maps.GoogleMap googleMap) {
				// Padding is a fifth of the page's shorter side, for example 216 pixels on a 1080
				// by 1920 view, so edge markers are not drawn at the very border.
				googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, Math.min(AbstractMapSubPage.this.view.getWidth(), AbstractMapSubPage.this.view.getHeight()) / 5));
			}
		});
	}

	/**
	 * Fits the camera to the given POIs with the same padding rule, but jumps instead of
	 * animating; a null or empty list leaves the camera where it is.
	 */
	void moveCameraToDisplayAllPOIs(@Nullable final List<? extends ICampusPOI> _campusPOIList) {

		if (_campusPOIList == null || _campusPOIList.isEmpty()) {
			return;
		}

		final LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (final ICampusPOI campusPOI : _campusPOIList) {
			builder.include(new LatLng(campusPOI.getLatitude(), campusPOI.getLongitude()));
		}
		final LatLngBounds bounds = builder.build();
		this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {

			@Override
			public void run(@Nullable final View view, @NonNull final com.google.android.gms.maps.GoogleMap googleMap) {
				googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, Math.min(AbstractMapSubPage.this.view.getWidth(), AbstractMapSubPage.this.view.getHeight()) / 5));
			}
		});
	}

	@Override
	public void kill() {
		super.kill();
		// The map helper is killed after the page, after which queued map operations check killed
		// and return.
		this.uiMapInfo.kill();
	}

	/**
	 * True only when the search text is non-empty and neither the normalized name nor the
	 * normalized short name contains it; normalized text lib keeps a POI whose short name
	 * normalizes to something containing lib.
	 */
	private boolean poiNameDoesntMatch(final String _normalizedSearchText, final ICampusPOI _campusPOI) {
		return (!Utils.isStringNullOrEmpty(_normalizedSearchText) && !this.stringCachedNormalizer.normalizeString(_campusPOI.getName()).contains(_normalizedSearchText)
				&& !this.stringCachedNormalizer.normalizeString(_campusPOI.getShortName()).contains(_normalizedSearchText));
	}

	/**
	 * Requests page 1 of campus POIs, sized by num_campus_pois from the configuration, with the
	 * type filter passed as is. For each bus route it then fetches that route and appends the
	 * returned sub-POIs to the list entry. Any failed route fetch, or a null list, makes the
	 * callback receive null.
	 */
	void performGetPOIListRequest(@NonNull final AppConfiguration _appConfiguration, final com.dravizo.utils.Callback<List<com.dravizo.studentlifemobileapi.resource.CampusPOI>> _callback) {

		this.controller.getWebserviceAPISubController().getCampusPOIs(1, _appConfiguration.service_status.num_campus_pois, "0,3", new GetRequestCallBack<ResourcesListResource<CampusPOI>>() {
			@Override
			protected void requestResult(ResourcesListResource<CampusPOI> _result) {

				if (_result != null) {
					// A one-element array lets the anonymous route callbacks write the shared
					// success flag, which a captured local could not.
					final boolean[] requestSucceeded = new boolean[] { true };

					for (final CampusPOI poi : _result.resourcesList) {
						if ((poi.location_type) == CampusPOI.CAMPUS_POI_TYPE_BUS_ROUTE) {
							final CampusPOI finalPOI = poi;
							final GetRequestCallBack<CampusPOI> busSubPOICallBack = new GetRequestCallBack<CampusPOI>() {
								@Override
								protected void requestResult(CampusPOI _busPOI) {
									if (_busPOI == null) {
										requestSucceeded[0] = false;
									} else {
										finalPOI.sub_pois.addAll(_busPOI.sub_pois);
									}
								}
							};
							// waitForRequestCompletion blocks inside the outer callback, so route
							// fetches run one after another and all finish before _callback is
							// called.
							AbstractMapSubPage.this.controller.getWebserviceAPISubController().getCampusPOI(poi.id, null, busSubPOICallBack);
							busSubPOICallBack.waitForRequestCompletion();
						}
					}

					if (requestSucceeded[0]) {
						_callback.result(_result.resourcesList);
						return;
					}
				}

				_callback.result(null);
			}
		});
	}


	/*
	 * ##################################################
	 * 		Handle result / sort+set task / etc
	 * ##################################################
	 */
	@Override
	public void refreshUI() {
		// The wait view goes up first; if the school or configuration is not loaded yet, the
		// method returns with the wait view still shown and nothing requested.
		this.setWaitViewVisible(true);

		final School currentSchoolOrNull = this.controller.getModel().getSchoolInfo().getSchool();
		if (currentSchoolOrNull == null) {
			return;
		}

		final AppConfiguration appConfigurationOrNull = this.controller.getModel().getSchoolInfo().getAppConfiguration();
		if (appConfigurationOrNull == null) {
			return;
		}

		if (!this.firstCameraMoveDone) {
			this.performInitialCameraMove(currentSchoolOrNull);
			this.firstCameraMoveDone = true;
		}

		// The rest runs on the UI thread via refresh2, which rechecks killed because the page may
		// be closed by then.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AbstractMapSubPage.this.refresh2(appConfigurationOrNull);
			}
		});
	}

	private void refresh2(@NonNull final AppConfiguration _configuration) {
		if (this.killed) {
			return;
		}

		// Only the first successful load hits the network; later refreshes rebuild markers from
		// the cached list.
		if (this.rawPOIList == null) {
			this.performGetPOIListRequest(_configuration, new com.dravizo.utils.Callback<List<CampusPOI>>() {

				@Override
				public void result(@Nullable final List<CampusPOI> result) {
					rawPOIList = result;
					refreshRun(result);
				}
			});
		} else {
			this.refreshRun(this.rawPOIList);
		}
	}

	private void refreshRun(final List<CampusPOI> _result) {

		// Buildings and tour POIs share one list, sorted by name, bus routes go in the other, and
		// POIs of any other location type are dropped.
		final List<CampusPOI> campusBuildingList = new ArrayList<CampusPOI>();
		final List<CampusPOI> campusBusRouteList = new ArrayList<CampusPOI>();

		if (_result != null) {
			for (final CampusPOI campusPOI : _result) {
				if ((campusPOI.location_type == CampusPOI.CAMPUS_POI_TYPE_BUILDING || campusPOI.location_type == CampusPOI.CAMPUS_POI_TYPE_TOUR_POI)) {
					campusBuildingList.add(campusPOI);
				} else if (campusPOI.location_type == CampusPOI.CAMPUS_POI_TYPE_BUS_ROUTE) {
					campusBusRouteList.add(campusPOI);
				}
			}

			this.sortBuildingsList(campusBuildingList);
		}


		this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
			@Override
			public void run(@Nullable final View view, @NonNull final com.google.android.gms.maps.GoogleMap googleMap) {
				// if this result is incorrect then close subpage
				if (!AbstractMapSubPage.this.killed) {
					// A null result closes the sub-page, yet the steps below still run with empty
					// lists.
					if (_result == null) {
						AbstractMapSubPage.this.closeSubPage();
					}

					// poiIdToPOIMap is rebuilt before refreshMapElements and the drawer because
					// isBusRouteSelected reads it.
					AbstractMapSubPage.this.poiIdToPOIMap.clear();
					for (final CampusPOI campusPOI : campusBuildingList) {
						AbstractMapSubPage.this.poiIdToPOIMap.put(campusPOI.id, campusPOI);
					}
					for (final CampusPOI campusPOI : campusBusRouteList) {
						AbstractMapSubPage.this.poiIdToPOIMap.put(campusPOI.id, campusPOI);
					}

					// Order matters: markers must exist before visibility is set, the drawer
					// reflects the fresh lists, and the search reruns over the new markers.
					AbstractMapSubPage.this.addBuildingMarkersOnMapRun(googleMap, campusBuildingList, campusBusRouteList);
					AbstractMapSubPage.this.refreshMapElements();
					AbstractMapSubPage.this.refreshDrawerListAdapter(campusBuildingList, campusBusRouteList);
					AbstractMapSubPage.this.uiSearchInfo.startSearch();
				}

				// Runs even on a killed page, so the wait view is always taken down once the map
				// operation runs.
				AbstractMapSubPage.this.setWaitViewVisible(false);
			}

		});

		if (this.isSideDrawerEnabled()) {
			final School currentSchoolOrNull = this.controller.getModel().getSchoolInfo().getSchool();
			// The drawer is locked closed when the school is missing, or when it has no campuses
			// and the result holds no bus routes; a school with two campuses and no routes still
			// gets a drawer.
			final boolean hideDrawer = (currentSchoolOrNull == null || (campusBusRouteList.isEmpty() && currentSchoolOrNull.campuses.isEmpty()));
			this.controller.getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AbstractMapSubPage.this.drawerLayout.setDrawerLockMode((hideDrawer) ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
					AbstractMapSubPage.this.drawerMenuButton.setVisibility((hideDrawer) ? View.GONE : View.VISIBLE);
				}
			});
		}
	}

	/**
	 * Adds or removes the route id, then reruns search, recomputes visibility, which also starts
	 * polling when the first route is added, and rebuilds the drawer rows.
	 */
	void setBusRouteSelected(@Nullable final List<CampusPOI> _campusBuildingList, @Nullable final List<CampusPOI> _campusBusRouteList, final int busRouteId, final boolean _selected) {
		if (_selected) {
			this.selectedBusRouteIdSet.add(busRouteId);
		} else {
			this.selectedBusRouteIdSet.remove(busRouteId);
		}
		this.uiSearchInfo.startSearch();
		this.refreshMapElements();
		this.refreshDrawerListAdapter(_campusBuildingList, _campusBusRouteList);
	}

	private void refreshDrawerListAdapter(@Nullable final List<CampusPOI> _campusBuildingList, @Nullable final List<CampusPOI> _campusBusRouteList) {
		// A null adapter means the page has no side drawer.
		if (this.drawerListAdapter == null) {
			return;
		}

		this.drawerListAdapter.clear();
		for (final SideDrawerListElement element : this.getDrawerListElements(this.controller.getModel().getSchoolInfo().getSchool(), _campusBuildingList, _campusBusRouteList)) {
			this.drawerListAdapter.add(element);
		}

		this.drawerListAdapter.notifyDataSetChanged();
	}

	/**
	 * Redraws everything on the map. With no buildings it returns before touching the map, so
	 * routes are not drawn either. Otherwise it clears the marker-id maps and the building-marker
	 * map, clears the map itself, which also removes polylines, then adds building markers and
	 * each route's polylines, stop markers and vehicle markers.
	 */
	private void addBuildingMarkersOnMapRun(@NonNull final com.google.android.gms.maps.GoogleMap googleMap, final List<CampusPOI> campusBuildingList2, final List<CampusPOI> campusBusRouteList2) {
		if (campusBuildingList2 == null || campusBuildingList2.isEmpty()) {
			return;
		}

		this.markerIdToPOIMap.clear();
		this.markerIdToSubPOIMap.clear();
		this.poiIdToMarkerMap.clear();

		googleMap.clear(); // clear existing markers

		// add building markers
		for (int i = 0; i < campusBuildingList2.size(); i++) {
			final CampusPOI campusPOI = campusBuildingList2.get(i);

			final MarkerOptions options = new MarkerOptions();
			options.position(new LatLng(campusPOI.getLatitude(), campusPOI.getLongitude()));
			options.title(campusPOI.getName());

			// Hook for subclasses, given the marker's index and the list size; the default leaves
			// the standard marker icon.
			this.setMarkerIconForCampusPOI(options, i, campusBuildingList2.size());

			final Marker marker = googleMap.addMarker(options);
			this.markerIdToPOIMap.put(marker.getId(), campusPOI);
			this.poiIdToMarkerMap.put(campusPOI.id, marker);
		}

		// add bus markers
		for (int i = 0; i < campusBusRouteList2.size(); i++) {
			final CampusPOI campusPOI = campusBusRouteList2.get(i);

			final List<Polyline> polylines = new ArrayList<Polyline>();
			// The list is stored before segments are decoded; each segment is an encoded polyline
			// string turned into points by PolyUtil.decode.
			this.poiIdToPolylineMap.put(campusPOI.id, polylines);
			for (final String segment : campusPOI.extra_info.polyline_segs) {
				final List<LatLng> points = com.google.maps.android.PolyUtil.decode(segment);

				final PolylineOptions polylineOptions = new PolylineOptions();
				for (final LatLng point : points) {
					polylineOptions.add(point);
				}
				final Polyline polyline = googleMap.addPolyline(polylineOptions);
				polylines.add(polyline);
			}

			for (final CampusPOISubPOI campusPOISubPOI : campusPOI.sub_pois) {
				final BitmapDescriptor icon;
				// Type 2 sub-POIs get the stop icon, type 3 the idle or moving vehicle icon, and
				// any other type gets no marker.
				if (campusPOISubPOI.poi_type == 2) {
					icon = this.busStopBitmapDescriptor;
				} else if (campusPOISubPOI.poi_type == 3) {
					// do speed check
					icon = (campusPOISubPOI.extra_info.speed < 10) ? this.busIddleBitmapDescriptor : this.busMovingBitmapDescriptor;
				} else {
					continue;
				}

				final MarkerOptions options = new MarkerOptions();
				options.position(new LatLng(campusPOISubPOI.latitude, campusPOISubPOI.longitude));
				options.title(campusPOISubPOI.name);
				options.icon(icon);

				final Marker marker = googleMap.addMarker(options);

				this.markerIdToSubPOIMap.put(marker.getId(), campusPOISubPOI);
				this.subPOIIdToMarkerMap.put(campusPOISubPOI.id, marker);
				this.subPOIIdToPOImap.put(campusPOISubPOI.id, campusPOI);
			}
		}

		// The hook runs once, after the first pass that actually added markers.
		if (!this.firstPOIRequestDone) {
			this.firstPOIRequestDone = true;
			this.performOnFirstPOIUpdateAction(campusBuildingList2, campusBusRouteList2);
		}
	}

	/**
	 * Sorts in place by normalized name; Collections.sort is stable, so equal names keep their
	 * order.
	 */
	void sortBuildingsList(final List<? extends ICampusPOI> campusPOIList) {
		Collections.sort(campusPOIList, new Comparator<ICampusPOI>() {
			@Override
			public int compare(final ICampusPOI lhs, final ICampusPOI rhs) {
				return AbstractMapSubPage.this.stringCachedNormalizer.normalizeString(lhs.getName()).compareTo(AbstractMapSubPage.this.stringCachedNormalizer.normalizeString(rhs.getName()));
			}
		});
	}

	/**
	 * Empty hook run once after the first marker pass, receiving the building and route lists.
	 */
	void performOnFirstPOIUpdateAction(@Nullable final List<CampusPOI> _campusBuildingList, @Nullable final List<CampusPOI> _campusBusRouteList) {
	}

	void setMarkerIconForCampusPOI(final MarkerOptions options, final int i, final int campusPOIsSize) {
	}


	/*
	 * ##################################################
	 * 			Handle popup window
	 * ##################################################
	 */

	private void showBottomPopupWindowForBuilding(final Marker currentlySelectedMarker, @Nullable final CampusPOI currentlySelectedCampusPOI, @Nullable final CampusPOISubPOI currentlySelectedCampusPOISubPOI) {
		// Popup changes are posted so they run as map operations, since they also change the map's
		// padding; passing three nulls hides the popup.
		this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
			@Override
			public void run(@Nullable final View view, @NonNull final com.google.android.gms.maps.GoogleMap googleMap) {
				AbstractMapSubPage.this.showBottomPopupWindowForBuildingRun(googleMap, currentlySelectedMarker, currentlySelectedCampusPOI, currentlySelectedCampusPOISubPOI);
			}

		});
	}

	/**
	 * Resolves a search or marker result to the three-argument form; a sub-POI without a known
	 * parent route is ignored.
	 */
	private void showBottomPopupWindowForBuilding(final Marker _marker, final ICampusPOI _campusPOI) {
		if (_campusPOI instanceof CampusPOI) {
			this.showBottomPopupWindowForBuilding(_marker, (CampusPOI) _campusPOI, null);
		} else if (_campusPOI instanceof CampusPOISubPOI) {
			final CampusPOISubPOI subPOI = (CampusPOISubPOI) _campusPOI;
			final CampusPOI campusPOI = this.subPOIIdToPOImap.get(subPOI.id);
			if (campusPOI != null) {
				this.showBottomPopupWindowForBuilding(_marker, campusPOI, subPOI);
			}
		}
	}

	private void showBottomPopupWindowForBuildingRun(final com.google.android.gms.maps.GoogleMap googleMap, final Marker currentlySelectedMarker, @Nullable final CampusPOI currentlySelectedCampusPOI, @Nullable final CampusPOISubPOI currentlySelectedCampusPOISubPOI) {
		// A non-null marker is stored first, so in the hide branch its info window is the one
		// hidden.
		if (currentlySelectedMarker != null) {
			this.currentlySelectedMarker = currentlySelectedMarker;
		}

		if (currentlySelectedCampusPOI == null && currentlySelectedCampusPOISubPOI == null) {

			// hide the popup
			// make sure not to spam this
			if (this.popupContainerView.getVisibility() != View.INVISIBLE) {
				// Padding is cleared only when the popup actually changes from shown to hidden, so
				// repeated map taps do not reset it again.
				googleMap.setPadding(0, // left
						0, // top
						0, // right
						0);	// bottom

				this.popupContainerView.setVisibility(View.INVISIBLE);
			}

			if (this.currentlySelectedMarker != null) {
				this.currentlySelectedMarker.hideInfoWindow();
				this.currentlySelectedMarker = null;
			}
			this.currentlySelectedMarker = null;
			this.currentlySelectedCampusPOI = null;
			this.currentlySelectedCampusPOISubPOI = null;

		} else {
			// show the popup window
			if (this.popupContainerView.getVisibility() != View.VISIBLE) {
				// Bottom padding equal to the popup height keeps the map's controls and camera
				// center above the popup.
				googleMap.setPadding(0, // left
						0, // top
						0, // right
						this.popupContainerView.getHeight()); // bottom
				this.popupContainerView.setVisibility(View.VISIBLE);
			}

			// For a building, the second line shows the description when there is one and
			// otherwise the address, but only if the address is non-empty; with no address the
			// line is hidden even if a description exists.
			if (currentlySelectedCampusPOISubPOI == null) {
				this.popupBuildingNameTextView.setText(currentlySelectedCampusPOI.getName());
				if (!Utils.isStringNullOrEmpty(currentlySelectedCampusPOI.address)) {
					this.popupBuildingAddressTextView.setVisibility(View.VISIBLE);
					if (Utils.isStringNullOrEmpty(currentlySelectedCampusPOI.description)) {
						this.popupBuildingAddressTextView.setText(currentlySelectedCampusPOI.address);
					} else {
						this.popupBuildingAddressTextView.setText(currentlySelectedCampusPOI.description);
					}
				} else {
					this.popupBuildingAddressTextView.setVisibility(View.GONE);
					this.popupBuildingAddressTextView.setText("");
				}
			} else {
				// For a stop or vehicle, the second line holds the departure text and is hidden
				// when getNextDepartureTimesString returns null.
				this.popupBuildingNameTextView.setText(currentlySelectedCampusPOISubPOI.name);
				final String busText = this.getNextDepartureTimesString(currentlySelectedCampusPOISubPOI);
				if (!Utils.isStringNullOrEmpty(busText)) {
					this.popupBuildingAddressTextView.setVisibility(View.VISIBLE);
					this.popupBuildingAddressTextView.setText(busText);
				} else {
					this.popupBuildingAddressTextView.setVisibility(View.GONE);
					this.popupBuildingAddressTextView.setText("");
				}
			}

			this.currentlySelectedMarker = currentlySelectedMarker;
			this.currentlySelectedCampusPOI = currentlySelectedCampusPOI;
			this.currentlySelectedCampusPOISubPOI = currentlySelectedCampusPOISubPOI;

			// The info button is hidden only on non-tour pages when no stop or vehicle is selected
			// and the building has no sub-POIs.
			if (this.tourId == null && ((this.currentlySelectedCampusPOI == null || this.currentlySelectedCampusPOI.num_sub_pois == 0) && this.currentlySelectedCampusPOISubPOI == null)) {
				this.popupInfoButton.setVisibility(View.GONE);
			} else {
				this.popupInfoButton.setVisibility(View.VISIBLE);
			}
			this.popupDirectionsButton.setVisibility((this.currentlySelectedCampusPOISubPOI == null) ? View.VISIBLE : View.GONE);
		}
	}

	/*
	 * ##################################################
	 * 			Utils for SubPage
	 * ##################################################
	 */

	private void searchListElementClicked(final ICampusPOI _campusPOI, final OLLAUIActionListenerCallback _callback) {
		// Posted as a map operation because it moves the camera and opens the popup.
		this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
			@Override
			public void run(@Nullable final View view, @NonNull final com.google.android.gms.maps.GoogleMap googleMap) {
				AbstractMapSubPage.this.searchListElementClickedRun(googleMap, _campusPOI, _callback);
			}
		});
	}

	/**
	 * Finds the marker for the clicked row; if there is none, the search stays open and the
	 * callback is not completed.
	 */
	private void searchListElementClickedRun(@NonNull final com.google.android.gms.maps.GoogleMap googleMap, final ICampusPOI _campusPOI, final OLLAUIActionListenerCallback _callback) {
		Marker marker = null;
		if (_campusPOI instanceof CampusPOI) {
			marker = this.poiIdToMarkerMap.get(((CampusPOI) _campusPOI).id);
		} else if (_campusPOI instanceof CampusPOISubPOI) {
			marker = this.subPOIIdToMarkerMap.get(((CampusPOISubPOI) _campusPOI).id);
		}

		if (marker == null) {
			return;
		}
		this.uiSearchInfo.closeSearch();
		marker.showInfoWindow();

		// Move the camera to the selected marker
		googleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));

		this.showBottomPopupWindowForBuilding(marker, _campusPOI);
		// Completes the analytics action with the POI id and its name as the object name property.
		_callback.onUIActionCompleted(_campusPOI.getId(), new AnalyticsManager.EventPropertiesBuilder().set(AnalyticsManager.EventProperties.OBJECT_NAME.friendlyName, _campusPOI.getName()).build());
	}


	/*
	 * ##############################################################
	 * 					Side Drawer List Elements
	 * ##############################################################
	 */
	private static final class SideDrawerListElement {
		/**
		 * A drawer row: an optional icon, a label, a check state and an optional click action. The
		 * one-argument constructor makes a heading with no icon, no control and no action.
		 */
		@Nullable
		final Integer iconResId;
		final String name;
		@NonNull
		final CheckState checkState;
		@Nullable
		final Runnable actionRunnable;

		SideDrawerListElement(@Nullable final Integer iconResId, final String name, @NonNull final CheckState checkState, @Nullable final Runnable actionRunnable) {
			this.iconResId = iconResId;
			this.name = name;
			this.checkState = checkState;
			this.actionRunnable = actionRunnable;
		}

		SideDrawerListElement(final String name) {
			this(null, name, CheckState.NONE, null);
		}

		/**
		 * NONE marks a heading; the other states choose between a checkbox and a radio button and
		 * set whether it is checked.
		 */
		private static enum CheckState {
			NONE,
			CHECK_OFF,
			CHECK_ON,
			RADIO_OFF,
			RADIO_ON;
		}
	}

	/**
	 * Binds a SideDrawerListElement to a row of component_map_drawer_list_element.
	 */
	final static class SideDrawerListElementViewHolder extends AbstractOLLViewHolder<SideDrawerListElement> {

		private final ViewWithFlatScaledBackground iconView;
		private final View checkboxContainer;
		private final OLLCheckBox checkbox;
		private final View radioContainer;
		private final RadioButton radioButton;
		private final TextView textview;

		SideDrawerListElementViewHolder(@NonNull final MainView _mainView, final ViewGroup _parent) {
			super(_mainView, _parent);

			this.iconView = (ViewWithFlatScaledBackground) this.rootView.findViewById(R.id.component_map_drawer_list_element_icon);
			this.checkboxContainer = this.rootView.findViewById(R.id.component_map_drawer_list_element_checkbox_container);
			this.checkbox = (OLLCheckBox) this.rootView.findViewById(R.id.component_map_drawer_list_element_checkbox);
			this.radioContainer = this.rootView.findViewById(R.id.component_map_drawer_list_element_radio_container);
			this.radioButton = (RadioButton) this.rootView.findViewById(R.id.component_map_drawer_list_element_radio);
			this.textview = (TextView) this.rootView.findViewById(R.id.component_map_drawer_list_element_textview);
		}

		/*
		 * (non-Javadoc)
		 * @see com.dravizo.view.uicomponents.AbstractOLLViewHolder#getLayoutResId()
		 */
		@Override
		protected int getLayoutResId() {
			return R.layout.component_map_drawer_list_element;
		}

		/**
		 * Delegates to the base helper with this holder class, so the adapter needs only the
		 * element.
		 */
		static View getViewHolderRootView(final MainView view, final ViewGroup parent, final View convertView, final SideDrawerListElement sideDrawerListElement) {
			return AbstractOLLViewHolder.getViewHolderRootView(SideDrawerListElementViewHolder.class, view, parent, convertView, sideDrawerListElement);
		}


		/***********************************************
		 * View Holder content
		 ***********************************************/

		@Override
		public void setViewHolderContent(final SideDrawerListElement t) {

			// Shows the checkbox or the radio button, each set from the state, or neither for a
			// heading.
			if (t.checkState == SideDrawerListElement.CheckState.CHECK_OFF) {
				this.checkboxContainer.setVisibility(View.VISIBLE);
				this.checkbox.setChecked(false);
				this.radioContainer.setVisibility(View.GONE);
			} else if (t.checkState == SideDrawerListElement.CheckState.CHECK_ON) {
				this.checkboxContainer.setVisibility(View.VISIBLE);
				this.checkbox.setChecked(true);
				this.radioContainer.setVisibility(View.GONE);
			} else if (t.checkState == SideDrawerListElement.CheckState.RADIO_OFF) {
				this.checkboxContainer.setVisibility(View.GONE);
				this.radioContainer.setVisibility(View.VISIBLE);
				this.radioButton.setChecked(false);
			} else if (t.checkState == SideDrawerListElement.CheckState.RADIO_ON) {
				this.checkboxContainer.setVisibility(View.GONE);
				this.radioContainer.setVisibility(View.VISIBLE);
				this.radioButton.setChecked(true);
			} else {
				this.checkboxContainer.setVisibility(View.GONE);
				this.radioContainer.setVisibility(View.GONE);
			}
			if (t.iconResId == null) {
				this.iconView.setVisibility(View.GONE);
				// The image is cleared as well as hidden so an icon set for an earlier element
				// does not stay on the view.
				this.iconView.setImageBitmap(null);
			} else {
				this.iconView.setVisibility(View.VISIBLE);
				AndroidImageLoaderUtils.loadImageIntoImageView(this.controller.getMainActivity(), this.iconView, t.iconResId);
			}

			if (t.checkState == SideDrawerListElement.CheckState.NONE) {
				// Headings get the separator color and centered text; other rows get a transparent
				// background and left-aligned text.
				this.rootView.setBackgroundColor(AndroidUtils.getColor(this.controller.getMainActivity(), R.color.separator_color));
				this.textview.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			} else {
				this.rootView.setBackgroundColor(0);
				this.textview.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			}

			this.textview.setText(t.name);
		}
	}

	/*
	 * ##############################################################
	 * 					Map Elements Update Handler
	 * ##############################################################
	 */
	private static class MapElementsUpdateHandler extends MainActivity.OLLHandler<AbstractMapSubPage> {

		/**
		 * Holds the page through the base handler's weakReference field.
		 */
		MapElementsUpdateHandler(final AbstractMapSubPage parent) {
			super(parent);
		}

		/**
		 * A message starts the next vehicle update pass; if the page reference is gone or the page
		 * was killed, nothing runs and no further pass is scheduled.
		 */
		@Override
		public void handleMessage(final Message _msg) {
			final AbstractMapSubPage mapSubPage = this.weakReference.get();
			if (mapSubPage != null) {
				if (mapSubPage.killed) {
					return;
				}

				mapSubPage.performMapLocationUpdate();
			}
		}
	}
}
