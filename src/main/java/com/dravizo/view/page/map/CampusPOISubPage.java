/*
 * Shows the details of one campus location as a list whose header describes the location and whose
 * rows list its floors, highest first, and opens a floor plan when a floor is tapped.
 * initComponents builds the header and list, then updateUI fetches the full location from the web
 * service by id and optional tour id. On success the header and floor rows are filled on the UI
 * thread; a null result closes the page instead. The row views and the click handler share one map
 * from floor number to floor name, built from the sub-locations of the loaded location.
 */
package com.dravizo.view.page.map;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISubPOI;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CampusPOISubPage extends AbstractSubPage {

    private final CampusPOI campusPOI;
    /**
     * May be null; it is passed unchanged to the request in getFullCampusPOIObject.
     */
    private final Integer tourId;

    FrameLayout mainContainer;

    ListView poiListView;
    CampusPOIHeader tourHeader;

    /**
     * @param _tourId   tour associated with the building to display in context.
     *                  Can be null if there is no tour associated to the building
     */
    public CampusPOISubPage(MainView _mainView, CampusPOI _campusPOI, Integer _tourId) {
        super(_mainView);
        this.campusPOI = _campusPOI;
        this.tourId = _tourId;
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.CAMPUS_POI_DETAILS;
    }


    @Override
    protected int getLayoutID() {
        return R.layout.subpage_campus_poi;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.building_details;
    }

    @Override
    protected void initComponents(View contentView) {

        this.mainContainer = (FrameLayout) contentView.findViewById(R.id.subpage_campus_poi_main_container);

        this.poiListView = (ListView) contentView.findViewById(R.id.subpage_campus_poi_floors_listview);
        this.tourHeader = new CampusPOIHeader(this.mainView, this.poiListView, this.campusPOI);
        // The header goes in before updateUIRun sets any adapter, because older Android versions
        // throw when a header is added after setAdapter.
        this.poiListView.addHeaderView(this.tourHeader.getTourHeaderView());

        // Starts the asynchronous load, so until the result arrives the list shows only the
        // header.
        this.updateUI();
    }

    /**
     * Load the full campus poi object and update the UI with it, or close the page if it could not be loaded
     */
    private void updateUI() {
        this.getFullCampusPOIObject(new Callback<CampusPOI>() {

            @Override
            public void result(@Nullable final CampusPOI _result) {
                // A null result means the location could not be loaded, so the page is closed
                // rather than left waiting.
                if (_result == null) {
                    CampusPOISubPage.this.closeSubPage();
                    return;
                }
                // Views may only be touched on the UI thread, so the update is posted there, and
                // the wait view is hidden only after the content is filled.
                CampusPOISubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        CampusPOISubPage.this.updateUIRun(_result);
                        CampusPOISubPage.this.setWaitViewVisible(false);
                    }
                });
            }
        });
    }

    /**
     * Update the UI if the page has not been killed
     */
    private void updateUIRun(CampusPOI campusPOI) {
        // The page may have been closed while the request was in flight; its views are then left
        // alone.
        if (this.killed) {
            return;
        }
        // The header is always refreshed, but only buildings and tour locations get a floor list;
        // other types return with the list showing just the header.
        this.tourHeader.updateContentWithBuilding(campusPOI);
        if ((campusPOI.location_type != CampusPOI.CAMPUS_POI_TYPE_BUILDING) && (campusPOI.location_type != CampusPOI.CAMPUS_POI_TYPE_TOUR_POI)) {
            return;
        }
        // With no sub-locations, the floor title is hidden and an empty adapter is set, so the
        // list still shows the header but no rows.
        if (campusPOI.num_sub_pois == 0) {
            //No floor showed
            this.tourHeader.getFloorsListTitleTextView().setVisibility(View.GONE);
            this.poiListView.setAdapter(new OLLArrayAdapter<Integer>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1));
            return;
        }

        // Collects distinct floor numbers in first-seen order and, for each floor, the name of the
        // first container sub-location on it. Sub-locations on floors 0, 2, 0, with a container
        // named "Lobby" on floor 0, give floors [0, 2] and a map of {0: "Lobby"}.
        List<Integer> floors = new ArrayList<>();
        final Map<Integer, String> floorsMap = new HashMap<>();
        for (CampusPOISubPOI sub_poi : campusPOI.sub_pois) {
            int floor = sub_poi.floor_num;
            if (!floors.contains(floor)) {
                floors.add(floor);
            }
            // Only the first container name found for a floor is kept; later containers on the
            // same floor are ignored.
            if (floorsMap.get(floor) == null) {
                String floorName = sub_poi.isJustContainer() ? sub_poi.name : null;
                if (floorName != null) {
                    floorsMap.put(floor, floorName);
                }
            }
        }
        // Sorts in descending order, so floors [0, 2, -1] become [2, 0, -1].
        Collections.sort(floors, new Comparator<Integer>() {

            @Override
            public int compare(Integer lhs, Integer rhs) {
                //From maximum floor to the minimum
                return rhs.compareTo(lhs);
            }
        });

        final List<Integer> floorsList = floors;

        this.poiListView.setAdapter(new OLLArrayAdapter<Integer>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1, floorsList) {

            @Override
            @NonNull
            public View ollGetView(int position, View convertView, ViewGroup parent) {
                View view;
                FloorViewHolder holder;
                // Recycled rows reuse the holder stored in their tag, so the text view is looked
                // up only when a row is first inflated.
                if (convertView == null) {
                    view = CampusPOISubPage.this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_floor_list_element_display, parent, false);
                    holder = new FloorViewHolder(view);
                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (FloorViewHolder) view.getTag();
                }

                Integer floor = this.getItem(position);
                String floorName = floorsMap.get(floor);
                // Floors without a container name show their number instead, for example "2".
                holder.numberTextView.setText((floorName == null) ? floor.toString() : floorName);
                return view;
            }
        });
        this.tourHeader.getFloorsListTitleTextView().setText(R.string.floor_data);

        //Configure the listview
        this.poiListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

            @Override
            protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback _callback) {
                // Position counts the header row, and the list's adapter wraps the header, so
                // position 0 yields null and the check below skips it.
                Integer floor = (Integer) CampusPOISubPage.this.poiListView.getAdapter().getItem(position);
                if (floor != null) {
                    String floorName = floorsMap.get(floor);
                    if (floorName == null) {
                        floorName = floor.toString();
                    }

                    final CampusPOISubPage self = CampusPOISubPage.this;
                    // Passes the fully loaded location rather than the field, together with the
                    // floor number and the same display name the row shows.
                    self.openPage(new FloorPlanSubPage(CampusPOISubPage.this.mainView, campusPOI, floor, floorName));
                    // Completion is reported only for floor rows, with the floor number as its
                    // value.
                    _callback.onUIActionCompleted(floor);
                }
            }
        });
    }

    /**
     * Requests the location by id, adding the tour id when one is set, and forwards whatever comes
     * back, including null, to _callback.
     */
    void getFullCampusPOIObject(Callback<CampusPOI> _callback) {
        this.controller.getWebserviceAPISubController()
                .getCampusPOI(this.campusPOI.id, this.tourId, new GetRequestCallBack<CampusPOI>() {

                    @Override
                    public void requestResult(CampusPOI campusPOI) {
                        _callback.result(campusPOI);
                    }
                });
    }

    /**
     * Keeps the row's text view, so rebinding a recycled row needs no findViewById.
     */
    private static final class FloorViewHolder {

        final TextView numberTextView;

        FloorViewHolder(View view) {
            this.numberTextView = (TextView) view.findViewById(R.id.component_floor_list_element_number_textview);
        }

    }
}
