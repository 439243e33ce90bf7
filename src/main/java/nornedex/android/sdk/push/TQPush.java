/*
 * Handles GCM callbacks for the SDK. On registration it sends the GCM registration id and the
 * geotrigger device id to the server through the connection queue, from an AsyncTask. On a message
 * carrying both "pid" and "text", it stores the alert in TQInbox and then asks TQInbox for the
 * custom content, which is fetched only if not already complete. The other callbacks only log, and
 * two of them also defer to the superclass.
 */
package nornedex.android.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.esri.android.geotrigger.GeotriggerService;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import nornedex.android.sdk.TQ;
import nornedex.android.sdk.common.TQConnectionQueue;

public class TQPush extends GCMBaseIntentService {

  private static final String TAG = TQPush.class.getSimpleName();

  private AsyncTask<Void, Void, Void> registerTask_;

  @Override
  protected void onRegistered(Context context, String regId) {
    Log.i(TAG, "Device registered: regId = " + regId);

    // Reads the id from GCMRegistrar instead of using the regId parameter.
    final String regid = GCMRegistrar.getRegistrationId(TQ.getContext());
    registerTask_ =  new AsyncTask<Void, Void, Void>() {
			@Override
    	protected Void doInBackground(Void... params) {
    		
    		String trackingId = GeotriggerService.getDeviceId(TQ.getContext());
    		Log.i(TAG, "tracking_id: " + trackingId);
    		// Sends controller "i", method "device_token" and the params
    		// "data=<regid>&track=<trackingId>".
    		TQConnectionQueue.shared().addToQueue("i", "device_token", String.format("data=%s&track=%s", regid, trackingId));
    		
      	return null;
    	}

    	@Override
    	protected void onPostExecute(Void result) {
    		// Drops the finished task reference.
    		registerTask_ = null;
      }
    };
    registerTask_.execute(null, null, null);

    
  }

  @Override
  protected void onUnregistered(Context context, String regId) {
    Log.i(TAG, "Device unregistered");
  }

  @Override
  protected void onMessage(Context context, Intent intent) {
    Log.i(TAG, "Received message. Extras: " + intent.getExtras());

    // The broadcast goes out before any bundle check, so it is sent for every message, even one
    // without a pid.
    context.sendBroadcast(new Intent("nornedex.shingle.INCOMING_MESSAGE"));

    // extract extras, see if we have a PID
    Bundle bundle = intent.getExtras();
    Log.i(TAG, "bundle: " + bundle);

    if(bundle == null) return; 
    
    if ( (bundle.getString("pid") != null) && (bundle.getString("text") != null)  )
    {
    	Log.i(TAG, "We got PID!!!: ");
    	
        String pushId = bundle.getString("pid");
        String alert = bundle.getString("text");
        
        // Milliseconds, while the connection queue sends seconds.
        long tStamp = System.currentTimeMillis();
        
        TQInbox inbox = new TQInbox(context);
        // addAlert inserts with CONFLICT_REPLACE, so a repeated pid replaces the row and resets
        // complete to 0. The next call then fetches the content again.
        inbox.addAlert(pushId, alert, String.valueOf(tStamp));
        
        inbox.retrieveCustomContent(pushId, new TQInbox.TQInboxCustomContentCallback() {
			
			@Override
			public void onSuccess()
			{
				Log.i(TAG, "Message stored in database");
			}
			
			@Override
			public void onError()
			{
				// Called on any fetch or parse failure in TQInbox, not only when pid is absent.
				Log.i(TAG, "Received message does not contain pid");
			}
		});
    }
    else
    {
    	Log.i(TAG, "We got nooooo PID :( ");	
    }
  }

  @Override
  protected void onDeletedMessages(Context context, int total) {
    Log.i(TAG, "Received deleted messages notification");
    super.onDeletedMessages(context, total);
  }

  @Override
  public void onError(Context context, String errorId) {
    Log.i(TAG, "Received error: " + errorId);
  }

  @Override
  protected boolean onRecoverableError(Context context, String errorId) {
    Log.i(TAG, "Received recoverable error: " + errorId);
    return super.onRecoverableError(context, errorId);
  }
}
