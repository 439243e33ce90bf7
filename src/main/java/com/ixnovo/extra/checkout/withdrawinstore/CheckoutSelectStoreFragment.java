/*
 * Lets the user pick a pickup store from either a list or a map, switching between them with two
 * tabs that animate the map container's width. Stores come from the hosting activity's intent
 * extra "lojasFisicas". getLojas puts them in the adapter and registers for GPS and network
 * location updates; updateLayout then draws one marker per store, titled with that store's index
 * in the adapter list. The info window and its click use that title to look the store back up. A
 * list tap or info window click passes the store to the host through OnSelectStoreListener. The
 * show methods swap the placeholder and the content container and keep isShowingContent in step
 * with them.
 */
package com.ixnovo.extra.checkout.withdrawinstore;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import br.com.zenravio.models.providers.response.EnderecoTiposEntregaResponse;
import br.com.zenravio.models.providers.response.EnderecoTiposEntregaResponse.LojasFisicas;
import br.com.zenravio.models.providers.response.LojasResponse;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.DataFetchingFragment;
import com.ixnovo.extra.components.PlaceholderView;
import com.ixnovo.extra.components.PlaceholderView.PlaceholderState;
import com.ixnovo.extra.components.TwoStatesButton;
import com.ixnovo.extra.utils.zvalidations.FormUtils;

import java.util.ArrayList;

