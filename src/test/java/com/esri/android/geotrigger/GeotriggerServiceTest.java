package com.esri.android.geotrigger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import nornedex.android.sdk.TQGeotrigger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import storeapi.GeotriggerStandIn;
import storeapi.StoreApiServer;

/** The Geotrigger service against the Geotrigger stand-in of the store API server. */
@RunWith(RobolectricTestRunner.class)
public class GeotriggerServiceTest {
	private Application app;
	private ServiceController<GeotriggerService> service;

	@Test
	public void startedAsTQGeotriggerStartsItRegistersTheDeviceAndUploadsAFix() {
		StoreApiServer.start();
		System.setProperty("geotrigger.base.url", StoreApiServer.baseUrl() + "/");
		app = RuntimeEnvironment.getApplication();
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		TQGeotrigger.shared().init(app, "client-test", new String[] { "extra" }, "sender-test");
		TQGeotrigger.shared().startGeotriggerService(activity);
		service = Robolectric.buildService(GeotriggerService.class).create();

		// registered, tagged, and tracking with the profile TQGeotrigger asks for
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				GeotriggerStandIn.Device device = device();
				return device != null && device.tags.contains("extra") && "adaptive".equals(GeotriggerService.getTrackingProfile(app));
			}
		});

		// the adaptive burst uploads after three GPS fixes
		gpsFixes((LocationManager) app.getSystemService(Application.LOCATION_SERVICE));
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return broadcast(GeotriggerBroadcastReceiver.ACTION_LOCATION_UPLOADED);
			}
		});
		assertTrue(device().locations.get(0).contains("-46.6565"));
		// the answer moves the adaptive tracker's hop fence to the last fix
		assertTrue(broadcast("com.esri.android.geotrigger.action.CREATING_GEOFENCE"));
	}

	private boolean broadcast(String action) {
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(sent.getAction())) {
				return true;
			}
		}
		return false;
	}

	private GeotriggerStandIn.Device device() {
		for (GeotriggerStandIn.Device device : GeotriggerStandIn.devices()) {
			if (device.deviceId.equals(GeotriggerService.getDeviceId(app))) {
				return device;
			}
		}
		return null;
	}

	/** Runs the main looper and the intents sent to the service until the condition holds. */
	private void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next;
			while ((next = shadowOf(app).getNextStartedService()) != null) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(GeotriggerService.class.getName())) {
					service.withIntent(next).startCommand(0, i);
				}
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Three GPS fixes 10 s apart, a few metres from each other, at -46.6565 longitude. */
	public static void gpsFixes(LocationManager locationManager) {
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(-23.5613 + i * 0.0005);
			fix.setLongitude(-46.6565);
			fix.setAccuracy(8);
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(locationManager).simulateLocation(fix);
		}
	}
}
