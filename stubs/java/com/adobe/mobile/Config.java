// Stand-in for Adobe Mobile configuration: accepts the context, sets nothing up.
package com.adobe.mobile;

import android.content.Context;

public final class Config {
	private Config() {
	}

	public static void setContext(Context context) {
	}
}
