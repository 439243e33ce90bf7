// Stand-in for Google Play services maps: the options a map is made with. The stand-in map draws
// nothing and has no gestures, so they are accepted and not applied.
package com.google.android.gms.maps;

public final class GoogleMapOptions {

	public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
		return this;
	}

	public GoogleMapOptions scrollGesturesEnabled(boolean enabled) {
		return this;
	}

	public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
		return this;
	}

	public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
		return this;
	}

	public GoogleMapOptions zoomGesturesEnabled(boolean enabled) {
		return this;
	}

	public GoogleMapOptions zOrderOnTop(boolean onTop) {
		return this;
	}
}
