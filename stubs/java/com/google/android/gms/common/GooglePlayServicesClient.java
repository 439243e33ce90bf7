// Stand-in for Google Play services' GooglePlayServicesClient: the connection callbacks a client reports to.
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
		void onDisconnected();
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
