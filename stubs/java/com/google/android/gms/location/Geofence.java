// Stand-in for Google Play services' Geofence: a fence is known by its request id only.
package com.google.android.gms.location;

public interface Geofence {
	String getRequestId();

	public static final class Builder {
		private String requestId;

		public Builder setRequestId(String requestId) {
			this.requestId = requestId;
			return this;
		}

		public Builder setTransitionTypes(int transitionTypes) {
			return this;
		}

		public Builder setCircularRegion(double latitude, double longitude, float radius) {
			return this;
		}

		public Builder setExpirationDuration(long durationMillis) {
			return this;
		}

		public Geofence build() {
			final String id = requestId;
			return new Geofence() {
				@Override
				public String getRequestId() {
					return id;
				}
			};
		}
	}
}
