package com.esri.android.geotrigger.internal.tracking;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.esri.android.geotrigger.internal.util.GeotriggerUtils;

import org.json.JSONObject;

/**
 * Base of the location trackers driven by the GeotriggerService. It holds the current tracking
 * profile ("off" until one is applied) and reaches the service through intents.
 */
public abstract class AbstractTracker {
	protected Context context;
	protected Class serviceClass;
	protected String profile = "off";
	/** Created by subclasses on the thread that schedules work. */
	protected Handler handler;

	public AbstractTracker(Context context, Class serviceClass) {
		this.context = context;
		this.serviceClass = serviceClass;
	}

	public Context getContext() {
		return context;
	}

	public Class getServiceClass() {
		return serviceClass;
	}

	public String getTrackingProfile() {
		return profile;
	}

	/**
	 * @return whether the profile was valid and differs from the current one
	 */
	public boolean setTrackingProfile(String newProfile) {
		return applyProfile(newProfile);
	}

	/**
	 * Stores a valid, changed profile; "off" also stops tracking. Subclasses start their requests
	 * for the other profiles.
	 */
	public boolean applyProfile(String newProfile) {
		if (!GeotriggerUtils.changeTrackingProfile(newProfile, profile)) {
			return false;
		}
		profile = newProfile;
		if ("off".equals(profile)) {
			stopTracking();
		}
		return true;
	}

	/** Cancels everything scheduled on the handler. */
	public void stopTracking() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/** Stops tracking when the service ends; the profile is kept for a relaunch. */
	public void shutdown() {
		stopTracking();
	}

	public void requestOnDemandLocation() {
		requestFineLocation();
	}

	/** Passes the server's answer to a location upload (hop and nearby regions) to the tracker. */
	public void updateFromResponse(JSONObject response) {
		applyServerConfig(response);
	}

	/** Sends an intent to the tracker's service. */
	public void dispatchIntent(Intent intent) {
		context.startService(intent);
	}

	public abstract void requestFineLocation();

	public abstract long getInterval();

	public abstract void applyServerConfig(JSONObject config);
}
