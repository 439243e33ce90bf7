package com.esri.android.geotrigger.internal.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.esri.android.geotrigger.internal.GeotriggerSharedPreferences;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that run HTTP requests on the calling thread. Results come back only through the
 * ResponseCallback, never as a return value.
 */
public final class HttpUtils {
	/**
	 * Base URL under which the Geotrigger API ("geotrigger/"), the portal ("sharing/") and the
	 * portalette ("portalette/") are reached: the "geotrigger.base.url" system property, else the
	 * local stand-in server.
	 */
	public static String baseUrl() {
		return System.getProperty("geotrigger.base.url", "http://127.0.0.1:18080/");
	}

	/**
	 * Performs an HTTP POST request to the given URL with the specified data as a JSON encoded body.
	 *
	 * @param url      The URL to perform the HTTP request against.
	 * @param data     An optional data body if applicable. May be <code>null</code>.
	 * @param headers  Optional HTTP headers. May be <code>null</code>.
	 * @param callback The callback to return the results to.
	 */
	public static void postJson(final Context context,
								final String url,
								final JSONObject data,
								final Header[] headers,
								final ResponseCallback callback) {
		HttpURLConnection connection = null;
		// Five-character tag that ties together all log lines of one request.
		final String tag = RandomStrings.randomString(5);
		try {
			/* Open a new connection and set default headers. */
			connection = openConnection(context, url, null, headers);
			connection.setRequestMethod("POST");
			// Required so that getOutputStream can be used to write the request body.
			connection.setDoOutput(true);

			/* Set the outbound data type to JSON. */
			connection.setRequestProperty("Content-Type", "application/json");

			/* Perform the request. */
			executeRequest(context, tag, connection, (data != null) ? data.toString() : "{}", callback);
		} catch (Exception e) {
			// Any exception, including IOException or JSONException from executeRequest, is
			// wrapped and reported as onFailure. An exception thrown inside the callback itself
			// also ends up here.
			GTLog.logError(HttpUtils.class.getSimpleName(), String.format("[%s] Request failed!", tag), e);
			callback.onFailure(new Exception(e));
		} finally {
			// This runs after both success and failure. The connection is null only if
			// openConnection threw.
			if (connection != null) /* Close the connection */
				connection.disconnect();
		}
	}

	/**
	 * Performs an HTTP POST request to the given URL with the specified key-value pairs. Effectively this is like
	 * submitting an HTML form.
	 *
	 * @param url      The URL to perform the HTTP request against.
	 * @param data     An optional data body if applicable. May be <code>null</code>.
	 * @param headers  Optional HTTP headers. May be <code>null</code>.
	 * @param callback The callback to return the results to.
	 */
	public static void postForm(final Context context,
								final String url,
								final Map<String, String> data,
								final Header[] headers,
								final ResponseCallback callback) {
		HttpURLConnection connection = null;
		final String tag = RandomStrings.randomString(5);
		try {
			/* Open a new connection and set default headers. */
			connection = openConnection(context, url, null, headers);
			connection.setRequestMethod("POST");
			// A null map sends an empty body, not an omitted one.
			connection.setDoOutput(true);

			/* Set the outbound data type to a URL encoded form. */
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			/* Perform the request. */
			executeRequest(context, tag, connection, (data != null) ? buildQueryString(data) : "", callback);
		} catch (Exception e) {
			GTLog.logError(HttpUtils.class.getSimpleName(), String.format("[%s] Request failed!", tag), e);
			callback.onFailure(new Exception(e));
		} finally {
			if (connection != null) /* Close the connection */
				connection.disconnect();
		}
	}

	/**
	 * Executes an HTTP request for the specified connection and any given data.
	 *
	 * @param connection The open connection to use.
	 * @param data       The encoded request body to send for POST requests.
	 * @param callback   A {@link ResponseCallback} to return the results to.
	 *
	 * @throws IOException   If the request could not be performed for any reason.
	 * @throws JSONException If the JSON response could not be parsed.
	 */
	private static void executeRequest(final Context context,
									   final String tag,
									   final HttpURLConnection connection,
									   final String data,
									   final ResponseCallback callback)
			throws IOException, JSONException {

		GTLog.logVerbose(HttpUtils.class.getSimpleName(), String.format("[%s] Executing new API request.", tag));
		// With no active network nothing is sent, and the failure goes to the callback instead of
		// being thrown.
		if (!isNetworkAvailable(context)) {
			GTLog.logVerbose(HttpUtils.class.getSimpleName(),
					String.format("[%s] Request failed! No active network connection.", tag));
			callback.onFailure(new Exception("No active network connection!"));
		} else {
			/* Write the request body for POST requests. */
			GTLog.logVerbose(HttpUtils.class.getSimpleName(),
					String.format("[%s] Sending request to '%s'.", tag, connection.getURL()));
			// Only POST writes a body. openConnection leaves the method at the default GET.
			if (connection.getRequestMethod().equals("POST")) {
				GTLog.logVerbose(HttpUtils.class.getSimpleName(), String.format("[%s] Request body: %s", tag, data));
				final DataOutputStream ds = new DataOutputStream(connection.getOutputStream());
				// The body is sent as UTF-8, so text beyond ASCII arrives whole.
				ds.write(data.getBytes("UTF-8"));
				ds.flush();
				ds.close();
			}

			/* Read the response and attempt to parse it. */
			InputStream is;
			// getInputStream throws for error status codes, so the body is then read from the
			// error stream instead.
			try {
				is = connection.getInputStream();
			} catch (IOException e) {
				is = connection.getErrorStream();
			}
			// A null error stream means there was no body to read.
			if (is == null) throw new IOException("Request timed out!");

			final String response = readStream(is);
			// An empty body becomes an empty JSONObject. A non-JSON body throws JSONException,
			// which the caller reports as onFailure.
			final JSONObject json = (TextUtils.isEmpty(response)) ? new JSONObject() : new JSONObject(response);

			/* Return the JSON payload as a success or an error depending on the status code. */
			final int responseCode = connection.getResponseCode();
			GTLog.logVerbose(HttpUtils.class.getSimpleName(),
					String.format("[%s] Request completed with status '%d'.", tag, responseCode));
			// Every status other than exactly 200, including other 2xx codes, is delivered as
			// onError.
			if (responseCode != 200) {
				callback.onError(json, responseCode);
			} else {
				GTLog.logVerbose(HttpUtils.class.getSimpleName(), String.format("[%s] Response body: '%s'.", tag,
						response));
				GTLog.logVerbose(HttpUtils.class.getSimpleName(), String.format("[%s] Request was successful!", tag));
				callback.onSuccess(json);
			}
		}
	}

