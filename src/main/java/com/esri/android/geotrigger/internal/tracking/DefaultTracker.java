/*
 * Runs location tracking for the off, fine, adaptive and rough profiles through a LocationClient
 * wrapper, and turns server hop and nearby-region configs into geofences. applyProfile tears down
 * what the previous profile left running, then starts a continuous high-accuracy request (fine), a
 * balanced request plus an hourly rough fix and a geofence receiver that starts short
 * high-accuracy bursts (adaptive), or a rough fix every 15 minutes (rough). Work that needs a
 * connected client either runs at once or is recorded in fineRequested, roughRequested, serverHop
 * or lastRequestTime before connectClient is called; the onConnected callback built in
 * createClient replays that state. Fixes arrive at four listener objects that broadcast through
 * GeotriggerUtils and trigger uploads.
 */
package com.esri.android.geotrigger.internal.tracking;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.esri.android.geotrigger.internal.tracking.playservices.ClientListenerHolder;
import com.esri.android.geotrigger.internal.tracking.location.Geofence;
import com.esri.android.geotrigger.internal.tracking.location.GeofenceStatus;
import com.esri.android.geotrigger.internal.tracking.location.LocationClient;
import com.esri.android.geotrigger.internal.tracking.location.LocationRequest;
import com.esri.android.geotrigger.internal.tracking.callbacks.ConnectionFailedHandler;
import com.esri.android.geotrigger.internal.tracking.callbacks.ConnectionHandler;
import com.esri.android.geotrigger.internal.tracking.callbacks.GeofenceAddHandler;
import com.esri.android.geotrigger.internal.tracking.callbacks.GeofenceRemoveHandler;
import com.esri.android.geotrigger.internal.tracking.callbacks.LocationHandler;
import com.esri.android.geotrigger.internal.util.GTLog;
import com.esri.android.geotrigger.internal.util.GeotriggerUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tracking profile handling for the off, fine, adaptive and rough profiles.
 */
public final class DefaultTracker extends AbstractTracker {
  /**
   * Every geofence built in addGeofence gets this expiration.
   */
  private static final long geofenceExpiration = Geofence.DEFAULT_EXPIRATION;
  // Location
  private LocationClient locationClient;
  /**
   * Receives the continuous updates set up by configureRequest and applyRequests for the fine and
   * adaptive profiles.
   */
  private LocationHandler locationListener;
  /**
   * One-shot listeners: onDemandListener serves requestFineLocation and uploads at once, while
   * internalOnDemandListener serves rough requests and only schedules an upload.
   */
  private LocationHandler onDemandListener;
  private LocationHandler internalOnDemandListener;
  /**
   * Carries adaptive bursts; it removes itself after three fixes.
   */
  private LocationHandler highAccuracyListener;
  private GeofenceAddHandler geofenceAddListener;
  private GeofenceRemoveHandler geofenceRemoveListener;
  /**
   * Created lazily in configureRequest and changed in place on each profile change, unlike
   * fineRequest and adaptiveRequest, which the constructor builds once.
   */
  private LocationRequest locationRequest;
  private LocationRequest fineRequest;
  private LocationRequest adaptiveRequest;
  /**
   * hopIntent delivers the hop_fence and fallback_fence transitions, and nearbyIntent delivers the
   * per-region fences; each is created once and then reused.
   */
  private PendingIntent hopIntent;
  private PendingIntent nearbyIntent;

  // special cases where creating the client is slow or location is needed immediately
  private JSONObject serverHop;
  /**
   * Set by configureRequest and reset to -1 by applyRequests after the request reaches a connected
   * client, so a positive value means a configured request is still waiting for a connection.
   */
  private long lastRequestTime = -1;
  /**
   * These flags record an on-demand request made while disconnected; requestLocation clears them
   * only after the connected path runs.
   */
  private boolean fineRequested = false;
  private boolean roughRequested = false;

  // runnables
  private AdaptiveUpdater adaptiveUpdater;
  private RoughUpdater roughUpdater;
  // flags
  private boolean adaptiveActive = false;

  // broadcast receivers
  private FenceReceiver fenceReceiver;
  /**
   * Ids of the nearby fences currently registered, so a repeated config skips ids already added
   * and removes ids it no longer lists.
   */
  private HashSet<String> monitoredFenceIds = new HashSet<String>();

