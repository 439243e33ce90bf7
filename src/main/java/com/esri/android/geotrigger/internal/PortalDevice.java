package com.esri.android.geotrigger.internal;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.esri.android.geotrigger.internal.util.GTLog;
import com.esri.android.geotrigger.internal.util.GeotriggerUtils;
import com.esri.android.geotrigger.internal.util.PortalClient;
import com.esri.android.geotrigger.internal.util.PortaletteClient;
import com.esri.android.geotrigger.internal.util.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds the registration credentials of one device and keeps them in step with
 * GeotriggerSharedPreferences. Network calls run on GeotriggerUtils.executor. Retries are posted
 * to a Handler on the main looper, which hands the request back to the executor.
 */
public final class PortalDevice {

  private Context context;
  private Handler handler;

  private String clientId;
  private String senderId;

  private String deviceId;
  private String accessToken;
  private long expiresAt;
  private String refreshToken;

  /**
   * Construct a new {@code PortalDevice} object
   * 
   * @param clientId the client ID
   * @param senderId the sender ID
   * @param context the current context
   */
  public PortalDevice(
      final String clientId, final String senderId, final Context context) {

    this.context = context;
    handler = new Handler(context.getMainLooper());

    this.clientId = clientId;
    this.senderId = senderId;

    // Registration is asynchronous. deviceId, accessToken and refreshToken stay null, and
    // expiresAt stays 0, until the first successful response, so hasCredentials is false until
    // then.
    registerDevice();
  }

  /**
   * Construct a new {@code PortalDevice} object
   * 
   * @param clientId the client ID
   * @param deviceId the device ID
   * @param accessToken the access token
   * @param expiresAt the expiration time
   * @param refreshToken the refresh token
   * @param senderId the sender ID
   * @param context the current context
   */
  public PortalDevice(final String clientId, final String deviceId, final String accessToken, final long expiresAt,
      final String refreshToken, final String senderId, final Context context) {

    this.context = context;
    handler = new Handler(context.getMainLooper());

    this.clientId = clientId;
    this.deviceId = deviceId;
    this.accessToken = accessToken;
    this.expiresAt = expiresAt;
    this.refreshToken = refreshToken;
    this.senderId = senderId;
  }

  /**
   * Compare two PortalDevices to determine if they are the same.
   * 
   * @param other the other {@code PortalDevice} to compare to
   * @return {@code true} if the other device has the same credentials
   */
  @Override
  public boolean equals(Object other) {
    // All six fields take part, so two devices with the same ids but tokens from different
    // refreshes are not equal.
    boolean result = false;

    if (other instanceof PortalDevice) {
      final PortalDevice that = (PortalDevice) other;
      result = TextUtils.equals(that.getClientId(), this.clientId) &&
          TextUtils.equals(that.getSenderId(), this.senderId) &&
          TextUtils.equals(that.getDeviceId(), this.deviceId) &&
          TextUtils.equals(that.getAccessToken(), this.accessToken) &&
          that.getExpiresAt() == this.expiresAt &&
          TextUtils.equals(that.getRefreshToken(), this.refreshToken);
    }

    return result;
  }
  
  @Override
  public int hashCode() {
    // Combines the same six fields as equals, so equal devices hash alike.
    int hash = 17;
    hash = 31 * hash + (clientId == null ? 0 : clientId.hashCode());
    hash = 31 * hash + (senderId == null ? 0 : senderId.hashCode());
    hash = 31 * hash + (deviceId == null ? 0 : deviceId.hashCode());
    hash = 31 * hash + (accessToken == null ? 0 : accessToken.hashCode());
    hash = 31 * hash + Long.valueOf(expiresAt).hashCode();
    hash = 31 * hash + (refreshToken == null ? 0 : refreshToken.hashCode());
    return hash;
  }

  /**
   * Register a {@code client_id} with ArcGIS Online.
   * <p/>
   * This method is called by one of the constructors.
   */
  protected void registerDevice() {
    registerDeviceAttempt(1);
  }

