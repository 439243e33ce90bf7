package com.ixnovo.extra.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.widget.EditText;

import com.esri.android.geotrigger.GeotriggerService;
import com.esri.android.geotrigger.GeotriggerServiceTest;
import com.google.android.gcm.GCMRegistrar;
import com.ixnovo.extra.AppTestBase;
import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.home.notification.NotificationRouter;
import com.ixnovo.extra.login.LoginActivity;

import java.util.Map;

import nornedex.android.sdk.TQ;
import nornedex.android.sdk.push.TQPush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import storeapi.Conta;
import storeapi.GeotriggerStandIn;
import storeapi.TqStandIn;

@RunWith(RobolectricTestRunner.class)
public class GcmJobsTest extends AppTestBase {

	/** Runs the services the app started, as Android would: TQ's push service, and the Geotrigger service in the controller given. */
	public static void runServices(ServiceController<GeotriggerService> geotrigger) {
		Intent next;
		ServiceController<TQPush> tq = null;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String cls = next.getComponent() == null ? "" : next.getComponent().getClassName();
			if (cls.equals(TQPush.class.getName()))
				(tq == null ? tq = Robolectric.buildService(TQPush.class).create() : tq).withIntent(next).startCommand(0, 0);
			else if (cls.equals(GeotriggerService.class.getName()) && geotrigger != null)
				geotrigger.withIntent(next).startCommand(0, 0);
		}
	}

	@Test
	public void deviceIsRegisteredAtLoginAndRemovedAtLogout() throws Exception {
		waitFor("GCM id", () -> { runServices(null); return !GCMRegistrar.getRegistrationId(activity).isEmpty(); });
		final String regId = GCMRegistrar.getRegistrationId(activity);
		activity.findViewById(R.id.left_menu_my_extra_container).performClick();
		waitFor("login asked", () -> activity.findViewById(R.id.placeholder_login) != null && activity.findViewById(R.id.placeholder_login).isShown());
		activity.findViewById(R.id.placeholder_login).performClick();
		logIn(regId);
		assertEquals("android", Conta.dispositivo(regId).get("devicetype"));
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
		waitFor("logged in", () -> activity.findViewById(R.id.meu_extra_header_logout) != null && activity.findViewById(R.id.meu_extra_header_logout).isShown());
		activity.findViewById(R.id.meu_extra_header_logout).performClick();
		waitFor("unlinked", () -> Conta.dispositivo(regId).get("clienteid") == null);
		idle();
		// the logout opens the login again, and a new login links the device again
		logIn(regId);
	}

	private void logIn(final String regId) throws Exception {
		LoginActivity login = follow(activity, LoginActivity.class);
		((EditText) login.findViewById(R.id.login_email)).setText("cliente@exemplo.com.br");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		waitFor("linked to the client", () -> Conta.dispositivo(regId) != null && "1".equals(Conta.dispositivo(regId).get("clienteid")));
	}

	@Test
	public void startRunsTQSessionsAndTheGeotriggerService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
		final ServiceController<GeotriggerService> geotrigger = Robolectric.buildService(GeotriggerService.class).create();
		waitFor("device registered and tagged", () -> {
			runServices(geotrigger);
			return device() != null && device().tags.contains("extra") && sent("device_token") != null;
		});
		assertEquals(GCMRegistrar.getRegistrationId(app), sent("device_token").get("data"));
		assertTrue(sent("begin_session").get("metrics").contains("\"_os\":\"Android\""));

		GeotriggerServiceTest.gpsFixes((LocationManager) app.getSystemService(Application.LOCATION_SERVICE));
		waitFor("location uploaded", () -> { runServices(geotrigger); return !device().locations.isEmpty(); });
		assertTrue(device().locations.get(0).contains("\"longitude\":-46.6565"));
		controller.pause().stop();
		waitFor("session ended", () -> sent("end_session") != null);
	}

	@Test
	public void aPushIsShownAndItsNotificationOpensTheProduct() throws Exception {
		activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(activity.getPackageName())
				.putExtra("title", "Baixou o preço").putExtra("text", "O fone que você viu está mais barato.").putExtra("sku", "100401"));
		idle();
		// a later push of another type doesn't change where the first one's notification leads
		activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(activity.getPackageName())
				.putExtra("title", "Ofertas").putExtra("text", "Veja as TVs.").putExtra("query", "tv"));
		idle();
		Notification n = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(NotificationRouter.SKU_NOTIFICATION_ID);
		assertEquals("O fone que você viu está mais barato.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent[] opened = shadowOf(n.contentIntent).getSavedIntents();
		activity = Robolectric.buildActivity(MainActivity.class, opened[opened.length - 1]).setup().get();
		waitFor("product of the push", () -> visible(MainActivity.TAG_PRODUCT_DETAIL_FRAGMENT)
				&& screenTexts().contains("Fone de Ouvido sem Fio Noriko"));
	}

	private static Map<String, String> sent(String method) {
		for (Map<String, String> r : TqStandIn.requests(method))
			if (TQ.getUdid().equals(r.get("device_id")))
				return r;
		return null;
	}

	private GeotriggerStandIn.Device device() {
		for (GeotriggerStandIn.Device device : GeotriggerStandIn.devices())
			if (device.deviceId.equals(GeotriggerService.getDeviceId(activity)))
				return device;
		return null;
	}
}
