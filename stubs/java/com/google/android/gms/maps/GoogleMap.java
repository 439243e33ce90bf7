// Stand-in for Google Play services maps: a map that keeps its markers and camera and calls its
// listeners, drawing nothing. clickMarker and clickInfoWindow stand for the user's taps.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
	private InfoWindowAdapter mInfoWindowAdapter;
	private OnMarkerClickListener mOnMarkerClickListener;
	private OnInfoWindowClickListener mOnInfoWindowClickListener;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		return marker;
	}

	public void clear() {
		mMarkers.clear();
	}

	public List<Marker> getMarkers() {
		return mMarkers;
	}

	public void moveCamera(CameraUpdate update) {
		mCamera = update.applyTo(mCamera);
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	/**
	 * The stand-in shows no location dot.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mOnInfoWindowClickListener = listener;
	}

	/**
	 * A tap on the marker: unless its listener consumes it, the camera centres on the marker and
	 * its info window opens, built by the adapter.
	 */
	public void clickMarker(Marker marker) {
		if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker))
			return;

		moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), mCamera.zoom));
		if (mInfoWindowAdapter != null && mInfoWindowAdapter.getInfoWindow(marker) == null)
			mInfoWindowAdapter.getInfoContents(marker);
		marker.showInfoWindow();
	}

	public void clickInfoWindow(Marker marker) {
		if (mOnInfoWindowClickListener != null)
			mOnInfoWindowClickListener.onInfoWindowClick(marker);
	}
}