  private void registerDeviceAttempt(final int attempt) {
    GeotriggerUtils.executor.execute(new Runnable() {

      @Override
      public void run() {

        final Map<String, String> params = new HashMap<String, String>();
        params.put("expiration", "-1");
        PortalClient.request(context, clientId, "oauth2/registerDevice", params, new ResponseCallback() {

          @Override
          public void onSuccess(JSONObject jsonObject) {

            final JSONObject deviceJson = jsonObject.optJSONObject("device");
            final JSONObject deviceTokenJson = jsonObject.optJSONObject("deviceToken");

            final String deviceId = deviceJson.optString("deviceId");
            final String accessToken = deviceTokenJson.optString("access_token");
            // expire one minute early to refresh before the token runs out
            final long expiresAt = System.currentTimeMillis() +
                (deviceTokenJson.optInt("expires_in") * 1000 - 60000L);
            final String refreshToken = deviceTokenJson.optString("refresh_token");

            // Credentials are saved before READY is broadcast, so receivers can load the device
            // from preferences.
            updateCredentials(clientId, deviceId, accessToken, expiresAt, refreshToken, senderId);
            broadcastReady();

            // GCM registration starts only once credentials exist, so the resulting push token can
            // be uploaded with the access token.
            if (!TextUtils.isEmpty(senderId)) {
              registerGcm(senderId);
            } else {
              GTLog.logWarning(PortalDevice.class.getSimpleName(),
                  "Could not register this device for GCM notifications. Missing GCM sender ID.");
            }
          }

          @Override
          public void onError(JSONObject jsonObject, int statusCode) {
            broadcastRegisterFailure();
            GTLog.logError(PortalDevice.class.getSimpleName(), String.format("Failed to register device! Status '%d'",
                statusCode));

            scheduleRetry();
          }

          @Override
          public void onFailure(Throwable throwable) {
            broadcastRegisterFailure();
            GTLog.logInfo(PortalDevice.class.getSimpleName(), "Failed to register device! " + throwable);

            scheduleRetry();
          }

          /*
           * retry with an exponentially growing delay
           */
          private void scheduleRetry() {
            // The delay in seconds is (2^attempt − 1) / 2: attempt 1 waits 0.5 s, 2 waits 1.5 s, 3
            // waits 3.5 s and 5 waits 15.5 s. Registration retries have no attempt limit.
            final double delay = (Math.pow(2, attempt) - 1) / 2;
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                registerDeviceAttempt(attempt + 1);
              }
            }, Math.round(delay * 1000));
          }

          private void broadcastRegisterFailure() {
            GeotriggerUtils.broadcast(context, "com.esri.android.geotrigger.action.DEVICE_REGISTER_FAIL");
          }
        });
      }
    });
  }

  /**
   * <p/>If {@link #updatePushToken(String)} failed, retry for a maximum of 10 attempts.
   *
   * @param pushToken the Google Cloud Messaging (GCM) registration id
   */
  public void updatePushToken(final String pushToken) {
    sendPushToken(pushToken, 1);
  }

  /**
   * Sends the given token to ArcGIS Online as the push token associated
   * with this device. The result of this call is sent as a broadcast.
   * <p/>
   * On a successful update, {@code com.esri.android.geotrigger.action.PUSH_TOKEN_REGISTERED}
   * will be sent as a broadcast
   * <p/>
   * If the update failed, {@code com.esri.android.geotrigger.action.PUSH_TOKEN_REGISTER_FAIL}
   * will be broadcast, and sending the token will be retried a maximum of 10 times.
   *
   * @param pushToken the push token
   * @param attempt                    the number of times attempted to send in the recursion
   */
  private void sendPushToken(final String pushToken, final int attempt) {

    /*
     * check if we previously sent this same token
     */
    final String previousToken = GeotriggerSharedPreferences.getPushToken(context);
    // A null token never counts as already sent.
    final boolean sameToken = pushToken != null && pushToken.equals(previousToken);

    /*
     * make sure token was registered with AGO and it is the same one we are sending again
     */
    boolean registered = GeotriggerSharedPreferences.getPushTokenUpdateSuccess(context);
    if (registered && sameToken) {
      GTLog.logVerbose(PortalDevice.class.getSimpleName(), "Not updating GCM Registration ID. ID already " +
          "sent to AGO.");
    } else {
      // The flag is cleared before any upload. A failed or interrupted send leaves it false, so
      // the next call sends again, even with the same token.
      GeotriggerSharedPreferences.setPushTokenUpdateSuccess(context, false);

      /*
       * check that we should update it locally in our prefs
       */
      if (!sameToken) {
        // Only a changed token is written; a null token is not stored by putStringValue.
        GeotriggerSharedPreferences.setPushToken(context, pushToken);
      }

      if (!hasCredentials() || TextUtils.isEmpty(accessToken)) {
        GTLog.logWarning(PortalDevice.class.getSimpleName(), "Unable to send GCM Registration ID to ArcGIS " +
            "Online. Device has not completed registration.");
      } else if (TextUtils.isEmpty(clientId) && TextUtils.isEmpty(deviceId)) {
        GTLog.logWarning(PortalDevice.class.getSimpleName(), "Unable to send GCM Registration ID to ArcGIS Online. " +
            "Missing client ID or device ID. Please verify your client ID and make sure that the device ready event is being fired.");
      } else {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("token", accessToken);
        params.put("gcmRegistrationId", pushToken);

        /*
         * path to resource
         */
        final String url = String.format("oauth2/apps/%s/devices/%s/update", clientId, deviceId);

        /*
         * network request on another thread
         */
        GeotriggerUtils.executor.execute(new Runnable() {

          @Override
          public void run() {

            PortaletteClient.requestPortal(context, clientId, url, params, new ResponseCallback() {

              @Override
              public void onSuccess(JSONObject response) {
                GTLog.logDebug(PortalDevice.class.getSimpleName(), "Successfully sent the current GCM token to the " +
                    "server.");
                GeotriggerSharedPreferences.setPushTokenUpdateSuccess(context, true);
                sendBroadcast("com.esri.android.geotrigger.action.PUSH_TOKEN_REGISTERED");
              }

              @Override
              public void onError(JSONObject response, int statusCode) {
                GTLog.logError(PortalDevice.class.getSimpleName(), String.format("Failed to send the current GCM" +
                    " " +
                    "token to the server! Status '%d'", statusCode));

                // Status 498 within the attempt limit is answered by refreshing the access token and
                // retrying. Every other case broadcasts a failure and schedules a retry.
                if (statusCode == 498 && attempt <= 10) {
                  final ResponseCallback self = this;

                  /*
                   * Refresh the Access Token and try again
                   */
                  refreshAccessToken(new ResponseCallback() {

                    @Override
                    public void onSuccess(JSONObject response) {

                      /*
                       * retry
                       */
                      sendPushToken(pushToken, attempt + 1);
                    }

                    @Override
                    public void onError(JSONObject response, int statusCode) {
                      // refreshAccessToken reports every failure through onFailure, so a failed
                      // refresh ends in this callback's onFailure: a failure broadcast and a
                      // scheduled retry.
                      self.onError(response, statusCode);
                    }

                    @Override
                    public void onFailure(Throwable cause) {
                      self.onFailure(cause);
                    }
                  });
                } else {
                  sendBroadcast("com.esri.android.geotrigger.action.PUSH_TOKEN_REGISTER_FAIL");
                  scheduleRetry();
                }
              }

              @Override
              public void onFailure(Throwable cause) {
                GTLog.logInfo(PortalDevice.class.getSimpleName(), "Failed to send the current GCM token to the " +
                    "server! " + cause);
                sendBroadcast("com.esri.android.geotrigger.action.PUSH_TOKEN_REGISTER_FAIL");
                scheduleRetry();
              }

              private void scheduleRetry() {
                double delay = (Math.pow(2, attempt) - 1) / 2;
              
                // Attempts 1 to 10 each schedule another send; the delay reaches 511.5 s at
                // attempt 10. A failure on attempt 11 ends the retries.
                if (attempt > 10) {
                  GTLog.logWarning(PortalDevice.class.getSimpleName(),
                      String.format("Failed to upload GCM token to ArcGIS Online after %d attempts.", 10));
                } else {
                  handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                      sendPushToken(pushToken, attempt + 1);
                    }
                  }, Math.round(delay * 1000));
                }
              }
              
              private void sendBroadcast(final String action) {
                Bundle extras = new Bundle();
                // Receivers get the token the broadcast refers to under "push_token".
                extras.putString("push_token", pushToken);
                GeotriggerUtils.broadcast(context, action, extras);
              }

            });
          }
        });
      }
    }
  }

  /**
   * Obtain a new access token using the saved refresh token.
   *
   * @param responseCallback callback parameters: successfully fetched new token, or an error
   *                         occurred
   */
  public void refreshAccessToken(final ResponseCallback responseCallback) {

    /*
     * A refresh token is needed to obtain a new access token.
     */
    if (TextUtils.isEmpty(this.refreshToken)) {
      responseCallback.onFailure(new Exception("Failed to refresh access token: No refresh_token available."));
    } else {
      final Map<String, String> params = new HashMap<String, String>();
      params.put("grant_type", "refresh_token");
      params.put("refresh_token", this.refreshToken);

      PortalClient.request(context, this.clientId, "oauth2/token", params, new ResponseCallback() {

        @Override
        public void onSuccess(JSONObject response) {

          final String newToken = response.optString("access_token");

          if (!TextUtils.isEmpty(newToken)) {
            accessToken = newToken;
            // Same 60 s margin as registration: expires_in 1800 gives now + 1,740,000 ms.
            expiresAt = System.currentTimeMillis() + (response.optLong("expires_in") * 1000) - 60000;

            final String newRefreshToken = response.optString("refresh_token");
            // The old refresh token is kept when the response carries no new one.
            if (!TextUtils.isEmpty(newRefreshToken)) {
              refreshToken = newRefreshToken;
            }

            // expiresAt has just changed, so saveDevice sees a different device and writes the new
            // token.
            GeotriggerSharedPreferences.saveDevice(context, PortalDevice.this);
            responseCallback.onSuccess(response);
          } else {
            responseCallback.onFailure(new Exception("Unable to register device with ArcGIS Online."));
          }
        }

        @Override
        public void onError(JSONObject response, int statusCode) {
          responseCallback.onFailure(
              new Exception(String.format("Failed to refresh access_token. Status '%d'", statusCode)));
        }

        @Override
        public void onFailure(Throwable cause) {
          responseCallback.onFailure(new Exception(String.format("Failed to refresh access_token: %s", cause)));
        }
      });
    }
  }

  /**
   * Use this method to register a Google Developer project for push notifications using Google Cloud
   * Messaging
   *
   * @param senderId the sender ID associated with a Google Developers project that is enabled
   *                 with Google Cloud Messaging (GCM)
   */
  public void registerGcm(final String senderId) {
    if (!TextUtils.isEmpty(senderId)) {
      try {
        Intent registrationIntent = new Intent();
        registrationIntent.setAction("com.google.android.c2dm.intent.REGISTER");
        registrationIntent.setPackage("com.google.android.gsf");
        // GCM uses the "app" PendingIntent extra to identify the registering application.
        registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        registrationIntent.putExtra("sender", senderId);
        context.startService(registrationIntent);
      } catch (final SecurityException securityException) {
        final String message = "Failed to initialize GCM! Please ensure that the required permissions are " +
                "declared in AndroidManifest.xml";
        GTLog.logWarning(PortalDevice.class.getSimpleName(), message);
      }
    }
  }

  public String getDeviceId() {
    return deviceId;
  }

  public String getClientId() {
    return clientId;
  }

  public String getAccessToken() {
    return accessToken;
  }

  public long getExpiresAt() {
    return expiresAt;
  }

  public String getRefreshToken() {
    return refreshToken;
  }

  public String getSenderId() {
    return senderId;
  }

  /**
   * @return True if the client ID, device ID, access token and refresh token are all set.
   */
  public boolean hasCredentials() {
    // Matches GeotriggerSharedPreferences.isDeviceSaved; expiresAt and senderId are not required.
    return !TextUtils.isEmpty(clientId) &&
        !TextUtils.isEmpty(deviceId) &&
        !TextUtils.isEmpty(accessToken) &&
        !TextUtils.isEmpty(refreshToken);
  }

  private void broadcastReady() {
    // READY is broadcast only when the credentials are complete.
    if (hasCredentials()) {
      GeotriggerUtils.broadcast(context, "com.esri.android.geotrigger.action.READY");
    }
  }

  private void updateCredentials(
      final String clientId, final String deviceId,
      final String accessToken, final long expiresAt,
      final String refreshToken, final String senderId) {

    this.clientId = clientId;
    this.deviceId = deviceId;
    this.accessToken = accessToken;
    this.expiresAt = expiresAt;
    this.refreshToken = refreshToken;
    this.senderId = senderId;

    // The fields are updated in memory even when incomplete, but only complete credentials are
    // persisted.
    if (hasCredentials()) {
      GeotriggerSharedPreferences.saveDevice(context, this);
    } else {
      GTLog.logError(PortalDevice.class.getSimpleName(), "Device credentials are invalid!");
    }
  }

}
