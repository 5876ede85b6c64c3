/*
 * Relays each location it receives to every listener registered with it, so one update reaches all
 * subscribers.
 */
package com.dravizo.controller.service.map;

import android.location.Location;

import com.dravizo.utils.EventFireer;

public class LocationFinderFireer extends EventFireer<LocationFinderListener> implements LocationFinderListener {

    @Override
    public void locationUpdated(Location _newLocationData) {
        for (LocationFinderListener listener : this.getListeners()) {
            listener.locationUpdated(_newLocationData);
        }
    }

}