  /**
   * The client is created before the listeners but connected only after they exist, because
   * onConnected uses those listeners.
   */
  public DefaultTracker(Context context, Class locationHandlerClass) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException, NoSuchFieldException {
    super(context, locationHandlerClass);
    GTLog.logVerbose("DefaultTracker", "Creating DefaultTracker.");
    createClient();
    // Pre build the most common requests
    fineRequest = new LocationRequest().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    // Used only for adaptive bursts, through highAccuracyListener.
    adaptiveRequest = new LocationRequest().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(8000).setFastestInterval(6000);
    createListeners();
    connectClient();
  }

  /**
   * Profiles: off, adaptive, rough, fine
   *
   * @param newProfile String: the tracking profile name
   * @return boolean: whether the profile change was successful.
   */
  @Override
  public boolean applyProfile(String newProfile) {
    try {
      // The base call sets profile; when it reports no change, nothing below runs and the current
      // requests stay as they are.
      boolean changed = super.applyProfile(newProfile);

      if (!changed) {
        // Not changed
        return false;
      }

      // Shutdown here if off was selected
      if ("off".equals(profile)) {
        // For off, nothing below runs, and success is reported as soon as the base call reports a
        // change.
        return true;
      }

      // Tear down whatever the previous profile left running
      if (!"adaptive".equals(profile)) {
        // clearRequests removes adaptive state (fences, fence receiver, burst listener, hourly
        // updater) and cancelRough stops the rough runnable; each is skipped only when the new
        // profile owns it. For example, adaptive to fine runs both calls.
        clearRequests();
      }
      if (!"rough".equals(profile)) {
        cancelRough();
      }

      // Start the new profile
      if ("fine".equals(profile)) {
        // Fine uses high accuracy with interval and fastest interval both 5000.
        configureRequest(LocationRequest.PRIORITY_HIGH_ACCURACY, 5000, 5000);
        applyRequests();
      } else if ("adaptive".equals(profile)) {
        if (handler == null) {
          // new Handler() binds to the Looper of the calling thread, so later posts run on that
          // thread.
          handler = new Handler();
        }
        if (adaptiveUpdater == null) {
          adaptiveUpdater = new AdaptiveUpdater();
        }
        // The first hourly rough fix comes 3600000 ms after entering adaptive; AdaptiveUpdater
        // then reschedules itself.
        handler.postDelayed(adaptiveUpdater, 3600000L);
        // Set before applyRequests so it also starts a burst on adaptiveRequest, which yields a
        // few quick fixes on entering the mode.
        adaptiveActive = true;

        // Adaptive uses a balanced request with interval 90000 and fastest interval 30000.
        configureRequest(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, 90000, 30000);
        // Initialize listeners
        if (fenceReceiver == null) {
          // Registered once per adaptive session; clearRequests unregisters it and sets the field
          // to null, so the next entry into adaptive registers it again. The filter matches the
          // action that nearbyIntent broadcasts.
          fenceReceiver = new FenceReceiver();
          IntentFilter filter = new IntentFilter("com.esri.android.geotrigger.nearby_region_fence");
          context.registerReceiver(fenceReceiver, filter);
        }

        applyRequests();
      } else if ("rough".equals(profile)) {
        // Stop a high accuracy needed tracker
        try {
          // Rough relies only on one-shot fixes, so the continuous listener is removed; a failure,
          // such as when nothing was registered, is ignored.
          locationClient.removeUpdates(locationListener);
        } catch (Exception e) {
          /* do nothing, not used */
        }
        // Initialize handlers and runners
        if (handler == null) {
          handler = new Handler();
        }
        if (roughUpdater == null) {
          roughUpdater = new RoughUpdater();
        }
        // One rough fix right away, then one every 900000 ms (15 minutes) through RoughUpdater.
        requestRoughLocation();
        handler.postDelayed(roughUpdater, 900000L);
      }
      return true;
    } catch (Exception e) {
      GTLog.logError("DefaultTracker", "Error while configuring current tracking profile:", e);
    }

    // Reached only when an exception was thrown while setting up the new profile.
    return false;
  }

