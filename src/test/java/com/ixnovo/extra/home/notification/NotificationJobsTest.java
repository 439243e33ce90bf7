package com.ixnovo.extra.home.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.ixnovo.extra.AppTestBase;
import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.cart.CartActivity;
import com.ixnovo.extra.gcm.GcmJobsTest;
import com.ixnovo.extra.login.LoginActivity;

import java.time.Duration;

import nornedex.android.sdk.push.TQInbox;
import nornedex.android.sdk.push.TQInboxMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import storeapi.TqStandIn;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest extends AppTestBase {

	/** Taps the notification badge; Robolectric draws nothing, so the drawer's slide is run here as drawing would. */
	private View tapBadge() throws Exception {
		MenuItemCompat.getActionView(activity.mMenu.findItem(R.id.action_bar_notification)).performClick();
		DrawerLayout layout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			layout.computeScroll();
		}
		idle();
		return activity.findViewById(R.id.right_menu_container);
	}

	private String badge() {
		return texts(MenuItemCompat.getActionView(activity.mMenu.findItem(R.id.action_bar_notification))).toString();
	}

	@Test
	public void drawerListsTheClientsNotificationsMarksThemReadAndRoutesOne() throws Exception {
		final View drawer = tapBadge();
		drawer.findViewById(R.id.placeholder_login).performClick();
		LoginActivity login = follow(activity, LoginActivity.class);
		((EditText) login.findViewById(R.id.login_email)).setText("cliente@exemplo.com.br");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		waitFor("login done", login::isFinishing);
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
		controller.pause().resume();
		waitFor("listed", () -> texts(drawer).contains("Baixou o preço") && badge().equals("[4]"));
		assertTrue(texts(drawer).contains("Ofertas da semana"));

		tapBadge();
		waitFor("marked read", () -> badge().equals("[]"));
		final View reopened = tapBadge();
		waitFor("listed again", () -> texts(reopened).contains("Baixou o preço"));
		ListView list = (ListView) reopened.findViewById(R.id.notification_home_list);
		assertEquals(4, list.getCount());
		list.performItemClick(null, 3, 3);
		waitFor("department of the notification", () -> visible(MainActivity.TAG_SEARCH_FRAGMENT)
				&& screenTexts().contains("Geladeira Frost Free 400L Solaria"));
		assertFalse(screenTexts().contains("Smart TV LED 50\" 4K Vexa"));
	}

	/** Keeps content for a push on the TQ stand-in, then delivers the push as GCM does. */
	private void push(String pid, String text, String content) throws Exception {
		assertTrue(api("POST", "/tq/campaigns/content?pid=" + pid, content).startsWith("200"));
		activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(activity.getPackageName())
				.putExtra("pid", pid).putExtra("text", text));
	}

	/** Taps the inbox row of the push with that text. */
	private Activity open(ListView list, String text, Class<? extends Activity> cls) {
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof TQInboxMessage && text.equals(((TQInboxMessage) list.getItemAtPosition(i)).getAlert()))
				list.performItemClick(null, i, i);
		return follow(activity, cls);
	}

	@Test
	public void pushesReachTheInboxAndOpenInTheShingle() throws Exception {
		keepLogin("cliente@exemplo.com.br", "123456");
		push("p1", "Oferta do dia", "{\"html\":\"<h1>TVs com 20%</h1>\"}");
		push("p2", "Veja a loja", "{\"link\":\"http://127.0.0.1/ofertas\"}");
		push("p3", "Seu carrinho espera", "{\"tag\":\"carrinho\"}");
		waitFor("stored", () -> {
			GcmJobsTest.runServices(null);
			return new TQInbox(activity).getInboxMessageList().size() == 3;
		});
		final View drawer = tapBadge();
		waitFor("listed", () -> texts(drawer).contains("Oferta do dia") && texts(drawer).contains("Seu carrinho espera"));
		ListView list = (ListView) drawer.findViewById(R.id.notification_home_list);
		assertEquals(7, list.getCount());

		Activity html = open(list, "Oferta do dia", HomeNotificationShingle.class);
		WebView web = (WebView) ((ViewGroup) html.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("<h1>TVs com 20%</h1>", shadowOf(web).getLastLoadData().data);
		assertEquals(TQInbox.TQInboxMessageStatus.READ, new TQInbox(activity).getInboxMessage("p1").getStatus());
		waitFor("opening reported", () -> TqStandIn.requests("mobile_opened").toString().contains("pid=p1"));

		Activity link = open(list, "Veja a loja", HomeNotificationShingle.class);
		web = (WebView) ((ViewGroup) link.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://127.0.0.1/ofertas", shadowOf(web).getLastLoadedUrl());
		follow(link, MainActivity.class);
		follow(open(list, "Seu carrinho espera", HomeNotificationShingle.class), CartActivity.class);
	}
}
