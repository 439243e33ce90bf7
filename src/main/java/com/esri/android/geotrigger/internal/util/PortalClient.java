package com.esri.android.geotrigger.internal.util;

import android.content.Context;

import java.util.Map;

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
		PortaletteClient.post(context, clientId, HttpUtils.baseUrl() + "sharing/" + path, payload, callback);
	}
}
