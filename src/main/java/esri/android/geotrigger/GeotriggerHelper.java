package esri.android.geotrigger;

import android.app.Activity;

import com.esri.android.geotrigger.GeotriggerService;

/**
 * Starts the GeotriggerService for an activity.
 */
public final class GeotriggerHelper {
	private GeotriggerHelper() {
	}

	/**
	 * Starts the service with the application context, so it outlives the activity.
	 */
	public static void startGeotriggerService(Activity activity, String clientId, String senderId, String[] tags, String profile) {
		GeotriggerService.init(activity.getApplicationContext(), clientId, senderId, tags, profile);
	}
}
