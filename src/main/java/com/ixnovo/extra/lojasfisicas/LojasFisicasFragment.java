/*
 * Shows the physical stores on a map and in a list, loading the full store list once and then
 * narrowing it by the user's location, a geocoded cep, a city, a state or the map's current
 * centre. onCreateView builds the views and onResume gets the map, starts the store download and
 * asks for a location fix. The fix and the store list may arrive in either order; the
 * requestedUserLocation and coordinatesFound flags let whichever comes last do the filtering.
 * Every filter ends in setNewStores followed by updateLayout, which redraws the markers and the
 * action bar title. Each marker's title holds the store's index in the adapter, and the info
 * window and its click handler read the store back through that index.
 */
package com.ixnovo.extra.lojasfisicas;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import br.com.zenravio.models.providers.LojasProvider;
import br.com.zenravio.models.providers.response.LojasResponse;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.adobe.mobile.Analytics;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppButton;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.DataFetchingFragment;
import com.ixnovo.extra.components.PlaceholderView;
import com.ixnovo.extra.components.TwoStatesButton;
import com.ixnovo.extra.utils.Helper;

import java.io.IOException;
import java.util.List;

/**
 * The fragment itself is the callback for the tab buttons, list cells, placeholder retry, location
 * updates, info windows, search text and map drags, so each of these handlers shares the fields
 * below.
 */
public class LojasFisicasFragment extends DataFetchingFragment implements View.OnClickListener, StoresListAdapter.StoreCellClickListener, PlaceholderView.RetryListener, LocationListener, GoogleMap.InfoWindowAdapter, SearchView.OnQueryTextListener, TouchableWrapper.UpdateMapAfterUserInterection {

	private LojasProvider mStoresProvider;

	private PlaceholderView mPlaceholder;
	
	/**
	 * Static, so every instance of this fragment shares it: onCreate sets it to false and
	 * onDestroyView sets it to true, and the location timeout task reads it.
	 */
	public static boolean amIDestroyed = true;
	private LinearLayout mContentContainer;
	/**
	 * True only after showContent and until the next showLoading, showNoConnection or
	 * showNoResults; the camera is moved only while it is true.
	 */
	private boolean isShowingContent = false;
	
	private TwoStatesButton mTabLeft;
	private TwoStatesButton mTabRight;
	private LinearLayout mTabsContainer;

	/**
	 * True while the left tab is selected, which is when switchedTab widens the map container to
	 * full screen width; camera moves are also limited to this state.
	 */
	private Boolean mIsOnLeft= true;

	private AppButton mRefreshStoresButton;

	private MenuItem mSearchItem;
	private SearchView mSearchView;
	
	private ListView mStoresList;

	//constants
	public static final double NPC_HQ_LATITUDE= -23.59561;
	public static final double NPC_HQ_LONGITUDE= -46.68844;
	
	//map
	private MySupportMapFragment mMapFragment;
	private GoogleMap mGoogleMap;
	private StoresListAdapter mStoresAdapter;
	
	private LinearLayout mContainer;
	private AlertDialog mLocationActivateDialog;
	
	/**
	 * Reset before each location request and set by any LocationListener callback; the 15 second
	 * timeout task reads it to decide whether to show the location dialog.
	 */
	private boolean locationListenerCallbacksCalled = false;
	private double mUserLatitude, mUserLongitude;
	/**
	 * Marks a pending "filter around me" request. onLocationChanged and getLojas's success handler
	 * each clear it once they have both a fix and the stores.
	 */
	private boolean requestedUserLocation = false;
	/**
	 * Set to true by the first location fix and never set back to false in this class, so onResume
	 * and getLojas do not request a new location after that.
	 */
	private boolean coordinatesFound = false;
	private Geocoder mGeocoder;
	private Marker mLastMarkerClicked;
	/**
	 * The unfiltered store list, null until the first successful download. Every filter starts
	 * from it, so the list is never filtered twice in a row.
	 */
	private LojasResponse mAllStores;

