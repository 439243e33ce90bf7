package nornedex.android.sdk.push;

import org.json.JSONArray;

/**
 * Result of a push content request. Both methods run on the request's background thread.
 */
public interface TQPushContentCallback {
	void onSuccess(JSONArray data);

	void onError();
}
