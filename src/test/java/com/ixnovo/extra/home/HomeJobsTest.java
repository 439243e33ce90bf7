package com.ixnovo.extra.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.ixnovo.extra.AppTestBase;
import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppStatusBar;
import com.ixnovo.extra.login.LoginActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import storeapi.StoreApiServer;

/** Start, home, navigation, departments and teleshopping, driven from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends AppTestBase {

	private Callable<Boolean> shows(String text) {
		return () -> screenTexts().contains(text);
	}

	private Callable<Boolean> isVisible(String tag) {
		return () -> visible(tag);
	}

	private void tap(int id) {
		activity.findViewById(id).performClick();
	}

	private void tapRow(int row) {
		ListView list = (ListView) activity.findViewById(R.id.departments_list);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
	}

	/** Lets the drawers' slide run to its end (Robolectric draws no frames). */
	private DrawerLayout settleDrawers() {
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			drawer.computeScroll();
		}
		return drawer;
	}

	private boolean highlighted(int statusBarId) {
		return ((AppStatusBar) activity.findViewById(statusBarId)).isActive();
	}

	private List<String> badge(int itemId) {
		return texts(activity.mMenu.findItem(itemId).getActionView());
	}

	/** Logs in from the home cell through LoginActivity and hands its result back. */
	private void loginFromHome() throws Exception {
		tap(R.id.home_list_new_visitor_cell_button);
		final Activity login = follow(activity, LoginActivity.class);
		((EditText) login.findViewById(R.id.login_email)).setText("cliente@exemplo.com.br");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		waitFor("logged in", () -> login.isFinishing());
		shadowOf(activity).receiveResult(started, shadowOf(login).getResultCode(), null);
	}

	@Test
	public void bannerOpensItsCollection() throws Exception {
		waitFor("home", shows("R$ 2.699,00"));
		ViewGroup second = (ViewGroup) activity.findViewById(R.id.home_second_two_products_container);
		// The last banner of the data points to collection c2.
		second.getChildAt(second.getChildCount() - 1).performClick();
		waitFor("search", isVisible(MainActivity.TAG_SEARCH_FRAGMENT));
		waitFor("collection c2", shows("Notebook Vexa Core i5 8GB 256GB SSD 15,6\""));
		assertFalse(screenTexts().contains("Smartphone Noriko X8 128GB"));
	}

	@Test
	public void productViewedBeforeShowsOnHomeAndOpensHistory() throws Exception {
		waitFor("home", shows("R$ 2.699,00"));
		ViewGroup cells = (ViewGroup) activity.findViewById(R.id.home_first_two_products_container);
		cells.getChildAt(1).performClick();
		waitFor("detail", isVisible(MainActivity.TAG_PRODUCT_DETAIL_FRAGMENT));
		waitFor("detail text", shows("Smartphone Noriko X8 128GB"));
		activity.onBackPressed();
		waitFor("home again", isVisible(MainActivity.TAG_HOME_FRAGMENT));
		View history = activity.findViewById(R.id.home_history_view_container);
		assertEquals(View.VISIBLE, history.getVisibility());
		// One product viewed: the middle picture alone.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.history_image_middle).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.history_image_left).getVisibility());
		history.performClick();
		waitFor("history screen", isVisible(MainActivity.TAG_SEARCH_FRAGMENT));
		waitFor("history list", shows("R$ 1.699,00"));
		assertFalse(screenTexts().contains("Smart TV LED 50\" 4K Vexa"));
	}

	@Test
	public void nearestStoreFromLocationOnTheMap() throws Exception {
		waitFor("home", shows("R$ 2.699,00"));
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(-23.5700);
		here.setLongitude(-46.6500);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		waitFor("store", shows("Loja Paulista"));
		List<String> texts = screenTexts();
		assertTrue(texts.toString(), texts.contains("Avenida Paulista, 1000 - Bela Vista - CEP 01310100"));
		assertTrue(texts.toString(), texts.contains("(11) 3000-1000"));
		GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_HOME_FRAGMENT)
				.getChildFragmentManager().findFragmentById(R.id.map_container)).getMap();
		assertEquals(-23.5646, map.getMarkers().get(0).getPosition().latitude, 1e-6);
		assertEquals(map.getMarkers().get(0).getPosition(), map.getCameraPosition().target);
	}

	@Test
	public void searchViewSubmitsQueryToSearchScreen() throws Exception {
		waitFor("home", shows("R$ 2.699,00"));
		tap(R.id.home_busca_button);
		waitFor("history screen", isVisible(MainActivity.TAG_SEARCH_HISTORY_FRAGMENT));
		MainActivity.getSearchView().setQuery("notebook", true);
		waitFor("results", shows("Notebook Noriko Ryzen 7 16GB 512GB SSD 14\""));
		assertTrue(visible(MainActivity.TAG_SEARCH_FRAGMENT));
		assertTrue(screenTexts().contains("Notebook Vexa Core i5 8GB 256GB SSD 15,6\""));
		assertEquals("notebook", activity.getSupportActionBar().getTitle());
	}

	@Test
	public void badgesShowCartCountAndUnreadNotifications() throws Exception {
		waitFor("home", shows("R$ 2.699,00"));
		loginFromHome();
		assertEquals(View.GONE, activity.findViewById(R.id.home_list_new_visitor_cell_button).getVisibility());
		// Two items reach the cart (as from another screen); closing the menu refreshes the badges.
		addToCart("100401", "1", "100701", "3");
		shadowOf(activity).clickMenuItem(android.R.id.home);
		settleDrawers();
		shadowOf(activity).clickMenuItem(android.R.id.home);
		settleDrawers();
		waitFor("cart badge", () -> badge(R.id.action_bar_cart).equals(Arrays.asList("2")));
		waitFor("notifications badge", () -> badge(R.id.action_bar_notification).equals(Arrays.asList("4")));
	}

	@Test
	public void drawersLockAndUnlockAsMainActivitySays() throws Exception {
		waitFor("home", shows("R$ 2.699,00"));
		DrawerLayout drawer = settleDrawers();
		// A guest on home: the left menu opens, the notifications do not.
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.END));
		loginFromHome();
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(settleDrawers().isDrawerOpen(GravityCompat.START));
		shadowOf(activity).clickMenuItem(android.R.id.home);
		settleDrawers();
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.END));
		activity.mMenu.findItem(R.id.action_bar_notification).getActionView().performClick();
		assertTrue(settleDrawers().isDrawerOpen(GravityCompat.END));
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
		activity.mMenu.findItem(R.id.action_bar_notification).getActionView().performClick();
		settleDrawers();
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
		// Back with the notifications open closes them and nothing more.
		activity.mMenu.findItem(R.id.action_bar_notification).getActionView().performClick();
		assertTrue(settleDrawers().isDrawerOpen(GravityCompat.END));
		activity.onBackPressed();
		assertFalse(settleDrawers().isDrawerOpen(GravityCompat.END));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void departmentOpensItsSearchAndBackReturnsHighlightingHome() throws Exception {
		waitFor("home", shows("R$ 2.699,00"));
		shadowOf(activity).clickMenuItem(android.R.id.home);
		settleDrawers();
		tap(R.id.left_menu_departments_container);
		waitFor("departments", shows("Eletrodomésticos"));
		assertTrue(highlighted(R.id.left_menu_departments_status_bar));
		settleDrawers();
		assertEquals("Departamentos", activity.getSupportActionBar().getTitle());
		tapRow(0);
		waitFor("subdepartments", shows("Tudo em Eletrônicos"));
		assertTrue(screenTexts().contains("Áudio"));
		tapRow(1);
		waitFor("search", isVisible(MainActivity.TAG_SEARCH_FRAGMENT));
		waitFor("TVs", shows("Smart TV LED 32\" HD Solaria"));
		assertFalse(screenTexts().contains("Soundbar 2.1 Bluetooth Tramonte"));
		activity.onBackPressed();
		waitFor("subdepartments again", shows("Tudo em Eletrônicos"));
		activity.onBackPressed();
		waitFor("departments again", shows("Celulares"));
		activity.onBackPressed();
		waitFor("home again", isVisible(MainActivity.TAG_HOME_FRAGMENT));
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(highlighted(R.id.left_menu_home_status_bar));
		assertFalse(highlighted(R.id.left_menu_departments_status_bar));
	}

	@Test
	public void teleshoppingShowsItsOfferAndDialsItsNumber() throws Exception {
		tap(R.id.left_menu_teleshopping_container);
		waitFor("teleshopping", isVisible(MainActivity.TAG_TELESHOPPING_FRAGMENT));
		List<String> texts = screenTexts();
		assertTrue(texts.toString(), texts.contains(activity.getString(R.string.teleshopping_text)));
		assertTrue(texts.toString(), texts.contains("(11) 3003-0000"));
		tap(R.id.teleshopping_phone_btn);
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:11 3003-0000", dial.getData().toString());
	}

	@Test
	public void unreachableReplacementShowsNoConnectionThenRetryLoads() throws Exception {
		waitFor("home", shows("R$ 2.699,00"));
		StoreApiServer.stop();
		try {
			tap(R.id.left_menu_departments_container);
			waitFor("no connection", () -> activity.findViewById(R.id.placeholder_network_error).isShown());
			List<String> texts = screenTexts();
			assertTrue(texts.toString(), texts.contains(activity.getString(R.string.server_error_sub))
					|| texts.contains(activity.getString(R.string.internet_error_sub)));
		} finally {
			StoreApiServer.start();
		}
		tap(R.id.placeholder_network_error_retry);
		waitFor("departments", shows("Eletrodomésticos"));
	}
}