public class CheckoutSelectStoreFragment extends DataFetchingFragment implements OnClickListener, PlaceholderView.RetryListener,
	LocationListener, GoogleMap.InfoWindowAdapter {

	/**
	 * Static, so it is shared by every instance. It is set false in onCreate and true in
	 * onDestroyView.
	 */
	public static boolean amIDestroyed = true;
	protected String LOG_TAG;

	private PlaceholderView mPlaceholder;
	private LinearLayout mContentContainer;
	private LinearLayout mTabsContainer;
	private LinearLayout mContainer;

	private TwoStatesButton mTabLeft;
	private TwoStatesButton mTabRight;

	private ListView mStoresList;
	private CheckoutStoresListAdapter mStoresAdapter;
	/**
	 * True means the left tab, the map, is selected. switchedTab grows the map to full width and
	 * updateLayout fits the camera only in that state.
	 */
	private Boolean mIsOnLeft = true;

	/**
	 * Tracks whether the content container is visible. updateLayout reads it to choose between
	 * fitting the camera and revealing the content.
	 */
	private boolean isShowingContent = false;

	private SupportMapFragment mMapFragment;

	private GoogleMap mGoogleMap;

	OnSelectStoreListener mListener;
	/**
	 * Stays null until getLojas finds the intent extra. After that the adapter holds this same
	 * list, so list positions and marker indices refer to the same entries.
	 */
	ArrayList<LojasFisicas> mLojasFisicas;
	ArrayList<LojasResponse.Loja> mClosestStores = new ArrayList<LojasResponse.Loja>();

	/**
	 * True from getLojas until the next location fix. Only that first fix triggers a redraw.
	 */
	private boolean requestedStores = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host must implement OnSelectStoreListener. A failed cast is rethrown with a message
		// naming the activity.
		try {
			mListener = (OnSelectStoreListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement all " + getClass().getName() + "listeners");
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		amIDestroyed = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view is not attached here (false) because the fragment manager attaches the returned
		// view. The general layout must be set up first, since showLoading needs the placeholder
		// and the content container.
		mContainer = (LinearLayout) inflater.inflate(R.layout.checkout_withdraw_in_store_fragment, container, false);

		setAndConfigureGeneralLayout();

		setAndConfigureTabs();

		setAndConfigureMap();

		setAndConfigureStoresList();

		return mContainer;
	}

	@Override
	public void onDestroyView() {

		// Clears the custom action bar view set by the host. The cast assumes the host is
		// CheckoutSelectStoreActivity.
		ActionBar actionBar = ((CheckoutSelectStoreActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowCustomEnabled(false);
		actionBar.setCustomView(null);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		// Removes the location listener registered in getLojas, so no fix arrives after the view
		// is gone.
		LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		lm.removeUpdates(this);

		amIDestroyed = true;

		super.onDestroyView();
	}

	private void setAndConfigureGeneralLayout() {
		mContentContainer = (LinearLayout) mContainer.findViewById(R.id.withdraw_in_store_content_container);
		mPlaceholder = (PlaceholderView) mContainer.findViewById(R.id.withdraw_in_store_placeholder);
		// prepare runs before showLoading changes the placeholder state.
		mPlaceholder.prepare();

		showLoading();
	}

	private void setAndConfigureTabs() {
		mTabsContainer = (LinearLayout) mContainer.findViewById(R.id.withdraw_in_store_fragment_tabs);
		mTabLeft = (TwoStatesButton) mTabsContainer.findViewById(R.id.withdraw_in_store_fragment_tab_left);
		mTabRight = (TwoStatesButton) mTabsContainer.findViewById(R.id.withdraw_in_store_fragment_tab_right);

		mTabLeft.setChecked(mIsOnLeft);
		mTabRight.setChecked(!mIsOnLeft);

		mTabLeft.setOnClickListener(this);
		mTabRight.setOnClickListener(this);
	}

	private void setAndConfigureMap() {
		FragmentManager fm = getChildFragmentManager();
		// Reuses a map fragment the child manager already holds, for example after recreation, and
		// creates one only when none is found.
		mMapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map_container);
		if (mMapFragment == null) {
			mMapFragment = SupportMapFragment.newInstance();
			fm.beginTransaction().replace(R.id.map_container, mMapFragment).commit();
		}
	}

	private void setAndConfigureStoresList() {
		mStoresList = (ListView) mContainer.findViewById(R.id.withdraw_in_store_stores_list);
		// Passing null gives the adapter an empty list, so getCount is 0 until stores are set.
		mStoresAdapter = new CheckoutStoresListAdapter(null);
		mStoresList.setAdapter(mStoresAdapter);
		mStoresList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position indexes mLojasFisicas directly. This matches the adapter
				// because both hold the same list.
				LojasFisicas loja = mLojasFisicas.get(position);
				mListener.onSelectStore(loja);
			}
		});
	}

	public void onResume() {
		super.onResume();

		// The map is set up only once. If getMap yields no map, the not-found placeholder is shown
		// and the method returns before loading stores.
		if (mGoogleMap == null) {
			mGoogleMap = mMapFragment.getMap();

			if (mGoogleMap == null) {
				mPlaceholder.setupNotFound(getResources().getString(R.string.lojas_fisicas_map_not_opening_title), getResources()
					.getString(R.string.lojas_fisicas_map_not_opening_subtitle), null);
				showNoResults();
				return;
			}

			mGoogleMap.setMyLocationEnabled(false);

			mGoogleMap.setInfoWindowAdapter(this);

			mGoogleMap.setOnMarkerClickListener(new OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					// Centres the camera on the tapped marker at zoom 13. Returning false also
					// lets the map run its default marker handling, such as opening the info
					// window.
					mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 13f));
					return false;
				}
			});

			mGoogleMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
				public void onInfoWindowClick(Marker marker) {
					// The marker title holds the index string written in updateLayout, and it is
					// parsed back into an adapter position here.
					LojasFisicas loja = (LojasFisicas) mStoresAdapter.getItem(Integer.valueOf(marker.getTitle()));
					mListener.onSelectStore(loja);
				}
			});
		}

		// Stores are loaded only once per fragment instance; later resumes reuse them.
		if (mLojasFisicas == null) {
			getLojas();
		}

		// If stores are already loaded, for example on a return to this screen, the content is
		// shown straight away.
		if (mStoresAdapter.getCount() > 0) {
			showContent();
		}
	}

	/**
	 * Returns null. getInfoWindow always supplies the full balloon view.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {

		// A new balloon is inflated each time a marker's window opens. It shows "address -
		// district" and the value formatted by FormUtils.DINHEIRO_REAL.
		LinearLayout mMapBalloonContainer = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.checkout_withdraw_in_store_map_baloon,
			null);

		AppTextView mMapBalloonTitleText = (AppTextView) mMapBalloonContainer.findViewById(R.id.withdraw_in_store_baloon_title);
		AppTextView mMapBalloonAddressText = (AppTextView) mMapBalloonContainer.findViewById(R.id.withdraw_in_store_baloon_address);
		AppTextView mMapBalloonValueText = (AppTextView) mMapBalloonContainer.findViewById(R.id.withdraw_in_store_value);

		LojasFisicas loja = (LojasFisicas) mStoresAdapter.getItem(Integer.valueOf(marker.getTitle()));

		mMapBalloonAddressText.setText(loja.getEndereco() + " - " + loja.getBairro());
		mMapBalloonTitleText.setText(loja.getNome());
		mMapBalloonValueText.setText(FormUtils.DINHEIRO_REAL.format(loja.getValor()));

		return mMapBalloonContainer;
	}

	@Override
	public void onClick(View view) {

		TwoStatesButton tsb = null;
		// Only the two tab buttons are handled; clicks from any other view are ignored.
		if (view instanceof TwoStatesButton) {
			tsb = (TwoStatesButton) view;
		}

		if (tsb != null) {
			if (tsb.equals(mTabLeft)) {
				// Tapping the tab that is already selected does nothing. Otherwise the checked
				// states swap, the flag flips and the width animation runs.
				if (mIsOnLeft == false) {
					mTabLeft.setChecked(true);
					mTabRight.setChecked(false);

					mIsOnLeft = !(mIsOnLeft);
					switchedTab();
				}
			} else if (tsb.equals(mTabRight)) {
				if (mIsOnLeft == true) {
					mTabLeft.setChecked(false);
					mTabRight.setChecked(true);

					mIsOnLeft = !(mIsOnLeft);
					switchedTab();
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void switchedTab() {
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int width;

		// Display.getSize needs API 13 or later; older devices fall back to getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		} else {
			width = display.getWidth();
		}

		final int fullWidth = width;

		final View mapContainer = mContainer.findViewById(R.id.withdraw_in_store_map_container);

		// Animates the map container's width from the current flag. Switching to the map grows it
		// from 0 to fullWidth, and switching away shrinks it back. With fullWidth 1080 at
		// interpolatedTime 0.25, the width is 270 going left and 810 going right.
		Animation animation = new Animation() {
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				super.applyTransformation(interpolatedTime, t);

				float ratio = mIsOnLeft ? interpolatedTime : 1 - interpolatedTime;
				float newWidth = fullWidth * ratio;

				mapContainer.getLayoutParams().width = (int) newWidth;
				mapContainer.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		// The animation lasts 340 ms.
		animation.setDuration(340);
		mapContainer.startAnimation(animation);

	}

	private void getLojas() {
		// The flag is set before the location updates are registered, so the first fix they
		// deliver redraws the markers.
		showLoading();
		requestedStores = true;

		// Extracting params from activity params
		Bundle bundle = getActivity().getIntent().getExtras();

		// Without the extra, mLojasFisicas stays null and the adapter keeps its current list.
		// updateLayout then shows "no results" if that list is empty.
		if (bundle != null && bundle.get("lojasFisicas") != null) {
			mLojasFisicas = (ArrayList<LojasFisicas>) bundle.get("lojasFisicas");

			mStoresAdapter.setNewStores(mLojasFisicas);
			mStoresAdapter.notifyDataSetChanged();
		}

		LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		// A minimum time and distance of 0 ask for updates as often as the providers send them.
		// Both providers report to this same listener, so whichever fix comes first does the
		// redraw.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

		updateLayout(false);
	}

	/**
	 * Called by the placeholder's retry action; it reloads stores from the intent and starts
	 * location updates again.
	 */
	public void retry() {
		getLojas();
	}

	public void onLocationChanged(Location location) {
		// The fix's coordinates are not read; the fix only triggers one redraw. The flag is then
		// cleared, so later fixes are ignored until the next getLojas.
		if (requestedStores == true) {
			mStoresAdapter.setNewStores(mLojasFisicas);
			updateLayout(false);
		}
		requestedStores = false;
	}

	/**
	 * Builds two fixed sample stores, each with coordinates and a value of 0.99.
	 */
	public ArrayList<LojasFisicas> mockLojasFisicasList() {
		EnderecoTiposEntregaResponse response = new EnderecoTiposEntregaResponse();
		ArrayList<LojasFisicas> lojas = new ArrayList<LojasFisicas>();
		LojasFisicas lojafisica;

		lojafisica = response.initNewLojasFisicas();
		lojafisica.setNome("Loja Exemplo Um");
		lojafisica.setEndereco("Rua Exemplo 100");
		lojafisica.setBairro("Bairro Exemplo");
		lojafisica.setLatitude(-23.519098F);
		lojafisica.setLongitude(-46.724644F);
		lojafisica.setValor(0.99F);
		lojas.add(lojafisica);

		lojafisica = response.initNewLojasFisicas();
		lojafisica.setNome("Loja Exemplo Dois");
		lojafisica.setEndereco("Avenida Exemplo 200");
		lojafisica.setBairro("Vila Exemplo");
		lojafisica.setLatitude(-23.587605F);
		lojafisica.setLongitude(-46.619790F);
		lojafisica.setValor(0.99F);
		lojas.add(lojafisica);

		return lojas;
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Out of service and temporarily unavailable both show the default location-not-found
		// toast. Other statuses do nothing.
		if (status == LocationProvider.OUT_OF_SERVICE) {
			showError(null);
		} else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
			showError(null);
		}
	}

	private void updateLayout(boolean shouldDisplaySearch) {
		// Clearing first removes the previous markers, so a redraw does not stack duplicates.
		mGoogleMap.clear();
		if (mStoresAdapter.getCount() < 1) {
			mPlaceholder.setupNotFound(null, null, null);
			showNoResults();
		} else {
			// newLatLngBounds throws IllegalStateException if the map has no size yet. It is
			// caught here and the camera is left unchanged.
			try {

				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				for (LojasFisicas loja : mStoresAdapter.getStores()) {
					LatLng latlong = new LatLng(loja.getLatitude(), loja.getLongitude());
					mGoogleMap.addMarker(new MarkerOptions().position(latlong)
						.title(String.valueOf(mStoresAdapter.getStores().indexOf(loja)))
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_lojas_fisicas_marker)));
					builder.include(latlong);
				}

				// The camera is fitted to all markers, with 13 px of padding, only when the
				// content is already visible and the map tab is selected. On first load
				// showLoading has cleared isShowingContent, so the content is only revealed; the
				// redraw from the next fix then fits the camera.
				if (isShowingContent && mIsOnLeft) {
					LatLngBounds bounds = builder.build();
					mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 13));
				} else {
					showContent();
				}
			} catch (IllegalStateException e) {

			}
		}
	}

	// Private Methods
	private void showError(String error) {
		// A null message falls back to the location-not-found string.
		if (error == null) {
			error = getResources().getString(R.string.cep_dialog_location_not_found);
		}

		Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
	}

	private void showContent() {
		mContentContainer.setVisibility(View.VISIBLE);
		mPlaceholder.setVisibility(View.GONE);
		isShowingContent = true;
	}

	private void showLoading() {
		mContentContainer.setVisibility(View.GONE);
		mPlaceholder.changeToState(PlaceholderState.LOADING);
		isShowingContent = false;
	}

	private void showNoConnection() {
		mContentContainer.setVisibility(View.GONE);
		mPlaceholder.changeToState(PlaceholderState.NETWORK_ERROR);
		isShowingContent = false;
	}

	private void showNoResults() {
		mContentContainer.setVisibility(View.GONE);
		mPlaceholder.changeToState(PlaceholderState.NO_RESULTS);
		isShowingContent = false;
	}

	/**
	 * Implemented by the host activity, which receives the store picked from the list or from a
	 * map info window.
	 */
	public interface OnSelectStoreListener {
		public void onSelectStore(LojasFisicas lojaFisica);
	}
}