  /**
   * Request an on demand fine location
   */
  @Override
  public void requestFineLocation() {
    requestLocation(true);
  }

  /**
   * Request an on demand rough location
   */
  public void requestRoughLocation() {
    requestLocation(false);
  }

  /**
   * The flag is set before the attempt, so if the client is disconnected or the call throws, the
   * flag stays set and onConnected retries the request. A fresh last fix is broadcast at once;
   * otherwise both kinds request a new fix with the high-accuracy fineRequest and differ only in
   * the listener that receives it.
   */
  private void requestLocation(boolean isFine) {
    // Set the flags for connection
    if (isFine) {
      fineRequested = true;
    } else {
      roughRequested = true;
    }
    try {
      if (locationClient.isConnected()) {
        final Location lastFix = locationClient.getLastLocation();
        if (GeotriggerUtils.isFresh(lastFix)) {
          // Last fix is still useful
          if (isFine) {
            // Fine requests go through broadcastOnDemandLocation; rough requests broadcast and
            // schedule an upload instead of uploading at once.
            GeotriggerUtils.broadcastOnDemandLocation(this, lastFix);
          } else {
            GeotriggerUtils.broadcastLocationAndScheduleUpload(this, lastFix);
          }
        } else {
          // Last fix is too old
          // Send an on demand location
          locationClient.requestUpdates(fineRequest, isFine ? onDemandListener : internalOnDemandListener);
        }
        if (isFine) {
          fineRequested = false;
        } else {
          roughRequested = false;
        }
      } else {
        connectClient();
      }
    } catch (Exception e) {
      GTLog.logError("DefaultTracker", "Error while requesting a single location update:", e);
    }
  }

  /**
   * @return The current interval set by the tracker implementation.
   */
  @Override
  public long getInterval() {
    // The interval depends only on the burst flag, not on the profile: 6000 during a burst, 30000
    // otherwise.
    return adaptiveActive ? 6000L : 30000L;
  }

