/*
 * Shared helpers for the location service: they choose a tracker, turn raw Locations into stored
 * and broadcast fixes, and batch queued fixes for upload. Fixes live in a "fixes" table with a
 * fix_sent flag. storeFix inserts them unsent, uploadQueue hands the oldest batch to a listener,
 * and removeSentFixes deletes that batch while keeping its newest fix marked sent, to serve as
 * "previous" in the next upload. Database work runs on a shared cached thread pool against one
 * lazily created helper.
 */
package com.esri.android.geotrigger.internal.util;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.esri.android.geotrigger.internal.FixDatabaseHelper;
import com.esri.android.geotrigger.internal.GeotriggerSharedPreferences;
import com.esri.android.geotrigger.internal.tracking.AbstractTracker;
import com.esri.android.geotrigger.internal.tracking.DefaultTracker;
import com.esri.android.geotrigger.internal.tracking.LegacyLocationTracker;
import com.esri.android.geotrigger.internal.tracking.LocationFix;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GeotriggerUtils {

    /**
     * onUpload is always called on an executor thread. onQueueEmpty is called on an executor
     * thread, or on the caller's thread when the device is not saved.
     */
    public static interface UploadListener {

        /**
         * remaining is the total count of unsent fixes found before batching, so it includes the
         * fixes in this batch.
         */
        public void onUpload(JSONObject updates, ArrayList<String> fixIds, int remaining);
        public void onQueueEmpty();
    }

    /**
     * Created once by ensureDatabase from the first Context seen and reused by every later call.
     */
    private static FixDatabaseHelper database;
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Uses a DefaultTracker when Play Services reports success, and a LegacyLocationTracker
     * otherwise. Any exception from the DefaultTracker constructor also falls back to the legacy
     * tracker instead of propagating. isPlayServicesAvailable may itself throw when the library is
     * absent and legacy fallback is not allowed.
     */
    @SuppressWarnings({
            "unchecked",
            "rawtypes"
    })
    public static AbstractTracker createTracker(Context context, Class serviceClass) {

        if (context == null) {
            throw new IllegalArgumentException("Provided Context cannot be null!");
        }

        if (!(Service.class.isAssignableFrom(serviceClass))) {
            throw new IllegalArgumentException("Provided Class object must represent an android.app.Service.");
        }

        AbstractTracker tracker;
        if (isPlayServicesAvailable(context)) {
            GTLog.logDebug("GeotriggerUtils", "Google Play Services is available.");
            try {
                tracker = new DefaultTracker(context, serviceClass);
            } catch (Exception e) {
                GTLog.logWarning("GeotriggerUtils", "Could not start LocationClient. Falling back to legacy location tracker.");
                tracker = new LegacyLocationTracker(context, serviceClass);
            }
        } else {
            GTLog.logWarning("GeotriggerUtils", "Google Play services is not available. Falling back to legacy location tracker.");
            tracker = new LegacyLocationTracker(context, serviceClass);
        }

        return tracker;
    }

    /**
     * Checks Play Services entirely through reflection, so the app runs without the library on its
     * classpath. A missing GooglePlayServicesUtil class is fatal unless legacy fallback is allowed
     * in shared preferences; in that case the result is false. Otherwise the library's own SUCCESS
     * constant is read and compared with the status it reports for this context.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        Class<?> googlePlayServicesUtilClass = null;
        try {
            googlePlayServicesUtilClass = Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
        } catch (ClassNotFoundException e) {
            // With fallback allowed the exception is swallowed, and the null class leads to a
            // false result below.
            if (!GeotriggerSharedPreferences.isLegacyTrackerFallbackAllowed(context)) {
                throw new RuntimeException(
                        "Google Play Services is not included as a dependency of this application!\n"
                                + "Without Google Play Services, battery efficiency will suffer.\n"
                                + "Please follow these instructions to include the Google Play Services SDK in your project:\n"
                                + "http://developer.android.com/google/play-services/setup.html\n"
                                + "If you are not able to include Google Play Services, you may enable "
                                + "legacy tracking (at the expense of battery life) by calling "
                                + "GeotriggerService.setLegacyTrackingModeFallbackEnabled(true)\n\n"
                );
            }
        }

        Integer customSuccessFieldValue = null;
        Integer playServicesStatus = null;

        if (googlePlayServicesUtilClass != null) {
            try {
                Method isGooglePlayServicesAvailable = googlePlayServicesUtilClass.getMethod("isGooglePlayServicesAvailable", Context.class);
                Class<?> connectionResultClass = Class.forName("com.google.android.gms.common.ConnectionResult");
                Field successField = connectionResultClass.getDeclaredField("SUCCESS");
                customSuccessFieldValue = successField.getInt(null);
                playServicesStatus = (Integer) isGooglePlayServicesAvailable.invoke(googlePlayServicesUtilClass, context);
            } catch (RuntimeException e) {
                GTLog.logError("GeotriggerUtils", "Error while trying to access Google Play Services! ", e);
                return false;
            } catch (Exception e) {
                GTLog.logWarning("GeotriggerUtils", "Google Play Services are unavailable on this phone! Without Google Play Services, battery efficiency will suffer.");
                GTLog.logWarning("GeotriggerUtils", "For most devices, Google Play Services can be installed, and you should prompt the user to do so by following the instructions at: http://developer.android.com/google/play-services/setup.html");
                GTLog.logWarning("GeotriggerUtils", "On devices that cannot obtain Google Play Services, this SDK will fall back to using an older, less battery efficient method of obtaining location updates.");
                return false;
            }
        }

        // customSuccessFieldValue = static int declared ConnectionResult.SUCCESS
        // playServicesStatus = static int returned by GooglePlayServicesUtil.isGooglePlayServicesAvailable(Context)
        // return true if Google Play Services is available
        return customSuccessFieldValue != null && playServicesStatus != null && customSuccessFieldValue.equals(playServicesStatus) ? true : false;
    }

    /**
     * A fix is fresh when its accuracy is at most 255 metres and its timestamp is less than 60
     * seconds old. With now = 100,000 ms, a time of 40,001 passes and 40,000 fails, because the
     * age test is strict. Null or accuracy-less locations are never fresh.
     */
    public static boolean isFresh(Location location) {
        final long currentTime = System.currentTimeMillis();
        final float MAX_ACCURACY = 255.0f;
        final long MAX_AGE = 60000;
        return (location != null && location.hasAccuracy() && location.getAccuracy() <= MAX_ACCURACY && location.getTime() > currentTime - MAX_AGE);
    }

    /**
     * Opens the helper on the caller's thread, then inserts the fix asynchronously, so the call
     * returns before the row exists.
     */
    public static void storeFix(AbstractTracker tracker, final LocationFix fix) {
        if (tracker == null) {
            throw new IllegalArgumentException("Provided Tracker cannot be null!");
        }
        ensureDatabase(tracker.getContext());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = database.getWritableDatabase();
                db.insert("fixes", null, fix.toContentValues());
            }
        });
    }

    /**
     * Builds the next upload batch on the executor and reports it through the listener; nothing is
     * sent here. The device must be saved in shared preferences, or the listener is told at once
     * that the queue is empty.
     */
    public static void uploadQueue(final Context context, final UploadListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("Provided Context cannot be null!");
        }
        ensureDatabase(context);

        if (GeotriggerSharedPreferences.isDeviceSaved(context)) {

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    SQLiteDatabase db = database.getWritableDatabase();

                    {
                        // The newest sent fix is read before deleteSentFixes runs, because that
                        // delete would remove it and the payload's "previous" entry would be lost.
                        final Cursor cursor = getLatestSentFix(db);
                        final LocationFix lastSuccessfulFix = cursor.moveToFirst() ? new LocationFix(cursor) : null;
                        cursor.close();

                        // remove fixes that were already sent
                        deleteSentFixes(context);

                        // now we move on to the unsent fixes
                        final Cursor unSentCursor = getPendingFixes(db);
                        final int numberOfFixesNeedingUpload = unSentCursor.getCount();
                        final int batchUploadSize = 100;
                        GTLog.logDebug("GeotriggerUtils", String.format("%s location updates waiting to be uploaded.", numberOfFixesNeedingUpload));
                        if (numberOfFixesNeedingUpload > 0) {
                            final ArrayList<String> fixIds = new ArrayList<String>(Math.min(numberOfFixesNeedingUpload, batchUploadSize));
                            final JSONArray locations = new JSONArray();
                            final int columnIndexId = unSentCursor.getColumnIndex("_id");
                            // moveToNext runs before the position test, so positions 0 through 99
                            // are read: at most 100 fixes, oldest first. With 250 pending, 100 go
                            // into this batch and 150 wait for a later call.
                            while (unSentCursor.moveToNext() && unSentCursor.getPosition() < batchUploadSize) {
                                final LocationFix fix = new LocationFix(unSentCursor);
                                locations.put(fix.toJson());
                                fixIds.add(Integer.toString(unSentCursor.getInt(columnIndexId)));
                            }
                            unSentCursor.close();

                            JSONObject body = null;
                            {
                                final JSONObject previous = (lastSuccessfulFix != null ? lastSuccessfulFix.toJson() : null);
                                final JSONObject bodyTemp = new JSONObject();
                                try {
                                    bodyTemp.put("locations", locations);
                                    // When no sent fix exists, previous is null and JSONObject.put
                                    // removes the key, so the payload has no "previous" field.
                                    bodyTemp.put("previous", previous);
                                    bodyTemp.put("nearbyTriggersLimit", 20);
                                } catch (JSONException e) {
                                    // On failure the partly filled object is still passed to the
                                    // listener.
                                    GTLog.logError("GeotriggerUtils", "Error while creating location update json payload:", e);
                                }
                                body = bodyTemp;
                            }

                            // Until removeSentFixes is called with these ids, the fixes stay
                            // unsent and reappear in the next batch.
                            listener.onUpload(body, fixIds, numberOfFixesNeedingUpload);
                        } else {
                            unSentCursor.close();
                            listener.onQueueEmpty();
                            GTLog.logDebug("GeotriggerUtils", "No location fixes to upload!");
                        }
                    }
                }
            });
        } else {
            listener.onQueueEmpty();
            GTLog.logWarning("GeotriggerUtils", "Service tried to upload queue with null or unregistered device. If requesting on demand locations, this can happen if you don't wait for onReady to be called.");
        }
    }

    /**
     * Finishes an upload in one transaction: it deletes every listed fix, then re-inserts a copy
     * of the last listed one with fix_sent set to 1, so uploadQueue can send it as "previous" next
     * time. ids must be non-empty; an empty list throws IndexOutOfBoundsException on the executor
     * thread. For ids from uploadQueue, the last id is the newest fix.
     */
    public static void removeSentFixes(Context context, final ArrayList<String> ids) {
        ensureDatabase(context);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = database.getWritableDatabase();
                final String lastId = ids.get(ids.size() - 1);

                db.beginTransaction();
                try {
                    Cursor lastFix = db.query("fixes", null, "_id = ?", new String[] {
                        lastId
                    }, null, null, null);
                    // If the last row is already gone, nothing is re-inserted and no sent fix is
                    // kept.
                    LocationFix aFix = lastFix.moveToFirst() ? new LocationFix(lastFix) : null;
                    lastFix.close();

                    ContentValues lastSuccessfulUploadCV = null;
                    if (aFix != null) {
                        lastSuccessfulUploadCV = aFix.toContentValues();
                        lastSuccessfulUploadCV.put("fix_sent", "1");
                    }

                    for (String id : ids) {
                        // yieldIfContendedSafely may commit the deletions made so far and start a
                        // new transaction so other threads can use the database, so a long list is
                        // not removed as one unit.
                        db.yieldIfContendedSafely();
                        db.delete("fixes", "_id = ?", new String[] {
                            id
                        });
                    }

                    // keep the newest uploaded fix, marked as sent
                    if (lastSuccessfulUploadCV != null) {
                        db.insert("fixes", "provider", lastSuccessfulUploadCV);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        });
    }

    /**
     * The four broadcast methods differ in three choices: whether the fix is stored, the
     * IS_ON_DEMAND flag, and whether the upload intent is sent. This one stores the fix, sets the
     * flag false and requests no upload. A null location or tracker context yields no fix, and the
     * call then does nothing.
     */
    public static void broadcastLocation(AbstractTracker tracker, Location location) {
        final LocationFix fix = createFix(tracker, location);
        if (fix != null) {
            storeFix(tracker, fix);
            broadcast(tracker.getContext(), "com.esri.android.geotrigger.action.LOCATION_UPDATE_RECEIVED", buildLocationBundle(fix, false));
        }
    }

    /**
     * Stores the fix, flags the broadcast as on demand and dispatches the upload-interval intent.
     */
    public static void broadcastLocationAndUpload(AbstractTracker tracker, Location location) {
        final LocationFix fix = createFix(tracker, location);
        if (fix != null) {
            storeFix(tracker, fix);
            broadcast(tracker.getContext(), "com.esri.android.geotrigger.action.LOCATION_UPDATE_RECEIVED", buildLocationBundle(fix, true));
            sendUploadIntervalIntent(tracker);
        }
    }

    /**
     * Broadcasts only, flagged on demand; the fix is neither stored nor uploaded.
     */
    public static void broadcastOnDemandLocation(AbstractTracker tracker, Location location) {
        final LocationFix fix = createFix(tracker, location);
        if (fix != null) {
            broadcast(tracker.getContext(), "com.esri.android.geotrigger.action.LOCATION_UPDATE_RECEIVED", buildLocationBundle(fix, true));
        }
    }

    /**
     * Stores the fix and requests an upload like broadcastLocationAndUpload, but flags the
     * broadcast as not on demand.
     */
    public static void broadcastLocationAndScheduleUpload(AbstractTracker tracker, Location location) {
        final LocationFix fix = createFix(tracker, location);
        if (fix != null) {
            storeFix(tracker, fix);
            broadcast(tracker.getContext(), "com.esri.android.geotrigger.action.LOCATION_UPDATE_RECEIVED", buildLocationBundle(fix, false));
            sendUploadIntervalIntent(tracker);
        }
    }

    private static Bundle buildLocationBundle(LocationFix fix, boolean isOnDemand) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.esri.android.geotrigger.extra.LOCATION", fix);
        bundle.putBoolean("com.esri.android.geotrigger.action.IS_ON_DEMAND", isOnDemand);
        return bundle;
    }

    /**
     * Builds a fix from a Location after correcting its timestamp, then adds battery state and the
     * tracker's profile; for "adaptive" the tracker's interval is recorded as the minimum time.
     * Returns null when the location or the tracker's context is null; a null tracker throws.
     */
    private static LocationFix createFix(AbstractTracker tracker, Location location) {
        if (tracker == null) {
            throw new IllegalArgumentException("Provided Tracker cannot be null!");
        }

        LocationFix fix = null;
        if (location != null) {
            final Context context = tracker.getContext();
            if (context != null) {
                // correctTimestamp changes the passed Location itself.
                fix = new LocationFix(correctTimestamp(location));
                fix.populateBatteryState(context);

                final String profile = tracker.getTrackingProfile();
                fix.setTrackingProfile(profile);
                if ("adaptive".equals(profile)) {
                    fix.setMinTime(tracker.getInterval());
                }
            }
        }
        return fix;
    }

    /**
     * Sends an explicit intent with the upload-interval action to the tracker's service class
     * through the tracker's dispatchIntent.
     */
    public static void sendUploadIntervalIntent(AbstractTracker tracker) {
        Intent uploadIntervalReached = buildTrackerIntent(tracker);
        uploadIntervalReached.setAction("com.esri.android.geotrigger.action.UPLOAD_INTERVAL_REACHED");
        tracker.dispatchIntent(uploadIntervalReached);
    }

    private static Intent buildTrackerIntent(AbstractTracker tracker) {
        if (tracker == null) {
            throw new IllegalArgumentException("Provided Tracker cannot be null!");
        }
        return new Intent(tracker.getContext(), tracker.getServiceClass());
    }

    public static void broadcast(Context context, String action) {
        broadcast(context, action, null);
    }

    public static void broadcast(Context context, String action, Bundle data) {
        Intent intent = new Intent(action);
        // Limiting the intent to the app's own package keeps receivers in other apps from getting
        // the location data.
        intent.setPackage(context.getPackageName());
        if (data != null) {
            intent.putExtras(data);
        }

        context.sendBroadcast(intent);
    }

    /**
     * Validates a requested profile change without applying it; true means the caller should
     * switch. Only "off", "rough", "adaptive" and "fine" are accepted. For example, ("fine",
     * "rough") gives true, ("fine", "fine") gives false with a debug log, ("walk", "rough") gives
     * false with a warning, and null or empty gives false silently.
     */
    public static boolean changeTrackingProfile(String newProfile, String currentProfile) {
        boolean changed = false;

        // empty string, do nothing
        if (!TextUtils.isEmpty(newProfile)) {
            if (newProfile.equals(currentProfile)) {
                GTLog.logDebug("GeotriggerUtils", String.format("Ignoring request to set tracking profile. Already set to %s", newProfile));

            } else if (newProfile.equals("off") || newProfile.equals("rough") || newProfile.equals("adaptive") || newProfile.equals("fine")) {
                changed = true; // caller still needs to do something

            } else {
                GTLog.logWarning("GeotriggerUtils", String.format("Unable to change tracking profile from '%s' to '%s'.", currentProfile, newProfile));
            }
        }
        return changed;
    }

    private static void ensureDatabase(Context context) {
        if (database == null) {
            database = new FixDatabaseHelper(context);
        }
    }

    public static String formatDate(Long timestamp) {
        return (timestamp != null ? formatDate(new Date(timestamp)) : null);
    }

    public static String formatDate(Date date) {
        // A new formatter is made for each call because SimpleDateFormat is not thread-safe, and
        // Locale.US keeps the digits ASCII. The output has seconds precision and a numeric zone
        // offset such as +0000.
        return (date != null ? new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(date) : null);
    }

    /**
     * Replaces the timestamp with the system clock when it is more than twelve hours off in either
     * direction. TWELVE_HOURS is 43,200,000 ms, so a time 43,200,001 ms away is reset, while one
     * exactly 43,200,000 ms away is kept.
     */
    private static Location correctTimestamp(Location location) {
        final long currentTime = System.currentTimeMillis();
        final long TWELVE_HOURS = 1000 * 60 * 60 * 12;
        if (Math.abs(location.getTime() - currentTime) > TWELVE_HOURS) {
            GTLog.logDebug("GeotriggerUtils", "Incorrect location timestamp! Falling back to system clock.");
            location.setTime(currentTime);
        }
        return location;
    }

    // Deletes fixes that have already been sent.
    private static void deleteSentFixes(Context context) {
        ensureDatabase(context);
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("fixes", "fix_sent = ?", new String[] {
                "1"
            });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns at most one row: the sent fix with the newest timestamp.
     */
    private static Cursor getLatestSentFix(SQLiteDatabase db) {
        return db.query("fixes", null, "fix_sent = ?", new String[] {
            "1"
        }, null, null, "timestamp DESC", "1");
    }

    /**
     * Oldest first, so each batch goes out in time order and its last id is the newest fix.
     */
    private static Cursor getPendingFixes(SQLiteDatabase db) {
        return db.query("fixes", null, "fix_sent = ?", new String[] {
            "0"
        }, null, null, "timestamp ASC");
    }
}
