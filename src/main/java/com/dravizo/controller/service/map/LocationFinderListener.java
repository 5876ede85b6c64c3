/*
 * Callback contract for receiving each new location fix.
 */
package com.dravizo.controller.service.map;

import android.location.Location;

public interface LocationFinderListener {

    void locationUpdated(Location _newLocationData);

}
