package com.ixnovo.extra.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnovo.extra.AppTestBase;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.CepDialog;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CartJobsTest extends AppTestBase {

	protected CartActivity cart;

	/** Spinners report a selection when laid out, as on a device, not inside setSelection. */
	@Before
	public void realSpinnerSelection() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void shadowSpinnerSelection() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** Opens the cart from the action bar and waits for its list. */
	protected void openCart() throws Exception {
		CepDialog.mUserFrete = null;
		shadowOf(activity).clickMenuItem(R.id.action_bar_cart);
		cart = follow(activity, CartActivity.class);
		waitForTotal(null);
	}

	protected View footer(int id) {
		return cart.findViewById(id);
	}

	protected String total() {
		return ((TextView) footer(R.id.cart_item_footer_total_price)).getText().toString();
	}

	/** Waits for the cart to show its content with this total (any total when null). */
	protected void waitForTotal(final String total) throws Exception {
		waitFor("cart total " + total + ", shows " + texts(cart.getWindow().getDecorView()),
				() -> cart.findViewById(R.id.cart_content_container).getVisibility() == View.VISIBLE
						&& (total == null ? total().length() > 0 : total.equals(total())));
	}

	protected View row(int position) {
		ListView list = (ListView) cart.findViewById(R.id.list_cart_items);
		return list.getChildAt(position);
	}

	/** The dialog fragment shown under a tag, once its dialog exists. */
	protected View dialog(String tag) throws Exception {
		idle();
		DialogFragment d = (DialogFragment) cart.getSupportFragmentManager().findFragmentByTag(tag);
		return d.getDialog().getWindow().getDecorView();
	}

	/** Hands a finished child activity's result back to the cart. */
	protected void backTo(Activity parent, Intent intent, Activity child) throws Exception {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	@Test
	public void cartListsItemsAndQuantityAndRemovalChangeTheTotal() throws Exception {
		addToCart("100701", "1", "100401", "1");
		openCart();
		assertTrue(texts(row(0)).toString(), texts(row(0)).contains("R$ 59,90"));
		assertTrue(texts(row(1)).toString(), texts(row(1)).contains("R$ 449,00"));
		assertEquals("R$ 508,90", total());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		((Spinner) row(0).findViewById(R.id.cart_item_qtd_spinner)).setSelection(2);
		waitForTotal("R$ 628,70");
		assertTrue(texts(row(0)).toString(), texts(row(0)).contains("R$ 179,70"));

		row(1).findViewById(R.id.cart_item_remove_button_container).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForTotal("R$ 179,70");
		assertEquals(1, ((ListView) cart.findViewById(R.id.list_cart_items)).getAdapter().getCount() - 1);
	}

	@Test
	public void couponIsAppliedAndRemovedAndAnInvalidOneIsRefused() throws Exception {
		addToCart("100401", "1");
		openCart();
		footer(R.id.cart_footer_coupon_button).performClick();
		View d = dialog("CouponDialogFragment");
		((TextView) d.findViewById(R.id.dialog_edit_text)).setText("NAOEXISTE");
		d.findViewById(R.id.dialog_concluir).performClick();
		waitForTotal("R$ 449,00");
		assertEquals("Cupom inválido", ShadowToast.getTextOfLatestToast());

		footer(R.id.cart_footer_coupon_button).performClick();
		d = dialog("CouponDialogFragment");
		((TextView) d.findViewById(R.id.dialog_edit_text)).setText("BEMVINDO10");
		d.findViewById(R.id.dialog_concluir).performClick();
		waitForTotal("R$ 404,10");
		assertEquals("- R$ 44,90", ((TextView) footer(R.id.coupon_discount_value)).getText().toString());

		footer(R.id.coupon_remove_button).performClick();
		waitForTotal("R$ 449,00");
		assertEquals(View.GONE, footer(R.id.coupon_container).getVisibility());
	}

	@Test
	public void giftPackIsAddedWithItsMessageAndRemoved() throws Exception {
		addToCart("100401", "1");
		openCart();
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.cart_item_add_packing).getVisibility());
		row(0).findViewById(R.id.cart_item_add_packing).performClick();
		final CartItemAddGiftPackActivity gift = follow(cart, CartItemAddGiftPackActivity.class);
		Intent intent = started;
		((TextView) gift.findViewById(R.id.gift_packing_sender)).setText("Ana");
		((TextView) gift.findViewById(R.id.gift_packing_recipient)).setText("Bia");
		gift.findViewById(R.id.form_btn_right).performClick();
		idle();
		assertFalse("a message is required", gift.isFinishing());

		((TextView) gift.findViewById(R.id.gift_packing_message)).setText("Parabéns!");
		gift.findViewById(R.id.form_btn_right).performClick();
		waitFor("gift pack saved", gift::isFinishing);
		backTo(cart, intent, gift);
		waitForTotal("R$ 458,90");
		assertEquals("R$ 9,90", ((TextView) row(0).findViewById(R.id.cart_item_add_packing_price)).getText().toString());

		row(0).findViewById(R.id.cart_item_remove_packing).performClick();
		waitForTotal("R$ 449,00");
		assertEquals(View.GONE, row(0).findViewById(R.id.packing_container).getVisibility());
	}

	@Test
	public void warrantyIsAddedAndRemoved() throws Exception {
		addToCart("100201", "1");
		openCart();
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.cart_item_add_guarantee).getVisibility());
		row(0).findViewById(R.id.cart_item_add_guarantee).performClick();
		final ExtendedWarrantyActivity w = follow(cart, ExtendedWarrantyActivity.class);
		Intent intent = started;
		ListView list = (ListView) ((ViewGroup) w.findViewById(R.id.form_container)).getChildAt(0);
		// Rows: header, "Sem garantia", then the warranties offered for the product.
		View cell = list.getAdapter().getView(2, null, list);
		assertEquals(Arrays.asList("12 meses", "R$ 129,00"), texts(cell));
		((CheckBox) cell.findViewById(R.id.extended_warranty_cell_checkbox)).performClick();
		w.findViewById(R.id.form_btn_right).performClick();
		idle();
		assertFalse("the regulation must be read", w.isFinishing());

		((CheckBox) w.findViewById(R.id.extended_warranty_check_readed_regulamento)).setChecked(true);
		w.findViewById(R.id.form_btn_right).performClick();
		waitFor("warranty saved", w::isFinishing);
		backTo(cart, intent, w);
		waitForTotal("R$ 1.228,00");
		assertEquals("R$ 129,00", ((TextView) row(0).findViewById(R.id.cart_item_add_guarantee_price)).getText().toString());

		row(0).findViewById(R.id.cart_item_remove_guarantee).performClick();
		waitForTotal("R$ 1.099,00");
	}

	@Test
	public void freightIsWorkedOutForACep() throws Exception {
		addToCart("100701", "1");
		openCart();
		// a fix that comes after the dialog is closed no longer reaches it
		LocationManager lm = (LocationManager) cart.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		footer(R.id.cart_footer_frete_button).performClick();
		View d = dialog("CepDialogFragment");
		d.findViewById(R.id.cep_dialog_location_container).performClick();
		d.findViewById(R.id.cep_dialog_cancel).performClick();
		idle();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(-22.98);
		here.setLongitude(-43.19);
		shadowOf(lm).simulateLocation(here);
		idle();
		// with a fix at hand the CEP is looked up off the main thread, whose priority stays as it was
		footer(R.id.cart_footer_frete_button).performClick();
		d = dialog("CepDialogFragment");
		d.findViewById(R.id.cep_dialog_location_container).performClick();
		idle();
		assertEquals(cart.getString(R.string.cep_dialog_address_not_found), ShadowToast.getTextOfLatestToast());
		assertEquals(Process.THREAD_PRIORITY_DEFAULT, Process.getThreadPriority(Process.myTid()));
		((TextView) d.findViewById(R.id.cep_dialog_edit_text)).setText("22040-002");
		d.findViewById(R.id.cep_dialog_right_button).performClick();
		waitForTotal("R$ 74,92");
		assertEquals("R$ 15,02", ((TextView) footer(R.id.cart_item_footer_frete_value)).getText().toString());
		assertTrue(texts(row(0)).toString(), texts(row(0)).contains("4 dias úteis"));
	}
}
