package com.esri.android.geotrigger.internal.tracking.location;

import java.lang.reflect.InvocationTargetException;

/**
 * Builds a Play services Geofence through reflection.
 */
public class Geofence {
	/** Fences never expire; they are removed by the tracker. */
	public static final long DEFAULT_EXPIRATION = -1L;
	public static final int TRANSITION_ENTER = 1;
	public static final int TRANSITION_EXIT = 2;

	private final Object geofence;

	private Geofence(Object geofence) {
		this.geofence = geofence;
	}

	Object getGeofence() {
		return geofence;
	}

	public static class Builder {
		private final Object builder;

		public Builder() throws ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
			builder = Class.forName(LocationClient.GMS_LOCATION + "Geofence$Builder").getConstructor().newInstance();
		}

		public Builder setRequestId(String requestId) throws IllegalAccessException, InvocationTargetException {
			LocationClient.call(builder.getClass(), builder, "setRequestId", requestId);
			return this;
		}

		public Builder setTransitionTypes(int transitions) throws IllegalAccessException, InvocationTargetException {
			LocationClient.call(builder.getClass(), builder, "setTransitionTypes", transitions);
			return this;
		}

		public Builder setCircularRegion(double latitude, double longitude, float radius) throws IllegalAccessException, InvocationTargetException {
			LocationClient.call(builder.getClass(), builder, "setCircularRegion", latitude, longitude, radius);
			return this;
		}

		public Builder setExpirationDuration(long millis) throws IllegalAccessException, InvocationTargetException {
			LocationClient.call(builder.getClass(), builder, "setExpirationDuration", millis);
			return this;
		}

		public Geofence build() throws IllegalAccessException, InvocationTargetException {
			return new Geofence(LocationClient.call(builder.getClass(), builder, "build"));
		}
	}
}
