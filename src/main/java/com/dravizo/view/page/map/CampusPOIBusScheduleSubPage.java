package com.dravizo.view.page.map;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.dravizo.R;
import com.dravizo.androidutils.DateFormatUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.androidutils.view.uicomponents.slidingtitlelistview.SlidingTitleListViewAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISubPOI;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.categories.CategorySelectionSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;
import com.dravizo.view.uicomponents.timetable.TimetableResources;

import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * Subpage displaying the bus routes and bus stops with a list to select a specific bus stop
 */
public class CampusPOIBusScheduleSubPage extends CampusPOISubPage {
	
	private final @NonNull CampusPOI busRoute;
	
	/**
	 * Id of the POISubPOI of the selected bus stop or null if none is selected.
	 */
	private @Nullable Integer selectedBusStopId;
	
	private OLLAListView busRouteListView;
	private OLLArrayAdapter<Object> busRouteListViewAdapter;
	
	
	/**
	 * Constructor
	 * @param mainView
	 * @param busRoute
	 * @param selectedBusStopId
	 */
	CampusPOIBusScheduleSubPage(MainView mainView, @NonNull CampusPOI busRoute, @Nullable Integer selectedBusStopId) {
		super(mainView, busRoute, null);
		this.busRoute = busRoute;
		this.selectedBusStopId = selectedBusStopId;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dravizo.view.page.map.CampusPOISubPage#getAnalyticsCurrentContext()
	 */
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.BUS_SCHEDULE;
	}
	
	

	
	/*
	 * (non-Javadoc)
	 * @see com.dravizo.view.page.map.CampusPOISubPage#getFullCampusPOIObject(com.dravizo.utils.Callback)
	 */
	@Override
	protected void getFullCampusPOIObject(Callback<CampusPOI> callback) {
		// The route was given to the constructor, so the callback gets it right away and no fetch
		// is made.
		callback.result(this.busRoute);
	}


	/**
	 * Invoked when user selects a bus stop
	 * @param busStopId
	 */
	private void executeSelectBusStopAction(Integer busStopId) {
		// The title is updated before the refresh, so the header and the times list both reflect
		// the new stop.
		this.selectedBusStopId = busStopId;
		updateTitleWithSelectedBusStop();
		this.refreshUI();
	}
	

	/**
	 * @return the current selected bus stop {@link CampusPOISubPOI} or null if none is selected 
	 */
	private @Nullable CampusPOISubPOI getSelectedBusStop() {
		if (this.selectedBusStopId == null) {
			return null;
		}
		
		for (CampusPOISubPOI subPOI : this.busRoute.sub_pois) {
			if (subPOI.poi_type != 2) {
				continue;
			}
			// Only type 2 sub-POIs are searched. An id that belongs to another type gives null, as
			// if nothing were selected.
			if (this.selectedBusStopId.intValue() == subPOI.id) {
				return subPOI;
			}
		}
		
		//didn't find it
		return null;
	}
	
	
	
	/*
	 * (non-Javadoc)
	 * @see com.dravizo.view.page.map.CampusPOISubPage#initComponents(android.view.View)
	 */
	@Override
	public void initComponents(View mainView) {
		super.initComponents(mainView);
		
		// The stop list and the fetcher are set up before the times list is created. The times
		// list is added to mainContainer last.
		this.initBaseStopsListView();
		this.initCategoriesFetcher();
		
		//init bus times list view
		this.busRouteListView = new OLLAListView(this.controller.getMainActivity());
		this.busRouteListView.setBackgroundColor(Color.WHITE);
		// A fully transparent selector shows no highlight when a time row is pressed.
		this.busRouteListView.setSelector(new ColorDrawable(0x00000000));
		this.mainContainer.addView(this.busRouteListView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
		
		this.busRouteListViewAdapter = new OLLArrayAdapter<Object>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			@Override
			public int getViewTypeCount() {
				// There are two row kinds: time rows (Long, or null for "no buses") and day-name
				// headers (String). These must agree with getItemViewType so recycled views get
				// the matching layout.
				return 2;
			}
			
			@Override
			public int getItemViewType(int position) {
				Object object = getItem(position);
				if (object == null || object instanceof Long) {
					return 0; //time list
				}
				//otherwise, its a date string
				return 1;
			}
			
			@Override
			@NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				Object object = getItem(position);
				
				if (object == null || object instanceof Long) {
					//its a time
					String text;
					if (object == null) {
						text = controller.getMainActivity().getString(R.string.no_buses_that_day);
					}
					else {
						long time = (Long) object;
						text = TimetableResources.getHourOfDayToString(time);
					}
					
					SimpleListElementDisplay.SLEDParams.Builder sledBuilder = new SimpleListElementDisplay.SLEDParams.Builder().setTitle(text).setLayout(SimpleListElementDisplay.RowLayout.SMALL_ROW);
					
					return OLLListElementDisplay.getViewForListAdapter(controller, convertView, parent, sledBuilder);
				}
				//title
				//String
				return SlidingTitleListViewAdapter.getDefaultTitleView(controller.getMainActivity(), convertView, parent, object.toString());
			}
			
			@Override
			public boolean ollIsEnabled(int position) {
				// No row is selectable. The list is for display only.
				return false;
			}
		};
		
