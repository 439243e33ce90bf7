/*
 * Turns broadcast intents into calls on overridable hook methods. onReceive, which is final,
 * matches the intent's action against eleven action strings, reads that action's extras with fixed
 * defaults and calls the matching protected hook. Each default hook casts the receiving context to
 * one listener interface and calls it. When the context does not implement that interface, the
 * hook only logs a debug line. Apps either override the hooks in a subclass or let their context
 * implement the interfaces, and they register the receiver with getDefaultIntentFilter, which
 * lists the same eleven actions.
 */
package com.esri.android.geotrigger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;

import com.esri.android.geotrigger.internal.util.GTLog;

/**
 * Subclasses may override any hook but not onReceive, so the action-to-hook mapping and the extra
 * defaults stay fixed.
 */
public class GeotriggerBroadcastReceiver extends BroadcastReceiver {

  /**
   * An intent action broadcast when the tracking profile is changed.
   */
  public static final String ACTION_TRACKING_PROFILE_CHANGED = "com.esri.android.geotrigger.action.TRACKING_PROFILE_CHANGED";
  /**
   * An intent action broadcast when locations have been succesfully uploaded.
   */
  public static final String ACTION_LOCATION_UPLOADED = "com.esri.android.geotrigger.action.LOCATION_UPLOADED";
  /**
   * An intent action broadcast when locations are unable to be uploaded.
   */
  public static final String ACTION_SEND_UPDATES_FAIL = "com.esri.android.geotrigger.action.SEND_UPDATES_FAIL";

  /**
   * Intent extra containing a string describing a tracking profile.
   */
  public static final String EXTRA_OLD_PROFILE = "com.esri.android.geotrigger.extra.OLD_PROFILE";
  /**
   * Intent extra containing a string describing a tracking profile.
   */
  public static final String EXTRA_NEW_PROFILE = "com.esri.android.geotrigger.extra.NEW_PROFILE";

  /**
   * Intent extra containing the number of locations uploaded.
   */
  public static final String EXTRA_COUNT = "com.esri.android.geotrigger.extra.COUNT";

  /**
   * numberOfLocations is the EXTRA_COUNT value, or 0 when that extra is absent. The
   * ClassCastException from the cast only means the context is not a listener; it is logged at
   * debug level, not treated as an error.
   */
  protected void onLocationUpload(Context context, int numberOfLocations) {
    try {
      LocationUploadListener lu = (LocationUploadListener) context;
      lu.onLocationUpload(numberOfLocations);
    } catch (ClassCastException e) {
      GTLog.logDebug("GeotriggerBroadcastReceiver", "Broadcast Received: Locations uploaded.");
    }
  }

  /**
   * Implemented by the context passed to onReceive to be told how many locations were uploaded.
   * Every listener interface below follows the same pattern, each with its own hook.
   */
  public interface LocationUploadListener {
    public void onLocationUpload(int numberOfLocations);
  }

  /**
   * data is the DATA extra bundle, passed on unchanged, or null when the intent has none.
   */
  protected void onPushMessage(Context context, Bundle data) {
    try {
      PushMessageListener pm = (PushMessageListener) context;
      pm.onPushMessage(data);
    } catch (ClassCastException e) {
      GTLog.logDebug("GeotriggerBroadcastReceiver", "Broadcast Received: Push message received.");
    }
  }

  public interface PushMessageListener {
    public void onPushMessage(Bundle data);
  }

  /**
   * deviceToken comes from the "push_token" extra, the same key the register-fail hook reads.
   */
  protected void onPushTokenRegister(Context context, String deviceToken) {
    try {
      PushTokenRegisterListener p = (PushTokenRegisterListener) context;
      p.onPushTokenRegister(deviceToken);
    } catch (ClassCastException e) {
      GTLog.logDebug("GeotriggerBroadcastReceiver", "Broadcast Received: Device registered for GCM.");
    }
  }

  public interface PushTokenRegisterListener {
    public void onPushTokenRegister(String deviceToken);
  }

  /**
   * Fired for the READY action and reads no extras. Its fallback debug text describes device
   * registration.
   */
  protected void onReady(Context context) {
    try {
      ReadyListener ready = (ReadyListener) context;
      ready.onReady();
    } catch (ClassCastException e) {
      GTLog.logDebug("GeotriggerBroadcastReceiver", "Broadcast Received: Device registered.");
    }
  }

  public interface ReadyListener {
    public void onReady();
  }

