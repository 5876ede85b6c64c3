/*
 * Stores the latest location pushed to it so callers can read it on demand.
 */
package com.dravizo.controller.service.map;

import android.location.Location;

public class LocationFinderResultGetter implements LocationFinderListener {

    /**
     * Stays null until the first update arrives.
     */
    private Location lastResult;

    @Override
    public void locationUpdated(Location _newLocationData) {
        this.lastResult = _newLocationData;
    }

    /**
     * @return the lastResult
     */
    public Location getLastResult() {
        return this.lastResult;
    }

}
