package nornedex.android.sdk.analytics;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import nornedex.android.sdk.TQ;
import nornedex.android.sdk.common.TQConnectionQueue;

/**
 * Singleton. TQ.init must run before the first shared() call, since the constructor calls
 * getSystemService on TQ.getContext().
 */
public class TQLocationInfo implements LocationListener {
	// The minimum distance to change Updates in meters
    public static final int MIN_DISTANCE_CHANGE_FOR_UPDATES = 1000; // 1000 meters

    // The minimum time between updates in milliseconds
    private static final int MIN_TIME_BW_UPDATES = 60000; // 1 min

    private static TQLocationInfo instance_ = null;

    private Context context_;
    private LocationManager locationManager_ = null;

    private String country_;
    private String state_;
    private String city_;
    private double latitude_;
    private double longitude_;

    private Boolean gpsEnabled_ = false;
    private Boolean networdEnabled_ = false;

    public static TQLocationInfo shared() {
        if (instance_ == null) {
            instance_ = new TQLocationInfo();
        }
        return instance_;
    }

    private TQLocationInfo() {
    	context_ = TQ.getContext();

    	// Starts with "Unknown" names and a 0,0 position until a fix is geocoded.
    	cleanupLocation();

    	if (locationManager_ == null) {
            locationManager_ = (LocationManager) context_
                    .getSystemService(Context.LOCATION_SERVICE);
        }

    	// getting GPS status
        try {
        	// Provider state is read only once, here. The provider callbacks below do nothing, so
        	// later changes are not seen. If the check throws, the flag stays false.
        	gpsEnabled_ = locationManager_.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        	// never mind...
        }

        // getting network status
        try {
        	networdEnabled_ = locationManager_.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
        	// never mind...
        }
    }

    private void cleanupLocation() {
    	country_ = "Unknown";
    	state_ = "Unknown";
    	city_ = "Unknown";
    	latitude_ = 0.0;
    	longitude_ = 0.0;
    }

    public Boolean isLocationEnabled() {
    	if (!gpsEnabled_ && !networdEnabled_) {
    		return false;
    	} else {
    		return true;
    	}
    }

    public void startRetrievingLocation() {
    	cleanupLocation();

    	// The network provider is preferred, and GPS is used only when network is off. Updates are
    	// requested at most every 60 s or 1000 m.
    	if (networdEnabled_) {
    		locationManager_.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    MIN_TIME_BW_UPDATES,
                    MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
    	} else if (gpsEnabled_) {
    		locationManager_.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    MIN_TIME_BW_UPDATES,
                    MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
    	}
    }

    public void stopUpdatingLocation() {
    	locationManager_.removeUpdates(this);
    }

    private void addLocationToConnectionQueue() {
    	String result;
		result = "{";
		// String.format uses the default locale, so the decimal separator follows the device
		// locale.
		result += "\"latitude\":\"" + String.format("%.10f", latitude_) + "\"";
		result += ",\"longitude\":\"" + String.format("%.10f", longitude_) + "\"";
		result += ",\"country\":\"" + country_ + "\"";
		result += ",\"state\":\"" + state_ + "\"";
		result += ",\"city\":\"" + city_ + "\"";
		result += "}";
		try {
			result = URLEncoder.encode(result, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		String data;
		data = "data=" + result;
		TQConnectionQueue.shared().addToQueue("i", "user_location", data);
    }

	@Override
	public void onLocationChanged(Location location) {
		latitude_ = location.getLatitude();
		longitude_ = location.getLongitude();

		// Address names are requested in the US locale. The geocoder call blocks on the callback
		// thread.
		Geocoder gcd = new Geocoder(context_, Locale.US);
        List<Address> addresses;
        try {
            addresses = gcd.getFromLocation(latitude_, longitude_, 1);
            if (addresses.size() > 0) {
            	// Updates stop after the first fix that geocodes to an address, so one location is
            	// queued per startRetrievingLocation. With no address or an IOException, updates
            	// continue and nothing is queued. Any missing field keeps "Unknown".
            	locationManager_.removeUpdates(this);
            	if (addresses.get(0).getCountryCode() != null) {
            		country_ = addresses.get(0).getCountryCode();
            	}
            	if (addresses.get(0).getAdminArea() != null) {
            		state_ = addresses.get(0).getAdminArea();
            	}
            	if (addresses.get(0).getLocality() != null) {
            		city_ = addresses.get(0).getLocality();
            	}

            	addLocationToConnectionQueue();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

}
