package com.esri.android.geotrigger.internal.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A lightweight client for the Portalette service.
 */
public class PortaletteClient {

	/**
	 * Sends a form request to the Portalette service.
	 *
	 * @param clientId The client ID to send with the request.
	 * @param path     The path to the portalette service to submit the request to.
	 * @param payload  An optional payload to include in the request.
	 * @param callback The callback to return the results to.
	 */
	public static synchronized void requestPortal(final Context context,
												  final String clientId,
												  final String path,
												  final Map<String, String> payload,
												  final ResponseCallback callback) {
		post(context, clientId, HttpUtils.baseUrl() + "portalette/" + path, payload, callback);
	}

	/**
	 * Sends a form request to a Portalette or portal URL: adds client_id and f=json, and turns an
	 * error inside a 200 body into onError.
	 */
	static void post(final Context context, final String clientId, final String url,
					 final Map<String, String> payload, final ResponseCallback callback) {
		/* Automatically provide the client_id parameter. */
		final Map<String, String> params = (payload != null) ? payload : new HashMap<String, String>();
		// A non-null payload map is modified in place. client_id and f overwrite any keys of the
		// same name, and f=json asks for a JSON reply.
		params.put("client_id", clientId);
		params.put("f", "json");

		/* Send a POST request. */
		HttpUtils.postForm(context, url, params, null,
				new ResponseCallback() {
					@Override
					public void onSuccess(final JSONObject response) {
						/* Check the response to see if there were any errors. */
						final JSONObject error = response.optJSONObject("error");
						// An error can arrive inside a 200 body. It is turned into onError, using
						// its code or 400 when the code is absent.
						if (error != null) {
							final int code = error.optInt("code", 400);
							callback.onError(response, code);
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
