package com.esri.android.geotrigger.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.esri.android.geotrigger.internal.util.GTLog;

/**
 * {@code GeotriggerSharedPreferences} contains static utility functions for
 * getting and setting {@code SharedPreferences} values that either describe the
 * device or configure its behavior
 */
public final class GeotriggerSharedPreferences {
  
  private static final String TAG = "GeotriggerSharedPreferences";
  
  /** The key of the {@code client_id} preference */
  private static final String CLIENT_ID = "com.esri.android.geotrigger.util.preference.CLIENT_ID";
  /** The key of the {@code device_id} preference */
  private static final String DEVICE_ID = "com.esri.android.geotrigger.util.preference.DEVICE_ID";
  /** The key of the {@code access_token} preference */
  private static final String ACCESS_TOKEN = "com.esri.android.geotrigger.util.preference.ACCESS_TOKEN";
  /** The time that the {@code access_token} expires at */
  private static final String EXPIRES_AT = "com.esri.android.geotrigger.util.preference.EXPIRES_AT";
  /** The key of the {@code refresh_token} preference */
  private static final String REFRESH_TOKEN = "com.esri.android.geotrigger.util.preference.REFRESH_TOKEN";
  /** The saved tracking profile */
  private static final String TRACKING_PROFILE = "com.esri.android.geotrigger.util.preference.TRACKING_PROFILE";
  
  /** The GCM sender id, necessary for push notifications */
  private static final String GCM_SENDER_ID = "com.esri.android.geotrigger.util.preference.GCM_SENDER_ID";
  /** Registration ID retrieved from Google Cloud Messaging for push notifications */
  private static final String PUSH_TOKEN = "com.esri.android.geotrigger.util.preference.PUSH_TOKEN";
  /** Icon used for push notifications */
  private static final String PUSH_ICON = "com.esri.android.geotrigger.util.preference.PUSH_ICON";
  /** Sound used for push notifications */
  private static final String PUSH_SOUND = "com.esri.android.geotrigger.util.preference.PUSH_SOUND";
  /** Flag describing if notifications should be handled by SDK */
  private static final String PUSH_NOTIFICATION_HANDLING_ENABLED =
      "com.esri.android.geotrigger.util.preference.PUSH_NOTIFICATION_HANDLING_ENABLED";
  /** Flag describing if push notifications should vibrate */
  private static final String SHOULD_VIBRATE = "com.esri.android.geotrigger.util.preference.SHOULD_VIBRATE";
  /** Flag indicating if this push token was successfully registered to ArcGIS Online */
  private static final String PUSH_TOKEN_UPDATE_SUCCESS =
      "com.esri.android.geotrigger.util.preference.PUSH_TOKEN_UPDATE_SUCCESS";
  /** Flag describing whether falling back to the legacy tracker is allowed */
  private static final String ALLOW_LEGACY_TRACKER_FALLBACK =
      "com.esri.android.geotrigger.util.preference.ALLOW_LEGACY_TRACKER_FALLBACK";
  /** Flag describing whether SSL Certificate pinning should be enabled */
  private static final String ENABLE_SSL_CERT_PINNING = "com.esri.android.geotrigger.util.preference.ENABLE_SSL_CERT_PINNING";
  /** The Android ID of the device */
  private static final String ANDROID_ID = "com.esri.android.geotrigger.util.preference.ANDROID_ID";

