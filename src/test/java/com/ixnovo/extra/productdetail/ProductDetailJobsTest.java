package com.ixnovo.extra.productdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.zenravio.models.services.OfflineDataService;

import com.ixnovo.extra.AppTestBase;
import com.ixnovo.extra.GaleriaImagensActivity;
import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.cart.ExtendedWarrantyActivity;
import com.ixnovo.extra.cart.ExtendedWarrantyRegulamentationActivity;
import com.ixnovo.extra.components.CepDialog;
import com.ixnovo.extra.components.EmailFormActivity;
import com.ixnovo.extra.productdetail.reviews.ProductNewReviewActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import storeapi.Catalogo;

/** The product detail jobs, from a search result opened in MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailJobsTest extends AppTestBase {

	private void waitText(final String text) throws Exception {
		waitFor(text, () -> screenTexts().contains(text));
		quiet();
	}

	/** Searches, opens the first result and waits for its price. */
	private void open(String query, String price) throws Exception {
		CepDialog.mUserFrete = null;
		MenuItemCompat.expandActionView(activity.mSearchItem);
		((SearchView) MenuItemCompat.getActionView(activity.mSearchItem)).setQuery(query, true);
		waitFor("results", () -> visible(MainActivity.TAG_SEARCH_FRAGMENT) && screenTexts().contains(price));
		ListView l = (ListView) activity.findViewById(R.id.busca_list);
		l.performItemClick(l.getChildAt(0), 0, 0);
		waitFor("detail", () -> visible(MainActivity.TAG_PRODUCT_DETAIL_FRAGMENT) && screenTexts().contains(price));
		quiet();
	}

	private void tap(int id) throws Exception {
		activity.findViewById(id).performClick();
		quiet();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsPriceInstallmentsAndBothPaymentTabs() throws Exception {
		open("4k", "R$ 2.699,00");
		assertEquals("R$ 3.299,00", text(R.id.product_detail_old_price_text_view));
		assertEquals("ou 10x de R$ 269,90 sem juros", text(R.id.product_detail_installments_text_view));
		tap(R.id.product_detail_installments_container);
		List<String> outros = screenTexts();
		assertTrue(outros.toString(), outros.containsAll(Arrays.asList("1x sem juros", "R$ 2.699,00", "10x sem juros", "R$ 269,90")));
		assertTrue(activity.findViewById(R.id.info_tabs).isShown());
		tap(R.id.info_tab_right);
		assertTrue(screenTexts().toString(), screenTexts().containsAll(Arrays.asList("À vista no boleto (5% de desconto)", "R$ 2.564,05")));
	}

	@Test
	public void characteristicsListTheProductsSheet() throws Exception {
		open("4k", "R$ 2.699,00");
		tap(R.id.product_detail_characteristics_container);
		assertTrue(screenTexts().toString(), screenTexts().containsAll(Arrays.asList("Tela", "50 polegadas", "Resolução", "3840 x 2160")));
	}

	@Test
	public void galleryOpensWithTheProductsImages() throws Exception {
		open("4k", "R$ 2.699,00");
		ViewPager pager = (ViewPager) activity.findViewById(R.id.product_detail_gallery);
		assertEquals(3, pager.getAdapter().getCount());
		pager.getChildAt(0).findViewById(R.id.screen_slide_item).performClick();
		GaleriaImagensActivity g = follow(activity, GaleriaImagensActivity.class);
		String[] urls = started.getStringArrayExtra("imageurls");
		assertEquals(3, urls.length);
		assertTrue(urls[1], urls[1].endsWith("/img/1001-b.png"));
		assertEquals(3, ((ViewPager) g.findViewById(R.id.view_pager_full_size)).getAdapter().getCount());
	}

	private DialogFragment cepDialog() throws Exception {
		idle();
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CepDialogFragment");
	}

	@Test
	public void freightIsWorkedOutForTheCepTyped() throws Exception {
		open("soundbar", "R$ 749,00");
		tap(R.id.product_detail_calculate_delivery_tax_btn);
		DialogFragment d = cepDialog();
		((EditText) d.getDialog().findViewById(R.id.cep_dialog_edit_text)).setText("22040-002");
		d.getDialog().findViewById(R.id.cep_dialog_right_button).performClick();
		waitText("Entrega para Rio de Janeiro - RJ");
		assertEquals("22040-002", text(R.id.product_detail_cep_number_text));
		assertEquals("R$ 19,94", text(R.id.product_detail_cep_delivery_tax_text));
		assertEquals("6 dias úteis", text(R.id.product_detail_cep_delivery_date_text));
	}

	@Test
	public void aCepOfTheWrongFormIsRefused() throws Exception {
		open("soundbar", "R$ 749,00");
		tap(R.id.product_detail_calculate_delivery_tax_btn);
		DialogFragment d = cepDialog();
		((EditText) d.getDialog().findViewById(R.id.cep_dialog_edit_text)).setText("0131010");
		d.getDialog().findViewById(R.id.cep_dialog_right_button).performClick();
		idle();
		assertEquals("CEP inválido.", ShadowToast.getTextOfLatestToast());
		assertTrue(d.getDialog().isShowing());
		assertEquals("", text(R.id.product_detail_cep_number_text));
	}

	@Test
	public void sellersShowTheirPricesAndTheContactFormSends() throws Exception {
		open("4k", "R$ 2.699,00");
		assertEquals("Loja Oficial", text(R.id.product_detail_info_list_sold_by_seller_text));
		tap(R.id.product_detail_sold_by_container);
		waitText("Casa Brava Eletro");
		assertTrue(screenTexts().toString(), screenTexts().containsAll(Arrays.asList("Loja Oficial", "R$ 2.699,00", "R$ 2.749,90")));
		ViewGroup cells = (ViewGroup) activity.findViewById(R.id.info_content_list_container);
		View casaBrava = null;
		for (int i = 0; i < cells.getChildCount(); i++)
			if (texts(cells.getChildAt(i)).contains("Casa Brava Eletro"))
				casaBrava = cells.getChildAt(i);
		casaBrava.findViewById(R.id.item_btn).performClick();
		follow(activity, ExtendedWarrantyActivity.class);
		assertEquals("2", started.getStringExtra("lojistaId"));
		casaBrava.findViewById(R.id.item_info).performClick();
		waitText("Casa Brava Eletro");
		tap(R.id.lojista_contato);
		tap(R.id.contact_email_btn);
		final EmailFormActivity form = follow(activity, EmailFormActivity.class);
		waitFor("subjects", () -> ((Spinner) form.findViewById(R.id.activity_email_form_assunto)).getCount() > 1);
		int[] ids = { R.id.activity_email_form_nome, R.id.activity_email_form_sobrenome, R.id.activity_email_form_email,
				R.id.activity_email_form_telefone, R.id.activity_email_form_mensagem };
		String[] values = { "Ana", "Souza", "ana@exemplo.com", "11987654321", "A TV tem entrada USB?" };
		for (int i = 0; i < ids.length; i++)
			((TextView) form.findViewById(ids[i])).setText(values[i]);
		((Spinner) form.findViewById(R.id.activity_email_form_assunto)).setSelection(1);
		form.findViewById(R.id.form_btn_right).performClick();
		waitFor("sent", () -> form.isFinishing());
		Map<String, Object> m = Catalogo.emails().get(Catalogo.emails().size() - 1);
		assertEquals("/lojista/entrecontato", m.get("caminho"));
		assertEquals("A TV tem entrada USB?", ((Map<?, ?>) m.get("dados")).get("mensagem"));
	}

	@Test
	public void reviewsAreListedWithTheirDetailsAndANewOneIsSent() throws Exception {
		keepLogin("cliente@exemplo.com.br", "123456");
		open("4k", "R$ 2.699,00");
		assertEquals("2 avaliações", text(R.id.product_detail_info_list_reviews_highlighted_text));
		tap(R.id.product_detail_reviews_container);
		waitText("Bom custo-benefício");
		ListView l = (ListView) activity.findViewById(R.id.info_content_lv);
		l.performItemClick(l.getChildAt(2), 2, 2);
		waitText("Imagem excelente");
		assertTrue(screenTexts().toString(), screenTexts().containsAll(Arrays.asList("Imagem\nAplicativos", "Nenhum contra informado.", "Filmes")));
		String img = activity.getSupportFragmentManager().findFragmentById(R.id.content_container).getArguments().getString("prod_img");
		assertTrue(img, img.endsWith("/img/1001-a.png"));
		activity.getSupportFragmentManager().popBackStack();
		quiet();
		tap(R.id.product_review_new_btn);
		ProductNewReviewActivity r = follow(activity, ProductNewReviewActivity.class);
		Intent intent = started;
		((RatingBar) r.findViewById(R.id.new_review_rating)).setRating(4);
		((TextView) r.findViewById(R.id.new_review_title)).setText("Boa compra");
		((TextView) r.findViewById(R.id.new_review_comment_product)).setText("Imagem nítida");
		((TextView) r.findViewById(R.id.new_review_comment_service)).setText("Chegou rápido");
		r.findViewById(R.id.form_btn_right).performClick();
		waitFor("review sent", () -> r.isFinishing());
		shadowOf(activity).receiveResult(intent, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
		assertEquals("Avaliação enviada com sucesso. Obrigado!", ShadowToast.getTextOfLatestToast());
		String reviews = api("GET", "/produto/avaliacoes?produtoid=1001", null);
		assertTrue(reviews, reviews.contains("\"total\":3,\"avaliacoes\":[{\"titulo\":\"Boa compra\""));
	}

	@Test
	public void shareSendsTheProductsNameAndLink() throws Exception {
		open("4k", "R$ 2.699,00");
		shadowOf(activity).clickMenuItem(R.id.action_bar_share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Smart TV LED 50\" 4K Vexa \r\n http://product.store.example/100101", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void addToWishlistLogsInAndKeepsTheSku() throws Exception {
		keepLogin("cliente@exemplo.com.br", "123456");
		open("soundbar", "R$ 749,00");
		tap(R.id.product_detail_add_to_wishlist_btn);
		waitFor("added", () -> "Produto adicionado à lista de desejos.".equals(ShadowToast.getTextOfLatestToast()));
		String desejos = api("GET", "/listadedesejos", null, session("cliente@exemplo.com.br", "123456"));
		assertTrue(desejos, desejos.contains("\"sku\":\"100301\""));
	}

	/** The cart the app keeps a token of, as the replacement has it ("" while it keeps none). */
	private String cart() throws Exception {
		try {
			String token = OfflineDataService.getInstance().getDataForKey("X-Auth-CarrinhoToken").getData();
			return api("GET", "/carrinho", null, "X-Auth-CarrinhoToken: " + token);
		} catch (OfflineDataService.OfflineDataException e) {
			return "";
		}
	}

	@Test
	public void addToCartOffersTheExtendedWarrantyAndItsRules() throws Exception {
		open("4k", "R$ 2.699,00");
		tap(R.id.product_detail_add_to_cart_btn);
		final ExtendedWarrantyActivity w = follow(activity, ExtendedWarrantyActivity.class);
		Intent intent = started;
		ListView list = (ListView) ((ViewGroup) w.findViewById(R.id.form_container)).getChildAt(0);
		assertEquals(Arrays.asList("Sem garantia estendida"), texts(list.getAdapter().getView(1, null, list)));
		assertEquals(Arrays.asList("12 meses", "R$ 249.0"), texts(list.getAdapter().getView(2, null, list)));
		View dois = list.getAdapter().getView(3, null, list);
		assertEquals(Arrays.asList("24 meses", "Mais escolhida", "R$ 399.0"), texts(dois));
		dois.findViewById(R.id.extended_warranty_cell_checkbox).performClick();
		w.findViewById(R.id.form_btn_right).performClick();
		assertEquals("Aceite o regulamento da garantia estendida para continuar.", ShadowToast.getTextOfLatestToast());
		assertFalse(w.isFinishing());
		w.findViewById(R.id.extended_warranty_layout_read_regulamento).performClick();
		ExtendedWarrantyRegulamentationActivity rules = follow(w, ExtendedWarrantyRegulamentationActivity.class);
		assertTrue(texts(rules.findViewById(R.id.form_container)).get(0).startsWith("A garantia estendida amplia a garantia do fabricante"));
		((CheckBox) w.findViewById(R.id.extended_warranty_check_readed_regulamento)).setChecked(true);
		w.findViewById(R.id.form_btn_right).performClick();
		assertTrue(w.isFinishing());
		assertEquals("9002", shadowOf(w).getResultIntent().getStringExtra("selectedService"));
		shadowOf(activity).receiveResult(intent, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
		waitFor("added", () -> cart().contains("Garantia estendida de 24 meses"));
		assertTrue(cart(), cart().contains("\"nome\":\"Smart TV LED 50\\\" 4K Vexa - 50 polegadas\""));
	}

	@Test
	public void addToCartOfAProductWithoutWarrantyAddsItAtOnce() throws Exception {
		open("soundbar", "R$ 749,00");
		tap(R.id.product_detail_add_to_cart_btn);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		waitFor("added", () -> cart().contains("Soundbar 2.1 Bluetooth Tramonte - Preto"));
	}
}
