package com.ixnovo.extra.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixnovo.extra.home.notification.NotificationRouter;

/**
 * Shows every push that GCM delivers while the app runs (MainActivity has handed NotificationRouter
 * its context) as an Android notification, routed by its extras (title, text, pedidoid, query, sku,
 * colecaoid, departamentoid); opening it starts MainActivity with fromPush. TQ keeps its own pushes
 * in its inbox as well.
 */
public class GcmPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (NotificationRouter.getContext() != null && intent.getExtras() != null) {
			NotificationRouter.createPushNotification(intent.getExtras());
		}
	}
}
