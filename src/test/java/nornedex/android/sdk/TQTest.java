package nornedex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.function.BooleanSupplier;

import nornedex.android.sdk.push.TQInbox;
import nornedex.android.sdk.push.TQInboxMessage;
import nornedex.android.sdk.push.TQPush;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storeapi.StoreApiServer;
import storeapi.TqStandIn;

/** TQ registration, analytics and push against the TQ stand-in of the store API server. */
@RunWith(RobolectricTestRunner.class)
public class TQTest {
	private Application app;

	@Before
	public void setUp() {
		StoreApiServer.start();
		app = RuntimeEnvironment.getApplication();
		TQ.shared().init(app, StoreApiServer.baseUrl() + "/tq", "app-key-test", "sender-test");
	}

	@Test
	public void registrationIdIsHandedOnByTQPush() {
		TQ.shared().registerForRemoteNotifications();
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				String regId = GCMRegistrar.getRegistrationId(app);
				return regId.length() > 0 && last("device_token") != null && regId.equals(last("device_token").get("data"));
			}
		});
	}

	@Test
	public void recordedEventsReachTheServerThroughTheConnectionQueue() {
		TQ.shared().onStart();
		for (int i = 1; i <= 5; i++) {
			TQAnalytics.shared().recordEvent("produto_visto_" + i, 1);
		}
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return last("events") != null && last("events").get("data").contains("\"key\":\"produto_visto_5\"");
			}
		});
		assertEquals(TQ.getUdid(), last("begin_session").get("device_id"));
		assertTrue(last("begin_session").get("metrics").contains("\"_os\":\"Android\""));
	}

	@Test
	public void pushIntentEndsInANotificationAndAnInboxMessage() throws Exception {
		HttpURLConnection post = (HttpURLConnection) new URL(StoreApiServer.baseUrl() + "/tq/campaigns/content?pid=p42").openConnection();
		post.setRequestMethod("POST");
		post.setDoOutput(true);
		OutputStream body = post.getOutputStream();
		body.write("{\"html\":\"<h1>Oferta</h1>\"}".getBytes("UTF-8"));
		body.close();
		assertEquals(200, post.getResponseCode());

		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.setPackage(app.getPackageName());
		push.putExtra("pid", "p42");
		push.putExtra("text", "Oferta do dia");
		app.sendBroadcast(push);
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return new TQInbox(app).getInboxMessage("p42") != null;
			}
		});

		TQInboxMessage message = new TQInbox(app).getInboxMessage("p42");
		assertEquals("Oferta do dia", message.getAlert());
		assertEquals(TQInbox.TQInboxMessageType.HTML, message.getType());
		assertEquals("<h1>Oferta</h1>", message.getContent());
		boolean announced = false;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			announced |= "nornedex.shingle.INCOMING_MESSAGE".equals(sent.getAction());
		}
		assertTrue(announced);
		assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).size());
	}

	private static Map<String, String> last(String method) {
		java.util.List<Map<String, String>> requests = TqStandIn.requests(method);
		return requests.isEmpty() ? null : requests.get(requests.size() - 1);
	}

	/** Runs the main looper and the intents sent to TQPush until the condition holds. */
	private void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next;
			while ((next = shadowOf(app).getNextStartedService()) != null) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(TQPush.class.getName())) {
					Robolectric.buildService(TQPush.class, next).create().startCommand(0, i);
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
}