  /**
   * The config is stored first, so a call made while disconnected is replayed by onConnected. Once
   * connected, the stored copy is cleared and the config is turned into a hop fence, per-region
   * nearby fences and a fallback fence, all registered through addGeofence.
   */
  @Override
  public void applyServerConfig(JSONObject hopConfig) {
    if (hopConfig == null) {
      // Do nothing
      return;
    }
    // Start by configuring the hop fence
    serverHop = hopConfig;
    // Both values are read before serverHop is set back to null below.
    JSONObject hop = serverHop.optJSONObject("hop");
    JSONArray nearbyRegions = serverHop.optJSONArray("nearbyRegions");
    try {
      if (locationClient.isConnected()) {
        serverHop = null;
        Region hopRegion = null;
        Region outermostNearby = null;
        // Starting below zero means the first measured distance, which is never negative, always
        // becomes the largest.
        float largestDistance = -1;
        // createHopIntent runs on every config, so the hop and fallback fences below have their
        // intent. When hopIntent already exists, it first removes the old hop and fallback fences
        // registered with it.
        createHopIntent();
        if (hop != null) {
          // parseRegion with useDefault may return null when latitude or longitude is missing;
          // addGeofence then fails inside its own try and only logs, and no fallback is built
          // because hopRegion is null.
          hopRegion = parseRegion(hop.optJSONObject("region"), true);
          addGeofence(hopRegion, hopIntent, "hop_fence", Geofence.TRANSITION_EXIT, true);
        } else {
          // If no hop object, add a default geofence around the last location
          Location lastLocation = locationClient.getLastLocation();
          if (GeotriggerUtils.isFresh(lastLocation)) {
            // Add a 1500 meter monitor
            GTLog.logVerbose("DefaultTracker", "No hop specified by server. Defaulting to last location with radius: 1500.0");
            // A hop region with a 1500 radius centered on the last fix stands in when the server
            // sends no hop and the fix is fresh.
            hopRegion = new Region(lastLocation.getLatitude(), lastLocation.getLongitude(), 1500.0F);
            addGeofence(hopRegion, hopIntent, "hop_fence", Geofence.TRANSITION_EXIT, true);
          } else {
            GTLog.logVerbose("DefaultTracker", "No hop specified by server.");
          }
        }
        if (nearbyRegions != null) {
          createNearbyIntent();
          // The fallback fence is centered on the hop region and reaches past the outermost nearby region
          ArrayList<String> idAccumulator = new ArrayList<String>();
          // Regions are fenced only if they parse and carry a non-empty id, but a region without
          // an id still counts when finding the outermost region for the fallback fence.
          for (int i = 0; i < nearbyRegions.length(); i++) {
            JSONObject region = nearbyRegions.optJSONObject(i);
            if (region != null) {
              Region nearbyRegion = parseRegion(region, false);
              if (nearbyRegion != null) {
                String id = region.optString("id");
                if (!TextUtils.isEmpty(id)) {
                  idAccumulator.add(id);
                  // Ids already registered are not added again.
                  if (!monitoredFenceIds.contains(id)) {
                    addGeofence(nearbyRegion, nearbyIntent, id, Geofence.TRANSITION_EXIT | Geofence.TRANSITION_ENTER, false);
                  }
                }
                if (hopRegion != null) {
                  float[] pos = new float[1];
                  Location.distanceBetween(hopRegion.latitude, hopRegion.longitude, nearbyRegion.latitude, nearbyRegion.longitude, pos);
                  if (pos[0] > largestDistance) {
                    largestDistance = pos[0];
                    outermostNearby = nearbyRegion;
                  }
                }
              }
            }
          }
          // After removeAll, the set holds only ids from earlier configs that this config dropped;
          // those are removed by id, and the set is then replaced with this config's ids. Example:
          // monitored {a,b}, new config {b,c}: c is added, {a} is removed, and the set becomes
          // {b,c}.
          monitoredFenceIds.removeAll(idAccumulator);
          if (monitoredFenceIds.size() > 0) {
            locationClient.removeGeofencesById(new ArrayList<String>(monitoredFenceIds), geofenceRemoveListener);
            monitoredFenceIds.clear();
          }
          monitoredFenceIds.addAll(idAccumulator);
          if (outermostNearby != null) {
            // hopRegion is non-null here because outermostNearby is only assigned when a hop
            // region exists. The radius is the distance from the hop center to the farthest nearby
            // center plus that region's radius, so the fence encloses it; for example, 2000 + 300
            // gives 2300.
            Region fallbackFence = new Region(hopRegion.latitude, hopRegion.longitude, largestDistance + outermostNearby.radius);
            addGeofence(fallbackFence, hopIntent, "fallback_fence", Geofence.TRANSITION_EXIT, true);
          }
        }
        // Without a nearby-based fallback, a hop smaller than 1500 gets a 1500 fallback around the
        // same center; for example, a 200 hop gets one and a 2000 hop gets none.
        if (outermostNearby == null && hopRegion != null && hopRegion.radius < 1500.0F) {
          Region fallbackFence = new Region(hopRegion.latitude, hopRegion.longitude, 1500.0F);
          addGeofence(fallbackFence, hopIntent, "fallback_fence", Geofence.TRANSITION_EXIT, true);
        }
      } else {
        connectClient();
      }
    } catch (Exception e) {
      GTLog.logVerbose("DefaultTracker", "Error while setting adaptive mode interval:", e);
    }
  }

  /**
   * Pause tracking and disable any active geofences
   */
  @Override
  public void stopTracking() {
    // Each listener removal has its own try, so one failure does not skip the others.
    super.stopTracking();

    // Reset the following update intervals
    clearRequests();
    cancelRough();

    // Remove the incoming location listeners
    try {
      locationClient.removeUpdates(internalOnDemandListener);
    } catch (Exception e) {
      /* do nothing, not used */
    }
    try {
      locationClient.removeUpdates(locationListener);
    } catch (Exception e) {
      /* do nothing, not used */
    }
  }


  // HELPERS

