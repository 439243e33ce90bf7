package com.esri.android.geotrigger.internal.tracking.location;

import java.lang.reflect.InvocationTargetException;

/**
 * Builds a Play services LocationRequest through reflection.
 */
public class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	private final Object request;

	public LocationRequest() throws ClassNotFoundException, IllegalAccessException, InvocationTargetException {
		Class<?> type = Class.forName(LocationClient.GMS_LOCATION + "LocationRequest");
		request = LocationClient.call(type, null, "create");
	}

	public LocationRequest setPriority(int priority) throws IllegalAccessException, InvocationTargetException {
		LocationClient.call(request.getClass(), request, "setPriority", priority);
		return this;
	}

	public LocationRequest setInterval(long millis) throws IllegalAccessException, InvocationTargetException {
		LocationClient.call(request.getClass(), request, "setInterval", millis);
		return this;
	}

	public LocationRequest setFastestInterval(long millis) throws IllegalAccessException, InvocationTargetException {
		LocationClient.call(request.getClass(), request, "setFastestInterval", millis);
		return this;
	}

	Object getRequest() {
		return request;
	}
}
