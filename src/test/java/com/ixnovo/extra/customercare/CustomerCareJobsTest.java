package com.ixnovo.extra.customercare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnovo.extra.AppTestBase;
import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.EmailFormActivity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import storeapi.Catalogo;

@RunWith(RobolectricTestRunner.class)
public class CustomerCareJobsTest extends AppTestBase {

	private void openCustomerCare(int row) throws Exception {
		activity.findViewById(R.id.left_menu_customer_care_container).performClick();
		waitFor("customer care", new Callable<Boolean>() {
			public Boolean call() {
				return visible(MainActivity.TAG_CUSTOMER_CARE_FRAGMENT);
			}
		});
		activity.findViewById(row).performClick();
		idle();
	}

	private void waitText(final String text) throws Exception {
		waitFor(text, new Callable<Boolean>() {
			public Boolean call() {
				return screenTexts().contains(text);
			}
		});
	}

	/** Taps the row of the shown list that holds the text. */
	private void clickRow(int listId, String text) throws Exception {
		waitText(text);
		ListView list = (ListView) activity.findViewById(R.id.content_container).findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text)) {
				list.performItemClick(list.getChildAt(i), i, i);
				idle();
				return;
			}
		throw new AssertionError(text);
	}

	/** Taps the view of that id under root whose texts hold the text. */
	private static boolean tapWithText(ViewGroup root, int id, String text) {
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			if (v.getId() == id && texts(v).contains(text))
				return v.performClick();
			if (v instanceof ViewGroup && tapWithText((ViewGroup) v, id, text))
				return true;
		}
		return false;
	}

	/** Taps the shown screen's e-mail button and opens the form it starts, with its subjects loaded. */
	private EmailFormActivity emailForm() throws Exception {
		activity.findViewById(R.id.contact_email_btn).performClick();
		final EmailFormActivity form = follow(activity, EmailFormActivity.class);
		waitFor("subjects", new Callable<Boolean>() {
			public Boolean call() {
				return ((Spinner) form.findViewById(R.id.activity_email_form_assunto)).getCount() > 0;
			}
		});
		return form;
	}

	private void fill(EmailFormActivity form, String email, int assunto) {
		int[] ids = { R.id.activity_email_form_nome, R.id.activity_email_form_sobrenome, R.id.activity_email_form_email,
				R.id.activity_email_form_telefone, R.id.activity_email_form_mensagem, R.id.activity_email_form_cidade };
		String[] values = { "Ana", "Souza", email, "11987654321", "Meu pedido atrasou", "Niterói" };
		for (int i = 0; i < ids.length; i++)
			((TextView) form.findViewById(ids[i])).setText(values[i]);
		((Spinner) form.findViewById(R.id.activity_email_form_assunto)).setSelection(assunto);
	}

	/** Sends the form; once it has closed with the code for sent, returns the form the replacement kept. */
	private Map<?, ?> send(final EmailFormActivity form, String path) throws Exception {
		form.findViewById(R.id.form_btn_right).performClick();
		waitFor("sent", new Callable<Boolean>() {
			public Boolean call() {
				return form.isFinishing();
			}
		});
		activity.onActivityResult(2, shadowOf(form).getResultCode(), null);
		assertEquals(activity.getString(R.string.email_sent), ShadowToast.getTextOfLatestToast());
		Map<String, Object> m = Catalogo.emails().get(Catalogo.emails().size() - 1);
		assertEquals(path, m.get("caminho"));
		return (Map<?, ?>) m.get("dados");
	}

	@Test
	public void faqCategoryQuestionAndAnswer() throws Exception {
		openCustomerCare(R.id.customer_care_frquent_doubts);
		clickRow(R.id.faq_list, "Pagamentos");
		assertFalse(screenTexts().contains("Como acompanho meu pedido?"));
		clickRow(R.id.faq_list, "Quando o boleto é compensado?");
		waitText("Em até 3 dias úteis após o pagamento.");
	}

	@Test
	public void contactFormToTheStoreIsSentAndKept() throws Exception {
		openCustomerCare(R.id.customer_care_talk_to_us);
		EmailFormActivity form = emailForm();
		fill(form, "ana@exemplo.com", 2);
		Map<?, ?> dados = send(form, "/atendimento/faleconosco");
		assertEquals("Prazo de entrega", dados.get("assuntodescricao"));
		assertEquals("ana@exemplo.com", dados.get("email"));
		assertEquals("Meu pedido atrasou", dados.get("mensagem"));
	}

	@Test
	public void contactFormRefusesABadEmailThenNoSubject() throws Exception {
		openCustomerCare(R.id.customer_care_talk_to_us);
		EmailFormActivity form = emailForm();
		fill(form, "ana@", 0);
		form.findViewById(R.id.form_btn_right).performClick();
		assertEquals(form.getString(R.string.validations_not_email), ShadowToast.getTextOfLatestToast());
		((TextView) form.findViewById(R.id.activity_email_form_email)).setText("ana@exemplo.com");
		form.findViewById(R.id.form_btn_right).performClick();
		idle();
		assertEquals(form.getString(R.string.assunto_error), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertTrue(Catalogo.emails().isEmpty());
	}

	@Test
	public void physicalStoreCustomerContactSendsCityAndState() throws Exception {
		openCustomerCare(R.id.customer_care_fisical_stores_clients);
		EmailFormActivity form = emailForm();
		fill(form, "ana@exemplo.com", 3);
		((Spinner) form.findViewById(R.id.activity_email_form_estado)).setSelection(19);
		Map<?, ?> dados = send(form, "/atendimento/faleconosco/loja");
		assertEquals("RJ", dados.get("estado"));
		assertEquals("Niterói", dados.get("cidade"));
		assertEquals("Troca ou devolução", dados.get("assuntodescricao"));
	}

	@Test
	public void supplierListedAndContacted() throws Exception {
		openCustomerCare(R.id.customer_care_deliverers_contact);
		clickRow(R.id.fornecedores_list, "Vexa");
		List<String> texts = screenTexts();
		assertTrue(texts.toString(), texts.contains("0800 700 1001") && texts.contains("(11) 4004-1001"));
		activity.findViewById(R.id.contact_email_btn).performClick();
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("sac@vexa.exemplo", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		activity.findViewById(R.id.contact_phone_second_btn).performClick();
		assertEquals("tel:1140041001", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void sellerContactedFromAProduct() throws Exception {
		waitText("R$ 2.699,00");
		((ViewGroup) activity.findViewById(R.id.home_first_two_products_container)).getChildAt(1).performClick();
		waitFor("product", new Callable<Boolean>() {
			public Boolean call() {
				View seller = activity.findViewById(R.id.product_detail_info_list_sold_by_seller_text);
				return seller != null && ((TextView) seller).getText().length() > 0;
			}
		});
		activity.findViewById(R.id.product_detail_sold_by_container).performClick();
		waitText("Casa Brava Eletro");
		assertTrue(tapWithText((ViewGroup) activity.findViewById(R.id.content_container), R.id.item_info, "Casa Brava Eletro"));
		waitText("Contato");
		activity.findViewById(R.id.lojista_contato).performClick();
		idle();
		assertEquals("Casa Brava Eletro", activity.getSupportActionBar().getTitle());
		EmailFormActivity form = emailForm();
		fill(form, "ana@exemplo.com", 1);
		assertEquals("Dúvida sobre o produto", send(form, "/lojista/entrecontato").get("assuntodescricao"));
	}

	@Test
	public void policiesAndAbout() throws Exception {
		openCustomerCare(R.id.customer_care_trade_policy);
		clickRow(R.id.departments_list, activity.getString(R.string.customer_care_politicas_garantia_title));
		waitText(activity.getString(R.string.customer_care_politicas_garantia_desc));
		activity.onBackPressed();
		activity.onBackPressed();
		idle();
		activity.findViewById(R.id.customer_care_privacy_policy).performClick();
		idle();
		activity.findViewById(R.id.offers_linear_layout).performClick();
		waitText(activity.getString(R.string.privacy_policy_offers_detail));
		assertTrue(screenTexts().contains(activity.getString(R.string.privacy_policy_offers)));
		activity.onBackPressed();
		activity.onBackPressed();
		idle();
		activity.findViewById(R.id.customer_care_about_extra).performClick();
		idle();
		assertEquals(activity.getString(R.string.sobre_extra_title), activity.getSupportActionBar().getTitle());
		assertTrue(screenTexts().contains(activity.getString(R.string.app_name)));
	}
}