  /**
   * Helper to remove all non initialization requests
   */
  private void clearRequests() {
    // Emptying the set means the next server config adds every nearby fence again.
    monitoredFenceIds.clear();
    // Cancel the adaptive mode updater
    if (handler != null && adaptiveUpdater != null) {
      handler.removeCallbacks(adaptiveUpdater);
    }
    // Unregister fence broadcast receiver
    try {
      // unregisterReceiver throws when the receiver is not registered (including null), which
      // happens when adaptive never ran; the exception is ignored.
      context.unregisterReceiver(fenceReceiver);
    } catch (Exception e) {
      /* do nothing, not used */
    }
    fenceReceiver = null;
    // Remove the high accuracy listener
    try {
      locationClient.removeUpdates(highAccuracyListener);
    } catch (Exception e) {
      /* do nothing, not used */
    }
    // Remove all active geofences
    try {
      // Removing by pending intent drops the hop and fallback fences (hopIntent) and all nearby
      // fences (nearbyIntent).
      locationClient.removeGeofences(hopIntent, geofenceRemoveListener);
    } catch (Exception e) {
      /* do nothing, not used */
    }
    try {
      locationClient.removeGeofences(nearbyIntent, geofenceRemoveListener);
    } catch (Exception e) {
      /* do nothing, not used */
    }
  }

  /**
   * Helper to cancel rough recurrent updating
   */
  private void cancelRough() {
    // Cancel the rough mode updater
    if (handler != null && roughUpdater != null) {
      handler.removeCallbacks(roughUpdater);
    }
  }

  /**
   * Prepares the pending intent for hop geofences
   */
  private void createHopIntent() {
    // On later calls this removes the hop and fallback fences from the previous config so that new
    // ones can replace them; the intent object itself is kept. The first call builds a broadcast
    // limited to this package, and FLAG_UPDATE_CURRENT reuses any matching PendingIntent.
    if (hopIntent != null) {
      try {
        locationClient.removeGeofences(hopIntent, geofenceRemoveListener);
      } catch (Exception e) {
        GTLog.logError("DefaultTracker", "Error while preparing hop intent:", e);
      }
    } else {
      Intent iFence = new Intent("com.esri.android.geotrigger.hop_fence");
      iFence.setPackage(context.getPackageName());
      hopIntent = PendingIntent.getBroadcast(context, 111111, iFence, PendingIntent.FLAG_UPDATE_CURRENT);
    }
  }

  /**
   * Prepares the pending intent for nearby geofences
   */
  private void createNearbyIntent() {
    // Built once; nearby fences are not bulk-removed here but by id in applyServerConfig, or by
    // intent in clearRequests.
    if (nearbyIntent == null) {
      Intent iFence = new Intent("com.esri.android.geotrigger.nearby_region_fence");
      iFence.setPackage(context.getPackageName());
      nearbyIntent = PendingIntent.getBroadcast(context, 222222, iFence, PendingIntent.FLAG_UPDATE_CURRENT);
    }
  }

  /**
   * Parses region objects into java objects
   *
   * @param jsonRegion JSONObject: the object to parse a region from
   * @param useDefault boolean: if true, set a default value
   * @return Region: the parsed region
   */
  private Region parseRegion(JSONObject jsonRegion, boolean useDefault) {
    // -9999 marks a missing key. With useDefault, a missing distance becomes 1500 and a distance
    // below 100 is raised to 100. Without it, a missing or non-positive distance yields null, as
    // does a missing latitude or longitude.
    Region result = null;

    if (jsonRegion != null) {
      double latitude = jsonRegion.optDouble("latitude", -9999);
      double longitude = jsonRegion.optDouble("longitude", -9999);
      double radius = jsonRegion.optDouble("distance", -9999);
      if (useDefault) {
        if (radius == -9999) {
          radius = 1500;
        } else if (radius < 100) {
          radius = 100;
        }
      }
      if ((latitude != -9999) && (longitude != -9999) && (radius > 0)) {
        result = new Region(latitude, longitude, (float) radius);
      }
    }
    return result;
  }

