package com.esri.android.geotrigger.internal.tracking;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.os.BatteryManager;
import android.text.TextUtils;

import com.esri.android.geotrigger.internal.util.GTLog;
import com.esri.android.geotrigger.internal.util.GeotriggerUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link Location} with additional information.<br>
 * Introduces several new features:
 * <ul>
 * <li>Tracking Profile</li>
 * <li>Vertical Precision</li>
 * <li>Battery Level</li>
 * <li>Power State (is charging)</li>
 * </ul>
 * 
 */
public final class LocationFix extends Location
{
    /**
     * One of the possible {@link #getBatteryState()}. The device is charging.
     */
    public static final String BATTERY_STATE_CHARGING = "charging";
    /**
     * One of the possible {@link #getBatteryState()}. The device is
     * discharging.
     */
    public static final String BATTERY_STATE_DISCHARGING = "discharging";
    /**
     * One of the possible {@link #getBatteryState()}. The device is in an
     * unknown state.
     */
    public static final String BATTERY_STATE_UNKNOWN = "unknown";
    
    /**
     * The value -1 marks an unknown battery level, matching the fallback in populateBatteryState.
     * A verticalAccuracy of -1 likewise means it is not available.
     */
    private int battery = -1;
    private String batteryState;
    private long minTime = 0;
    private float verticalAccuracy = -1;
    private String trackingProfile;
    private JSONObject properties;

    /**
     * Constructs the LocationFix object from the database represented by
     * <var>cursor</var>.
     * 
     * @param cursor
     *            the database cursor
     */
    public LocationFix(final Cursor cursor)
    {
        // Columns are looked up by name and must match the fixes table created in
        // FixDatabaseHelper. The provider is read first because the Location constructor needs it.
        super(cursor.getString(cursor.getColumnIndex("provider")));
        this.setAltitude(cursor.getDouble(cursor.getColumnIndex("altitude")));
        this.setBattery(cursor.getInt(cursor.getColumnIndex("battery")));
        this.setBatteryState(cursor.getString(cursor.getColumnIndex("batteryState")));
        this.setBearing(cursor.getFloat(cursor.getColumnIndex("bearing")));
        this.setTime(cursor.getLong(cursor.getColumnIndex("timestamp")));
        this.setAccuracy(cursor.getFloat(cursor.getColumnIndex("accuracy")));
        this.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
        this.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
        this.setMinTime(cursor.getLong(cursor.getColumnIndex("minTime")));
        this.setTrackingProfile(cursor.getString(cursor.getColumnIndex("trackingProfile")));
        this.setSpeed(cursor.getFloat(cursor.getColumnIndex("speed")));
        this.setVerticalAccuracy(cursor.getFloat(cursor.getColumnIndex("verticalAccuracy")));
        // A malformed properties string is logged and leaves properties null, so the rest of the
        // fix still loads.
        try {
            final String props = cursor.getString(cursor
                    .getColumnIndex("properties"));
            // A null or empty column means the fix has no properties.
            if (!TextUtils.isEmpty(props)) {
                this.setProperties(new JSONObject(props));
            }
        }
        catch (final Exception e) {
            GTLog.logError("LocationFix",
                    "Error while attempting to retrieve location fix from database:",
                    e);
        }
    }

    /**
     * Constructs the LocationFix object based on <var>loc</var>.
     * 
     * @param loc
     *            the location to copy
     */
    public LocationFix(final Location loc)
    {
        // The Location copy constructor only copies base fields. Battery, battery state, tracking
        // profile, min time, vertical accuracy and properties keep this class's defaults.
        super(loc);
    }


    /**
     * Set the tracking profile for this location.
     * 
     * @param name
     *            the tracking profile name when this location was tracked
     */
    public void setTrackingProfile(final String name)
    {
        this.trackingProfile = name;
    }

    /**
     * Get the tracking profile associated with this location.
     * 
     * @return the tracking profile name when this location was tracked
     */
    public String getTrackingProfile()
    {
        return this.trackingProfile;
    }

    /**
     * Sets the battery level.
     * 
     * @param battery
     *            the battery level
     */
    public void setBattery(final int battery)
    {
        this.battery = battery;
    }

    /**
     * Obtain the battery level, or -1 if it is not known.
     * 
     * @return the battery level
     */
    public int getBattery()
    {
        return this.battery;
    }

    /**
     * Records whether this device was charging or discharging when this location
     * fix was captured.
     * 
     */
    public void setBatteryState(final String state)
    {
        this.batteryState = state;
    }

    /**
     * Obtain an indication of whether the device was charging or discharging
     * when this location was collected.
     * 
     * @return the battery state
     */
    public String getBatteryState()
    {
        return this.batteryState;
    }

    /**
     * <strong>Advanced usage only</strong>. This is the minimum time between
     * fixes desired by the user.
     * 
     * @param minTime
     *            the minimum time between fixes
     */
    public void setMinTime(final long minTime)
    {
        this.minTime = minTime;
    }

    /**
     * <strong>Advanced usage only</strong>. This is the minimum time between
     * fixes desired by the user.
     * 
     * @return the minimum time between fixes
     */
    public long getMinTime()
    {
        return this.minTime;
    }

