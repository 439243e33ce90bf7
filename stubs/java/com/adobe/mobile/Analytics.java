// Stand-in for Adobe Mobile analytics: logs each tracked state, sends nothing.
package com.adobe.mobile;

import android.util.Log;

import java.util.Map;

public final class Analytics {
	private Analytics() {
	}

	public static void trackState(String state, Map<String, Object> contextData) {
		Log.i("Analytics", "trackState " + state + (contextData == null ? "" : " " + contextData));
	}
}
