package com.ixnovo.extra.lojasfisicas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.ixnovo.extra.AppTestBase;
import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LojasFisicasJobsTest.DeviceGeocoder.class)
public class LojasFisicasJobsTest extends AppTestBase {

	/** The device's geocoder: finds one address, at the point set here, for any name. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		static double[] point;
		static String asked;

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			asked = name;
			Address a = new Address(Locale.getDefault());
			a.setLatitude(point[0]);
			a.setLongitude(point[1]);
			return Collections.singletonList(a);
		}
	}

	private LojasFisicasFragment lojas;

	private void openStores() throws Exception {
		activity.findViewById(R.id.left_menu_map_container).performClick();
		waitFor("stores loaded", new Callable<Boolean>() {
			public Boolean call() {
				lojas = (LojasFisicasFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_MAP_FRAGMENT);
				return lojas != null && ReflectionHelpers.getField(lojas, "mAllStores") != null;
			}
		});
	}

	private GoogleMap map() {
		return ((MySupportMapFragment) lojas.getChildFragmentManager().findFragmentById(R.id.map_container)).getMap();
	}

	/** The names of the stores in the list, in order. */
	private List<String> listed() {
		ListView list = (ListView) lojas.getView().findViewById(R.id.lojas_fisicas_stores_list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			out.add(texts(list.getChildAt(i)).get(0));
		return out;
	}

	/** Chooses a mode in the screen's search dialog and submits the query; checks list, markers and subtitle. */
	private void search(int mode, String query, String... found) throws Exception {
		MenuItem item = activity.mMenu.findItem(R.id.action_bar_search_lojas_fisicas);
		MenuItemCompat.expandActionView(item);
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(mode);
		((SearchView) MenuItemCompat.getActionView(item)).setQuery(query, true);
		idle();
		assertEquals(Arrays.asList(found), listed());
		assertEquals(found.length, map().getMarkers().size());
		assertEquals(found.length + (found.length == 1 ? " loja encontrada" : " lojas encontradas"),
				activity.getSupportActionBar().getSubtitle());
	}

	@Test
	public void nearestStoresFromTheDeviceLocation() throws Exception {
		openStores();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(-23.5700);
		here.setLongitude(-46.6500);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		idle();
		assertEquals(Arrays.asList("Loja Paulista", "Loja Moema"), listed());
		assertEquals(2, map().getMarkers().size());
		assertEquals(-23.5646, map().getMarkers().get(0).getPosition().latitude, 1e-6);
		assertEquals("Lojas perto de mim", activity.getSupportActionBar().getTitle());
		assertEquals("2 lojas encontradas", activity.getSupportActionBar().getSubtitle());
	}

	@Test
	public void aFixBeforeTheStoresFiltersThemWhenTheyArrive() throws Exception {
		activity.findViewById(R.id.left_menu_map_container).performClick();
		// the screen starts, and asks for the stores, without the main looper running their answer
		activity.getSupportFragmentManager().executePendingTransactions();
		lojas = (LojasFisicasFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_MAP_FRAGMENT);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(-23.5700);
		here.setLongitude(-46.6500);
		lojas.onLocationChanged(here);
		waitFor("stores listed", () -> listed().size() > 0);
		assertEquals(Arrays.asList("Loja Paulista", "Loja Moema"), listed());
	}

	@Test
	public void filterByStateCityAndCep() throws Exception {
		openStores();
		search(3, "Paraná", "Loja Batel");
		search(3, "rj", "Loja Copacabana");
		search(2, "São Paulo", "Loja Paulista", "Loja Moema");
		assertEquals("São Paulo", activity.getSupportActionBar().getTitle());
		DeviceGeocoder.point = new double[] { -23.6000, -46.6650 };
		search(1, "04029-200", "Loja Moema", "Loja Paulista");
		assertEquals("04029200", DeviceGeocoder.asked);
		// the geocoder is not run on the main thread, whose priority stays as it was
		assertEquals(Process.THREAD_PRIORITY_DEFAULT, Process.getThreadPriority(Process.myTid()));
	}

	@Test
	public void storeDetailsAndDirectionsToAMapsApp() throws Exception {
		openStores();
		search(3, "Bahia", "Loja Barra");
		Marker marker = map().getMarkers().get(0);
		map().clickMarker(marker);
		map().clickInfoWindow(marker);
		idle();
		Dialog details = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("LojasFisicasDialogFragment")).getDialog();
		assertEquals("Loja Barra", ((TextView) details.findViewById(R.id.lojas_fisicas_dialog_title)).getText().toString());
		assertEquals("(71) 3000-6000", ((TextView) details.findViewById(R.id.lojas_fisicas_dialog_store_phone)).getText().toString());
		ComponentName maps = new ComponentName("com.exemplo.mapas", "com.exemplo.mapas.Mapa");
		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		pm.addActivityIfNotPresent(maps);
		IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
		view.addCategory(Intent.CATEGORY_DEFAULT);
		view.addDataScheme("http");
		pm.addIntentFilterForActivity(maps, view);
		details.findViewById(R.id.lojas_fisicas_dialog_tap_to_route_container).performClick();
		Intent directions = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		assertEquals("-13.0096,-38.5322", directions.getData().getQueryParameter("daddr"));
	}
}
