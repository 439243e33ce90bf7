// Stand-in for the New Relic agent: start() logs, nothing is monitored or sent.
package com.newrelic.agent.android;

import android.content.Context;
import android.util.Log;

public final class NewRelic {
	private final String mToken;

	private NewRelic(String token) {
		mToken = token;
	}

	public static NewRelic withApplicationToken(String token) {
		return new NewRelic(token);
	}

	public void start(Context context) {
		Log.i("NewRelic", "start (stand-in, token " + mToken + ")");
	}
}