  /**
   * @param region      Region: region parameters.
   * @param intent      PendingIntent: intent to be alerted by.
   * @param fenceId     String: the geofence request id.
   * @param transitions int: the transition types to monitor.
   * @param isHop       boolean: whether this is a hop fence.
   */
  private void addGeofence(Region region, PendingIntent intent, String fenceId, int transitions, boolean isHop) {
    // The CREATING_GEOFENCE broadcast goes out before registration, so receivers hear of the fence
    // even if adding it fails later; geofenceAddListener only logs the result. Any exception is
    // logged and not thrown.
    try {
      final Geofence fence = new Geofence.Builder()
        .setRequestId(fenceId)
        .setTransitionTypes(transitions)
        .setCircularRegion(region.latitude, region.longitude, region.radius)
        .setExpirationDuration(geofenceExpiration)
        .build();

      final ArrayList<Geofence> fences = new ArrayList<Geofence>();
      fences.add(fence);

      GTLog.logVerbose("DefaultTracker", String.format("Adding geofence, '%s', with radius: %f", fenceId, region.radius));

      // Broadcast the parameters of the geofence being created
      Bundle extras = new Bundle();
      extras.putString("com.esri.android.geotrigger.extra.GEOFENCE_ID", fenceId);
      extras.putFloat("com.esri.android.geotrigger.extra.GEOFENCE_RADIUS", region.radius);
      extras.putDouble("com.esri.android.geotrigger.extra.GEOFENCE_LATITUDE", region.latitude);
      extras.putDouble("com.esri.android.geotrigger.extra.GEOFENCE_LONGITUDE", region.longitude);
      extras.putBoolean("com.esri.android.geotrigger.extra.GEOFENCE_IS_HOP", isHop);
      GeotriggerUtils.broadcast(context, "com.esri.android.geotrigger.action.CREATING_GEOFENCE", extras);

      locationClient.addGeofences(fences, intent, geofenceAddListener);
    } catch (Exception e) {
      GTLog.logVerbose("DefaultTracker", "Error while adding geofence:", e);
    }
  }

  /**
   * Connects all available clients, this will attempt to resume the current tracking profile
   */
  private void connectClient() {
    // Skipping the call while a connection is already in progress avoids a second connect.
    try {
      if (!locationClient.isConnected() && !locationClient.isConnecting()) {
        locationClient.connect();
      }
    } catch (Exception e) {
      GTLog.logError("DefaultTracker", "Error while connecting to LocationClient: ", e);
    }
  }

  /**
   * Records the time so that onConnected can tell how old a request still waiting for a connection
   * is.
   */
  private void configureRequest(int priority, long interval, long fastestInterval) throws IllegalAccessException, InstantiationException, InvocationTargetException, NoSuchMethodException, NoSuchFieldException, ClassNotFoundException {
    if (locationRequest == null) {
      locationRequest = new LocationRequest();
    }
    locationRequest.setPriority(priority);
    locationRequest.setInterval(interval);
    locationRequest.setFastestInterval(fastestInterval);

    lastRequestTime = SystemClock.elapsedRealtime();
  }

  /**
   * When disconnected, lastRequestTime stays set, so onConnected applies these requests once the
   * connection is made.
   */
  private void applyRequests() throws InvocationTargetException, IllegalAccessException, ClassNotFoundException {
    if (locationClient.isConnected()) {
      if (!profile.equals("off")) {
        locationClient.requestUpdates(locationRequest, locationListener);
        if ("adaptive".equals(profile) && adaptiveActive) {
          locationClient.requestUpdates(adaptiveRequest, highAccuracyListener);
        }
      }
      lastRequestTime = -1;
    } else {
      connectClient();
    }
  }

  private void createClient() {
    try {
      // On connect, pending on-demand requests run first, then a pending server config. Only when
      // there is no pending config is a pending profile request consumed: within 45000 ms of
      // configureRequest it is applied directly; otherwise, or if applying throws, applyProfile
      // runs again. Example: configured 20 s before connecting, it is applied; after 60 s, the
      // profile is rebuilt.
      locationClient = new LocationClient(context, new ConnectionHandler() {
          @Override
          public void onConnected(Bundle bundle) {
            // Check for pending on demand location request
            if (fineRequested) {
              try {
                requestFineLocation();
              } catch (Exception e) {
                GTLog.logError("DefaultTracker", "Error while requesting on-demand location update:", e);
              }
            }
            if (roughRequested) {
              try {
                requestRoughLocation();
              } catch (Exception e) {
                GTLog.logError("DefaultTracker", "Error while requesting on-demand location update:", e);
              }
            }
            // Check for a pending server config
            if (serverHop != null) {
              applyServerConfig(serverHop);
            } else {
              // Check for pending profile
              if (lastRequestTime > 0) {
                if ((SystemClock.elapsedRealtime() - lastRequestTime) < 45000L) {
                  // Request is fresh (<45 sec)
                  try {
                    GTLog.logVerbose("DefaultTracker", "LocationClient connected, location request was waiting... consuming now.");
                    applyRequests();
                    return;
                  } catch (Exception e) {
                    GTLog.logError("DefaultTracker", "Error while trying to update location request after connecting to LocationClient:", e);
                  }
                }
                // Last request has become stale (>45 sec)
                applyProfile(profile);
              }
            }
          }

          @Override
          public void onDisconnected() {
          }
        }, new ConnectionFailedHandler() {
          @Override
          public void onConnectionFailed(ClientListenerHolder clientListenerHolder) {
            // Do nothing...
          }
        });
    } catch (Exception e) {
      GTLog.logVerbose("DefaultTracker", "Error while creating LocationClient: ", e);
    }
  }

