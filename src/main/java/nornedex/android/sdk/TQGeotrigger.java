package nornedex.android.sdk;

import android.app.Activity;
import android.content.Context;

import com.esri.android.geotrigger.GeotriggerService;

import esri.android.geotrigger.GeotriggerHelper;

/**
 * Holds the Geotrigger settings. Call init before startGeotriggerService, which reads them.
 */
public class TQGeotrigger {
	private static TQGeotrigger shared_ = null;
	private static String clientId_ = null;
	private static String[] tags_ = null;
	private static String senderId_ = null;
	private static Context context_ = null;

	public static TQGeotrigger shared() {
		if (shared_ == null) {
			shared_ = new TQGeotrigger();
		}

		return shared_;
	}

	private TQGeotrigger() {
	}

	public static String getClientId() {
		return clientId_;
	}

	public static String[] getTags() {
		return tags_;
	}

	public static String getSenderId() {
		return senderId_;
	}

	public static Context getContext() {
		return context_;
	}

	public void init(Context context, String clientId, String[] tags, String senderId) {
		context_ = context;
		clientId_ = clientId;
		tags_ = tags;
		senderId_ = senderId;
	}

	public void startGeotriggerService(Activity activity) {
		GeotriggerHelper.startGeotriggerService(activity, clientId_, senderId_, tags_, "adaptive");
		// Starts with the "adaptive" tracking profile, then turns off the service's own push
		// notification handling.
		GeotriggerService.setPushNotificationHandlingEnabled(context_, false);
	}

	public void stopGeotriggerService(Activity activity) {
		// Stopping sets the tracking profile to "off" instead of stopping the service.
		GeotriggerService.setTrackingProfile(activity, "off");
	}

}
