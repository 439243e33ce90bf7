package com.ixnovo.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.zenravio.models.services.OfflineDataService;
import br.com.zenravio.models.services.SecurityService;

import com.ixnovo.extra.utils.AddToCartHelper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import storeapi.StoreApiServer;

/**
 * Starts the store API replacement (reset) and MainActivity as the app starts it, and idles the
 * main looper while requests come back.
 */
public abstract class AppTestBase {

	protected MainActivity activity;
	/** Drives MainActivity's lifecycle (e.g. pause and resume around an activity on top). */
	protected ActivityController<MainActivity> controller;

	@Before
	public void startApp() throws Exception {
		// AsyncTasks run one at a time; each test gets its own queue, so that a task an earlier
		// test left running (the stores map waits 15 s) holds up none of this test's.
		ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
		StoreApiServer.start();
		StoreApiServer.reset();
		OfflineDataService.setUp(RuntimeEnvironment.getApplication());
		SecurityService.getInstance().logout(null);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
	}

	/** Idles the main looper until the condition holds (10 s at most) and asserts it. */
	protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(what, condition.call());
	}

	/** Idles the main looper for a while, so that requests in flight come back. */
	protected void idle() throws Exception {
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Idles until none of the app's requests is running: the answers to a tap have come back. */
	protected void quiet() throws Exception {
		java.lang.reflect.Field f = br.com.zenravio.models.services.DataCacheService.class.getDeclaredField("mAsyncHttpClient");
		f.setAccessible(true);
		java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) ((com.loopj.android.http.AsyncHttpClient) f
				.get(br.com.zenravio.models.services.DataCacheService.getInstance())).getThreadPool();
		for (int calm = 0, i = 0; calm < 3 && i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			calm = pool.getActiveCount() == 0 ? calm + 1 : 0;
		}
	}

	protected boolean visible(String fragmentTag) {
		Fragment f = activity.getSupportFragmentManager().findFragmentByTag(fragmentTag);
		return f != null && f.isVisible();
	}

	/** The texts of the shown TextViews under a view, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	protected List<String> screenTexts() {
		return texts(activity.findViewById(R.id.content_container));
	}

	/** Keeps e-mail and password as LoginActivity does, so that screens log in automatically. */
	protected void keepLogin(String email, String senha) {
		activity.getSharedPreferences(SecurityService.PREFERENCE_FILE_KEY, 0).edit().putString("email", email)
				.putString("password", senha).commit();
	}

	/** The intent of the last activity that {@link #follow} started. */
	protected Intent started;

	/** Builds and starts the activity that from started last, which must be of that class. */
	protected <T extends Activity> T follow(Activity from, Class<T> cls) {
		started = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(cls, started).setup().get();
	}

	/** Puts products in the cart as the app's add-to-cart does: sku, seller, sku, seller... */
	protected void addToCart(String... skuSeller) throws Exception {
		final int[] added = { 0 };
		AddToCartHelper helper = new AddToCartHelper(activity, new AddToCartHelper.AddToCartHelperListener() {
			public void onCartItemAdded() {
				added[0]++;
			}
		});
		for (int i = 0; i < skuSeller.length; i += 2) {
			final int n = i / 2 + 1;
			helper.performAddCarrinho(skuSeller[i], skuSeller[i + 1]);
			waitFor("added " + skuSeller[i], () -> added[0] == n);
		}
	}

	/** Logs in at the replacement: the headers of that session, for {@link #api}. */
	protected static String[] session(String email, String senha) throws Exception {
		String login = api("POST", "/cliente/login", "email=" + email + "&senha=" + senha);
		JsonObject o = JsonParser.parseString(login.substring(4)).getAsJsonObject();
		return new String[] { "X-Auth-ClienteId: " + o.get("clienteid").getAsString(), "X-Auth-UsuarioToken: " + o.get("usuariotoken").getAsString() };
	}

	/** A form request to the replacement with headers ("Name: value"); answers "status body". */
	protected static String api(String method, String path, String form, String... headers) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(StoreApiServer.baseUrl() + path).openConnection();
		c.setRequestMethod(method);
		for (String h : headers)
			c.setRequestProperty(h.split(": ")[0], h.split(": ")[1]);
		if (form != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes("UTF-8"));
		}
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		return c.getResponseCode() + " " + new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}
}
