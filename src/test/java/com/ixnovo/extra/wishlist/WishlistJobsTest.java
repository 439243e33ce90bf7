package com.ixnovo.extra.wishlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnovo.extra.AppTestBase;
import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.cart.ExtendedWarrantyActivity;
import com.ixnovo.extra.login.LoginActivity;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The wishlist jobs, from the left menu of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class WishlistJobsTest extends AppTestBase {

	private static final String EMAIL = "cliente@exemplo.com.br", SENHA = "123456";

	/** Puts skus in the client's wishlist at the replacement (newest first there). */
	private void wish(String... skus) throws Exception {
		String[] s = session(EMAIL, SENHA);
		for (String sku : skus)
			api("POST", "/listadedesejos", "sku=" + sku, s);
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.wishlist_list);
	}

	/** Opens the wishlist from the left menu and waits for its rows with prices. */
	private void openWishlist(final String... titles) throws Exception {
		activity.findViewById(R.id.left_menu_wishlist_container).performClick();
		waitRows(titles);
	}

	private void waitRows(final String... titles) throws Exception {
		waitFor(Arrays.toString(titles), new Callable<Boolean>() {
			public Boolean call() {
				if (!visible(MainActivity.TAG_WISHLIST_FRAGMENT))
					return false;
				List<String> t = texts(list());
				return t.containsAll(Arrays.asList(titles)) && t.size() > titles.length
						&& !t.contains("Consultar preço") && list().getChildCount() == titles.length;
			}
		});
		quiet();
	}

	private View row(String title) {
		for (int i = 0; i < list().getChildCount(); i++)
			if (texts(list().getChildAt(i)).contains(title))
				return list().getChildAt(i);
		return null;
	}

	/** The client's cart at the replacement. */
	private String cart() throws Exception {
		return api("GET", "/carrinho", null, session(EMAIL, SENHA));
	}

	@Test
	public void listsWhatWasAddedWithPricesAndRemovesAnItem() throws Exception {
		wish("100301", "100101");
		keepLogin(EMAIL, SENHA);
		openWishlist("Smart TV LED 50\" 4K Vexa - 50 polegadas", "Soundbar 2.1 Bluetooth Tramonte - Preto");
		assertTrue(texts(row("Soundbar 2.1 Bluetooth Tramonte - Preto")).containsAll(Arrays.asList("R$ 899,00", "R$ 749,00")));
		row("Soundbar 2.1 Bluetooth Tramonte - Preto").findViewById(R.id.whishlist_fragment_delete_container).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Deseja remover este produto da lista de desejos?", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitRows("Smart TV LED 50\" 4K Vexa - 50 polegadas");
		String desejos = api("GET", "/listadedesejos", null, session(EMAIL, SENHA));
		assertTrue(desejos, desejos.contains("\"total\":1") && desejos.contains("100101"));
	}

	@Test
	public void addsAnItemToTheCartWithTheWarrantyChosen() throws Exception {
		wish("100101");
		keepLogin(EMAIL, SENHA);
		openWishlist("Smart TV LED 50\" 4K Vexa - 50 polegadas");
		row("Smart TV LED 50\" 4K Vexa - 50 polegadas").findViewById(R.id.whishlist_fragment_add_container).performClick();
		quiet();
		ExtendedWarrantyActivity w = follow(activity, ExtendedWarrantyActivity.class);
		Intent intent = started;
		ListView l = (ListView) ((ViewGroup) w.findViewById(R.id.form_container)).getChildAt(0);
		l.getAdapter().getView(2, null, l).findViewById(R.id.extended_warranty_cell_checkbox).performClick();
		((CheckBox) w.findViewById(R.id.extended_warranty_check_readed_regulamento)).setChecked(true);
		w.findViewById(R.id.form_btn_right).performClick();
		shadowOf(activity).receiveResult(intent, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
		waitFor("added", () -> cart().contains("Garantia estendida de 12 meses"));
		assertTrue(cart(), cart().contains("Smart TV LED 50\\\" 4K Vexa - 50 polegadas"));
		waitRows("Smart TV LED 50\" 4K Vexa - 50 polegadas");
	}

	@Test
	public void aVisitorIsSentToLogInAndThenSeesTheList() throws Exception {
		wish("100301");
		activity.findViewById(R.id.left_menu_wishlist_container).performClick();
		waitFor("login asked", new Callable<Boolean>() {
			public Boolean call() {
				View b = activity.findViewById(R.id.placeholder_login);
				return b != null && b.isShown();
			}
		});
		activity.findViewById(R.id.placeholder_login).performClick();
		final LoginActivity login = follow(activity, LoginActivity.class);
		Intent intent = started;
		((TextView) login.findViewById(R.id.login_email)).setText(EMAIL);
		((TextView) login.findViewById(R.id.login_password)).setText(SENHA);
		login.findViewById(R.id.login_btn).performClick();
		waitFor("logged in", () -> login.isFinishing());
		shadowOf(activity).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		waitRows("Soundbar 2.1 Bluetooth Tramonte - Preto");
	}
}
