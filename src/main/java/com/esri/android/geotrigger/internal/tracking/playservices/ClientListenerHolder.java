package com.esri.android.geotrigger.internal.tracking.playservices;

/**
 * Holds the object Play services passed to a client listener (a ConnectionResult) without naming
 * its type, so the SDK compiles without the library.
 */
public class ClientListenerHolder {
	private final Object result;

	public ClientListenerHolder(Object result) {
		this.result = result;
	}
}