	/**
	 * The last submitted search text. It becomes the action bar title for non-location searches
	 * and is put back into the search view when the same search type is chosen again.
	 */
	private String mLastQuery=null;

	/**
	 * Gate on the search action view: it expands only after a type has been chosen in the dialog.
	 * Otherwise, an expand attempt opens the dialog instead.
	 */
	private boolean mShouldExpandSearch = false;

	/**
	 * Index into the lojas_fisicas_stores_filtros array. 0 asks for the user's location, 1 is the
	 * cep search, 2 is city, and any other index filters by state.
	 */
	private int mSearchType = 0;

	private int mLastSearchedType = 0;

	/**
	 * The previous cep text, compared with the new text at five characters to tell deleting apart
	 * from typing.
	 */
	private String old = "";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		amIDestroyed= false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The action bar is set up before inflating. setAndConfigureGeneralLayout must run before
		// the other setup calls because it sets the placeholder and content container that
		// showLoading uses.
		setAndConfigureActionBar();
		
		MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(true);
		
		mContainer = (LinearLayout)inflater.inflate(R.layout.lojas_fisicas_fragment, container, false);

		setAndConfigureGeneralLayout();
		setAndConfigureTabs();
		setAndConfigureMap();
		setAndConfigureStoresList();
		
		setupAnalytics();
		return mContainer;
	}
	
	@Override
	public void onDestroyView() {
		// Restores the shared action bar for the next screen and stops location updates, so no fix
		// reaches a fragment whose views are gone.
		ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowCustomEnabled(false);
		actionBar.setCustomView(null);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
		LocationManager lm = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
		lm.removeUpdates(this);
		amIDestroyed = true;
		super.onDestroyView();
	}
	
	private void setAndConfigureGeneralLayout(){
		mContentContainer = (LinearLayout)mContainer.findViewById(R.id.lojas_fisicas_content_container);
		mPlaceholder = (PlaceholderView)mContainer.findViewById(R.id.lojas_fisicas_placeholder);
		// The placeholder is prepared before showLoading switches it to the loading state.
		mPlaceholder.prepare();
		showLoading();
	}
	
	private void showSearchDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
        final CharSequence[] choiceList = getResources().getStringArray(R.array.lojas_fisicas_stores_filtros);
         
        // The list opens with the current mSearchType preselected. The choice takes effect at
        // once, without waiting for a confirm button.
        builder.setSingleChoiceItems(choiceList, mSearchType, new DialogInterface.OnClickListener() {
                                                     
            @Override
            public void onClick(DialogInterface dialog, int which) {        
                mSearchType = which;
                updateSearchEditText();
                // Text search types open the search action view with mShouldExpandSearch already
                // true, so the expand listener lets it open. Type 0 starts a location request
                // instead.
                if (mSearchType!=0) {
                	mShouldExpandSearch  = true;
                	MainActivity.openLojasFisicasSearch(true, mSearchItem);
                }
                else { //usar minha localização
                	centerAtUserLocation();
                }
                dialog.dismiss();                              
            }
        }).setTitle("Buscar Lojas Extra").setCancelable(false).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
        	
        	@Override
        	public void onClick(DialogInterface dialog, int which) {
        		dialog.dismiss();
        	}
        });
        AlertDialog alert = builder.create();
        alert.show();
        		
	}
	
	private void updateSearchEditText() {
		mSearchView.setQueryHint(getResources().getStringArray(R.array.lojas_fisicas_stores_filtros)[mSearchType]);
		// The old query is restored only if the chosen type matches the type of the last submit. A
		// city query is therefore not offered as a cep.
		if (mLastSearchedType==mSearchType && mLastQuery!=null) {
			mSearchView.setQuery(mLastQuery, false);
		}
	}

	/**
	 * Reads mLastQuery, so it must run after onQueryTextSubmit has stored the text. The Geocoder
	 * is created once and reused.
	 */
	public void searchWithCep() {
		if (mGeocoder==null) {
			mGeocoder = new Geocoder(getActivity(), Helper.getAppLocale());
		}

		// The geocoder blocks on the network, so it runs on a background thread and the answer
		// is shown on the UI thread.
		final Activity activity = getActivity();
		new Thread(new Runnable() {

			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				List<Address> found = null;
				boolean failed = false;
				try {
					// Every hyphen is stripped before geocoding, e.g. "12345-678" becomes
					// "12345678", and only the first match is asked for.
					found = mGeocoder.getFromLocationName(mLastQuery.replaceAll("-*", ""), 1);
				} catch (IOException e) {
					failed = true;
					e.printStackTrace();
				}
				final List<Address> addresses = found;
				final boolean geocodingFailed = failed;

				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The screen may have been left while the geocoder worked.
						if (!isAdded()) {
							return;
						}
						if (geocodingFailed) {
							showError(getResources().getString(R.string.cep_dialog_cep_not_found));
						// An empty result changes nothing on screen.
						} else if (addresses.size() >= 1) {
							// Stores are filtered around the coordinates of the first geocoded
							// address only.
							mStoresAdapter.setNewStores(mStoresProvider.filterStoresByLocation(mAllStores, addresses.get(0).getLatitude(), addresses.get(0).getLongitude()));
							updateLayout();
						}
					}
				});
			}
		}).start();
	}
	
	private void setAndConfigureTabs() {
		mTabsContainer = (LinearLayout)mContainer.findViewById(R.id.lojas_fisicas_fragment_tabs);

		mTabLeft = (TwoStatesButton)mTabsContainer.findViewById(R.id.lojas_fisicas_fragment_tab_left);
		mTabRight = (TwoStatesButton)mTabsContainer.findViewById(R.id.lojas_fisicas_fragment_tab_right);

		// mIsOnLeft outlives view recreation, so the tabs are redrawn in the state the user last
		// picked.
		mTabLeft.setChecked(mIsOnLeft);
		mTabRight.setChecked(!mIsOnLeft);

		mTabLeft.setOnClickListener(this);
		mTabRight.setOnClickListener(this);
	}

	private void setAndConfigureMap() {
		FragmentManager fm = getChildFragmentManager();
		// The child fragment manager keeps the map fragment across view recreation. Only a newly
		// created one is added and given this fragment as its drag listener.
		mMapFragment = (MySupportMapFragment)fm.findFragmentById(R.id.map_container);
		if (mMapFragment==null) { //first time
			mMapFragment = new MySupportMapFragment();
			mMapFragment.setupDragListener(this);
			fm.beginTransaction().replace(R.id.map_container, mMapFragment).commit();
		}
		mRefreshStoresButton = (AppButton) mContainer.findViewById(R.id.map_refresh_button);
		mRefreshStoresButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Filters around the current camera centre, then hides the button until the next
				// map drag shows it again.
				mStoresAdapter.setNewStores(mStoresProvider.filterStoresByLocation(mAllStores, mGoogleMap.getCameraPosition().target.latitude, mGoogleMap.getCameraPosition().target.longitude));
				updateLayout();
				mRefreshStoresButton.setVisibility(View.GONE);
			}
		});
	}

	private void setAndConfigureStoresList() {
		mStoresList = (ListView)mContainer.findViewById(R.id.lojas_fisicas_stores_list);

		// The adapter starts with no stores; the list stays empty until a filter calls
		// setNewStores.
		mStoresAdapter = new StoresListAdapter(null, this);
		mStoresList.setAdapter(mStoresAdapter);

	}

	private void setAndConfigureActionBar() {
		ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
		
		actionBar.setDisplayShowHomeEnabled(true);

		actionBar.setTitle(null);
		actionBar.setSubtitle(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean stop = true;

		// Only the store search item is handled here, and it opens the search type dialog.
		switch (item.getItemId()) {
		case R.id.lojas_fisicas_action_bar_search:
			showSearchDialog();
			stop = false;
			break;
		default:
			stop = true;
			break;
		}

		return stop;
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Hides the app's general search, cart and notification items on this screen and shows
		// only the store search.
		menu.findItem(R.id.action_bar_search).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_bar_cart).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_bar_notification).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_bar_search_lojas_fisicas).setVisible(true).setEnabled(true);
	}
	
	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		mSearchItem = menu.findItem(R.id.action_bar_search_lojas_fisicas);
		// mSearchView is set only here, so updateSearchEditText and the query callbacks rely on
		// the options menu having been created first.
		mSearchView = (SearchView) MenuItemCompat.getActionView(mSearchItem);

		// Get the SearchView and set the searchable configuration
		SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
		mSearchView.setSearchableInfo(info);

		mSearchView.setOnQueryTextListener(this);
		mSearchView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return keyCode==KeyEvent.KEYCODE_DEL;
			}
		});

		AutoCompleteTextView searchText = (AutoCompleteTextView) mSearchView.findViewById(R.id.search_src_text);
		searchText.setHintTextColor(getResources().getColor(R.color.color_action_bar_search_text));
		searchText.setTextColor(getResources().getColor(R.color.color_action_bar_search_text));

		mSearchView.setIconifiedByDefault(true);

		View searchPlate = mSearchView.findViewById(R.id.search_plate);
		if (searchPlate != null) {
			searchPlate.setBackgroundResource(R.drawable.action_bar_search_view_theme);
		}

		ImageView searchIconClearView = (ImageView) mSearchView.findViewById(R.id.search_close_btn);
		if (searchIconClearView != null) {
			searchIconClearView.setImageResource(R.drawable.ic_action_bar_clear_search);
		}

		ImageView searchIcon = (ImageView) mSearchView.findViewById(R.id.search_mag_icon);
		if (searchIcon != null) {
			searchIcon.setImageResource(R.drawable.ic_action_bar_back);
		}
		
		
		//open search bar				
		MenuItemCompat.setOnActionExpandListener(mSearchItem,
				new MenuItemCompat.OnActionExpandListener() {
					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {
						mShouldExpandSearch  = false;
						return true; // Return true to collapse action view
					}

					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						boolean expand = true;
						
						// The input type is set on each allowed expand, so the keyboard matches
						// the chosen search type: numbers for cep, text for the others.
						if (mShouldExpandSearch) {
							if (mSearchType==1) { //cep
								mSearchView.setInputType(InputType.TYPE_CLASS_NUMBER);
							}
							else {
								mSearchView.setInputType(InputType.TYPE_CLASS_TEXT);
							}
						}
						else {
							// The expand is refused and the dialog opens instead; choosing a text
							// type then expands the view again through MainActivity.
							showSearchDialog();
							expand = false;
						}
						return expand; // Return true to expand action view
					}
				});

	}

	@Override
	public void onResume() {
		super.onResume();


		// The map is fetched here rather than in onCreateView because getMap can return null until
		// the map is ready. On null the placeholder reports the failure and no stores are loaded.
		if (mGoogleMap==null) {
			mGoogleMap = mMapFragment.getMap();
			if (mGoogleMap!=null) {
				mGoogleMap.setMyLocationEnabled(true); //define a opção de localização (configure in manifest)
				mGoogleMap.setInfoWindowAdapter(LojasFisicasFragment.this);
				mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

					@Override
					public boolean onMarkerClick(Marker marker) {
						// Animates to zoom 13 on the marker. Returning false keeps the map's
						// default behaviour of opening the marker's info window.
						mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 13));
						return false;
					}
				});
				mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

					@Override
					public void onInfoWindowClick(Marker marker) {
						LojasFisicasDialog dialog = new LojasFisicasDialog();
						// The marker title is the store's index in the adapter, set by
						// updateLayout, so the adapter must still hold the list the markers were
						// drawn from.
						dialog.setInfo(LojasFisicasFragment.this, (LojasResponse.Loja)mStoresAdapter.getItem(Integer.valueOf(marker.getTitle())));
						
						dialog.show(getActivity().getSupportFragmentManager(), "LojasFisicasDialogFragment");
					}
				});
			}
			else {
				mPlaceholder.setupNotFound(getResources().getString(R.string.lojas_fisicas_map_not_opening_title) , getResources().getString(R.string.lojas_fisicas_map_not_opening_subtitle) , null);
				showNoResults();
				return;
			}
		}

		// Stores are downloaded only once per fragment; later resumes reuse mAllStores.
		if (mAllStores==null) {
			getLojas();
		}
		showContent();

		// A location request is made on resume only until the first fix has been received.
		if (!coordinatesFound) {
			centerAtUserLocation();
		}
	}

	@Override
	public View getInfoWindow(Marker marker) {
		mRefreshStoresButton.setVisibility(View.GONE);
		mLastMarkerClicked = marker;
		LinearLayout mMapBalloonContainer = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.lojas_fisicas_map_info_view, null);
		AppTextView mMapBalloonTitleText = (AppTextView)mMapBalloonContainer.findViewById(R.id.lojas_fisicas_fragment_store_title);
		AppTextView mMapBalloonAddressText = (AppTextView)mMapBalloonContainer.findViewById(R.id.lojas_fisicas_fragment_store_address);
		AppTextView mMapBalloonPhoneText = (AppTextView)mMapBalloonContainer.findViewById(R.id.lojas_fisicas_fragment_store_phone);


		LojasResponse.Loja loja = (LojasResponse.Loja) mStoresAdapter.getItem(Integer.valueOf(marker.getTitle()));
		mMapBalloonAddressText.setText(loja.getEndereco());
		mMapBalloonTitleText.setText(loja.getNome());

		mMapBalloonPhoneText.setText("("+loja.getTelefoneddd()+") "+loja.getTelefonenumero());

		return mMapBalloonContainer;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// The map calls this only when getInfoWindow returns null, which it never does here.
		return null;
	}

	/**
	 * Only a click on the tab that is not already selected does anything. The flag is flipped
	 * before switchedTab runs, because the animation reads the new value.
	 */
	@Override
	public void onClick(View view) {
		TwoStatesButton tsb = null;
		if (view instanceof TwoStatesButton) {
			tsb = (TwoStatesButton) view;
		}
		if (tsb != null) {
			if (tsb.equals(mTabLeft)) {
				if (!mIsOnLeft) {
					mTabLeft.setChecked(true);
					mTabRight.setChecked(false);
					mIsOnLeft = !mIsOnLeft ? true : false;
					switchedTab();
				}
			} else if (tsb.equals(mTabRight)) {
				if (mIsOnLeft) {
					mTabLeft.setChecked(false);
					mTabRight.setChecked(true);
					mIsOnLeft = !mIsOnLeft ? true : false;
					switchedTab();
				}
			}
		}
	}

	/**
	 * Animates the map container's width between 0 and the screen width over 340 ms. It grows when
	 * the left tab is now selected and shrinks otherwise. For example, on a 1080 px wide screen,
	 * halfway through the animation the width is 540 px in both directions.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void switchedTab() {
		final int containerWidth;

		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		// Display.getSize exists only from this API level; older devices use the deprecated
		// getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);
			containerWidth = size.x;
		} else {
			containerWidth = display.getWidth();
		}

		final View mapContainer = mContainer.findViewById(R.id.lojas_fisicas_map_container);
 
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				super.applyTransformation(interpolatedTime, t);

				float factor = mIsOnLeft ? interpolatedTime : (1-interpolatedTime);
				float newWidth = (containerWidth * factor);

				// The width is rewritten and a layout requested on every animation frame.
				// willChangeBounds returning true tells the framework the view's bounds change.
				mapContainer.getLayoutParams().width = (int) newWidth;
				mapContainer.requestLayout();
			}


			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		animation.setDuration(340);
		mapContainer.startAnimation(animation);
	}
	
	/**
	 * A new provider is created on each call, so a retry after a failure starts from scratch.
	 */
	private void getLojas() {
		showLoading();
		mStoresProvider = new LojasProvider(getActivity());

		
		mStoresProvider.getAllStores(new CommonJsonHttpResponseHandler.ResourceParserHandler() {
			
			@Override
			public void onSuccess(Object resource) {
				// The location request waits for the stores to arrive, so the list is filtered
				// against loaded data. A fix that came first filters the list now.
				mAllStores = mStoresProvider.parseLojasResponse(resource);
				// With no fix yet, a location request starts now. Otherwise the stored fix is
				// used, and the list is filtered only if a location request was still pending.
				if (!coordinatesFound) {
					centerAtUserLocation();
				}
				else {
					centerMapAtLocation(mUserLatitude, mUserLongitude);
					if (requestedUserLocation) {
						requestedUserLocation = false;
						mStoresAdapter.setNewStores(mStoresProvider.filterStoresByLocation(mAllStores, mUserLatitude, mUserLongitude));
						updateLayout();
					}
				}
			}
			
			@Override
			public void onFailure(String errorMessage) {
				// The error is shown as a toast, and the placeholder gets a retry button that
				// calls retry, which runs getLojas again.
				showError(errorMessage);
				mPlaceholder.setupNoNetwork(errorMessage, LojasFisicasFragment.this);
				showNoConnection();
			}
		});
	}

	@Override
	public void retry() {
		getLojas();
	}

	private void centerAtUserLocation() {
		// The flag is set before anything else, so either the later fix or the later store
		// download performs the filter.
		requestedUserLocation = true;
		LocationManager lm = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
		// The dialog appears only when both GPS and network location are off; one enabled provider
		// is enough to continue.
		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) { //se não tiver o gps ativo
			createNoGpsDialog();
		}
		else {
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);

			locationListenerCallbacksCalled = false;
			// Both available providers are asked for updates with no minimum time or distance. The
			// first fix from either one removes every update in onLocationChanged.
			if(lm.getAllProviders().contains(LocationManager.GPS_PROVIDER))
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			if(lm.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
				lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
			
			// Starts the 15 second watchdog that shows the location dialog if no listener callback
			// arrives.
			new LongTimeWithNoCallbacksTask().execute("");
		}
	}
	
	private void createNoGpsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LinearLayout locationActivateDialogView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_location_activate, null);
		mLocationActivateDialog = builder.setView(locationActivateDialogView).create();
		
		Button mCancelButton;
		Button mAcceptButton;
		mCancelButton = (Button)locationActivateDialogView.findViewById(R.id.activate_location_cancel);
		mAcceptButton = (Button)locationActivateDialogView.findViewById(R.id.activate_location_accept);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mLocationActivateDialog.dismiss();
			}
		});
		
		
		mAcceptButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the system location settings; the location is not requested again
				// automatically after the user returns.
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
				mLocationActivateDialog.dismiss();
			}
		});
		
		mLocationActivateDialog.show();
	}

	private void centerMapAtLocation(double latitude, double longitude) {

		// The camera moves only when the map is both visible and on screen; otherwise the request
		// is dropped, not queued.
		if (isShowingContent && mIsOnLeft) {
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 13);
			mGoogleMap.animateCamera(cameraUpdate);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		locationListenerCallbacksCalled = true;
		mUserLongitude = location.getLongitude();
		mUserLatitude = location.getLatitude();
		
		LocationManager lm = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
		// One fix is enough, so updates stop right away to save power.
		lm.removeUpdates(this);
		coordinatesFound = true;
		// Before the stores arrive the request stays pending, and getLojas filters with this fix.
		if (requestedUserLocation && mAllStores != null){ //user clicked in use my location
			centerMapAtLocation(mUserLatitude, mUserLongitude);
			requestedUserLocation = false;
			mStoresAdapter.setNewStores(mStoresProvider.filterStoresByLocation(mAllStores, mUserLatitude, mUserLongitude));
			updateLayout();
		}
	}
	
	private class LongTimeWithNoCallbacksTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
			    // Sleeps on the AsyncTask's background thread; an interrupt ends the wait early
			    // and still leads to onPostExecute.
			    Thread.sleep(15*1000);
			} catch(InterruptedException ex) {
			    Thread.interrupted();
			}
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			// amIDestroyed is static, so this reads the state last set by any instance of this
			// fragment; isAdded tells whether this instance still has its activity.
			if (!locationListenerCallbacksCalled && !coordinatesFound && !amIDestroyed && isAdded()) {
				createNoGpsDialog();
			}
		}

		@Override
		protected void onPreExecute() {}

		@Override
		protected void onProgressUpdate(Void... values) {}
	}
	
	@Override
	public void onProviderDisabled(String provider) {
		// Any provider callback counts as a response, so the timeout dialog is skipped even when
		// no fix has arrived.
		locationListenerCallbacksCalled = true;
		showError(getResources().getString(R.string.cep_dialog_enable_gps));
	}

	@Override
	public void onProviderEnabled(String provider) {
		locationListenerCallbacksCalled = true;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		locationListenerCallbacksCalled = true;
		// Both unavailable states show the default "location not found" message, since showError
		// replaces null with it.
		if (status==LocationProvider.OUT_OF_SERVICE) {
			showError(null);
		}
		else if (status==LocationProvider.TEMPORARILY_UNAVAILABLE){
			showError(null);
		}
	}


	private void updateLayout() {
		// Old markers are removed first so that each filter's markers replace the previous ones
		// instead of piling up.
		mGoogleMap.clear();
		updateActionBarTitle();
		if (mStoresAdapter.getCount() <1) {
			mPlaceholder.setupNotFound(null, null, null);
			showNoResults();
		}
		else {
			try{
				LatLngBounds.Builder builder = new LatLngBounds.Builder();

				for (LojasResponse.Loja loja : mStoresAdapter.getStores()) {
					LatLng latlong = new LatLng(loja.getLocalizacao().getLatitude(), loja.getLocalizacao().getLongitude());
					// The title stores the index from indexOf, which getInfoWindow and the info
					// window click turn back into an adapter item.
					mGoogleMap.addMarker(new MarkerOptions()
					.position(latlong)
					.title(String.valueOf(mStoresAdapter.getStores().indexOf(loja)))
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_lojas_fisicas_marker))); //define a imagem do pin
					builder.include(latlong);
				}

				// The bounds cover every marker, and 70 px of padding keeps the pins off the
				// edges. When the map is hidden, the content is shown without moving the camera.
				if (isShowingContent && mIsOnLeft) { //somente caso o mapa esteja aberto
					LatLngBounds bounds = builder.build();
					mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 70)); //70 é o padding
				}
				else {
					showContent();
				}
			}
			catch (IllegalStateException e) {
			}
		}
	}

	private void updateActionBarTitle() {
		ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
		// Builds the Portuguese plural: 1 store gives "1 loja encontrada", and 3 give "3 lojas
		// encontradas".
		String plural = mStoresAdapter.getCount()==1?"":"s";
		if (mStoresAdapter.getCount() <1) {
			actionBar.setLogo(getResources().getDrawable(R.drawable.ic_action_bar_logo_home));
			actionBar.setTitle(null);
			actionBar.setSubtitle(null);
		}
		else{
			actionBar.setLogo(getResources().getDrawable(R.drawable.ic_action_bar_logo));
			// A location search shows the fixed "my location" title; the other types show the
			// submitted query.
			actionBar.setTitle(mSearchType==0?getResources().getString(R.string.lojas_fisicas_my_location_title):mLastQuery);
			actionBar.setSubtitle(new StringBuilder().append(mStoresAdapter.getCount()).append(" loja").append(plural).append(" encontrada").append(plural).toString());
		}
	}


	private void showError(String error) {
		// A null message falls back to the generic "location not found" string.
		if (error==null) {
			error = getResources().getString(R.string.cep_dialog_location_not_found);
		}
		Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The four show methods keep isShowingContent in step with what is visible, and the camera
	 * methods rely on that.
	 */
	private void showContent() {
		mContentContainer.setVisibility(View.VISIBLE);
		mPlaceholder.setVisibility(View.GONE);
		isShowingContent = true;
	}

	private void showLoading() {
		mContentContainer.setVisibility(View.GONE);
		mPlaceholder.changeToState(PlaceholderView.PlaceholderState.LOADING);
		isShowingContent = false;
	}

	private void showNoConnection() {
		mContentContainer.setVisibility(View.GONE);
		mPlaceholder.changeToState(PlaceholderView.PlaceholderState.NETWORK_ERROR);
		isShowingContent = false;
	}

	private void showNoResults() {
		mContentContainer.setVisibility(View.GONE);
		mPlaceholder.changeToState(PlaceholderView.PlaceholderState.NO_RESULTS);
		isShowingContent = false;
	}

	@Override
	public void onPhoneClick(String number) {

		try {
			// ACTION_DIAL only opens the dialer with the number filled in, so no call permission
			// is needed. A device with no dialer is logged and otherwise ignored.
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			callIntent.setData(Uri.parse("tel:"+number));
			startActivity(callIntent);
		} catch (ActivityNotFoundException e) {
			Log.e("helloandroid dialing example", "Call failed", e);
		}
	}
	
	@Override
	public void onRoutesClick(LojasResponse.Loja loja) {
		// Builds a directions URL with the store as destination, such as daddr=-23.5,-46.6. The
		// intent is started only if some app can open it.
		String uri = "http://maps.google.com/maps?daddr=" + loja.getLocalizacao().getLatitude() + "," + loja.getLocalizacao().getLongitude();
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
		if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
			startActivity(intent);
		}
		else {
			showError(getResources().getString(R.string.lojas_fisicas_no_map_app_found));
		}
	}


	@Override
	public boolean onQueryTextChange(String newText) {
		// Masks cep input. Typing the fifth digit of "12345" appends a hyphen to give "12345-",
		// while deleting back from "12345-" to five characters cuts the text to "1234". Text
		// longer than nine characters is cut to nine, so "12345-6789" becomes "12345-678". old is
		// updated only for text of nine characters or fewer.
		if (mSearchType==1) { //cep
			String query = newText;
			if (query.length()==5) { 
				if (old.length()>query.length()) {
					mSearchView.setQuery(query.substring(0, 4), false);
				}
				else {
					mSearchView.setQuery(new StringBuilder(query).append("-").toString(), false);
				}
			}
			if (query.length() > 9) {
				mSearchView.setQuery(query.substring(0, 9), false);
			}
			else {
				old = query;
			}
		}
		return false;
	}


	@Override
	public boolean onQueryTextSubmit(String query) {
		// The query and its type are stored before dispatching, because searchWithCep and
		// updateActionBarTitle read them. The cep path finishes asynchronously; city and state
		// filter at once.
		mLastQuery= query;
		mLastSearchedType = mSearchType;
		if (mSearchType==1) {
			searchWithCep();
		}
		else if (mSearchType==2){
			mStoresAdapter.setNewStores(mStoresProvider.filterStoresByCity(mAllStores, mLastQuery));
			updateLayout();
		}
		else {
			mStoresAdapter.setNewStores(mStoresProvider.filterStoresByState(mAllStores, mLastQuery));
			updateLayout();
		}
		// The search view is collapsed after every submit, including cep searches that are still
		// geocoding.
		MainActivity.openLojasFisicasSearch(false, mSearchItem);
		return false;
	}


	@Override
	public void onUpdateMapAfterUserInterection() {
		// A user drag hides the open info window and offers the refresh button, which filters
		// around the new camera centre.
		if (mLastMarkerClicked!=null) {
			mLastMarkerClicked.hideInfoWindow();
		}
		mRefreshStoresButton.setVisibility(View.VISIBLE);
	}
	
	private void setupAnalytics() {
		// Reports a view of this screen to Adobe Analytics each time the view is created.
		Analytics.trackState("NP:EX:lojas_extra", null);
	}

}
