package com.esri.android.geotrigger;

import org.json.JSONObject;

/**
 * Receives the result of one request to the Geotrigger API.
 */
public interface GeotriggerApiListener {
	public void onSuccess(JSONObject response);

	public void onFailure(Throwable error);
}
