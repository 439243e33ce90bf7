// Stand-in for Google Play services maps: a camera move, applied by GoogleMap at once.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	private final CameraPosition mPosition;
	private final LatLng mTarget;
	private final float mZoom;
	private final LatLngBounds mBounds;

	CameraUpdate(CameraPosition position, LatLng target, float zoom, LatLngBounds bounds) {
		mPosition = position;
		mTarget = target;
		mZoom = zoom;
		mBounds = bounds;
	}

	/**
	 * The camera after this move from current. Bounds centre the camera on them and keep the zoom.
	 */
	CameraPosition applyTo(CameraPosition current) {
		if (mPosition != null)
			return mPosition;
		if (mBounds != null)
			return new CameraPosition(mBounds.getCenter(), current.zoom, current.tilt, current.bearing);
		return new CameraPosition(mTarget, mZoom, current.tilt, current.bearing);
	}
}
