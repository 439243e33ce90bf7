/*
 * Points the GCM broadcast receiver at TQPush, so that service handles incoming GCM intents.
 */
package nornedex.android.sdk.push;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class TQGCMBroadcastReceiver extends GCMBroadcastReceiver {
  @Override
  protected String getGCMIntentServiceClassName(Context context) {
    return TQPush.class.getName();
  }
}