	/**
	 * Reads the content of the specified {@link InputStream} and returns it as a String.
	 *
	 * @param is The {@link InputStream} to read.
	 *
	 * @return The body of the {@link InputStream} as a <code>String</code>.
	 *
	 * @throws IOException If the stream cannot be read for any reason.
	 */
	private static String readStream(final InputStream is) throws IOException {
		// Uses the platform default charset. readLine drops line breaks, so lines are joined
		// without separators.
		final BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		final StringBuilder builder = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			builder.append(line);
		}
		reader.close();

		return builder.toString();
	}

	/**
	 * Builds a query string in the from of '<code>&key=value</code>' for each given pair.
	 *
	 * @param pairs A key-value pairs mapping used to construct the query string.
	 *
	 * @return A properly formatted query string for the key-value pairs. Returns an empty string if <code>pairs</code>
	 * is <code>null</code> or empty.
	 */
	public static String buildQueryString(final Map<String, String> pairs) {
		// Example: {a=1, b="x y"} gives "a=1&b=x+y". Pair order follows the map's iteration order.
		String query = "";
		if (pairs != null && !pairs.isEmpty()) {
			/* Iterate through each query param. */
			String temp = "";
			for (final Map.Entry<String, String> entry : pairs.entrySet()) {
				// The one-argument encode uses the platform default encoding. A null key or value
				// throws.
				temp += String.format("&%s=%s", URLEncoder.encode(entry.getKey()), URLEncoder.encode(entry.getValue()));
			}
			// Drops the leading '&' added before the first pair.
			query = temp.substring(1);
		}

		return query;
	}

	/**
	 * @param context An Android {@link Context}.
	 *
	 * @return Whether the device currently has a network connection.
	 */
	public static boolean isNetworkAvailable(final Context context) {
		// Returns false when there is no ConnectivityManager or no active network.
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork != null) return activeNetwork.isConnected();
		}
		return false;
	}

	/**
	 * Creates an {@link HttpURLConnection} to the specified URL.
	 *
	 * @param url     The URL to open a connection to.
	 * @param params  Optional query parameters to append to the URL as a GET request.
	 * @param headers Optional HTTP headers to append to the request.
	 *
	 * @return An {@link HttpURLConnection} to the specified URL.
	 *
	 * @throws IOException If the connection could not be opened.
	 */
	private static HttpURLConnection openConnection(final Context context,
													final String url,
													final Map<String, String> params,
													final Header[] headers)
			throws IOException, NoSuchAlgorithmException, KeyManagementException, InvalidKeySpecException {
		/* Add the GET query parameters to the URL if applicable. */
		String targetUrl = url;
		if (params != null) {
			final String query = buildQueryString(params);
			// Appended with '?', so the url must not already carry a query string.
			if (!TextUtils.isEmpty(query)) targetUrl += '?' + query;
		}

		/* Instantiate a new connection to the URL. */
		final HttpURLConnection connection = (HttpURLConnection) new URL(targetUrl).openConnection();
		connection.setUseCaches(false);
		// Connect timeout is 5 s and read timeout is 15 s.
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(15000);

		/* Determine if certificate pinning should be configured. */
		if (connection instanceof HttpsURLConnection /* Only HTTPS connections. */
				&& connection.getURL().getHost().contains("geotrigger.arcgis.com") /* Only geotrigger.arcgis.com hosts. */
				&& GeotriggerSharedPreferences.isSslCertPinningEnabled(context)) {
			// The single pinned trust manager replaces the default ones. Null key managers and
			// null random source mean defaults.
			final TrustManager[] certs = new TrustManager[1];
			certs[0] = new PinnedCertificateTrustManager();
			final SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, certs, null);
			((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
		}

		/* Set the user agent header to this SDK. */
		connection.setRequestProperty("User-Agent", "Geotrigger-SDK-Android");

		/* Set all given HTTP headers (if applicable). */
		if (headers != null) {
			for (final Header header : headers) {
				// Applied after User-Agent, so a caller header with the same name replaces it.
				connection.setRequestProperty(header.getName(), header.getValue());
			}
		}

		return connection;
	}
}
