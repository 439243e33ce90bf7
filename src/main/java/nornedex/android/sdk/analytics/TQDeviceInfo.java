package nornedex.android.sdk.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.google.android.gcm.GCMRegistrar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.OpenUDID.OpenUDID_manager;

import nornedex.android.sdk.TQ;

/**
 * Device facts sent with sessions and device registrations.
 */
public class TQDeviceInfo {

	/**
	 * The OpenUDID, or the placeholder REPLACE_UDID that TQConnectionQueue fills in once OpenUDID
	 * has synced.
	 */
	public static String getUDID() {
		return OpenUDID_manager.isInitialized() ? OpenUDID_manager.getOpenUDID() : "REPLACE_UDID";
	}

	public static String getOS() {
		return "Android";
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDevice() {
		return Build.MODEL;
	}

	/** Width x height in pixels, e.g. "480x800". */
	public static String getResolution(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	public static String getCarrier(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String carrier = manager != null ? manager.getNetworkOperatorName() : null;
		return (carrier == null || carrier.length() == 0) ? "No carrier" : carrier;
	}

	/** Language and country, e.g. "pt_BR". */
	public static String getLocale() {
		Locale locale = Locale.getDefault();
		return locale.getLanguage() + "_" + locale.getCountry();
	}

	public static String appVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "1.0";
		}
	}

	/** Whether the GPS or the network location provider is on. */
	public static boolean locationEnabled(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/** Whether a GCM registration id is stored. Needs TQ.init. */
	public static boolean pushEnabled() {
		return TQ.getContext() != null && GCMRegistrar.isRegistered(TQ.getContext());
	}

	/** URL-encoded JSON of the device facts. */
	public static String getMetrics(Context context) {
		String result = "{";
		result += "\"_device\":\"" + getDevice() + "\"";
		result += ",\"_os\":\"" + getOS() + "\"";
		result += ",\"_os_version\":\"" + getOSVersion() + "\"";
		result += ",\"_carrier\":\"" + getCarrier(context) + "\"";
		result += ",\"_resolution\":\"" + getResolution(context) + "\"";
		result += ",\"_locale\":\"" + getLocale() + "\"";
		result += ",\"_app_version\":\"" + appVersion(context) + "\"";
		result += "}";
		return encode(result);
	}

	/** URL-encoded JSON of the location and push settings. Needs TQ.init. */
	public static String getSettings() {
		String result = "{";
		result += "\"location_enabled\":" + locationEnabled(TQ.getContext());
		result += ",\"push_enabled\":" + pushEnabled();
		result += "}";
		return encode(result);
	}

	private static String encode(String json) {
		try {
			return URLEncoder.encode(json, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return json;
		}
	}
}
