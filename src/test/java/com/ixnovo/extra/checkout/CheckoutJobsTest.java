package com.ixnovo.extra.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnovo.extra.AppTestBase;
import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.cart.CartActivity;
import com.ixnovo.extra.checkout.withdrawinstore.CheckoutSelectStoreActivity;
import com.ixnovo.extra.checkout.withdrawinstore.CheckoutSelectStoreModalRulesActivity;
import com.ixnovo.extra.components.AppDatePicker;
import com.ixnovo.extra.components.EnderecoFormActivity;
import com.ixnovo.extra.login.LoginActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckoutJobsTest extends AppTestBase {

	static final String EMAIL = "cliente@exemplo.com.br";

	CheckoutActivity co;

	/** Spinners report a selection when laid out, as on a device, not inside setSelection. */
	@Before
	public void realSpinnerSelection() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void shadowSpinnerSelection() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** Fills the cart and opens the checkout from the cart's button. */
	void openCheckout(String... skuSeller) throws Exception {
		addToCart(skuSeller);
		shadowOf(activity).clickMenuItem(R.id.action_bar_cart);
		final CartActivity cart = follow(activity, CartActivity.class);
		waitFor("cart", () -> cart.findViewById(R.id.cart_content_container).isShown());
		cart.findViewById(R.id.cart_checkout_button).performClick();
		co = follow(cart, CheckoutActivity.class);
	}

	/** Logged in (the kept login), chooses the client's address and waits for its delivery types. */
	void chooseAddress(String... skuSeller) throws Exception {
		keepLogin(EMAIL, "123456");
		openCheckout(skuSeller);
		waitFor("addresses", () -> shown(R.id.address_scroll_view));
		((Spinner) co.findViewById(R.id.address_spinner)).setSelection(1);
		waitFor("delivery types", () -> co.findViewById(R.id.delivery_normal_cell).isEnabled()
				&& co.findViewById(R.id.address_scroll_view).isShown());
	}

	static <T extends View> T find(View root, Class<T> cls) {
		if (cls.isInstance(root) && root.isShown())
			return cls.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T t = find(((ViewGroup) root).getChildAt(i), cls);
				if (t != null)
					return t;
			}
		return null;
	}

	boolean shown(int id) {
		return co.findViewById(id) != null && co.findViewById(id).isShown();
	}

	View root() {
		return co.getWindow().getDecorView();
	}

	/** Chooses the payment type at this row of the list (1 boleto, 2 card) and waits for its form. */
	void payWith(int row) throws Exception {
		waitFor("payment types", () -> find(root(), ListView.class) != null && find(root(), ListView.class).getChildCount() == 3);
		ListView list = find(root(), ListView.class);
		list.performItemClick(list.getChildAt(row), row, row);
		waitFor("payment form", () -> shown(row == 1 ? R.id.boleto_continuar : R.id.credit_card_number));
	}

	void normalDeliveryThenPayWith(int row) throws Exception {
		co.findViewById(R.id.delivery_normal_cell).performClick();
		payWith(row);
	}

	void waitForText(final String text) throws Exception {
		waitFor(text + " in " + texts(root()), () -> texts(root()).contains(text));
	}

	/** Fills card 1 (or 2) with a card number, chooses the installments and an expiry date. */
	void fillCard(int container, String number, int installment, int expiryYear) throws Exception {
		View card = co.findViewById(container);
		EditText n = (EditText) card.findViewById(R.id.credit_card_number);
		n.requestFocus();
		n.setText(number);
		card.findViewById(R.id.credit_card_titular).requestFocus();
		final Spinner installments = (Spinner) card.findViewById(R.id.checkout_credit_card_installments_spinner);
		waitFor("installments", () -> installments.getCount() > 1);
		installments.setSelection(installment);
		((EditText) card.findViewById(R.id.credit_card_titular)).setText("Maria Souza");
		((EditText) card.findViewById(R.id.credit_card_security_code)).setText("123");
		((AppDatePicker) card.findViewById(R.id.credit_card_expiration_date_picker)).onDateSelected(expiryYear, 4, 1);
		idle();
	}

	@Test
	public void creditCardPaymentFinishesTheOrderWhichShowsInMyOrders() throws Exception {
		chooseAddress("100401", "1");
		normalDeliveryThenPayWith(2);
		fillCard(R.id.credit_card1_form_fragment_container, "4111111111111111", 3, 2030);
		Spinner installments = (Spinner) co.findViewById(R.id.checkout_credit_card_installments_spinner);
		assertEquals("[3x de R$ 149,67 sem juros]", texts(installments.getAdapter().getView(3, null, installments)).toString());
		co.findViewById(R.id.button_submit).performClick();
		waitForText("3x sem juros");
		List<String> revision = texts(root());
		assertTrue(revision.toString(), revision.contains("Fone de Ouvido sem Fio Noriko - Preto") && revision.contains("R$ 449,00"));

		co.findViewById(R.id.checkout_revision_checkout_btn).performClick();
		waitFor("order finished", () -> shadowOf(co).peekNextStartedActivity() != null);
		CheckoutOrderFinishedActivity done = follow(co, CheckoutOrderFinishedActivity.class);
		String pedido = ((TextView) done.findViewById(R.id.checkout_order_finished_pedido_id)).getText().toString();
		assertEquals("6002", pedido);

		done.findViewById(R.id.button_pedido).performClick();
		activity = follow(done, MainActivity.class);
		waitFor("order's detail", () -> visible(MainActivity.TAG_MY_ORDERS_DETAILS_FRAGMENT) && screenTexts().contains("Aguardando pagamento"));
		assertEquals("Pedido " + pedido, activity.getSupportActionBar().getTitle());
		activity.findViewById(R.id.left_menu_my_orders_container).performClick();
		waitFor("order listed", () -> screenTexts().contains(pedido));
	}

	@Test
	public void aClientNotLoggedInIsSentToLogInAndComesBackToTheCheckout() throws Exception {
		openCheckout("100701", "3");
		waitFor("login asked", () -> shown(R.id.placeholder_login));
		co.findViewById(R.id.placeholder_login).performClick();
		final Activity login = follow(co, LoginActivity.class);
		((EditText) login.findViewById(R.id.login_email)).setText(EMAIL);
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		waitFor("logged in", login::isFinishing);
		shadowOf(co).receiveResult(started, shadowOf(login).getResultCode(), null);
		waitFor("address step", () -> shown(R.id.address_spinner));
		((Spinner) co.findViewById(R.id.address_spinner)).setSelection(1);
		waitForText("Avenida Paulista, 1500, Apto 52, Bela Vista");
	}

	@Test
	public void aNewAddressIsAddedWithItsCepLookedUpAndChosen() throws Exception {
		chooseAddress("100701", "3");
		Spinner addresses = (Spinner) co.findViewById(R.id.address_spinner);
		addresses.setSelection(addresses.getCount() - 1);
		idle();
		final Activity form = follow(co, EnderecoFormActivity.class);
		((EditText) form.findViewById(R.id.activity_endereco_form_cep)).setText("22040-002");
		waitFor("cep found", () -> "Copacabana".equals(((TextView) form.findViewById(R.id.activity_endereco_form_bairro)).getText().toString()));
		((EditText) form.findViewById(R.id.activity_endereco_form_destinatario_nome)).setText("Maria");
		((EditText) form.findViewById(R.id.activity_endereco_form_destinatario_sobrenome)).setText("Souza");
		((EditText) form.findViewById(R.id.activity_endereco_form_ponto_referencia)).setText("Praia");
		((Spinner) form.findViewById(R.id.activity_endereco_form_tipos_endereco)).setSelection(1);
		idle();
		form.findViewById(R.id.form_btn_right).performClick();
		idle();
		assertEquals("no number", form.getString(R.string.validations_empty), ShadowToast.getTextOfLatestToast());

		((EditText) form.findViewById(R.id.activity_endereco_form_numero)).setText("10");
		form.findViewById(R.id.form_btn_right).performClick();
		waitFor("saved", form::isFinishing);
		shadowOf(co).receiveResult(started, shadowOf(form).getResultCode(), null);
		waitForText("Rua Barata Ribeiro, 10, Copacabana");
		waitFor("pick-up in RJ", () -> co.findViewById(R.id.delivery_in_store_cell).isEnabled());
	}

	@Test
	public void scheduledDeliveryTakesTheChosenDateAndPeriod() throws Exception {
		chooseAddress("100701", "3");
		co.findViewById(R.id.delivery_scheduled_cell).performClick();
		final ScheduledDeliveryActivity s = follow(co, ScheduledDeliveryActivity.class);
		((Spinner) s.findViewById(R.id.delivery_date_spinner)).setSelection(1);
		idle();
		Spinner hour = (Spinner) s.findViewById(R.id.delivery_hour_spinner);
		assertEquals("Noite (18h às 21h)", hour.getAdapter().getItem(2));
		hour.setSelection(2);
		idle();
		s.findViewById(R.id.form_btn_right).performClick();
		waitFor("scheduled", s::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		shadowOf(co).receiveResult(started, Activity.RESULT_OK, null);
		payWith(1);
		co.findViewById(R.id.boleto_continuar).performClick();
		// Freight of the Mega Ponto seller to 01310-100 (9,90 + 0,1 kg x 1,20) times 1,4 for scheduling.
		waitForText("R$ 14,03");
		assertTrue(texts(root()).contains("R$ 68,93"));
	}

	@Test
	public void pickUpIsInAStoreOfTheAddressStateWithItsRules() throws Exception {
		chooseAddress("100701", "3");
		co.findViewById(R.id.delivery_in_store_cell).performClick();
		final CheckoutSelectStoreActivity st = follow(co, CheckoutSelectStoreActivity.class);
		Intent toStores = started;
		st.getSupportActionBar().getCustomView().performClick();
		Activity rules = follow(st, CheckoutSelectStoreModalRulesActivity.class);
		assertTrue(texts(rules.getWindow().getDecorView()).contains(rules.getString(R.string.checkout_withdraw_in_store_rules_title)));
		final ListView stores = find(st.getWindow().getDecorView(), ListView.class);
		waitFor("stores", () -> stores.getChildCount() == 2);
		assertTrue(texts(stores).toString(), texts(stores).contains("Loja Paulista") && texts(stores).contains("Loja Moema"));
		stores.performItemClick(stores.getChildAt(1), 1, 1);
		assertTrue(st.isFinishing());
		shadowOf(co).receiveResult(toStores, Activity.RESULT_OK, shadowOf(st).getResultIntent());
		payWith(1);
		co.findViewById(R.id.boleto_continuar).performClick();
		waitForText(co.getString(R.string.checkout_store_fee));
		assertTrue(texts(root()).contains(co.getString(R.string.checkout_store_label)));
	}

	@Test
	public void boletoPaysTheTotalLessItsDiscount() throws Exception {
		chooseAddress("100401", "1");
		normalDeliveryThenPayWith(1);
		assertEquals("R$ 426,55", ((TextView) co.getSupportActionBar().getCustomView().findViewById(R.id.cart_subtotal_header_text_view)).getText().toString());
		co.findViewById(R.id.boleto_continuar).performClick();
		waitForText(co.getString(R.string.checkout_payment_type_bank_slip));
		co.findViewById(R.id.checkout_revision_checkout_btn).performClick();
		waitFor("order finished", () -> shadowOf(co).peekNextStartedActivity() != null);
		CheckoutOrderFinishedActivity done = follow(co, CheckoutOrderFinishedActivity.class);
		assertEquals("6002", ((TextView) done.findViewById(R.id.checkout_order_finished_pedido_id)).getText().toString());
	}

	@Test
	public void twoCardsSplitTheTotal() throws Exception {
		chooseAddress("100401", "1");
		normalDeliveryThenPayWith(2);
		((Spinner) co.findViewById(R.id.checkout_credit_card_amount_of_cards_spinner)).setSelection(1);
		idle();
		View card1 = co.findViewById(R.id.credit_card1_form_fragment_container);
		EditText value1 = (EditText) card1.findViewById(R.id.checkout_credit_card_cell_total_in_this_card);
		value1.requestFocus();
		value1.setText("R$ 200,00");
		fillCard(R.id.credit_card1_form_fragment_container, "4111111111111111", 1, 2030);
		EditText value2 = (EditText) co.findViewById(R.id.credit_card2_form_fragment_container).findViewById(R.id.checkout_credit_card_cell_total_in_this_card);
		assertEquals("R$ 249,00", value2.getText().toString());
		fillCard(R.id.credit_card2_form_fragment_container, "5500000000000004", 2, 2030);
		co.findViewById(R.id.button_submit).performClick();
		waitForText(co.getString(R.string.checkout_payment_two_cards));
		assertTrue(texts(root()).contains("2x sem juros"));
	}

	@Test
	public void anExpiredCardIsRefused() throws Exception {
		chooseAddress("100401", "1");
		normalDeliveryThenPayWith(2);
		fillCard(R.id.credit_card1_form_fragment_container, "4111111111111111", 1, 2020);
		co.findViewById(R.id.button_submit).performClick();
		idle();
		assertEquals(co.getString(R.string.checkout_payment_credit_card_validity_data_error), ShadowToast.getTextOfLatestToast());
		assertTrue(co.findViewById(R.id.button_submit).isShown());
		// Installments left on "Selecione" are refused too.
		fillCard(R.id.credit_card1_form_fragment_container, "4111111111111111", 0, 2030);
		co.findViewById(R.id.button_submit).performClick();
		idle();
		assertEquals(co.getString(R.string.checkout_payment_credit_card_card_error), ShadowToast.getTextOfLatestToast());
		assertTrue(co.findViewById(R.id.button_submit).isShown());
	}
}
