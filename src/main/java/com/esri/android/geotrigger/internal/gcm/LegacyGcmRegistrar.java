package com.esri.android.geotrigger.internal.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.esri.android.geotrigger.internal.GeotriggerSharedPreferences;

/**
 * GCM registration for old devices, without the GCM client library: the REGISTER intent goes to
 * the Google services framework, and MessageReceiver stores the token it answers with.
 */
public final class LegacyGcmRegistrar {
	private LegacyGcmRegistrar() {
	}

	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("GCM needs Android 2.2 or later.");
		}
	}

	/** Throws when no receiver of this app takes GCM registration intents. */
	public static void checkManifest(Context context) {
		Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		registration.setPackage(context.getPackageName());
		if (context.getPackageManager().queryBroadcastReceivers(registration, 0).isEmpty()) {
			throw new IllegalStateException("No receiver for com.google.android.c2dm.intent.REGISTRATION in AndroidManifest.xml");
		}
	}

	public static String getRegistrationId(Context context) {
		return GeotriggerSharedPreferences.getPushToken(context);
	}

	public static void register(Context context, String senderId) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage("com.google.android.gsf");
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		intent.putExtra("sender", senderId);
		context.startService(intent);
	}
}
