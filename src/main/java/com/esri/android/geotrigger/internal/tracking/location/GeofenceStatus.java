package com.esri.android.geotrigger.internal.tracking.location;

/**
 * Status codes of the Play services geofence callbacks.
 */
public final class GeofenceStatus {
	public static final int SUCCESS = 0;

	private GeofenceStatus() {
	}
}
