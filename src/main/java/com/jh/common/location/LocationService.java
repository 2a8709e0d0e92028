package com.jh.common.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Position updates from android.location.LocationManager, on every enabled provider but the
 * passive one, delivered on the main thread until the listener is unregistered.
 */
public class LocationService {

	private static final LocationService instance = new LocationService();

	private LocationManager manager;
	private final Map<JHLocationListener, LocationListener> listeners = new HashMap<JHLocationListener, LocationListener>();

	public static LocationService getInstance() {
		return instance;
	}

	/**
	 * Registers listener for updates at least minTime ms and minDistance m apart; the last known
	 * location, if any, is delivered at once. option is not used.
	 */
	public synchronized void registerListener(Context context, Object option, int minTime, int minDistance,
			final JHLocationListener listener) {
		if (listeners.containsKey(listener)) {
			return;
		}
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		LocationListener androidListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new LocationInfo(location));
			}
		};
		listeners.put(listener, androidListener);
		Location last = null;
		for (String provider : manager.getProviders(true)) {
			if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				continue; // it repeats the fixes of the others
			}
			manager.requestLocationUpdates(provider, minTime, minDistance, androidListener, Looper.getMainLooper());
			Location l = manager.getLastKnownLocation(provider);
			if (l != null && (last == null || l.getTime() > last.getTime())) {
				last = l;
			}
		}
		if (last != null) {
			listener.onLocationChanged(new LocationInfo(last));
		}
	}

	public synchronized void unregisterListener(JHLocationListener listener) {
		LocationListener androidListener = listeners.remove(listener);
		if (androidListener != null) {
			manager.removeUpdates(androidListener);
		}
	}
}