  /**
   * Saves the given Device to SharedPreferences if it has valid credentials
   * 
   * @param context the current context
   * @param device the device to save
   * @return true if successful
   */
  public static boolean saveDevice(final Context context, final PortalDevice device) {
    boolean wasSaved = false;

    // On the first save nothing is stored yet, so loadDevice returns null and logs an error.
    // equals(null) is false, so the save goes ahead. The device argument must not be null.
    final PortalDevice existingDevice = GeotriggerSharedPreferences.loadDevice(context);
    // PortalDevice.equals compares all six fields, expiresAt included. A refreshed token therefore
    // always differs from the stored copy and is written again. An unchanged device causes no
    // writes.
    if (!device.equals(existingDevice)) {
      // Requires client id, device id, access token and refresh token; sender id and expiresAt may
      // be missing. An empty sender id is skipped by putStringValue, so any previously stored
      // sender id stays in place.
      if (device.hasCredentials()) {
        // Each setter commits on its own, so the six values are not written as one unit. wasSaved
        // reports that the device passed the checks, not the results of the individual commits.
        setClientId(context, device.getClientId());
        setDeviceId(context, device.getDeviceId());
        setAccessToken(context, device.getAccessToken());
        setExpiresAt(context, device.getExpiresAt());
        setRefreshToken(context, device.getRefreshToken());
        setSenderId(context, device.getSenderId());

        wasSaved = true;

        GTLog.logDebug(TAG, "Device saved.");
        GTLog.logDebug(TAG, "\tclient_id: " + device.getClientId());
        GTLog.logDebug(TAG, "\tdevice_id: " + device.getDeviceId());
        // tokens are secrets and are not written to the log
        GTLog.logDebug(TAG, "\taccess_token: [hidden]");
        GTLog.logDebug(TAG, "\texpires_at: " + device.getExpiresAt());
        GTLog.logDebug(TAG, "\trefresh_token: [hidden]");
        GTLog.logDebug(TAG, "\tsender_id: " + device.getSenderId());
      } else {
        GTLog.logError(TAG, "Unable to save Device: Device is not valid.");
      }
    } else {
      GTLog.logVerbose(TAG, "Ignoring save request, device is already saved.");
    }

    return wasSaved;
  }

  /**
   * Loads the {@code PortalDevice} from {@code SharedPreferences}.
   * 
   * @param context the current context
   * @return a {@code PortalDevice} instance or null if {@code SharedPreferences} did not have
   *         valid credentials.
   */
  public static PortalDevice loadDevice(final Context context) {
    final PortalDevice device;
    if (GeotriggerSharedPreferences.isDeviceSaved(context)) {
      // This constructor only copies the values and does not call registerDevice, so loading never
      // starts a network registration. expiresAt is -1 if it was never stored.
      device = new PortalDevice(getClientId(context), getDeviceId(context), getAccessToken(context),
          getExpiresAt(context), getRefreshToken(context), getSenderId(context), context);
    } else {
      GTLog.logError(TAG, "Unable to load Device. Device not saved.");
      device = null;
    }

    return device;
  }

  /**
   * Set the {@code client_id} of the device for use when performing device
   * authorization.
   * 
   * @param context the current context
   * @param client_id {@code String} containing the {@code client_id}.
   * @return true if successfully stored
   */
  public static boolean setClientId(final Context context, final String client_id) {
    return putStringValue(context, CLIENT_ID, client_id);
  }

  /**
   * Returns the {@code client_id} previously saved by a call to
   * {@link #setClientId(Context, String)}
   * 
   * @param context the current context
   * @return null if a value has not previously been saved, or return value of
   *         previous {@link #setClientId(Context, String)} call
   */
  public static String getClientId(final Context context) {
    return getStringValue(context, CLIENT_ID);
  }

  /**
   * Sets the {@code device_id} for use when performing device authorization.
   * 
   * @param context the current context
   * @param device_id {@code String} containing the {@code device_id}.
   * @return true if successfully stored
   */
  public static boolean setDeviceId(final Context context, final String device_id) {
    return putStringValue(context, DEVICE_ID, device_id);
  }

  /**
   * Returns the {@code device_id} previously saved by a call to
   * {@link #setDeviceId(Context, String)}
   * 
   * @param context the current context
   * @return null if a value has not previously been saved, or return value of
   *         previous {@link #setDeviceId(Context, String)} call
   */
  public static String getDeviceId(final Context context) {
    final String theValue;

    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    if (sharedPreferences != null) {
      theValue = sharedPreferences.getString(DEVICE_ID, null);
    } else {
      theValue = null;
    }

    return theValue;
  }

  /**
   * Sets the {@code access_token}.
   * 
   * @param context the current context
   * @param access_token {@code String} containing the {@code access_token}.
   * @return true if successfully stored
   */
  public static boolean setAccessToken(final Context context, final String access_token) {
    return putStringValue(context, ACCESS_TOKEN, access_token);
  }

  /**
   * Returns the {@code access_token} previously saved by a call to
   * {@link #setAccessToken(Context, String)}
   * 
   * @param context the current context
   * @return {@code null} if a value has not previously been saved, or the
   *         return value of the previous call to
   *         {@link #setAccessToken(Context, String)}
   */
  public static String getAccessToken(final Context context) {
    final String theValue;

    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    if (sharedPreferences != null) {
      theValue = sharedPreferences.getString(ACCESS_TOKEN, null);
    } else {
      theValue = null;
    }

    return theValue;
  }