  /**
   * Fired for the DEVICE_REGISTER_FAIL action and reads no extras.
   */
  protected void onDeviceRegisterFail(Context context) {
    try {
      DeviceRegisterFailListener dr = (DeviceRegisterFailListener) context;
      dr.onDeviceRegisterFail();
    } catch (ClassCastException e) {
      GTLog.logDebug("GeotriggerBroadcastReceiver", "Broadcast Received: Device registration failed.");
    }
  }

  public interface DeviceRegisterFailListener {
    public void onDeviceRegisterFail();
  }

  /**
   * Fired for ACTION_SEND_UPDATES_FAIL and reads no extras, so the listener learns only that the
   * upload failed.
   */
  protected void onLocationUploadFail(Context context) {
    try {
      LocationUploadFailListener upload = (LocationUploadFailListener) context;
      upload.onLocationUploadFail();
    } catch (ClassCastException e) {
      GTLog.logDebug("GeotriggerBroadcastReceiver", "Broadcast Received: Location upload failed.");
    }
  }

  public interface LocationUploadFailListener {
    public void onLocationUploadFail();
  }

  /**
   * deviceToken is the "push_token" extra, or null when absent.
   */
  protected void onPushTokenRegisterFail(Context context, String deviceToken) {
    try {
      PushTokenRegisterFailListener pt = (PushTokenRegisterFailListener) context;
      pt.onPushTokenRegisterFail(deviceToken);
    } catch (ClassCastException e) {
      GTLog.logDebug("GeotriggerBroadcastReceiver", "Broadcast Received: GCM registration failed.");
    }
  }

  /**
   * Receives the same push_token value that onPushTokenRegister gets, under a different parameter
   * name.
   */
  public interface PushTokenRegisterFailListener {
    public void onPushTokenRegisterFail(String registrationId);
  }

  /**
   * location is null when the intent has no LOCATION extra. isOnDemand is false when its extra is
   * absent.
   */
  protected void onLocationUpdate(Context context, Location location, boolean isOnDemand) {
    try {
      LocationUpdateListener lu = (LocationUpdateListener) context;
      lu.onLocationUpdate(location, isOnDemand);
    } catch (ClassCastException e) {
      GTLog.logDebug("GeotriggerBroadcastReceiver", "Broadcast Received: Location changed.");
    }
  }

  public interface LocationUpdateListener {
    public void onLocationUpdate(Location newLocation, boolean isOnDemandUpdate);
  }

  /**
   * Both names are plain strings from EXTRA_OLD_PROFILE and EXTRA_NEW_PROFILE, and either may be
   * null.
   */
  protected void onTrackingProfileChange(Context context, String oldProfile, String newProfile) {
    try {
      TrackingProfileChangeListener t = (TrackingProfileChangeListener) context;
      t.onTrackingProfileChange(oldProfile, newProfile);
    } catch (ClassCastException e) {
      GTLog.logDebug("GeotriggerBroadcastReceiver", "Broadcast Received: Tracking profile changed.");
    }
  }

  public interface TrackingProfileChangeListener {
    public void onTrackingProfileChange(String oldProfileName, String newProfileName);
  }

  /**
   * Only reached when onReceive found both coordinates at or above their lower bounds. radius
   * falls back to 100 when its extra is absent.
   */
  protected void onGeofenceCreation(Context context, String geofenceId, double latitude, double longitude, float radius, boolean isHop) {
    try {
      GeofenceCreationListener t = (GeofenceCreationListener) context;
      t.onGeofenceCreated(geofenceId, latitude, longitude, radius, isHop);
    } catch (ClassCastException e) {
      GTLog.logDebug("GeotriggerBroadcastReceiver", "Broadcast Received: Geofence creation.");
    }
  }

  public interface GeofenceCreationListener {
    public void onGeofenceCreated(String geofenceId, double latitude, double longitude, float radius, boolean isHop);
  }

  /**
   * geofenceId is null when the GEOFENCE_ID extra is missing.
   */
  protected void onGeofenceRemoved(Context context, String geofenceId) {
    try {
      GeofenceRemovalListener t = (GeofenceRemovalListener) context;
      t.onGeofenceRemoved(geofenceId);
    } catch (ClassCastException e) {
      GTLog.logDebug("GeotriggerBroadcastReceiver", "Broadcast Received: Geofence creation.");
    }
  }

  public interface GeofenceRemovalListener {
    public void onGeofenceRemoved(String geofenceId);
  }