		this.busRouteListView.setAdapter(this.busRouteListViewAdapter);		
		// refreshUIRun dereferences busRouteListViewAdapter, so the first refresh only happens
		// after the adapter is built and attached.
		this.refreshUI();
	}

	
	/**
	 * calls {@link #initBaseStopsListViewRun()} in the UI Thread
	 */
	private void initBaseStopsListView() {
		// runOnUiThread runs at once when already on the UI thread, and is posted otherwise. The
		// list may therefore be filled after this method returns.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initBaseStopsListViewRun();
			}
		});
	}

	/**
	 * Initializes the list view with the list of bus stops.
	 * MUST be called in the UI Thread
	 */
	private void initBaseStopsListViewRun() {
		//Update list title to say bus stops
		this.tourHeader.getFloorsListTitleTextView().setText(R.string.bus_stops);
		
		OLLArrayAdapter<CategorySelectionSubPage.SelectableCategory> adapter = CategorySelectionSubPage.createCategoriesArrayAdapter(controller.getMainActivity(), null);
		
		for (CampusPOISubPOI subPOI : this.busRoute.sub_pois) {
			if (subPOI.poi_type != 2) {
				continue;
			}
			adapter.add(new CategorySelectionSubPage.SelectableCategory(subPOI.id, subPOI.name));
		}
		
		this.poiListView.setAdapter(adapter);
		
		this.poiListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback) {
				Object listAdapterItem = poiListView.getItemAtPosition(position);
				if (listAdapterItem instanceof CategorySelectionSubPage.SelectableCategory) {
					// Rows that are not SelectableCategory are ignored. This leaves the selection
					// unchanged.
					executeSelectBusStopAction(((CategorySelectionSubPage.SelectableCategory) listAdapterItem).categoryId);
				}
			}
		});
	}
	
	/**
	 * Initializes the categories fetchers (the bus stop list fetching mechanism).
	 * Must be called in the UI thread
	 */
	private void initCategoriesFetcher() {
		new CategorySelectionSubPage.SelectableCategoriesFetcher(this.mainView, this, this.busRoute.name) {
			
			/*
			 * (non-Javadoc)
			 * @see com.dravizo.view.page.categories.CategorySelectionSubPage.SelectableCategoriesFetcher#startFetchingCategoriesRun()
			 */
			@Override
			protected void startFetchingCategoriesRun() {
				// The same type 2 filter as the stop list keeps both selection paths offering the
				// same stops.
				ArrayList<CategorySelectionSubPage.SelectableCategory> categories = new ArrayList<>();
				for (CampusPOISubPOI subPOI : busRoute.sub_pois) {
					if (subPOI.poi_type == 2) {
						categories.add(new CategorySelectionSubPage.SelectableCategory(subPOI.id, subPOI.name));
					}
				}
				this.categoriesFetchResult(categories);
			}
			
			@Override
			protected CategorySelectionSubPage createCategorySelectionSubPage() {
				return new CategorySelectionSubPage(mainView, this) {
					
					@Override
					protected void categorySelected(Integer categoryId) {
						executeSelectBusStopAction(categoryId);
					}
					
					@Override
					@StringRes
					protected int getTitleStringResId() {
						return R.string.bus_information;
					}
				};
			}
		}.startFetchingCategories();
		
		// This shows the stop passed to the constructor, if there is one. Otherwise it shows the
		// route name.
		this.updateTitleWithSelectedBusStop();
	}
	
	/**
	 * sets the title component text with the name of the selected bus stop or the name of the whole bus route if none is selected
	 */
	private void updateTitleWithSelectedBusStop() {
		CampusPOISubPOI selectedBusStop = getSelectedBusStop();
		this.setTitleComponentText(selectedBusStop == null ? this.busRoute.name : selectedBusStop.name);
	}
	
	

	
	/*
	 * (non-Javadoc)
	 * @see com.dravizo.view.page.map.CampusPOISubPage#refreshUIRun()
	 */
	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();
		
		// The adapter is cleared before being rebuilt, so repeated refreshes do not stack rows.
		this.busRouteListViewAdapter.clear();
		
		CampusPOISubPOI selectedBusStop = this.getSelectedBusStop();
		
		// The list is hidden when no stop is selected, when the id matches no stop, or when the
		// stop has no schedule.
		if (selectedBusStop == null || selectedBusStop.extra_info.schedule == null) {
			//either no stops are selected or the bus stop has no bus info data
			this.busRouteListView.setVisibility(View.GONE);
		}
		else {
			this.busRouteListView.setVisibility(View.VISIBLE);
			
			//both selected bus stop and current time table are defined
			long[][][] busTimes = selectedBusStop.extra_info.schedule;
			
			for (int day = 0; day < busTimes.length; day++) {
				GregorianCalendar calendar = new GregorianCalendar();
				// Schedule index 0 maps to day code 1. Only the weekday of the calendar matters,
				// because just its name is shown.
				calendar.set(GregorianCalendar.DAY_OF_WEEK, UserEvent.getGregorianCodeFromDayCode(day + 1));
				String fullDayName = DateFormatUtils.getDayFullName(this.controller.getMainActivity(), calendar.getTime());
				
				// Each day adds one header row, plus one row per time slot, or a single null row
				// if it has none. For example, a day with 3 slots gives 4 rows and an empty day
				// gives 2.
				this.busRouteListViewAdapter.add(fullDayName);
				long[][] daySchedule = busTimes[day];
				if (daySchedule.length == 0) {
					this.busRouteListViewAdapter.add(null); //No buses at all
				}
				else {
					for (long[] timeSlot : daySchedule) {
						// Only the first value of each slot is listed, so every slot needs at
						// least one element.
						this.busRouteListViewAdapter.add(timeSlot[0]);
					}
				}
			}
		}
		
		this.busRouteListViewAdapter.notifyDataSetChanged();
	}
}
