package com.esri.android.geotrigger;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import com.esri.android.geotrigger.internal.GeotriggerSharedPreferences;
import com.esri.android.geotrigger.internal.PortalDevice;
import com.esri.android.geotrigger.internal.gcm.LegacyGcmRegistrar;
import com.esri.android.geotrigger.internal.tracking.AbstractTracker;
import com.esri.android.geotrigger.internal.util.GTLog;
import com.esri.android.geotrigger.internal.util.GeotriggerUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The primary GeotriggerService is responsible for coordinating between
 * locations collected by the device's location tracker,
 * the remote Geotrigger API, and the Geotrigger Android broadcast
 * system.
 * 
 * <p>
 * Communication with the GeotriggerService should be handled by making
 * calls to the static methods provided by this class. For example, calling
 * {@link #setTrackingProfile(Context, String)} will send an <tt>Intent</tt>
 * directly to the {@link GeotriggerService}.
 * 
 * <p>
 * The service must be started by calling one of the
 * {@link GeotriggerService#init(Context, String, String, String)} methods
 * provided.
 */
public final class GeotriggerService extends Service {
	/** Intent action requesting a one-time "on demand" location update. */
	public static final String ACTION_REQUEST_ON_DEMAND_LOCATION =
			"com.esri.android.geotrigger.action.REQUEST_ON_DEMAND_LOCATION";

	/** The current version string for the Geotrigger Android SDK. */
	public static final String SDK_VERSION = "1.0.2";
	
	/** Tracking profile constant for "off" */
	public static final String TRACKING_PROFILE_OFF = "off";
	/** Tracking profile constant for "rough" */
	public static final String TRACKING_PROFILE_ROUGH = "rough";
	/** Tracking profile constant for "adaptive" */
	public static final String TRACKING_PROFILE_ADAPTIVE = "adaptive";
	/** Tracking profile constant for "fine" */
	public static final String TRACKING_PROFILE_FINE = "fine";

	private static final String TAG = "GeotriggerService";
	
	/** Reference to the AbstractTracker object used to drive location tracking */
	private AbstractTracker tracker;
	/** Stores the tracking profile that is currently in use */
	private String currentProfile = TRACKING_PROFILE_OFF;
	/** Used for self-starting the GeotriggerService from an alarm */
	private AlarmManager alarmManager;
	/**
	 * Non-null only between creating a new device in handleInitIntent and its READY broadcast.
	 */
	private ReadyReceiver readyReceiver;
	/**
	 * Indicates whether the GeotriggerService was manually stopped and should
	 * not schedule an alarm to restart itself
	 */
	private boolean hardStopped = false;
	
	/** Stores the initial tags that were set in the call to init. */
	private String[] tags;
	/** Stores the tracking profile from the initial call to init. */
	private String trackingProfile;
	
	/** Indicates whether an API call is actively running to upload queued locations */
	private volatile boolean uploadInProgress = false;
	/** Indicates that an upload should be executed as soon as possible */
	private volatile boolean uploadPending = false;
	/** Used for exponential backoff */
	private int retryAttempt = 1;
	
	/** Receives broadcasted Intents indicating a change in low battery status */
	private BatteryReceiver batteryReceiver;

	/**
	 * Starts the Geotrigger service without any initial tags.
	 * <br><br>
	 * Use {@link com.esri.android.geotrigger.GeotriggerService#TRACKING_PROFILE_OFF}
	 * to setup the service without enabling it.
	 * 
	 * @param context	the Context parameter. Use getApplicationContext() if calling from an Activity.
	 * @param clientId	your client ID
	 * @param gcmSenderId	your GCM Sender ID
	 * @param profile	the default tracking profile to use. See {@link #setTrackingProfile(Context, String)}
	 * @throws IllegalArgumentException	thrown if the Client ID string is null/empty 
	 * @see #init(Context, String, String, String[], String)
	 */
	public static void init(Context context, String clientId, String gcmSenderId,
			String profile) throws IllegalArgumentException {
		init(context, clientId, gcmSenderId, null, profile);
	}
		
	/**
	 * Starts the Geotrigger service with a list of initial tags for
	 * the device.
	 * <br><br>
	 * Use {@link #TRACKING_PROFILE_OFF} to setup the service without enabling it.
	 * 
	 * @param context	the Context parameter. Use getApplicationContext() if calling from an Activity.
	 * @param clientId	your client ID
	 * @param gcmSenderId	your GCM Sender ID
	 * @param tags	a collection of tags to assign to the device
	 * @param profile	the default tracking profile to use. See {@link #setTrackingProfile(Context, String)}
	 * @throws IllegalArgumentException	thrown if the Client ID string is null/empty 
	 */
	public static void init(Context context, String clientId, String gcmSenderId,
			String[] tags, String profile) throws IllegalArgumentException {
		// Checked before any intent is sent; the service also stops itself if an init intent
		// arrives without a client ID.
		if (TextUtils.isEmpty(clientId)) {
			GTLog.logError(TAG,
					"Unable to start GeotriggerService. Client ID cannot be empty.");
			throw new IllegalArgumentException(
					"Unable to start GeotriggerService. Client ID cannot be empty.");
		}
		
		Intent geotriggerServiceIntent = new Intent(context, GeotriggerService.class);

		// must always include the client id to make sure we have the client ID in the event
		// the service was destroyed and received an alarm
		geotriggerServiceIntent.putExtra("com.esri.extra.CLIENT_ID", clientId);
		// Set the Sender ID to handle push messages
		geotriggerServiceIntent.putExtra("com.esri.extra.GCM_SENDER_ID", gcmSenderId);
		// add initial tags
		if (tags != null) {
			// Without this extra the service reads null tags, and ReadyReceiver sends no tag
			// update.
			geotriggerServiceIntent.putExtra("com.esri.extra.TAGS", tags);
		}
		// add the tracking profile to use
		geotriggerServiceIntent.putExtra("com.esri.android.geotrigger.extra.TRACKING_PROFILE",
				profile);

		// startService creates the service if needed; every public command is an intent handled by
		// handleIntent.
		context.startService(geotriggerServiceIntent);
	}
	

	/**
	 * Requests a one-time location update.
	 * 
	 * @param context	the Context parameter. Use getApplicationContext() if calling from an Activity.
	 */
	public static void requestOnDemandUpdate(Context context) {
		Intent geotriggerServiceIntent = new Intent(context, GeotriggerService.class);
		geotriggerServiceIntent.setAction(ACTION_REQUEST_ON_DEMAND_LOCATION);
		
		context.startService(geotriggerServiceIntent);
	}
	
	/**
	 * Sets the Geotrigger tracking profile.
	 * <p>
	 * Valid tracking profiles are {@linkplain #TRACKING_PROFILE_OFF},
	 * {@linkplain #TRACKING_PROFILE_ROUGH}, {@linkplain #TRACKING_PROFILE_ADAPTIVE}
	 * and {@linkplain #TRACKING_PROFILE_FINE}. Any other value is ignored.
	 * 
	 * @param context	the Context parameter. Use getApplicationContext() if calling from an Activity.
	 * @param profile	{@value #TRACKING_PROFILE_OFF}, {@value #TRACKING_PROFILE_ROUGH},
	 * 	{@value #TRACKING_PROFILE_ADAPTIVE}, or {@value #TRACKING_PROFILE_FINE}
	 */
	public static void setTrackingProfile(Context context, String profile) {
		// A null or empty profile is only logged; nothing is sent.
		if (TextUtils.isEmpty(profile)) {
			GTLog.logWarning(TAG, "Cannot set tracking profile to null/empty.");
		} else {
			Intent geotriggerServiceIntent = new Intent(context, GeotriggerService.class);
			geotriggerServiceIntent.setAction("com.esri.android.geotrigger.action.SET_TRACKING_PROFILE");
			// to minimize human error always convert the profile name to lower case
			profile = profile.toLowerCase();
			
			// Invalid names are rejected here, so this method passes only the four known profiles
			// to the service.
			if (!profile.equals(TRACKING_PROFILE_OFF) &&
					!profile.equals(TRACKING_PROFILE_ROUGH) &&
					!profile.equals(TRACKING_PROFILE_ADAPTIVE) &&
					!profile.equals(TRACKING_PROFILE_FINE)) {
				GTLog.logWarning(TAG, String.format("Tracking profile '%s' is not valid.", profile));
			} else {
				geotriggerServiceIntent.putExtra("com.esri.android.geotrigger.extra.TRACKING_PROFILE", profile);
				
				context.startService(geotriggerServiceIntent);
			}
		}
	}
	
	/**
	 * Retrieves the device's current tracking profile.
	 * The tracking profile is stored in the app's 
	 * {@linkplain android.content.SharedPreferences}.
	 * 
	 * @param context	the Context parameter. Use getApplicationContext() if calling from an Activity.
	 * @return	the saved tracking profile
	 */
	public static String getTrackingProfile(Context context) {
		// access the shared Android preferences to read the saved tracking profile
		return GeotriggerSharedPreferences.getTrackingProfile(context);
	}
	
	/**
	 * Provides a convenience method to access the Geotrigger default tag for
	 * the current device.
	 * 
	 * @param context	the Context parameter. Use getApplicationContext() if calling from an Activity.
	 * @return	the device tag format <tt>device:&lt;deviceId&gt;</tt> or {@code null} if no ID is known
	 */
	public static String getDeviceDefaultTag(Context context) {
		String deviceId = GeotriggerSharedPreferences.getDeviceId(context);
		String deviceDefaultTag = null;
		// No saved ID gives null; an ID of "abc123" gives "device:abc123".
		if (!TextUtils.isEmpty(deviceId)) {
			deviceDefaultTag = String.format("device:%s", deviceId);
		}
		
		return deviceDefaultTag;
	}
	
	/**
	 * Requests that the service turn tracking off and then stop itself.
	 * <p>
	 * The service <strong>will not</strong> schedule an alarm to restart itself
	 * after this method is called. You MUST call
	 * {@link #init(Context, String, String, String)} or
	 * {@link #init(Context, String, String, String[], String)}
	 * again in order for the service to resume Geotrigger operations.
	 * 
	 * @param context	the Context parameter. Use getApplicationContext() if calling from an Activity.
	 */
	public static void stop(Context context) {
		Intent geotriggerServiceIntent = new Intent(context, GeotriggerService.class);
		geotriggerServiceIntent.setAction("com.esri.android.geotrigger.action.HARD_STOP");
		
		context.startService(geotriggerServiceIntent);
	}
	
	/**
	 * Returns the Geotrigger ID associated with this app on this device.
	 * <p>
	 * This method will return <strong>null</strong> if no device ID has been
	 * saved yet. To be notified when the device is ready, register a
	 * {@link BroadcastReceiver} for the Intent action
	 * <tt>com.esri.android.geotrigger.action.READY</tt>.
	 * 
	 * @param context	the Context parameter. Use getApplicationContext() if calling from an Activity.
	 */
	public static String getDeviceId(Context context) {
		return GeotriggerSharedPreferences.getDeviceId(context);
	}
	
	/**
	 * Sets the icon to display with Geotrigger push notifications.
	 * 
	 * @param context	the Context parameter. Use getApplicationContext() if calling from an Activity.
	 * @param iconName	the resource name of the icon, such as {@code drawable.my_custom_icon}
	 * @return	the result of saving the icon setting
	 */
	public static boolean setPushIcon(Context context, String iconName) {
		return GeotriggerSharedPreferences.setPushIcon(context, iconName);
	}
	
	/**
	 * Returns the icon resource name used for push notifications.
	 * 
	 * @param context	the Context parameter. Use getApplicationContext() if calling from an Activity.
	 * @return	the resource name
	 */
	public static String getPushIcon(Context context) {
		return GeotriggerSharedPreferences.getPushIcon(context);
	}
	
	/**
	 * Sets the sound to play with Geotrigger push notifications.
	 * 
	 * @param context	the Context parameter. Use getApplicationContext() if calling from an Activity.
	 * @param soundName	the resource name of the sound, such as {@code raw.my_custom_sound}
	 * @return	the result of saving the sound setting
	 */
	public static boolean setPushSound(Context context, String soundName) {
		return GeotriggerSharedPreferences.setPushSound(context, soundName);
	}
	
	/**
	 * Returns the sound resource name used for push notifications.
	 * 
	 * @param context	the Context parameter. Use getApplicationContext() if calling from an Activity.
	 * @return	the resource name
	 */
	public static String getPushSound(Context context) {
		return GeotriggerSharedPreferences.getPushSound(context);
	}
	
	/**
	 * Sets an option within the SDK to display system notifications when
	 * Geotrigger push messages arrive on the device.
	 * 
	 * @param context	the Context parameter. Use getApplicationContext() if calling from an Activity.
	 * @param enabled	a boolean indicating whether internal push handling
	 *  should be enabled or disabled
	 */
	public static void setPushNotificationHandlingEnabled(Context context, boolean enabled) {
		if (enabled) {
			GeotriggerSharedPreferences.enablePushNotificationHandling(context);
		} else {
			GeotriggerSharedPreferences.disablePushNotificationHandling(context);
		}
	}
	
	/** Returns whether Geotrigger handles notifications internally, or if
	 * the application is responsible. */
	public static boolean isPushNotificationHandlingEnabled(Context context) {
		return GeotriggerSharedPreferences.isPushNotificationHandlingEnabled(context);
	}
	
	/**
	 * Enable/disable vibration of the device when a push
	 * notification is received and displayed by Geotrigger.
	 * 
	 * @param context	the Context parameter. Use getApplicationContext() if calling from an Activity.
	 * @param enabled	set to {@code true} to enable vibration; set to {@code false} to disable
	 */
	public static void setVibrationEnabled(Context context, boolean enabled) {
		if (enabled) {
			GeotriggerSharedPreferences.enableVibration(context);
		} else {
			GeotriggerSharedPreferences.disableVibration(context);
		}
	}
	
	/**
	 * Returns whether Geotrigger will vibrate the device upon receiving
	 * a push message.
	 * 
	 * @param context	the Context parameter. Use getApplicationContext() if calling from an Activity.
	 */
	public static boolean isVibrationEnabled(Context context) {
		return GeotriggerSharedPreferences.shouldVibrate(context);
	}
	
	/**
	 * Sets whether the GeotriggerService will be allowed to fall back to a
	 * legacy tracking mode.
	 * 
	 * @param context	the Context parameter. Use getApplicationContext() if calling from an Activity.
	 * @param enabled	a boolean indicating whether legacy tracking mode
	 *  should be allowed
	 */
	public static void setLegacyTrackingModeFallbackEnabled(Context context, boolean enabled) {
		GeotriggerSharedPreferences.setLegacyTrackerFallbackAllowed(context, enabled);
	}
	
	/** Returns whether Geotrigger is allowed to fall back to legacy tracking. */
	public static boolean isLegacyTrackingModeFallbackEnabled(Context context) {
		return GeotriggerSharedPreferences.isLegacyTrackerFallbackAllowed(context);
	}
	
	/**
	 * Enable/disable SSL Certificate Pinning for API calls.
	 * 
	 * @param context	the Context parameter. Use getApplicationContext() if calling from an Activity.
	 * @param enabled	the boolean indicating whether SSL Pinning should be enabled
	 */
	public static void setSslCertPinningEnabled(Context context, boolean enabled) {
		GeotriggerSharedPreferences.setSslCertPinningEnabled(context, enabled);
	}
	
	/** Returns whether SSL Certificate Pinning is enabled or not */
	public static boolean isSslCertPinningEnabled(Context context) {
		return GeotriggerSharedPreferences.isSslCertPinningEnabled(context);
	}
	
	/** Set the logging level for Geotrigger log outputs */
	public static void setLoggingLevel(int level) {
		GTLog.setLogLevel(level);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		// Create the appropriate tracker for this device
		tracker = GeotriggerUtils.createTracker(this, GeotriggerService.class);
		
		// create alarm manager in the event the service is terminated
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		
		// register for battery changes
		batteryReceiver = new BatteryReceiver();

		IntentFilter batteryFilter = new IntentFilter();
		batteryFilter.addAction(Intent.ACTION_BATTERY_LOW);
		batteryFilter.addAction(Intent.ACTION_BATTERY_OKAY);
		// Unregistered in onDestroy.
		registerReceiver(batteryReceiver, batteryFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Queued fixes are uploaded only once a device has been saved.
		if (GeotriggerSharedPreferences.isDeviceSaved(this)) {
			// before stopping the service, send any unsent locations
			uploadQueuedLocations();
		}
		
		// disable the tracker
		tracker.shutdown();
		
		// clean up the ready receiver
		if (readyReceiver != null) {
			// Set only while a new device is waiting for READY.
			unregisterReceiver(readyReceiver);
		}
		
		// clean up the battery receiver
		if (batteryReceiver != null) {
			unregisterReceiver(batteryReceiver);
		}
		
		// A hard stop skips the relaunch alarm; hardStopped is set before stopSelf in
		// handleIntent.
		if (!hardStopped) {
			String trackingProfile;
			if (tracker != null) {
				trackingProfile = tracker.getTrackingProfile();
				// Relaunch only when tracking was active; an off or empty profile leaves the
				// service stopped.
				if (!TextUtils.isEmpty(trackingProfile) && !TRACKING_PROFILE_OFF.equals(trackingProfile)) {
					// create the "launcher" Intent for the GeotriggerService
					Intent geotriggerLaunchIntent = new Intent(this, GeotriggerService.class);
					// The relaunch goes through SET_TRACKING_PROFILE, so the new instance
					// re-applies the last active profile without an init intent.
					// FLAG_CANCEL_CURRENT replaces any earlier relaunch PendingIntent with request
					// code 0.
					geotriggerLaunchIntent.setAction("com.esri.android.geotrigger.action.SET_TRACKING_PROFILE");
					geotriggerLaunchIntent.putExtra("com.esri.android.geotrigger.extra.TRACKING_PROFILE", trackingProfile);
					// wrap the Intent with a PendingIntent so that it can be sent by the alarm
					PendingIntent serviceRelaunchIntent = PendingIntent.getService(this, 0, geotriggerLaunchIntent,
							PendingIntent.FLAG_CANCEL_CURRENT);
					// instruct the alarm system to send the Intent to restart the GeotriggerService
					alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
							SystemClock.elapsedRealtime() + 6000L,
							serviceRelaunchIntent);
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding also runs the command in the intent; the returned Binder exposes no interface.
		handleIntent(intent);
		
		return new Binder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		handleIntent(intent);

		// START_NOT_STICKY means the system does not recreate the service on its own; a restart
		// after a destroy comes from the alarm set in onDestroy.
		return START_NOT_STICKY;
	}

	/** Handles the initial intent when services are started/restarted */
	private void handleIntent(Intent intent) {
		// A null intent is handled by re-running init from the saved preferences.
		if (intent == null) { // meaning the service was restarted by the system
			restoreFromPrefs();
		} else {
			final String action = intent.getAction();

			// custom Geotrigger Intent action received
			if (TextUtils.isEmpty(action)) {
				// init never sets an action, so an intent without one is treated as an init
				// request.
				handleInitIntent(intent);
			} else if ("com.esri.android.geotrigger.action.HARD_STOP".equals(action)) {
				// Set before stopSelf so onDestroy skips the relaunch alarm.
				hardStopped = true;
				applyTrackingProfile(TRACKING_PROFILE_OFF);
				this.stopSelf();
			} else if (ACTION_REQUEST_ON_DEMAND_LOCATION.equals(action)) {
				requestOnDemandLocation();
			} else if ("com.esri.android.geotrigger.action.UPLOAD_INTERVAL_REACHED".equals(action)) {
				uploadQueuedLocations();
			} else if ("com.esri.android.geotrigger.action.SET_TRACKING_PROFILE".equals(action)) {
				// The extra may be missing; applyTrackingProfile then changes nothing unless the
				// tracker accepts the value.
				String newProfile = intent.getStringExtra("com.esri.android.geotrigger.extra.TRACKING_PROFILE");
				applyTrackingProfile(newProfile);
			} else if ("com.esri.android.geotrigger.action.SEND_PUSH_TOKEN".equals(action)) {
				sendPushToken(intent.getStringExtra("com.esri.android.geotrigger.extra.GCM_TOKEN"));
			} else if ("com.esri.android.geotrigger.action.RETRY_GCM_REGISTER".equals(action)) {
				retryGcmRegistration(
						intent.getBooleanExtra("com.esri.android.geotrigger.action.USE_LEGACY_GCM", false));
			}
		}
	}

	/**
	 * Restores the ClientId and tracking profile if the GeotriggerService
	 * is restarted by the system during its lifecycle.
	 */
	private void restoreFromPrefs() {
		String savedProfile = GeotriggerSharedPreferences.getTrackingProfile(this);
		String savedClientId = GeotriggerSharedPreferences.getClientId(this);
		String savedSenderId = GeotriggerSharedPreferences.getSenderId(this);
		
		if ((savedProfile != null) && (savedClientId != null)) {
			// Both a saved profile and a saved client ID are required; the sender ID may be null.
			// Tags are not saved, so a restored service sends no initial tags.
			GeotriggerService.init(this, savedClientId, savedSenderId, savedProfile);
		}
	}

	private class BatteryReceiver extends BroadcastReceiver {
		private String savedProfile;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (Intent.ACTION_BATTERY_LOW.equals(action)) {
				if (tracker != null) {
					GTLog.logInfo(TAG, "Low battery! Pausing tracking.");
					// Low battery changes the tracker directly, bypassing applyTrackingProfile.
					// This way currentProfile, the saved profile and the profile-changed broadcast
					// keep the user's profile during the pause.
					savedProfile = tracker.getTrackingProfile();
					tracker.setTrackingProfile(TRACKING_PROFILE_OFF);
				}
			} else if (Intent.ACTION_BATTERY_OKAY.equals(action)) {
				// savedProfile is null until a low-battery event, so a BATTERY_OKAY with no
				// earlier BATTERY_LOW leaves tracking unchanged.
				if (tracker != null && savedProfile != null) {
					GTLog.logInfo(TAG, "Battery OK! Resuming tracking.");
					tracker.setTrackingProfile(savedProfile);
				}
			}
		}
	}
	
	/** Requests a one-time "on demand" location update */
	private void requestOnDemandLocation() {
		if (tracker != null) {
			tracker.requestOnDemandLocation();
		} else {
			GTLog.logDebug(TAG, "Unable to make an on demand location request at this time. Try again later.");
		}
	}

	/** Uploads all queued locations */
	private void uploadQueuedLocations() {
		// Always starts at retry count 0.
		uploadLocations(0);
	}
	
	/** Uploads all queued locations; failed uploads are retried by the listener using exponential backoff */
	private void uploadLocations(final int retryCount) {
		// Only one upload runs at a time. A request arriving meanwhile only sets uploadPending,
		// and the success path runs one more pass for it. uploadInProgress must be cleared on
		// every outcome (success, failure, empty queue), or every later upload would only set the
		// pending flag.
		if (uploadInProgress) {
			// defer upload by setting the pending flag to true
			uploadPending = true;
			GTLog.logVerbose(TAG, "Attempted to upload locations, but upload was already in progress.");
		} else {
			// Clearing the pending flag here means a retry or follow-up pass also covers any
			// request deferred while the previous attempt ran.
			uploadPending = false;
			uploadInProgress = true;
			
			// setup handler for use in listener
			final Handler handler = new Handler(getMainLooper());
			
			GeotriggerUtils.uploadQueue(this, new GeotriggerUtils.UploadListener() {
				@Override
				public void onUpload(JSONObject requestBody, ArrayList<String> queuedFixes, int remaining) {
					// Get the response to uploading the location data along with the number of
					// remaining queued fixes as a callback. Location data is cleaned from local
					// storage if the response is a success.
					GeotriggerApiListener listener = new UploadResponseListener(
							tracker, remaining, queuedFixes, handler, retryCount);
					GeotriggerApiClient.runRequest(GeotriggerService.this,
							"location/update", requestBody, listener);
				}

				@Override
				public void onQueueEmpty() {
					// No request is made for an empty queue, so the flag is cleared here instead
					// of in UploadResponseListener.
					uploadInProgress = false;
				}
			});
		}
	}
	
	/** Listener for responses to location/update requests submitted to the Geotrigger API */
	private class UploadResponseListener implements GeotriggerApiListener {
		private AbstractTracker tracker;
		private int remaining;
		private int fixCount;
		private ArrayList<String> locations;
		private Handler handler;
		private final int retryCount;
		
		public UploadResponseListener(AbstractTracker tracker, int remaining, ArrayList<String> fixes,
				Handler handler, int retryCount) {
			this.tracker = tracker;
			this.remaining = remaining;
			// The batch size, fixed when the listener is created.
			this.fixCount = fixes.size();
			this.locations = fixes;
			this.handler = handler;
			this.retryCount = retryCount;
		}

		@Override
		public void onSuccess(JSONObject response) {
			// Cleared first so the follow-up uploadQueuedLocations at the end of this method
			// starts a new pass instead of being deferred as pending.
			uploadInProgress = false;
									
			GTLog.logDebug("OnUploadLocationQueueListener", String.format(
					"Sent %d location fixes successfully!", fixCount));
			
			// remove sent fixes from storage
			GeotriggerUtils.removeSentFixes(GeotriggerService.this, locations);
			
			if (response != null) {
				// process a potential change in tracking profile immediately
				if (response.has("trackingProfile")) {
					// The tracker validates the value; a profile it rejects is neither saved nor
					// broadcast. Applying it before the adaptive check lets a switch to adaptive
					// in this same response reach updateFromResponse.
					applyTrackingProfile(response.optString("trackingProfile"));
				}

				// let the adaptive tracker adjust to the response
				if (tracker != null
						&& TRACKING_PROFILE_ADAPTIVE.equals(tracker.getTrackingProfile())) {
					tracker.updateFromResponse(response);
				}
			}
			
			// notify the app and listeners that locations were successfully uploaded
			Bundle intentExtras = new Bundle();
			intentExtras.putInt("com.esri.android.geotrigger.extra.COUNT", fixCount);
			GeotriggerUtils.broadcast(
				GeotriggerService.this, "com.esri.android.geotrigger.action.LOCATION_UPLOADED",
				intentExtras);

			// check for additional fixes to be uploaded
			if ((remaining - fixCount) > 0 ||
					// a device triggered an upload request during upload
					uploadPending) {
				uploadPending = false;
				// Starts again at retry count 0, so the backoff resets for each new pass.
				uploadQueuedLocations();
			}
		}

		@Override
		public void onFailure(Throwable e) {
			// the upload failed, attempt to retry using exponential backoff
			uploadInProgress = false;
			
			GTLog.logInfo("OnUploadLocationQueueListener",
					"Failed to upload queued locations to Geotrigger API! " + e);
			
			if (retryCount < 6) { // maximum retry attempts
				// Backoff delay in seconds is (2^retryCount - 1) / 2: a retryCount of 0 gives 0 s,
				// 1 gives 0.5 s, 2 gives 1.5 s and 5 gives 15.5 s. With the limit of 6, a batch
				// gets at most seven attempts (counts 0 to 6) before the failure broadcast.
				final double delay = (Math.pow(2, retryCount) - 1) / 2;
				// Posted to the main-looper handler created in uploadLocations, so the retry runs
				// on the main thread whichever thread delivered the failure.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						uploadLocations(UploadResponseListener.this.retryCount + 1); // retry the upload
					}
				}, Math.round(delay * 1000)); // delay defined in milliseconds
			} else {
				// no more retry attempts, report failure
				reportUploadFailure();
			}
		}
		
		private void reportUploadFailure() {
			// broadcast the failure
			GeotriggerUtils.broadcast(GeotriggerService.this,
					"com.esri.android.geotrigger.action.SEND_UPDATES_FAIL");
		}
	}

	/** Activates a profile to track the device's location */
	private void applyTrackingProfile(String trackingProfile) {
		// Only a profile the tracker accepts is stored and broadcast; a rejected value from an
		// intent or an API response changes nothing. currentProfile starts as "off", so the first
		// change reports an OLD_PROFILE of "off".
		if (tracker != null && tracker.setTrackingProfile(trackingProfile)) {
			String oldProfile = currentProfile;
			currentProfile = trackingProfile;
			GeotriggerSharedPreferences.saveTrackingProfile(this, trackingProfile);
			
			Bundle extras = new Bundle();
			extras.putString("com.esri.android.geotrigger.extra.OLD_PROFILE", oldProfile);
			extras.putString("com.esri.android.geotrigger.extra.NEW_PROFILE", trackingProfile);
			GeotriggerUtils.broadcast(this,
					"com.esri.android.geotrigger.action.TRACKING_PROFILE_CHANGED", extras);
		}
	}

	/** Sends a push token to the Geotrigger API */
	private void sendPushToken(String token) {
		PortalDevice device = GeotriggerSharedPreferences.loadDevice(this);
		// Without a saved device that has credentials, the token is dropped, not queued.
		if (device != null && device.hasCredentials()) {
			device.updatePushToken(token);
		}
	}
	
	/** Retries registering for GCM push updates with the Geotrigger API */
	private void retryGcmRegistration(boolean useLegacyRegister) {
		final PortalDevice device = GeotriggerSharedPreferences.loadDevice(this);
		if (device != null && device.hasCredentials()) {
			final String senderId = GeotriggerSharedPreferences.getSenderId(this);
			if (!TextUtils.isEmpty(senderId)) {
				if (useLegacyRegister) {
					GTLog.logVerbose(TAG, "Attempting to register for GCM in legacy mode.");
					LegacyGcmRegistrar.checkDevice(this);
					LegacyGcmRegistrar.checkManifest(this);
					
					// Legacy registration runs only when no registration ID is stored yet.
					String pushToken = LegacyGcmRegistrar.getRegistrationId(this);
					if (TextUtils.isEmpty(pushToken)) {
						LegacyGcmRegistrar.register(this, senderId);
					} else {
						GTLog.logVerbose(TAG, "Legacy GCM registration requested, but device was already registered.");
					}
				} else {
					// retry the GCM registration with exponential backoff
					double delay = (Math.pow(2, retryAttempt) - 1) / 2;
							
					// Handler() binds to the calling thread's looper; handleIntent runs from
					// onStartCommand or onBind, which Android calls on the main thread.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							device.registerGcm(senderId);
							retryAttempt++;
						}
					}, Math.round(delay * 1000.0d));
				}
			}
		}
	}
	
	/** Handles the initial intent that contains the Geotrigger Android data */
	private void handleInitIntent(Intent intent) {
		String clientId = intent.getStringExtra("com.esri.extra.CLIENT_ID");
		
		if (TextUtils.isEmpty(clientId)) {
			GTLog.logError(TAG, "Unable to start the GeotriggerService. Client ID is null.");
			stopSelf();
		} else {
			boolean shouldRegisterGcm = false;
			String senderId = intent.getStringExtra("com.esri.extra.GCM_SENDER_ID");
			
			if (!TextUtils.isEmpty(senderId)) {
				shouldRegisterGcm = true;
			}
			
			// save intent parameters for use once the device is ready
			tags = intent.getStringArrayExtra("com.esri.extra.TAGS");
			trackingProfile = intent.getStringExtra("com.esri.android.geotrigger.extra.TRACKING_PROFILE");
			
			String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			
			PortalDevice device = GeotriggerSharedPreferences.loadDevice(this);
			// A new device identity is created when none is saved, or when init names a different
			// client ID.
			if (device == null || !clientId.equals(device.getClientId())) {
				// if device does not exist yet for this client ID, listen for the broadcast
				// indicating when device is ready and then apply the tags and tracking profile
				readyReceiver = new ReadyReceiver();
				// Registered before the PortalDevice is created, so a READY broadcast following
				// creation is not missed.
				IntentFilter readyFilter = new IntentFilter("com.esri.android.geotrigger.action.READY");
				registerReceiver(readyReceiver, readyFilter);
				
				// save the initial Android ID to check for changes so that GCM registration can be renewed
				GeotriggerSharedPreferences.setAndroidId(this, androidId);
				
				// initialize a new device identity
				new PortalDevice(clientId, senderId, this);
			} else {
				// On this path no ReadyReceiver is registered, so tags passed to init are stored
				// but not sent; only the tracking profile is applied, after READY is broadcast.
				if (!shouldRegisterGcm) {
					// no sender ID was passed, use the saved sender ID if it exists
					senderId = GeotriggerSharedPreferences.getSenderId(this);
					
					if (!TextUtils.isEmpty(senderId)) {
						shouldRegisterGcm = true;
					}
				}
				
				// check for a change in the Android ID
				boolean androidIdChanged = false;
				// An empty current Android ID is treated as unchanged.
				if (!TextUtils.isEmpty(androidId)) {
					androidIdChanged = !androidId.equals(GeotriggerSharedPreferences.getAndroidId(this));
				}
				
				// register for GCM push notifications if there is no push token yet or the Android ID changed
				String pushToken = GeotriggerSharedPreferences.getPushToken(this);
				// The new Android ID is saved only when registration is attempted, so a change
				// seen without a sender ID is detected again on the next init.
				if ((TextUtils.isEmpty(pushToken) || androidIdChanged) && shouldRegisterGcm) {
					GeotriggerSharedPreferences.setAndroidId(this, androidId);
					device.registerGcm(senderId);
				} else if (!TextUtils.isEmpty(pushToken)) {
					if (!GeotriggerSharedPreferences.getPushTokenUpdateSuccess(this)) {
						// a push token has been saved locally, but sending it to the Geotrigger API
						// did not succeed; attempt to send the push token again
						device.updatePushToken(pushToken);
					}
				}
				
				// broadcast that the device is ready to listeners
				GeotriggerUtils.broadcast(this, "com.esri.android.geotrigger.action.READY");
				// apply the tracking profile
				applyTrackingProfile(trackingProfile);
			}
			
			// Reached when neither the intent nor the preferences hold a sender ID.
			if (!shouldRegisterGcm) {
				GTLog.logWarning(TAG, "Unable to register for push messaging. "
						+ "Please provide a GCM sender ID in the init command.");
			}
		}
	}
	
	/** Waits for the "ready" broadcast before configuring the initial tracking profile and tags */
	private class ReadyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			String action = intent.getAction();
			
			if (!TextUtils.isEmpty(action) && action.equals("com.esri.android.geotrigger.action.READY")) {
				// apply tags if necessary
				if (tags != null) {
					JSONObject requestBody = new JSONObject();
					
					try {
						JSONArray jsonTags = new JSONArray();
						for (String tag : tags) {
							jsonTags.put(tag);
						}
						requestBody.put("addTags", jsonTags);
					} catch (JSONException e) {
						GTLog.logInfo(TAG, "Invalid initial tags provided in call to init. " + e);
					}
					
					GeotriggerApiListener listener = new GeotriggerApiListener() {
						@Override
						public void onSuccess(JSONObject response) {
							GTLog.logDebug(TAG, "Tags were successfully applied to the device.");
						}
	
						@Override
						public void onFailure(Throwable e) {
							GTLog.logInfo(TAG, "Tags could not be applied to the device due to an error: " + e);
						}
					};
					
					// If building the tag list fails, the request is still sent, then without
					// addTags.
					GeotriggerApiClient.runRequest(context, "device/update",
							requestBody, listener);
				}
		
				// The profile comes from the most recent init intent.
				applyTrackingProfile(trackingProfile);
				
				// clean up and stop listening
				context.unregisterReceiver(this);
				readyReceiver = null;
			}
		}
	}
}
