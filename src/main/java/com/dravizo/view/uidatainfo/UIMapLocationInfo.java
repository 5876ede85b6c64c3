/*
 * Holds the location chosen in a MapLocationSelectionView and mirrors it in three fields that
 * callers read back. The constructor normalises the initial values, wires the view's select and
 * unselect actions, then pushes the starting state into the view. Selecting hides the soft
 * keyboard and opens a SelectMapLocationSubPage, whose positionSelected callback writes the choice
 * back. Unselecting clears all three values. Every change goes through setSelectedLocation, so the
 * fields and the view stay in step.
 */
package com.dravizo.view.uidatainfo;

import android.view.View;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.OLLController;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.map.SelectMapLocationSubPage;
import com.dravizo.view.uicomponents.MapLocationSelectionView;

public class UIMapLocationInfo {

    private final MapLocationSelectionView selectLocationView;
    private final OLLController controller;
    
    private String selectedLocationDescription = null;
    private Double selectedLocationLatitude = null; // null means no selected location
    private Double selectedLocationLongitude = null; // null means no selected location
    
    public UIMapLocationInfo(
        MainView mainView,
        AbstractPage parentPage,
        View rootView,
        
        int selectLocationViewId,
        String initialLocationDescription,
        Double initialLocationLatitude,
        Double initialLocationLongitude
    ) {
        this.controller = mainView.getController();
        
        if (!Utils.isStringNullOrEmpty(initialLocationDescription)) {
            this.selectedLocationDescription = initialLocationDescription;
        }
        // A coordinate of exactly 0 is treated like null. Latitude and longitude are checked
        // separately, so an input of latitude 0 with longitude 12.5 keeps only the longitude.
        if (initialLocationLatitude != null && 0 != initialLocationLatitude) {
            this.selectedLocationLatitude = initialLocationLatitude;
        }
        if (initialLocationLongitude != null && 0 != initialLocationLongitude) {
            this.selectedLocationLongitude = initialLocationLongitude;
        }
        
        // selectLocationViewId must name a MapLocationSelectionView inside rootView. Any other
        // view type makes this cast throw ClassCastException.
        this.selectLocationView = (MapLocationSelectionView) rootView.findViewById(selectLocationViewId);
        this.selectLocationView.init(mainView.getController().getMainActivity());
        
        this.selectLocationView.setOnClickSelectLocationRunnable(new Runnable() {
            @Override
            public void run() {
                AndroidUtils.hideSoftKeyboard(mainView.getController().getMainActivity(), rootView);
                
                // The sub page's positionSelected callback sends the chosen description and
                // coordinates back through setSelectedLocation, so the view refreshes together
                // with the fields.
                parentPage.openPage(new SelectMapLocationSubPage(mainView) {
                    @Override
                    protected void positionSelected(String locationDescription, double latitude, double longitude) {
                        UIMapLocationInfo.this.setSelectedLocation(locationDescription, latitude, longitude);
                    }
                });
                
            }
        });
        
        this.selectLocationView.setOnClickUnSelectLocationRunnable(new Runnable() {
            @Override
            public void run() {
                UIMapLocationInfo.this.setSelectedLocation(null, null, null);
            }
        });
        
        // This runs even when all three values are null, so the view always starts from the
        // normalised initial state.
        this.setSelectedLocation(
            this.selectedLocationDescription,
            this.selectedLocationLatitude,
            this.selectedLocationLongitude
        );
    }

    public String getSelectedLocationDescription() {
        return selectedLocationDescription;
    }

    public Double getSelectedLocationLatitude() {
        return selectedLocationLatitude;
    }

    public Double getSelectedLocationLongitude() {
        return selectedLocationLongitude;
    }
    
    /**
     * Forwards to the view's kill; no other field of this object holds anything to release.
     */
    public void kill() {
        this.selectLocationView.kill();
    }

    /**
     * Each part may be null. The fields are written before the view is updated, so the getters
     * already return the new values while the view's setSelectedLocation runs.
     */
    public void setSelectedLocation(String newSelectedLocationDescription, Double newSelectedLocationLatitude, Double newSelectedLocationLongitude) {
        this.selectedLocationDescription = newSelectedLocationDescription;
        this.selectedLocationLatitude = newSelectedLocationLatitude;
        this.selectedLocationLongitude = newSelectedLocationLongitude;
        
        this.selectLocationView.setSelectedLocation(
            this.controller,
            newSelectedLocationDescription,
            newSelectedLocationLatitude,
            newSelectedLocationLongitude
        );
    }
    
    public void setSelectionButtonEnabled(boolean enabled) {
        this.selectLocationView.setSelectionButtonEnabled(enabled);
    }
    
}