  /**
   * Sets the {@code expires_at} value
   * 
   * @param context the current context
   * @param expires_at {@code long} specifying when the {@code access_token}
   *          expires
   * @return true if successfully stored
   */
  public static boolean setExpiresAt(final Context context, final long expires_at) {
    return putLongValue(context, EXPIRES_AT, expires_at);
  }

  /**
   * Returns the {@code expires_at} value previously saved by a call to
   * {@link #setExpiresAt(Context, long)}
   * 
   * @param context the current context
   * @return -1 if a value has not previously been saved, or return value of previous
   *         {@link #setExpiresAt(Context, long)} call
   */
  public static long getExpiresAt(final Context context) {
    final long theValue;

    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    if (sharedPreferences != null) {
      // -1 marks a missing value. Any comparison with the current time treats it as long past.
      theValue = sharedPreferences.getLong(EXPIRES_AT, -1);
    } else {
      theValue = -1;
    }

    return theValue;
  }

  /**
   * Sets the {@code refresh_token}, an alternate authorization string
   * 
   * @param context the current context
   * @param refresh_token {@code String} containing the {@code refresh_token}.
   * @return true if successfully stored
   */
  public static boolean setRefreshToken(final Context context, final String refresh_token) {
    return putStringValue(context, REFRESH_TOKEN, refresh_token);
  }

  /**
   * Returns the {@code refresh_token} previously saved by a call to
   * {@link #setRefreshToken(Context, String)}
   * 
   * @param context the current context
   * @return {@code null} if a value has not previously been saved, or the return
   *         value of the previous call to {@link #setRefreshToken(Context, String)}
   */
  public static String getRefreshToken(final Context context) {
    final String theValue;

    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    if (sharedPreferences != null) {
      theValue = sharedPreferences.getString(REFRESH_TOKEN, null);
    } else {
      theValue = null;
    }

    return theValue;
  }

  /**
   * Indicates if the device credentials were previously saved to persistent storage
   * 
   * @param context the current context
   * @return true if the client ID, device ID, access token and refresh token are all saved
   */
  public static boolean isDeviceSaved(final Context context) {
    // Checks the same four fields as PortalDevice.hasCredentials, so a device that passed
    // hasCredentials and was saved reads back as saved. Sender id and expires_at are not part of
    // the check.
    final boolean isDeviceSaved = PreferenceManager.getDefaultSharedPreferences(context) != null
        && !TextUtils.isEmpty(GeotriggerSharedPreferences.getClientId(context))
        && !TextUtils.isEmpty(GeotriggerSharedPreferences.getDeviceId(context))
        && !TextUtils.isEmpty(GeotriggerSharedPreferences.getAccessToken(context))
        && !TextUtils.isEmpty(GeotriggerSharedPreferences.getRefreshToken(context));

    return isDeviceSaved;
  }

  /**
   * Saves the {@code tracking_profile}.
   * 
   * @param context the current context
   * @param tracking_profile {@code String} containing the {@code tracking_profile}.
   * @return true if successfully stored
   */
  public static boolean saveTrackingProfile(final Context context, final String tracking_profile) {
    return putStringValue(context, TRACKING_PROFILE, tracking_profile);
  }

  /**
   * Returns the Tracking Profile previously saved by a call to
   * {@link #saveTrackingProfile(Context, String)}
   * 
   * @param context the current context
   * @return null if a value has not previously been saved, or return value of
   *         previous {@link #saveTrackingProfile(Context, String)} call
   */
  public static String getTrackingProfile(final Context context) {
    final String theValue;

    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    if (sharedPreferences != null) {
      theValue = sharedPreferences.getString(TRACKING_PROFILE, null);
    } else {
      theValue = null;
    }

    return theValue;
  }

  /**
   * You must set this to enable push notifications. Saves the {@code sender_id}
   * used to register for push notifications via Google Cloud Messaging (GCM).
   * 
   * @param context the current context
   * @param sender_id the sender_id
   * @return {@code true} if successfully stored
   */
  public static boolean setSenderId(final Context context, final String sender_id) {
    return putStringValue(context, GCM_SENDER_ID, sender_id);
  }

