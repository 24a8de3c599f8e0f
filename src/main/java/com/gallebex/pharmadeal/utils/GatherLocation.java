/*
 * Reads only the cached fixes of the GPS and network providers and keeps the more recent one, so
 * the call never waits; a missing permission is logged and becomes null.
 */
package com.gallebex.pharmadeal.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Gives the last known device location without waiting for a new fix, so it can run on any
 * thread.
 */
public class GatherLocation {

	/**
	 * Returns the newer of the last GPS and network fixes, or null when there is none or the
	 * location permission is missing.
	 */
	public Location getLocation(Context context) {
		try {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			Location network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			// With no GPS fix the network fix is returned as it is, so null comes back when both
			// are missing.
			if (gps == null) {
				return network;
			}
			// Ties go to GPS: at 5000 ms each, 5000 > 5000 is false. With GPS at 1000 and network
			// at 2000, the network fix is returned.
			if (network != null && network.getTime() > gps.getTime()) {
				return network;
			}
			return gps;
		} catch (SecurityException e) {
			Utils.logE(e.toString());
			return null;
		}
	}
}
