package com.ixnovo.extra;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.zenravio.models.services.OfflineDataService;
import br.com.zenravio.models.services.SecurityService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import storeapi.StoreApiServer;

/**
 * Starts the store API replacement (reset) and MainActivity as the app starts it, and idles the
 * main looper while requests come back.
 */
public abstract class AppTestBase {

	protected MainActivity activity;

	@Before
	public void startApp() throws Exception {
		StoreApiServer.start();
		StoreApiServer.reset();
		OfflineDataService.setUp(RuntimeEnvironment.getApplication());
		SecurityService.getInstance().logout(null);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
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
}