  /**
   * Returns the sender_id previously saved by a call to
   * {@link #setSenderId(Context, String)}
   * 
   * @param context the current context
   * @return null if a value has not previously been saved, or return value of
   *         previous {@link #setSenderId(Context, String)} call
   */
  public static String getSenderId(final Context context) {
    return getStringValue(context, GCM_SENDER_ID);
  }

  /**
   * Saves the {@code push_access_token}, the Google Cloud Messaging (GCM)
   * registration id of this device.
   * 
   * @param context the current context
   * @param push_access_token the push_access_token
   * @return true if successfully stored
   */
  public static boolean setPushToken(final Context context, final String push_access_token) {
    return putStringValue(context, PUSH_TOKEN, push_access_token);
  }

  /**
   * Returns the {@code push_access_token} previously saved by a call to
   * {@link #setPushToken(Context, String)}
   * 
   * @param context the current context
   * @return null if a value has not previously been saved, or return value of
   *         previous {@link #setPushToken(Context, String)} call
   */
  public static String getPushToken(final Context context) {
    final String theValue;

    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    if (sharedPreferences != null) {
      theValue = sharedPreferences.getString(PUSH_TOKEN, null);
    } else {
      theValue = null;
    }

    return theValue;
  }

  /**
   * Sets the value to determine if the push token was updated in AGOL
   * @param context the current context
   * @param wasSuccess true if the token update to AGOL was successful
   * @return true if value successfully stored
   */
  public static boolean setPushTokenUpdateSuccess(final Context context, boolean wasSuccess) {
    // Stored apart from the token itself. PortalDevice.sendPushToken skips an upload only when
    // this flag is true and the stored token equals the new one.
    return putBooleanValue(context, PUSH_TOKEN_UPDATE_SUCCESS, wasSuccess);
  }
  
  /**
   * Determines if the push token was successfully sent to AGOL, as stored by
   * {@link #setPushTokenUpdateSuccess(Context, boolean)}
   * 
   * @param context the current context
   * @return true if the last update was successful, false if it was not or was never stored
   */
  public static boolean getPushTokenUpdateSuccess(final Context context) {
    final boolean theValue;

    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    if (sharedPreferences != null) {
      // A flag that was never stored counts as not sent, so the first token on a fresh install is
      // always uploaded.
      theValue = sharedPreferences.getBoolean(PUSH_TOKEN_UPDATE_SUCCESS, false);
    } else {
      theValue = false;
    }

    return theValue;
  }
  
  /**
   * Removes the previously saved {@code push_access_token} by a call to
   * {@link #setPushToken(Context, String)}
   * 
   * @param context the current context
   * @return true if the token was successfully deleted, false if not
   */
  public static boolean removePushToken(final Context context) {
    final boolean success;

    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    if (sharedPreferences != null) {
      // Only the token key is removed; the update-success flag keeps its value. A later
      // sendPushToken still uploads, because a null stored token never matches a new one.
      final SharedPreferences.Editor e = sharedPreferences.edit();
      e.remove(PUSH_TOKEN);
      // commit writes synchronously and returns whether the change reached persistent storage;
      // that result is returned as is.
      success = e.commit();
    } else {
      success = false;
    }

    return success;
  }

  /**
   * Sets the name of the {@code Drawable} used as the push notification icon.
   * 
   * @param context the current context
   * @param push_icon name of the icon
   * @return true if successfully stored
   */
  public static boolean setPushIcon(final Context context, final String push_icon) {
    return putStringValue(context, PUSH_ICON, push_icon);
  }

  /**
   * @return the name of the {@code Drawable} used as the push notification
   *         icon, or null if the preference has not been set.
   */
  public static String getPushIcon(final Context context) {
    return getStringValue(context, PUSH_ICON);
  }

  /**
   * @return the name of the sound resource to be played when a notification is
   *         received, or null if the preference has not been set.
   */
  public static String getPushSound(final Context context) {
    return getStringValue(context, PUSH_SOUND);
  }

  /**
   * Sets the name of the sound resource to be played when a notification is received.
   * 
   * @param context the current context
   * @param push_sound name of the sound resource
   * @return true if successfully stored
   */
  public static boolean setPushSound(final Context context, final String push_sound) {
    return putStringValue(context, PUSH_SOUND, push_sound);
  }