  private void createListeners() {
    // Removal by intent only logs. Removal by id broadcasts GEOFENCE_REMOVED once per removed id,
    // and only on success.
    geofenceRemoveListener = new GeofenceRemoveHandler() {
        @Override
        public void onRemoveGeofencesByPendingIntentResult(int status, PendingIntent pi) {
          if (status == GeofenceStatus.SUCCESS) {
            GTLog.logVerbose("DefaultTracker", "Hop Geofences successfully removed.");
          }
        }

        @Override
        public void onRemoveGeofencesByRequestIdsResult(int status, String[] fenceId) {
          if (status == GeofenceStatus.SUCCESS) {
            GTLog.logVerbose("DefaultTracker", fenceId.length + " Geofences successfully removed.");

            // Send a broadcast with the id of each removed geofence
            for (String geofenceId : fenceId) {
              Bundle extras = new Bundle();
              extras.putString("com.esri.android.geotrigger.extra.GEOFENCE_ID", geofenceId);
              GeotriggerUtils.broadcast(context, "com.esri.android.geotrigger.action.GEOFENCE_REMOVED", extras);
            }
          }
        }
      };

    geofenceAddListener = new GeofenceAddHandler() {
        @Override
        public void onAddGeofencesResult(int status, String[] fenceId) {
          if (status == GeofenceStatus.SUCCESS) {
            GTLog.logVerbose("DefaultTracker", "Successfully added a geofence to location client.");
          } else {
            GTLog.logVerbose("DefaultTracker", "Geofence could not be created.");
          }
        }
      };

    // Removes itself on its first non-null fix, making it one-shot, then broadcasts and uploads
    // right away.
    onDemandListener = new LocationHandler() {
        @Override
        public void onLocationChanged(Location location) {
          if (location != null) {
            GTLog.logVerbose("DefaultTracker", String.format("On demand location fix received from %s provider with accuracy: %s!", location.getProvider(), location.getAccuracy()));
            // Remove one time listeners
            try {
              locationClient.removeUpdates(this);
            } catch (Exception e) {
              GTLog.logError("DefaultTracker", "Error while trying to remove on demand location update listener:", e);
            }
            // Send intents
            GeotriggerUtils.broadcastLocationAndUpload(DefaultTracker.this, location);
          }
        }

        @Override
        public int identityHash() {
          return 11111111;
        }
      };

    // The same one-shot pattern, but the upload is only scheduled.
    internalOnDemandListener = new LocationHandler() {
        @Override
        public void onLocationChanged(Location location) {
          if (location != null) {
            GTLog.logVerbose("DefaultTracker", String.format("Internal on demand location fix received from %s provider with accuracy: %s!", location.getProvider(), location.getAccuracy()));
            // Remove one time listeners
            try {
              locationClient.removeUpdates(this);
            } catch (Exception e) {
              GTLog.logError("DefaultTracker", "Error while trying to remove on demand location update listener:", e);
            }
            // Send intents
            GeotriggerUtils.broadcastLocationAndScheduleUpload(DefaultTracker.this, location);
          }
        }

        @Override
        public int identityHash() {
          return 22222222;
        }
      };

    // Adaptive: allows the acquisition of locations quicker when entering this mode
    highAccuracyListener = new LocationHandler() {
        // The count belongs to this single listener object and is reset after each burst. Fixes
        // one and two are only broadcast; the third ends the burst, removes the listener and
        // triggers the upload interval intent.
        private int fixCount = 0;

        @Override
        public void onLocationChanged(Location location) {
          if (location != null) {
            GTLog.logVerbose("DefaultTracker", String.format("Adaptive mode High Accuracy location fix received from %s provider with accuracy: %s!", location.getProvider(), location.getAccuracy()));
            // Broadcast the location
            GeotriggerUtils.broadcastLocation(DefaultTracker.this, location);
            // Get 3 fixes, then toggle off
            fixCount++;
            if (fixCount >= 3) {
              adaptiveActive = false;
              fixCount = 0;
              try {
                locationClient.removeUpdates(this);
              } catch (Exception e) {
                GTLog.logError("DefaultTracker", "Error while trying to remove on demand location update listener:", e);
              }
              // Alert tracker to upload
              GeotriggerUtils.sendUploadIntervalIntent(DefaultTracker.this);
            }
          }
        }

        @Override
        public int identityHash() {
          return 33333333;
        }
      };

    // In adaptive, an upload is triggered only outside a burst, since the burst triggers its own
    // upload when it ends; in fine, fixes are only broadcast.
    locationListener = new LocationHandler() {
        @Override
        public void onLocationChanged(Location location) {
          if (location != null) {
            GTLog.logVerbose("DefaultTracker", String.format("Location fix received from %s provider with accuracy %s!", location.getProvider(), location.getAccuracy()));
            // Broadcast the location
            GeotriggerUtils.broadcastLocation(DefaultTracker.this, location);
            // Alert tracker to upload
            if ("adaptive".equals(profile)) {
              if (!adaptiveActive) {
                GeotriggerUtils.sendUploadIntervalIntent(DefaultTracker.this);
              }
            }
          }
        }

        @Override
        public int identityHash() {
          return 44444444;
        }
      };
  }

