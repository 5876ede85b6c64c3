package com.dravizo.controller.service.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.RequiresPermission;

/**
 * Wraps the system LocationManager with one listener per provider, network and GPS, so each
 * provider's fixes are cached separately and fanned out to its own set of LocationFinderListeners.
 */
public class LocationFinder {

    private final LocationManager locationManager;
    private final LocationFinderFireer networkFireer;
    private final LocationFinderFireer gpsFireer;

    // Using two LocationListeners because we want them to behave differently
    // (set the lastReturnedLocation differently depending on the result from which provider)
    private final LocationListener networkProviderListener;
    private final LocationListener gpsProviderListener;

    private boolean networkProviderListenerEnabled = false;
    private boolean gpsProviderListenerEnabled = false;

    private Location lastReturnedLocationFromNetwork;
    private Location lastReturnedLocationFromGPS;

    /**
     * Instantiates a new LocationFinder.
     *
     * @param _context the context
     */
    public LocationFinder(Context _context) {
        this.locationManager = (LocationManager) _context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        this.networkFireer = new LocationFinderFireer();
        this.gpsFireer = new LocationFinderFireer();

        this.networkProviderListener = new LocationListener() {
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) { }
            @Override
            public void onProviderEnabled(String provider) {}
            @Override
            public void onProviderDisabled(String provider) { }
            @Override
            public void onLocationChanged(Location location) {
                locationChangedFromNetworkProvider(location);
            }
        };

        this.gpsProviderListener = new LocationListener() {
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) { }
            @Override
            public void onProviderEnabled(String provider) {}
            @Override
            public void onProviderDisabled(String provider) { }
            @Override
            public void onLocationChanged(Location location) {
                locationChangedFromGPSProvider(location);
            }
        };
    }

    /**
     * Called by the network provider when a new location is received.
     *
     * @param _location the new location
     */
    private void locationChangedFromNetworkProvider(Location _location) {
        // Listeners are notified before the cache is updated.
        this.networkFireer.locationUpdated(_location);
        this.lastReturnedLocationFromNetwork = _location;
    }

    /**
     * Called by the GPS provider when a new location is received.
     *
     * @param _location the new location
     */
    private void locationChangedFromGPSProvider(Location _location) {
        this.gpsFireer.locationUpdated(_location);
        this.lastReturnedLocationFromGPS = _location;
    }

    /**
     * Sets the location listener enabled by registering or unregistering the callbacks from location provider.
     *
     * @param _enabled true to enable (register), false to disable (unregister)
     */
    @RequiresPermission(anyOf = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"})
    private void setNetworkLocationListenerEnabled(boolean _enabled) {
        // Returns early when the state is unchanged, so the same listener is never registered
        // twice and removeUpdates is never called when nothing is registered.
        if (_enabled == this.networkProviderListenerEnabled) {
            return;
        }
        this.networkProviderListenerEnabled = _enabled;

        if (_enabled) {
            //noinspection MissingPermission
            this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this.networkProviderListener);
        }
        else {
            this.locationManager.removeUpdates(this.networkProviderListener);
        }
    }

    /**
     * Sets the location listener enabled by registering or unregistering the callbacks from location provider.
     *
     * @param _enabled true to enable (register), false to disable (unregister)
     */
    @RequiresPermission(anyOf = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"})
    private void setGPSLocationListenerEnabled(boolean _enabled) {
        if (_enabled == this.gpsProviderListenerEnabled) {
            return;
        }
        this.gpsProviderListenerEnabled = _enabled;

        if (_enabled) {
            //noinspection MissingPermission
            this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this.gpsProviderListener);
        }
        else {
            this.locationManager.removeUpdates(this.gpsProviderListener);
        }
    }

    /**
     * Register a location listener using a defined criteria and a LocationFinderListener.
     */
    @RequiresPermission(anyOf = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"})
    public void requestLocationUpdates(int requestType, LocationFinderListener listener) {
        Location lastKnownLocation;
        // Request types: 0 starts GPS and replays nothing. 1 starts GPS and replays the last GPS
        // fix. 2 starts both providers and replays the last GPS fix, or the network fix if there
        // is no GPS fix. Any other value returns without adding the listener.
        switch (requestType) {
            case 0:
                this.gpsFireer.addListener(listener);
                this.setGPSLocationListenerEnabled(true);
                return;
            case 1:
                this.gpsFireer.addListener(listener);
                this.setGPSLocationListenerEnabled(true);
                lastKnownLocation = this.lastReturnedLocationFromGPS;
                break;
            case 2:
                this.networkFireer.addListener(listener);
                // In mode 2 the listener sits in both fireers, so it receives fixes from both
                // providers, interleaved.
                this.gpsFireer.addListener(listener);
                this.setNetworkLocationListenerEnabled(true);
                this.setGPSLocationListenerEnabled(true);
                lastKnownLocation = (this.lastReturnedLocationFromGPS != null) ? this.lastReturnedLocationFromGPS : this.lastReturnedLocationFromNetwork;
                break;
            default:
                return;
        }

        // Using last known location if available
        if (lastKnownLocation != null) {
            listener.locationUpdated(lastKnownLocation);
        }
    }

    /**
     * Removes the location updates for a location listener.
     */
    public void removeUpdates(LocationFinderListener listener) {
        // The listener is removed from both fireers because mode 2 adds it to both.
        this.networkFireer.removeListener(listener);
        this.gpsFireer.removeListener(listener);

        // A provider is unregistered only once its fireer has no listeners left. Throwable is
        // caught so that a failure while disabling the network provider does not stop the GPS
        // provider from being disabled.
        if (this.networkFireer.getListeners().size() == 0) {
            try {
                this.setNetworkLocationListenerEnabled(false);
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (this.gpsFireer.getListeners().size() == 0) {
            try {
                this.setGPSLocationListenerEnabled(false);
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

}
