package com.esri.android.geotrigger.internal.tracking;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.esri.android.geotrigger.internal.util.GTLog;
import com.esri.android.geotrigger.internal.util.GeotriggerUtils;

import org.json.JSONObject;

/**
 * Tracker for devices without Play services: Android's LocationManager, no geofences. Fine uses
 * GPS every 5 s, adaptive the network provider every 30 s and rough every 15 minutes; every fix is
 * uploaded.
 */
public final class LegacyLocationTracker extends AbstractTracker {
	private final LocationManager locationManager;
	private long interval = 0;

	private final LocationListener trackingListener = new SimpleListener() {
		@Override
		public void onLocationChanged(Location location) {
			GeotriggerUtils.broadcastLocationAndScheduleUpload(LegacyLocationTracker.this, location);
		}
	};

	private final LocationListener onDemandListener = new SimpleListener() {
		@Override
		public void onLocationChanged(Location location) {
			locationManager.removeUpdates(this);
			GeotriggerUtils.broadcastOnDemandLocation(LegacyLocationTracker.this, location);
		}
	};

	public LegacyLocationTracker(Context context, Class serviceClass) {
		super(context, serviceClass);
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public boolean applyProfile(String newProfile) {
		if (!super.applyProfile(newProfile)) {
			return false;
		}
		if (!"off".equals(profile)) {
			locationManager.removeUpdates(trackingListener);
			boolean fine = "fine".equals(profile);
			interval = fine ? 5000L : "adaptive".equals(profile) ? 30000L : 900000L;
			try {
				locationManager.requestLocationUpdates(fine ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER,
						interval, 0, trackingListener, Looper.getMainLooper());
			} catch (RuntimeException e) {
				GTLog.logError("LegacyLocationTracker", "Error while requesting location updates:", e);
			}
		}
		return true;
	}

	@Override
	public void stopTracking() {
		super.stopTracking();
		locationManager.removeUpdates(trackingListener);
	}

	@Override
	public void requestFineLocation() {
		try {
			locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, onDemandListener, Looper.getMainLooper());
		} catch (RuntimeException e) {
			GTLog.logError("LegacyLocationTracker", "Error while requesting a single location update:", e);
		}
	}

	@Override
	public long getInterval() {
		return interval;
	}

	@Override
	public void applyServerConfig(JSONObject config) {
		// Hop and nearby regions need geofences, which only the Play services tracker has.
	}

	private abstract static class SimpleListener implements LocationListener {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}
}
