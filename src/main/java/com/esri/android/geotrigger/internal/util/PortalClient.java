package com.esri.android.geotrigger.internal.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A lightweight client for the portal's OAuth2 routes (device registration, token refresh).
 */
public class PortalClient {

	/**
	 * Sends a form request to the portal on the calling thread.
	 *
	 * @param clientId The client ID to send with the request.
	 * @param path     The portal path, such as "oauth2/token".
	 * @param payload  An optional payload to include in the request.
	 * @param callback The callback to return the results to.
	 */
	public static void request(final Context context, final String clientId, final String path,
							   final Map<String, String> payload, final ResponseCallback callback) {
		final Map<String, String> params = (payload != null) ? payload : new HashMap<String, String>();
		params.put("client_id", clientId);
		params.put("f", "json");

		HttpUtils.postForm(context, HttpUtils.baseUrl() + "sharing/" + path, params, null, new ResponseCallback() {
			@Override
			public void onSuccess(final JSONObject response) {
				// The portal reports some errors inside a 200 body.
				final JSONObject error = response.optJSONObject("error");
				if (error != null) {
					callback.onError(response, error.optInt("code", 400));
				} else {
					callback.onSuccess(response);
				}
			}

			@Override
			public void onError(final JSONObject response, int code) {
				callback.onError(response, code);
			}

			@Override
			public void onFailure(Throwable t) {
				callback.onFailure(t);
			}
		});
	}
}
