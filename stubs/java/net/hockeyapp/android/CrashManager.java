// Stand-in for HockeyApp's crash manager: register() logs, no crash report is looked for or sent.
package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

public final class CrashManager {
	private CrashManager() {
	}

	public static void register(Context context, String appIdentifier) {
		Log.i("CrashManager", "register (stand-in, app " + appIdentifier + ")");
	}
}