    /**
     * Retrieve an estimate of the vertical accuracy of this location in
     * meters.
     * 
     * @return the altitude accuracy or -1 if an accuracy is not available
     */
    public float getVerticalAccuracy()
    {
        return this.verticalAccuracy;
    }

    /**
     * Set the vertical accuracy of this location in meters
     * 
     * @param verticalAccuracy
     *            the vertical accuracy in meters
     */
    public void setVerticalAccuracy(final float verticalAccuracy)
    {
        this.verticalAccuracy = verticalAccuracy;
    }

    /**
     * Convert the location into ContentValues. Only populates attributes that
     * will be stored in a database.
     * 
     * @return the content values
     */
    public ContentValues toContentValues()
    {
        // Keys must match the fixes column names. Neither _id nor fix_sent is written, so on
        // insert the database assigns the id and fix_sent defaults to 0.
        final ContentValues contentValues = new ContentValues();
        contentValues.put("altitude",
                this.getAltitude());
        contentValues.put("battery",
                this.getBattery());
        contentValues.put("batteryState",
                this.getBatteryState());
        contentValues.put("bearing",
                this.getBearing());
        contentValues.put("timestamp",
                this.getTime());
        contentValues.put("accuracy",
                this.getAccuracy());
        contentValues.put("latitude",
                this.getLatitude());
        contentValues.put("longitude",
                this.getLongitude());
        contentValues.put("minTime",
                this.getMinTime());
        contentValues.put(
                "trackingProfile",
                this.getTrackingProfile());
        contentValues.put("provider",
                this.getProvider());
        contentValues.put("speed",
                this.getSpeed());
        contentValues
                .put("verticalAccuracy",
                        this.getVerticalAccuracy());
        // Properties are stored as JSON text, which the cursor constructor parses back.
        if (this.properties != null) {
            contentValues.put("properties",
                this.getProperties().toString());
        }
        return contentValues;
    }

    /**
     * Convert the location into a JSON object.
     * 
     * @return the object representation
     */
    public JSONObject toJson()
    {
        final JSONObject jo = new JSONObject();
        try {
            // Unlike the database form, the JSON carries a formatted date instead of epoch
            // milliseconds, and leaves out provider, minTime and verticalAccuracy.
            jo.put("timestamp",
                    GeotriggerUtils.formatDate(this.getTime()));
            jo.put("altitude",
                    this.getAltitude());
            jo.put("latitude",
                    this.getLatitude());
            jo.put("longitude",
                    this.getLongitude());
            jo.put("bearing",
                    this.getBearing());
            jo.put("trackingProfile",
                    this.getTrackingProfile());
            // Location speed is in meters per second, so multiplying by 3.6 gives km/h. For
            // example, 10 m/s becomes 36 km/h.
            jo.put("speed",
                    (this.getSpeed() * 3.6f)/* in KPH */);
            jo.put("accuracy",
                    this.getAccuracy());
            jo.put("batteryState",
                    this.getBatteryState());
            jo.put("battery",
                    this.getBattery());
            // Null properties are left out entirely rather than written as a null value.
            if (this.properties != null) {
                jo.put("properties",
                        this.getProperties());
            }
        }
        catch (final JSONException e) {
            GTLog.logError("LocationFix",
                    "Error while converting LocationFix to a JSONObject:", e);
        }
        return jo;
    }

    /**
     * Read the current battery level and charging state from the sticky
     * battery broadcast.
     * 
     * @param context
     *            Android context
     */
    public void populateBatteryState(Context context)
    {
        // A null receiver registers nothing and only returns the last sticky
        // ACTION_BATTERY_CHANGED broadcast.
        final Intent batteryIntent = context
                .registerReceiver(
                        null,
                        new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // The level is stored as reported, without applying EXTRA_SCALE. It is -1 when the extra
        // is absent.
        this.setBattery(batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL,
                -1));
        this.applyBatteryStatus(batteryIntent.getIntExtra(
                BatteryManager.EXTRA_STATUS, -1));
    }

    /**
     * Additional properties to assign to the location.
     * 
     * @param properties
     *            the custom properties that you want to embed in to your
     *            results.
     */
    public void setProperties(final JSONObject properties)
    {
        this.properties = properties;
    }

    /**
     * Obtain the additional properties that will be placed in the {@link #toJson()}.
     * 
     * @return the custom properties that you want to embed in to your results.
     */
    public JSONObject getProperties()
    {
        return this.properties;
    }

    /**
     * Collapses BatteryManager status codes into three strings. Full counts as charging. Not
     * charging, unknown and any unrecognized code, including the -1 fallback, all become unknown.
     */
    private void applyBatteryStatus(int status)
    {
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
            case BatteryManager.BATTERY_STATUS_FULL:
                this.batteryState = BATTERY_STATE_CHARGING;
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                this.batteryState = BATTERY_STATE_DISCHARGING;
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
            default:
                this.batteryState = BATTERY_STATE_UNKNOWN;
        }
    }
}