  /**
   * Periodically requests a rough location while the adaptive profile is active.
   */
  private class AdaptiveUpdater implements Runnable {
    /**
     * The chain of reposts continues only while the profile is adaptive; once the profile changes,
     * the next run does nothing and the chain ends. clearRequests also removes any pending post.
     */
    @Override
    public void run() {
      if (!TextUtils.isEmpty(profile) && profile.equals("adaptive")) {
        requestRoughLocation();
        if (handler == null) {
          handler = new Handler();
        }
        handler.postDelayed(this, 3600000L);
      }
    }
  }

  /**
   * Periodically requests a rough location while the rough profile is active.
   */
  private class RoughUpdater implements Runnable {
    /**
     * The same self-rescheduling pattern for rough, every 900000 ms; cancelRough removes any
     * pending post.
     */
    @Override
    public void run() {
      if (!TextUtils.isEmpty(profile) && profile.equals("rough")) {
        requestRoughLocation();
        if (handler == null) {
          handler = new Handler();
        }
        handler.postDelayed(this, 900000L);
      }
    }
  }

  /**
   * A hop or nearby fence broadcast starts a high-accuracy burst. adaptiveActive is set before the
   * request, so getInterval reports the burst rate and locationListener holds back its own upload
   * intent.
   */
  private class FenceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null) {
        final String action = intent.getAction();
        if (!TextUtils.isEmpty(action) && ("com.esri.android.geotrigger.hop_fence".equals(action) || "com.esri.android.geotrigger.nearby_region_fence".equals(action))) {

          GTLog.logVerbose("DefaultTracker", "Geofence intent received!");
          try {
            // Ramp up and enable the high accuracy client
            adaptiveActive = true;
            if (locationClient.isConnected()) {
              locationClient.requestUpdates(adaptiveRequest, highAccuracyListener);
            } else {
              connectClient();
            }
          } catch (Exception e) {
            GTLog.logVerbose("DefaultTracker", "Error handling geofence intent: ", e);
          }
        }
      }
    }
  }

  /**
   * Radius uses the same units as Location.distanceBetween (meters), which lets applyServerConfig
   * add the two when sizing the fallback fence.
   */
  private class Region {
    public double latitude, longitude;
    public float radius;

    private Region(double latitude, double longitude, float radius) {
      this.latitude = latitude;
      this.longitude = longitude;
      this.radius = radius;
    }
  }
}