  /**
   * Enables handling of push notifications by the SDK.
   * 
   * @param context the current context
   * @return true if successfully stored
   */
  public static boolean enablePushNotificationHandling(final Context context) {
    return putBooleanValue(context, PUSH_NOTIFICATION_HANDLING_ENABLED, true);
  }

  /**
   * Disables handling of push notifications by the SDK
   * 
   * @param context the current context
   * @return true if successfully stored
   */
  public static boolean disablePushNotificationHandling(final Context context) {
    return putBooleanValue(context, PUSH_NOTIFICATION_HANDLING_ENABLED, false);
  }

  /**
   * @return true if {@code enablePushNotificationHandling} has been invoked
   *         most recently, or if neither has been invoked
   */
  public static boolean isPushNotificationHandlingEnabled(final Context context) {
    final boolean theValue;

    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    if (sharedPreferences != null) {
      // Defaults to true, so SDK handling stays on until disablePushNotificationHandling is
      // called. The other boolean flags in this class default to false.
      theValue = sharedPreferences.getBoolean(PUSH_NOTIFICATION_HANDLING_ENABLED,
          true);
    } else {
      theValue = true;
    }

    return theValue;
  }

  /**
   * Check that all push notification parameters are ready set. If not printout
   * warning messages describing the problems found
   */
  public static void validatePushConfig(final Context context) {
    // Only warns; nothing stops push setup here. Both a missing and an empty value trigger the
    // warning.
    if (TextUtils.isEmpty(GeotriggerSharedPreferences.getSenderId(context))) {
      GTLog.logWarning(TAG,
          "Missing push account: Push notifications not enabled.");
    }
    if (TextUtils.isEmpty(GeotriggerSharedPreferences.getPushIcon(context))) {
      GTLog.logWarning(TAG,
          "Missing push icon: Push notifications have no icon.");
    }
  }

  /**
   * Enables push notification vibrations if it is currently disabled
   * 
   * @param context the current context
   * @return true if successfully stored
   */
  public static boolean enableVibration(final Context context) {
    return putBooleanValue(context, SHOULD_VIBRATE, true);
  }

  /**
   * Disables push notification vibrations if it is currently enabled
   * 
   * @param context the current context
   * @return true if successfully stored
   */
  public static boolean disableVibration(final Context context) {
    return putBooleanValue(context, SHOULD_VIBRATE, false);
  }

  /**
   * @return true if vibrations are enabled for push notifications
   */
  public static boolean shouldVibrate(final Context context) {
    final boolean theValue;

    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    if (sharedPreferences != null) {
      // Vibration stays off until enableVibration has been called.
      theValue = sharedPreferences.getBoolean(SHOULD_VIBRATE, false);
    } else {
      theValue = false;
    }

    return theValue;
  }

  /**
   * Gets the application version.
   * 
   * @return the application version that has been set in the AndroidManifest.xml file,
   *         or an empty string if it could not be read
   */
  public static String getPackageVersionFromManifest(final Context context) {
    // The result stays an empty string when there is no PackageManager or the package lookup
    // throws.
    String packageVersion = "";

    final PackageManager packageManager = context.getPackageManager();
    if (null != packageManager) {
      try {
        // Flags 0 request no optional PackageInfo fields; versionName needs none.
        final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        packageVersion = packageInfo.versionName;
      } catch (final NameNotFoundException e) {
        GTLog.logDebug(TAG, "Failed to get application version from AndroidManifest.xml: " + e);
      }
    }

    return packageVersion;
  }

  /**
   * Sets whether falling back to the legacy Location Tracker is allowed.
   * 
   * @param allowed the setting for this field
   * @return true if successfully stored
   */
  public static boolean setLegacyTrackerFallbackAllowed(final Context context, final boolean allowed) {
    return putBooleanValue(context, ALLOW_LEGACY_TRACKER_FALLBACK, allowed);
  }

  /**
   * Determines whether falling back to the legacy Location Tracker is allowed.
   * 
   * @param context the current context
   * @return true if the SDK is allowed to fall back
   */
  public static boolean isLegacyTrackerFallbackAllowed(final Context context) {
    final boolean theValue;

    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    if (sharedPreferences != null) {
      // Fallback stays off unless it is explicitly allowed.
      theValue = sharedPreferences.getBoolean(ALLOW_LEGACY_TRACKER_FALLBACK, false);
    } else {
      theValue = false;
    }

    return theValue;
  }

