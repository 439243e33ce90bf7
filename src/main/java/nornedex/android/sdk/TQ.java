package nornedex.android.sdk;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import org.OpenUDID.OpenUDID_manager;

import nornedex.android.sdk.analytics.TQDeviceInfo;
import nornedex.android.sdk.analytics.TQLocationInfo;

/**
 * Static entry point of the SDK. Call init before the first TQAnalytics or TQLocationInfo use,
 * because both read the context through getContext().
 */
public class TQ {
	private static final String TAG = TQ.class.getSimpleName();
	private static TQ shared_ = null;
	private static String appKey_ = null;
	private static String appHost_ = null;
	private static String udid_ = null;
	private static Context context_ = null;
	private static String senderId_ = null;

	public static TQ shared() {
		if (shared_ == null) {
			shared_ = new TQ();
		}

		return shared_;
	}

	private TQ() {
	}

	public static String getAppKey() {
		return appKey_;
	}

	public static String getAppHost() {
		return appHost_;
	}

	public static String getUdid() {
		return udid_;
	}

	public static Context getContext() {
		return context_;
	}

	public static String getSenderId() {
		return senderId_;
	}

	public void init(Context context, String appHost, String appKey, String senderId) {
		context_ = context;

		// Sync OpenUDID before udid_ is read from TQDeviceInfo below, so that it is read only
		// after syncing.
		OpenUDID_manager.sync(context);

		appKey_ = appKey;
		appHost_ = appHost;
		udid_ = TQDeviceInfo.getUDID();

		senderId_ = senderId;
	}

	/**
	 * Needs init first, for context_ and senderId_. A new registration is requested only when the
	 * stored id is empty; otherwise nothing is sent.
	 */
	public void registerForRemoteNotifications() {
		GCMRegistrar.checkDevice(context_);
		GCMRegistrar.checkManifest(context_);
		final String regId = GCMRegistrar.getRegistrationId(context_);
		if (regId.equals("")) {
			Log.v(TAG, "Device registered: regId = " + regId);
			GCMRegistrar.register(context_, senderId_);
		} else {
			Log.v(TAG, "Device registered: regId = " + regId);
			if (!GCMRegistrar.isRegisteredOnServer(context_)) {
				Log.v(TAG, "Device already registered");
			}
		}
	}

	/**
	 * Location updates start only if a provider was enabled when TQLocationInfo was first created.
	 */
	public void onStart() {
		TQAnalytics.shared().start();
		if (TQLocationInfo.shared().isLocationEnabled()) {
			TQLocationInfo.shared().startRetrievingLocation();
		}
	}

	public void onStop() {
		TQAnalytics.shared().stop();
		if (TQLocationInfo.shared().isLocationEnabled()) {
			TQLocationInfo.shared().stopUpdatingLocation();
		}
	}
}
