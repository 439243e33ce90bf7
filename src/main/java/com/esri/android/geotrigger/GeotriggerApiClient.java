/*
 * Sends authenticated JSON POST requests to routes under the geotrigger path of the HTTP base URL
 * and reports results to a GeotriggerApiListener on the main thread. runRequest checks the stored
 * device and the network on the calling thread, builds fourteen headers, wraps the listener with a
 * main-looper Handler and hands the work to the shared executor, where sendRequest runs.
 * sendRequest refreshes the access token when it has expired or when the server answers with error
 * code 498, rewrites the Authorization header in the shared header array and calls itself again.
 * Carrier name and Play services availability are cached in static fields shared by all requests.
 */
package com.esri.android.geotrigger;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.esri.android.geotrigger.internal.GeotriggerSharedPreferences;
import com.esri.android.geotrigger.internal.PortalDevice;
import com.esri.android.geotrigger.internal.util.GTLog;
import com.esri.android.geotrigger.internal.util.GeotriggerUtils;
import com.esri.android.geotrigger.internal.util.HttpUtils;
import com.esri.android.geotrigger.internal.util.ResponseCallback;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * Client used for making requests to the Geotrigger API.
 */
public final class GeotriggerApiClient {
  private static String logTag = GeotriggerApiClient.class.getSimpleName();
  /**
   * Null until the first request asks for it, then holds the result so the Play services check
   * runs once per process.
   */
  private static Boolean googlePlayAvailable = null;
  /**
   * Cached carrier name. It is filled again on each request while it is null or empty, because
   * isEmpty treats both the same way.
   */
  private static String carrierName = null;
  
  private GeotriggerApiClient() {
    //Do nothing. Just prevent instantiation
  }
  
  /**
   * Runs a request to the given route on the Geotrigger API.
   * 
   * @param context Application's context object
   * @param route Path on the geotrigger.arcgis.com server
   * @param listener Listener for the JSON response from the Geotrigger API
   */
  public static void runRequest(Context context, String route, GeotriggerApiListener listener) {
    // Delegates with null parameters. What the POST body becomes in that case is left to
    // HttpUtils.postJson.
    runRequest(context, route, null, listener);
  }
  
  /**
   * Runs a request with the given parameters to the given route on the Geotrigger API.
   * 
   * @param context Application's context object
   * @param route Path on the geotrigger.arcgis.com server
   * @param params JSON parameters for the request
   * @param listener Listener for the JSON response from the Geotrigger API
   */
  public static void runRequest(Context context, String route, JSONObject params, GeotriggerApiListener listener) {
    // These checks run on the calling thread. When the device is missing or invalid, or no network
    // is present, the listener is called directly here, not through the main-thread wrapper.
    final PortalDevice device = loadValidDevice(context);
    if (device == null) {
      GTLog.logError(logTag, "Cannot perform Geotrigger API request. Device is not registered or is invalid.");
      listener.onFailure(new Exception("Cannot perform Geotrigger API request. Device is not registered or is invalid."));
    } else if (!HttpUtils.isNetworkAvailable(context)) {
      GTLog.logError(logTag, "Cannot perform Geotrigger API request. No available network connection.");
      listener.onFailure(new Exception("Cannot perform Geotrigger API request. No available network connection."));
    } else {      
      // Slot 0 must stay Authorization. sendRequest overwrites headers[0] after a token refresh
      // and resends this same array, so reordering the headers would replace the wrong one.
      final Header[] headers = new Header[14];
      headers[0] = new BasicHeader("Authorization", String.format("Bearer %s", device.getAccessToken()));
      headers[1] = new BasicHeader("X-GT-Device-Manufacturer", Build.MANUFACTURER);
      headers[2] = new BasicHeader("X-GT-Device-Hardware", Build.HARDWARE);
      headers[3] = new BasicHeader("X-GT-Device-Model", Build.MODEL);
      headers[4] = new BasicHeader("X-GT-Device-OS", "Android");
      headers[5] = new BasicHeader("X-GT-Device-Version", Build.VERSION.RELEASE);
      headers[6] = new BasicHeader("X-GT-Package-Name", context.getPackageName());
      headers[7] = new BasicHeader("X-GT-Package-Version", GeotriggerSharedPreferences.getPackageVersionFromManifest(context));
      headers[8] = new BasicHeader("X-GT-Client-Name", "geotrigger-sdk-android");
      headers[9] = new BasicHeader("X-GT-Client-Version", "1.0.2");
      headers[10] = new BasicHeader("X-GT-Build-Type", "release");
      // Both values come from static caches filled on first use, so later requests skip the system
      // lookups.
      headers[11] = new BasicHeader("X-GT-Carrier-Name", getCarrierName(context));
      headers[12] = new BasicHeader("X-GT-Google-Play-Services", isGooglePlayAvailable(context) ? "available" : "unavailable");
      headers[13] = new BasicHeader("X-GT-Cert-Pinning", GeotriggerSharedPreferences.isSslCertPinningEnabled(context) ? "1" : "0");
      // The Handler is bound to the main looper whatever thread calls runRequest, so every result
      // delivered through wrapped runs on the main thread.
      final GeotriggerApiListener wrapped = wrapForMainThread(new Handler(context.getMainLooper()), listener);
      // The POST runs as an executor task, and runRequest returns without waiting for it.
      GeotriggerUtils.executor.execute(new Runnable() {        
        @Override
        public void run() {
          sendRequest(context, route, headers, params, wrapped);
        }
      });
    }
  }
  
