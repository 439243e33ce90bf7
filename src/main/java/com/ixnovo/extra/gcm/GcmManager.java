package com.ixnovo.extra.gcm;

import android.content.Context;
import android.util.Log;

import br.com.zenravio.models.providers.NotificationSettingsProvider;
import br.com.zenravio.models.providers.request.NotificationRegisterRequest;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.google.android.gcm.GCMRegistrar;
import com.ixnovo.extra.utils.Constants;

/**
 * Registers the device for push with GCM and then with the store's notification settings. The
 * server is told on every call, so that a login after a logout links the device again.
 */
public class GcmManager {

	private static final String TAG = GcmManager.class.getSimpleName();
	private static final String DEVICE_TYPE = "android";

	private Context mContext;

	public GcmManager(Context context) {
		mContext = context;
	}

	/**
	 * The GCM registration id, or an empty string while the device has none.
	 */
	public String getRegistrationId() {
		return GCMRegistrar.getRegistrationId(mContext);
	}

	/**
	 * Asks GCM for an id when there is none, then registers the id with the server.
	 */
	public void registerIfNeeded() {
		String regId = getRegistrationId();
		if (regId == null || regId.isEmpty()) {
			GCMRegistrar.register(mContext, Constants.GCM_SENDER_ID);
			regId = getRegistrationId();
		}
		if (regId == null || regId.isEmpty()) {
			Log.i(TAG, "No registration id yet");
			return;
		}

		NotificationRegisterRequest request = new NotificationRegisterRequest();
		request.setDeviceId(regId);
		request.setDeviceType(DEVICE_TYPE);
		new NotificationSettingsProvider(mContext).registerNewDevice(request, new CommonJsonHttpResponseHandler.ResourceParserHandler() {
			@Override
			public void onSuccess(Object resource) {
				Log.i(TAG, "Device registered");
			}

			@Override
			public void onFailure(String message) {
				Log.i(TAG, "Device registration failed: " + message);
			}
		});
	}
}
