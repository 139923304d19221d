/*
 * Reads a last known location synchronously into a one-element array that the caller owns,
 * preferring GPS and falling back to the network provider.
 */
package app.event.tasks.util;

import android.location.Location;
import android.location.LocationManager;

/**
 * Puts the device's last known location, from GPS or else from the network, into the caller's
 * slot. The caller checks the location permissions first.
 */
public class LocationFetcher {

    public final Location[] slot;
    public final LocationManager locationManager;

    public LocationFetcher(Location[] slot, LocationManager locationManager) {
        this.slot = slot;
        this.locationManager = locationManager;
    }

    /**
     * Fills slot[0] before it returns; it stays null when neither provider knows a location.
     */
    public void start() {
        // getLastKnownLocation throws a SecurityException when the location permissions are
        // missing.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            // The network fix is used only when GPS has none, however old the GPS fix is.
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        slot[0] = location;
    }
}