  /**
   * Static synchronized, so only one thread at a time runs this method for the whole class. The
   * device is loaded again because it may have changed while the task waited in the executor. If
   * it is now missing, the error is logged and reported to the listener.
   */
  private static synchronized void sendRequest(final Context context, final String route, final Header[] headers, final JSONObject params, final GeotriggerApiListener listener) {
    final PortalDevice device = loadValidDevice(context);
    if (device == null) {
      GTLog.logError(logTag, "Cannot perform Geotrigger API request. Device is not registered or is invalid.");
      listener.onFailure(new Exception("Cannot perform Geotrigger API request. Device is not registered or is invalid."));
    } else if (device.getExpiresAt() <= System.currentTimeMillis()) {
      // An expires-at value at or before the current clock time counts as expired, so the token is
      // refreshed before any POST is made. On success the new token replaces headers[0] and
      // sendRequest runs again, taking the class lock afresh. A refresh error reaches the listener
      // only as its HTTP status.
      device.refreshAccessToken(new ResponseCallback() {        
        @Override
        public void onSuccess(JSONObject response) {
          headers[0] = new BasicHeader("Authorization", String.format("Bearer %s", device.getAccessToken()));
          sendRequest(context, route, headers, params, listener);
        }
        
        @Override
        public void onFailure(Throwable failure) {
          listener.onFailure(failure);
        }
        
        @Override
        public void onError(JSONObject response, int status) {
          listener.onFailure(new Exception(String.format("Error '%d' while refreshing token", status)));
        }
      });
    } else {
      // Handles the POST result. A response with no "error" object is a success. An error with
      // code 498 triggers a token refresh and a retry. Any other code becomes a failure, including
      // a missing code, because optInt defaults it to 400.
      ResponseCallback responseCallback = new ResponseCallback() {
        
        @Override
        public void onSuccess(JSONObject response) {
          JSONObject error = response.optJSONObject("error");
          if (error != null) {
            if (error.optInt("code", 400) == 498) {
              // Expired token: refresh it and retry, reporting refresh errors through this callback
              final ResponseCallback requestCallback = this;
              ResponseCallback tokenRefreshCallback = new ResponseCallback() {
                
                @Override
                public void onSuccess(JSONObject response) {
                  headers[0] = new BasicHeader("Authorization", String.format("Bearer %s", device.getAccessToken()));
                  sendRequest(context, route, headers, params, listener);
                }
                
                @Override
                public void onFailure(Throwable failure) {
                  requestCallback.onFailure(failure);
                }
                
                @Override
                public void onError(JSONObject response, int status) {
                  requestCallback.onError(response, status);
                }
              };
              device.refreshAccessToken(tokenRefreshCallback);
            } else {
              // Joins every "message" value in the serialized response, nested ones included.
              // Example: for {"error":{"code":400,"message":"Bad route"}}, index points at the
              // quote before message, index + 10 is the opening quote of the value, and the
              // closing quote is searched for from index + 11. Stripping the quotes gives "Bad
              // route; ".
              String rawErrorMessage = response.toString();
              String errorMessage = "";
              int index = rawErrorMessage.indexOf("\"message\":"); 
              
              while (index > 0) {
                errorMessage += rawErrorMessage.substring(index + 10, rawErrorMessage.indexOf("\"", index + 11)).replaceAll("\"", "") + "; ";
                // Searching from index + 11 moves past the key just handled, so the loop cannot
                // find the same one again.
                index = rawErrorMessage.indexOf("\"message\":", index + 11);
              }

              listener.onFailure(new Exception(errorMessage));
            }
          } else {
            listener.onSuccess(response);
          }
        }
        
        @Override
        public void onFailure(Throwable failure) {
          listener.onFailure(failure);
        }
        
        @Override
        public void onError(JSONObject response, int status) {
          // Any non-success HTTP status ends here. The response body is dropped and only the
          // status code reaches the listener.
          listener.onFailure(new Exception(String.format("Request failed. Status '%d'", status)));
        }
        
      };
      // The route is appended after "geotrigger/". Example: route "trigger/list" posts to the base
      // URL followed by "geotrigger/trigger/list".
      HttpUtils.postJson(context, HttpUtils.baseUrl() + "geotrigger/" + route, params, headers, responseCallback);
    }
  }

  /**
   * Returns the stored device only when it exists and has credentials. Otherwise it logs which
   * check failed and returns null, so callers treat both cases the same way.
   */
  private static PortalDevice loadValidDevice(Context context) {
    PortalDevice device = null;
    PortalDevice d = GeotriggerSharedPreferences.loadDevice(context);
    if (d == null) {
      GTLog.logError(logTag, "Unable to load device! Device is null.");
    } else if (!d.hasCredentials()) {
      GTLog.logError(logTag, "Unable to load device! Device is not valid.");
    } else {
      device = d;
    }
    
    return device;
  }
  
  /**
   * Reposts both callbacks onto the handler's thread, passing the response or failure object along
   * unchanged.
   */
  private static GeotriggerApiListener wrapForMainThread(final Handler handler, final GeotriggerApiListener listener ) { 
    return new GeotriggerApiListener() {
      
      @Override
      public void onSuccess(final JSONObject response) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            listener.onSuccess(response);
          }
        });
      }
      
      @Override
      public void onFailure(final Throwable failure) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            listener.onFailure(failure);
          }
        });
      }
    };
  }

  /**
   * Computes Play services availability once and reuses it, so a later change on the device is not
   * seen while the class stays loaded.
   */
  private static boolean isGooglePlayAvailable(Context context) {
    if (googlePlayAvailable == null) {
      googlePlayAvailable = GeotriggerUtils.isPlayServicesAvailable(context);
    }
    
    return googlePlayAvailable.booleanValue();
  }
  
  /**
   * Reads the network operator name from TelephonyManager. An empty result is not kept, so it is
   * read again on the next request.
   */
  private static String getCarrierName(Context context) {
    if (TextUtils.isEmpty(carrierName)) {
      carrierName = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    }
    
    return carrierName;
  }
}
