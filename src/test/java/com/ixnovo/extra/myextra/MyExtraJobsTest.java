package com.ixnovo.extra.myextra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnovo.extra.AppTestBase;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppDatePicker;
import com.ixnovo.extra.components.AppSpinner;
import com.ixnovo.extra.components.EnderecoFormActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyExtraJobsTest extends AppTestBase {

	/** My Extra, logged in with the kept login, then one of its topics (1 data, 3 addresses, 4 reviews). */
	private void openTopic(int position) throws Exception {
		keepLogin("cliente@exemplo.com.br", "123456");
		activity.findViewById(R.id.left_menu_my_extra_container).performClick();
		waitFor("my extra", () -> screenTexts().contains("Maria"));
		((ListView) activity.findViewById(R.id.meu_extra_list)).performItemClick(null, position, 0);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private MyExtraMyDataModalActivity openMyData() throws Exception {
		final MyExtraMyDataModalActivity d = follow(activity, MyExtraMyDataModalActivity.class);
		waitFor("data", () -> d.findViewById(R.id.my_data_form_name) != null);
		return d;
	}

	@Test
	public void myDataIsShownAndEdited() throws Exception {
		openTopic(1);
		final MyExtraMyDataModalActivity d = openMyData();
		assertEquals("Souza", text(d, R.id.my_data_form_surname));
		assertEquals("20/06/1985", text(d, R.id.my_data_form_birth_date));
		assertEquals("Feminino", ((AppSpinner) d.findViewById(R.id.my_data_form_gender)).getSelectedItem());
		type(d, R.id.my_data_form_surname, "Souza Lima");
		((AppDatePicker) d.findViewById(R.id.my_data_form_birth_date)).onDateSelected(1986, 6, 21);
		d.findViewById(R.id.form_btn_right).performClick();
		waitFor("saved", d::isFinishing);
		shadowOf(activity).receiveResult(started, shadowOf(d).getResultCode(), null);
		waitFor("new name", () -> screenTexts().contains("Maria Souza Lima"));

		((ListView) activity.findViewById(R.id.meu_extra_list)).performItemClick(null, 1, 0);
		MyExtraMyDataModalActivity again = openMyData();
		assertEquals("Souza Lima", text(again, R.id.my_data_form_surname));
		assertEquals("21/07/1986", text(again, R.id.my_data_form_birth_date));
	}

	private ListView addresses() {
		return (ListView) activity.findViewById(R.id.my_addresses_list);
	}

	/** Back from the address form: MyAddressesFragment lists again on resume. */
	private void back(final Activity form, String what, java.util.concurrent.Callable<Boolean> shown) throws Exception {
		waitFor("form done", form::isFinishing);
		controller.pause().resume();
		waitFor(what, shown);
	}

	@Test
	public void addressesAreEditedAndDeleted() throws Exception {
		openTopic(3);
		waitFor("listed", () -> screenTexts().toString().contains("Avenida Paulista, 1500, \nApto 52, São Paulo - SP"));
		addresses().performItemClick(null, 0, 0);
		EnderecoFormActivity e = follow(activity, EnderecoFormActivity.class);
		assertEquals("Maria", text(e, R.id.activity_endereco_form_destinatario_nome));
		type(e, R.id.activity_endereco_form_numero, "1600");
		e.findViewById(R.id.form_btn_right).performClick();
		back(e, "edited", () -> screenTexts().toString().contains("Avenida Paulista, 1600,"));

		addresses().performItemClick(null, 0, 0);
		e = follow(activity, EnderecoFormActivity.class);
		e.findViewById(R.id.activity_endereco_form_delete_btn).performClick();
		back(e, "none left", () -> activity.findViewById(R.id.placeholder_register_address).isShown());
		assertEquals(EnderecoFormActivity.RESULT_ADDRESS_DELETED, shadowOf(e).getResultCode());
	}

	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (withText(((ViewGroup) v).getChildAt(i), text) != null)
				return withText(((ViewGroup) v).getChildAt(i), text);
		return null;
	}

	@Test
	public void anAddressIsAddedWithItsCepLookedUp() throws Exception {
		openTopic(3);
		waitFor("add action", () -> withText(activity.getWindow().getDecorView(), "Adicionar") != null);
		withText(activity.getWindow().getDecorView(), "Adicionar").performClick();
		final EnderecoFormActivity e = follow(activity, EnderecoFormActivity.class);
		type(e, R.id.activity_endereco_form_destinatario_nome, "Maria");
		type(e, R.id.activity_endereco_form_destinatario_sobrenome, "Souza");
		type(e, R.id.activity_endereco_form_cep, "04538-133");
		waitFor("cep found", () -> text(e, R.id.activity_endereco_form_endereco).equals("Avenida Brigadeiro Faria Lima"));
		type(e, R.id.activity_endereco_form_numero, "3477");
		type(e, R.id.activity_endereco_form_ponto_referencia, "Torre A");
		((AppSpinner) e.findViewById(R.id.activity_endereco_form_tipos_endereco)).setSelection(2);
		idle();
		e.findViewById(R.id.form_btn_right).performClick();
		back(e, "added", () -> screenTexts().toString().contains("Avenida Brigadeiro Faria Lima, 3477, \nSão Paulo - SP\nCEP: 04538133"));
	}

	@Test
	public void myReviewsAreListedWithTheirDetails() throws Exception {
		api("POST", "/produto/avaliacao", "produtoid=1007&nota=4&titulo=Mouse leve&comentarios=Pilha dura meses.",
				session("cliente@exemplo.com.br", "123456"));
		openTopic(4);
		waitFor("listed", () -> screenTexts().contains("Mouse leve"));
		((ListView) activity.findViewById(R.id.my_reviews_list)).performItemClick(null, 0, 0);
		waitFor("detail", () -> screenTexts().contains("Pilha dura meses.") && screenTexts().contains("Mouse sem Fio Tramonte"));
	}
}
