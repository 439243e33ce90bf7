package com.ixnovo.extra.myorders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.ixnovo.extra.AppTestBase;
import com.ixnovo.extra.R;
import com.ixnovo.extra.myorders.review.ReviewMyOrderActivity;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersJobsTest extends AppTestBase {

	/** My orders, logged in with the kept login, with order 5001 opened. */
	private void openOrder() throws Exception {
		keepLogin("cliente@exemplo.com.br", "123456");
		activity.findViewById(R.id.left_menu_my_orders_container).performClick();
		waitFor("orders", () -> screenTexts().contains("5001"));
		List<String> list = screenTexts();
		assertTrue(list.toString(), list.contains("20/03/2024") && list.contains("R$ 578,70"));
		((ListView) activity.findViewById(R.id.my_orders_list)).performItemClick(null, 0, 0);
		waitFor("details", () -> activity.findViewById(R.id.my_order_details_review_button) != null
				&& activity.findViewById(R.id.my_order_details_review_button).isShown());
	}

	@Test
	public void anOrderIsListedAndOpenedWithItsDetails() throws Exception {
		openOrder();
		List<String> texts = screenTexts();
		assertTrue(texts.toString(), texts.contains("Avenida Paulista, 1500 - Apto 52, Bela Vista, São Paulo - SP, 01310100"));
		// A delivery a seller: the first with the order's freight (19,90 + 449,00), the second 2 x 54,90.
		assertTrue(texts.toString(), texts.contains("R$ 468,90") && texts.contains("R$ 109,80"));
		// Delivered and paid: the deliveries list their history, not the wait for payment.
		assertEquals(2, Collections.frequency(texts, "Em transporte"));
		assertFalse(texts.toString(), texts.contains("Aguardando pagamento"));
	}

	@Test
	public void theSellerIsReviewedAndTheReviewIsKept() throws Exception {
		openOrder();
		activity.findViewById(R.id.my_order_details_review_button).performClick();
		final ReviewMyOrderActivity r = follow(activity, ReviewMyOrderActivity.class);
		final ViewGroup sellers = (ViewGroup) r.findViewById(R.id.order_review_seller_list);
		waitFor("sellers", () -> sellers.getChildCount() == 2);
		((RatingBar) sellers.getChildAt(0).findViewById(R.id.order_review_seller_rating)).setRating(4);
		((EditText) sellers.getChildAt(0).findViewById(R.id.order_review_seller_opinion)).setText("Chegou antes do prazo.");
		r.findViewById(R.id.form_btn_right).performClick();
		waitFor("sent", r::isFinishing);
		shadowOf(activity).receiveResult(started, shadowOf(r).getResultCode(), null);
		idle();
		assertTrue(!activity.findViewById(R.id.my_order_details_review_section).isShown());
		// Seller 1's rating 4.6 counts as ten reviews; with this 4 it becomes 50 / 11.
		assertTrue(api("GET", "/lojista?lojistaid=1", null).contains("\"rating\":4.55"));
	}

	@Test
	public void aReviewWithAnOpinionButNoRatingIsRefused() throws Exception {
		openOrder();
		activity.findViewById(R.id.my_order_details_review_button).performClick();
		final ReviewMyOrderActivity r = follow(activity, ReviewMyOrderActivity.class);
		final ViewGroup sellers = (ViewGroup) r.findViewById(R.id.order_review_seller_list);
		waitFor("sellers", () -> sellers.getChildCount() == 2);
		((RatingBar) sellers.getChildAt(0).findViewById(R.id.order_review_seller_rating)).setRating(5);
		((EditText) sellers.getChildAt(1).findViewById(R.id.order_review_seller_opinion)).setText("Sem nota.");
		r.findViewById(R.id.form_btn_right).performClick();
		idle();
		assertEquals(r.getString(R.string.my_order_review_invalid), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertTrue(api("GET", "/lojista?lojistaid=1", null).contains("\"rating\":4.6"));
	}
}
