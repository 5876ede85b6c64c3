/*
 * Map page for one campus tour, showing its stops as numbered, colored markers joined by path
 * lines. The base map page calls performGetPOIListRequest, which reloads the tour by id, moves the
 * camera to fit all stops, and asks the map manager for path polylines with one color per stop. It
 * then hands the stops back through the callback. The tour given to the constructor supplies only
 * the id and the title; the stops come from the fresh response. Both the marker icons and the path
 * points take their colors from MapsUtils.getColorForBuilding, based on index and stop count.
 */
package com.dravizo.view.page.map;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.uidatainfo.UIMapInfo;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.map.MapsUtils;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.CampusTour;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.ICampusPOI;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CampusTourSubPage extends AbstractMapSubPage {

    private final CampusTour initialCampusTour;

    public CampusTourSubPage(MainView _mainView, @NonNull CampusTour _tour) {
        super(_mainView, _tour.id);
        this.initialCampusTour = _tour;
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.CAMPUS_TOUR_DETAILS;
    }

    @Override
    protected boolean isSideDrawerEnabled() {
        return false;
    }

    @Override
    protected String getTitleString() {
        // The title comes from the tour given to the constructor, not from the one loaded later.
        return this.initialCampusTour.name;
    }

    @Override
    protected void performGetPOIListRequest(@NonNull AppConfiguration _appConfig, final com.dravizo.utils.Callback<List<CampusPOI>> _callback) {
        this.controller.getWebserviceAPISubController()
                .getCampusTour(this.initialCampusTour.id, new GetRequestCallBack<CampusTour>() {

                    @Override
                    protected void requestResult(CampusTour _tour) {
                        // A failed load passes null to the callback without moving the camera or
                        // drawing anything.
                        if (_tour == null) {
                            _callback.result(null);
                            return;
                        }
                        // The copy is used only for the camera fit; the original stop list goes to
                        // path drawing and back to the callback.
                        List<CampusPOI> pois = new ArrayList<>(_tour.school_locations);
                        CampusTourSubPage.this.moveCameraToDisplayAllPOIs(pois);
                        CampusTourSubPage.this.drawBuildingsPathAndReturnCampusPOIs(_tour.school_locations, _callback);
                    }
                });
    }

    @Override
    protected void sortBuildingsList(List<? extends ICampusPOI> _allCampusPOI) {
        // Stops without tour data sort ahead of ranked stops, and ranked stops go by ascending
        // rank, so ranks 3, 1, 2 become 1, 2, 3.
        Collections.sort(_allCampusPOI, new Comparator<ICampusPOI>() {

            @Override
            public int compare(ICampusPOI _lhs, ICampusPOI _rhs) {
                if ((_rhs == null) || (_rhs.getTourData() == null)) {
                    return 1;
                }
                if ((_lhs == null) || (_lhs.getTourData() == null)) {
                    return -1;
                }
                return _lhs.getTourData().rank - _rhs.getTourData().rank;
            }
        });
    }

    @Override
    protected void setMarkerIconForCampusPOI(MarkerOptions _markerOptions, final int _index, final int _countOfBuildings) {
        // The label is index + 1, so the first marker reads 1; the color depends on both the index
        // and the total count.
        _markerOptions.icon(BitmapDescriptorFactory.fromBitmap(AndroidUtils.createBitmapCircleWithNumber(this.controller.getMainActivity(), _index + 1, MapsUtils.getColorForBuilding(
                this.controller.getMainActivity(), _index, _countOfBuildings))));
    }

    /**
     * Draw polylines on the google map. Calls _callback.result with the same list.
     */
    private void drawBuildingsPathAndReturnCampusPOIs(List<CampusPOI> _loadedCampusPOI, final com.dravizo.utils.Callback<List<CampusPOI>> _callback) {

        // Builds one (position, color) pair per stop in list order; stop i of n gets the color for
        // index i and count n.
        List<Tuple2NN<LatLng, Integer>> toDrawList = new ArrayList<>();
        int i = 0;
        for (CampusPOI cps : _loadedCampusPOI) {
            toDrawList.add(new Tuple2NN<>(new LatLng(cps.latitude, cps.longitude),
                    MapsUtils.getColorForBuilding(this.controller.getMainActivity(), i, _loadedCampusPOI.size())));
            ++i;
        }

        this.controller.getMainActivity().getService().getMapManager().getPolyLinePathForMap(new com.dravizo.utils.Callback<List<PolylineOptions>>() {

            @Override
            public void result(@Nullable final List<PolylineOptions> _result) {
                // With no polylines nothing is drawn, but the stops are still returned by the call
                // at the end of the method.
                if ((_result == null) || (_result.isEmpty())) {
                    return;
                }
                // Drawing goes through uiMapInfo, whose runnable is handed the GoogleMap instance.
                CampusTourSubPage.this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {

                    @Override
                    public void run(@Nullable View _root, @NonNull GoogleMap _googleMap) {
                        for (final PolylineOptions option : _result) {
                            _googleMap.addPolyline(option);
                        }
                    }
                });
            }
        }, toDrawList);

        // Called right away, without waiting for the path request, so the stops reach the callback
        // even if no path ever arrives.
        _callback.result(_loadedCampusPOI);
    }
}
