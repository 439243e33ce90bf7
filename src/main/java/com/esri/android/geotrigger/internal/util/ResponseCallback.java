package com.esri.android.geotrigger.internal.util;

import org.json.JSONObject;

/**
 * Used to return the results of an HTTP request.
 */
public interface ResponseCallback {
	/**
	 * Called when the request was performed successfully.
	 *
	 * @param response The response to the request.
	 */
	void onSuccess(final JSONObject response);

	/**
	 * Called when an error occurred while processing the HTTP request.
	 *
	 * @param response The error response.
	 * @param code     The HTTP response code.
	 */
	void onError(final JSONObject response, int code);

	/**
	 * Called when the request could not be performed at all.
	 *
	 * @param t The exception detailing the failure.
	 */
	void onFailure(final Throwable t);
}
