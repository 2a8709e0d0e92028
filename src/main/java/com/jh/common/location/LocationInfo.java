package com.jh.common.location;

import android.location.Location;

/**
 * A position fix.
 */
public class LocationInfo {

	private final double longitude;
	private final double latitude;

	LocationInfo(Location location) {
		longitude = location.getLongitude();
		latitude = location.getLatitude();
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}
}