  /**
   * Builds a new filter on each call, listing exactly the eleven actions that onReceive
   * dispatches. An action added here without a matching branch would be received and then ignored.
   */
  public static IntentFilter getDefaultIntentFilter() {
    IntentFilter filter = new IntentFilter();
    filter.addAction(ACTION_TRACKING_PROFILE_CHANGED);
    filter.addAction(ACTION_LOCATION_UPLOADED);
    filter.addAction(ACTION_SEND_UPDATES_FAIL);
    filter.addAction("com.esri.android.geotrigger.action.PUSH_MESSAGE_RECEIVED");
    filter.addAction("com.esri.android.geotrigger.action.LOCATION_UPDATE_RECEIVED");
    filter.addAction("com.esri.android.geotrigger.action.READY");
    filter.addAction("com.esri.android.geotrigger.action.DEVICE_REGISTER_FAIL");
    filter.addAction("com.esri.android.geotrigger.action.PUSH_TOKEN_REGISTER_FAIL");
    filter.addAction("com.esri.android.geotrigger.action.PUSH_TOKEN_REGISTERED");
    filter.addAction("com.esri.android.geotrigger.action.CREATING_GEOFENCE");
    filter.addAction("com.esri.android.geotrigger.action.GEOFENCE_REMOVED");
    return filter;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    // A null action matches no branch, because each comparison calls equals on the constant, so
    // the intent is ignored without error. Actions outside the eleven also fall through with no
    // hook called.
    final String action = intent.getAction();

    if (ACTION_TRACKING_PROFILE_CHANGED.equals(action)) {
      onTrackingProfileChange(context, intent.getStringExtra(GeotriggerBroadcastReceiver.EXTRA_OLD_PROFILE), intent.getStringExtra(GeotriggerBroadcastReceiver.EXTRA_NEW_PROFILE));
    } else if ("com.esri.android.geotrigger.action.LOCATION_UPDATE_RECEIVED".equals(action)) {
      // getParcelableExtra is cast to Location. The on-demand flag is read under its own key and
      // defaults to false.
      onLocationUpdate(context, (Location) intent.getParcelableExtra("com.esri.android.geotrigger.extra.LOCATION"), intent.getBooleanExtra("com.esri.android.geotrigger.action.IS_ON_DEMAND", false));
    } else if (ACTION_LOCATION_UPLOADED.equals(action)) {
      onLocationUpload(context, intent.getIntExtra(GeotriggerBroadcastReceiver.EXTRA_COUNT, 0));
    } else if (ACTION_SEND_UPDATES_FAIL.equals(action)) {
      onLocationUploadFail(context);
    } else if ("com.esri.android.geotrigger.action.PUSH_MESSAGE_RECEIVED".equals(action)) {
      onPushMessage(context, intent.getBundleExtra("com.esri.android.geotrigger.extra.DATA"));
    } else if ("com.esri.android.geotrigger.action.PUSH_TOKEN_REGISTERED".equals(action)) {
      onPushTokenRegister(context, intent.getStringExtra("push_token"));
    } else if ("com.esri.android.geotrigger.action.READY".equals(action)) {
      onReady(context);
    } else if ("com.esri.android.geotrigger.action.DEVICE_REGISTER_FAIL".equals(action)) {
      onDeviceRegisterFail(context);
    } else if ("com.esri.android.geotrigger.action.PUSH_TOKEN_REGISTER_FAIL".equals(action)) {
      onPushTokenRegisterFail(context, intent.getStringExtra("push_token"));
    } else if ("com.esri.android.geotrigger.action.CREATING_GEOFENCE".equals(action)) {
      // Defaults apply when an extra is absent: radius 100, both coordinates -200, and isHop
      // false. geofenceId may be null.
      String geofenceId = intent.getStringExtra("com.esri.android.geotrigger.extra.GEOFENCE_ID");
      float radius = intent.getFloatExtra("com.esri.android.geotrigger.extra.GEOFENCE_RADIUS", 100);
      double lat = intent.getDoubleExtra("com.esri.android.geotrigger.extra.GEOFENCE_LATITUDE", -200.0);
      double lng = intent.getDoubleExtra("com.esri.android.geotrigger.extra.GEOFENCE_LONGITUDE", -200.0);
      boolean isHop = intent.getBooleanExtra("com.esri.android.geotrigger.extra.GEOFENCE_IS_HOP", false);

      // Missing coordinates default to -200, which fails these checks
      if (lat >= -90.0 && lng >= -180.0) {
        onGeofenceCreation(context, geofenceId, lat, lng, radius, isHop);
      }
    } else if ("com.esri.android.geotrigger.action.GEOFENCE_REMOVED".equals(action)) {
      // Last branch. The removal hook receives only the id, with no coordinates or radius.
      onGeofenceRemoved(context, intent.getStringExtra("com.esri.android.geotrigger.extra.GEOFENCE_ID"));
    }
  }
}