  /**
   * Sets whether SSL certificate pinning is enabled.
   * 
   * @param enable the setting for this field
   * @return true if successfully stored
   */
  public static boolean setSslCertPinningEnabled(final Context context, final boolean enable) {
    return putBooleanValue(context, ENABLE_SSL_CERT_PINNING, enable);
  }

  /**
   * Determines if SSL certificate pinning is enabled.
   * 
   * @param context the current context
   * @return true if SSL certificate pinning is enabled
   */
  public static boolean isSslCertPinningEnabled(final Context context) {
    final boolean theValue;
    
    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    if(sharedPreferences != null) {
      // Pinning stays off unless it is explicitly enabled.
      theValue = sharedPreferences.getBoolean(ENABLE_SSL_CERT_PINNING, false);
    } else {
      theValue = false;
    }
    
    return theValue;
  }

  /**
   * Stores the Android ID of the device at last check
   * @param context the current context
   * @param androidID the new Android ID value
   * @return true if successfully stored
   */
  public static boolean setAndroidId(final Context context, final String androidID) {
    return putStringValue(context, ANDROID_ID, androidID);
  }
  
  /**
   * Returns the Android ID of the device at last check
   * 
   * @param context the current context
   * @return the Android ID value or null if never checked before
   */
  public static String getAndroidId(final Context context) {
    String theValue;

    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    if (sharedPreferences != null) {
      // null means the Android ID was never stored.
      theValue = sharedPreferences.getString(ANDROID_ID, null);
    } else {
      theValue = null;
    }

    return theValue;
  }
  
  /** ********************************************************************* */
  /** *** Private Methods for operating on the shared preferences ******* */
  /** ********************************************************************* */

  /**
   * Stores the {@code String} value with the associated {@code String} key,
   * overwriting any existing key.
   * 
   * @param key cannot be blank
   * @param value cannot be blank
   * @return true if successfully stored the key-value pair
   */
  private static boolean putStringValue(final Context context, final String key, final String value) {
    boolean wasWritten = false;
    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    // Empty or null keys and values are rejected and reported as false. A string setter therefore
    // cannot clear a stored value by passing null or "": the earlier value stays and the getters
    // keep returning it. Removing a value needs an explicit remove, as in removePushToken.
    if (sharedPreferences != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
      final SharedPreferences.Editor e = sharedPreferences.edit();
      e.putString(key, value);
      // commit is synchronous, so the result is the actual write outcome and the caller waits for
      // the disk write.
      wasWritten = e.commit();
    }
    return wasWritten;
  }

  /**
   * Stores a {@code long} value with the associated key, overwriting any
   * existing key.
   * 
   * @param key the preference key
   * @param value the value to store
   * @return true if successfully stored the key-value pair
   */
  private static boolean putLongValue(final Context context, final String key, final long value) {
    boolean wasWritten = false;
    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    // Unlike putStringValue, there is no key or value check, so any long is stored, including -1.
    if (sharedPreferences != null) {
      final SharedPreferences.Editor e = sharedPreferences.edit();
      e.putLong(key, value);
      wasWritten = e.commit();
    }
    return wasWritten;
  }

  /**
   * Stores a {@code boolean} value with the associated key, overwriting any
   * existing key.
   * 
   * @param key the preference key
   * @param value the value to store
   * @return true if successfully stored the key-value pair
   */
  private static boolean putBooleanValue(final Context context, final String key, final boolean value) {
    boolean wasWritten = false;
    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    if (sharedPreferences != null) {
      final SharedPreferences.Editor e = sharedPreferences.edit();
      // false is stored as a real value. For a getter whose default is true, a stored false
      // differs from an absent key.
      e.putBoolean(key, value);
      wasWritten = e.commit();
    }
    return wasWritten;
  }

  /**
   * Retrieves the value associated with the given key from the
   * SharedPreferences store.
   * 
   * @param key string used to retrieve previously associated value
   * @return the value previously associated with the given key, or null if the
   *         key has no previously stored value.
   */
  private static String getStringValue(final Context context, final String key) {
    final String theValue;

    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    if (sharedPreferences != null) {
      // The null default separates "never stored" from a stored value, since empty strings are
      // never written.
      theValue = sharedPreferences.getString(key, null);
    } else {
      theValue = null;
    }

    return theValue;
  }
}
