package com.ixnovo.extra.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import br.com.zenravio.models.services.SecurityService;

import com.ixnovo.extra.AppTestBase;
import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppDatePicker;
import com.ixnovo.extra.components.AppSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestBase {

	static final String EMAIL = "cliente@exemplo.com.br";

	/** My Extra asks for a login; LoginActivity logs in and keeps it. */
	private LoginActivity openLogin() throws Exception {
		activity.findViewById(R.id.left_menu_my_extra_container).performClick();
		waitFor("login asked", () -> activity.findViewById(R.id.placeholder_login) != null
				&& activity.findViewById(R.id.placeholder_login).isShown());
		activity.findViewById(R.id.placeholder_login).performClick();
		return follow(activity, LoginActivity.class);
	}

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void loginIsKeptAndScreensLogInAgainWithIt() throws Exception {
		final LoginActivity login = openLogin();
		type(login, R.id.login_email, EMAIL);
		type(login, R.id.login_password, "123456");
		login.findViewById(R.id.login_btn).performClick();
		waitFor("login done", login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
		waitFor("name shown", () -> screenTexts().contains("Maria"));

		// The kept login expires; My orders logs in again with the kept e-mail and password.
		SecurityService.getInstance().logout(null);
		activity.findViewById(R.id.left_menu_my_orders_container).performClick();
		waitFor("orders", () -> screenTexts().contains("5001"));
		assertTrue(SecurityService.getInstance().isLogged());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		final LoginActivity login = openLogin();
		type(login, R.id.login_email, EMAIL);
		type(login, R.id.login_password, "654321");
		login.findViewById(R.id.login_btn).performClick();
		waitFor("refused", () -> login.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(SecurityService.getInstance().isLogged());
	}

	@Test
	public void emptyPasswordIsRefusedByTheForm() throws Exception {
		LoginActivity login = openLogin();
		type(login, R.id.login_email, EMAIL);
		login.findViewById(R.id.login_btn).performClick();
		idle();
		assertEquals(login.getString(R.string.login_message_senha_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(SecurityService.getInstance().isLogged());
	}

	private SignUpActivity fillSignUp(String cpf) throws Exception {
		LoginActivity login = openLogin();
		login.findViewById(R.id.sign_up_btn).performClick();
		SignUpActivity s = follow(login, SignUpActivity.class);
		type(s, R.id.name_edit_text, "Joana");
		type(s, R.id.surname_edit_text, "Lima");
		type(s, R.id.cpf_edit_text, cpf);
		type(s, R.id.cellphone_edit_text, "11977776666");
		type(s, R.id.login_email, "joana@exemplo.com.br");
		type(s, R.id.login_email_confirmation, "joana@exemplo.com.br");
		type(s, R.id.login_password, "abcd12");
		type(s, R.id.login_password_confirmation, "abcd12");
		((AppSpinner) s.findViewById(R.id.gender_spinner)).setSelection(1);
		((AppDatePicker) s.findViewById(R.id.birth_date_date_picker)).onDateSelected(1990, 4, 17);
		return s;
	}

	@Test
	public void signUpCreatesTheClientAndLogsIn() throws Exception {
		final SignUpActivity s = fillSignUp("111.444.777-35");
		s.findViewById(R.id.form_btn_right).performClick();
		waitFor("created", s::isFinishing);
		assertTrue(SecurityService.getInstance().isLogged());
		String cliente = api("GET", "/cliente", null, session("joana@exemplo.com.br", "abcd12"));
		assertTrue(cliente, cliente.contains("\"cpfcnpj\":\"11144477735\",\"datanascimento\":\"1990-05-17T00:00:00\""));
	}

	@Test
	public void signUpRefusesAnInvalidCpf() throws Exception {
		SignUpActivity s = fillSignUp("111.444.777-36");
		s.findViewById(R.id.form_btn_right).performClick();
		idle();
		assertEquals(s.getString(R.string.validations_not_cpf), ShadowToast.getTextOfLatestToast());
		assertTrue(api("POST", "/cliente/login", "email=joana@exemplo.com.br&senha=abcd12").startsWith("401"));
	}

	@Test
	public void forgotPasswordResetsTheClientsPassword() throws Exception {
		LoginActivity login = openLogin();
		login.findViewById(R.id.forgot_email_button).performClick();
		final ForgotPasswordActivity f = follow(login, ForgotPasswordActivity.class);
		type(f, R.id.forgot_email_edit_text, EMAIL);
		f.findViewById(R.id.forgot_password_recover_password).performClick();
		waitFor("sent", f::isFinishing);
		assertTrue(api("POST", "/cliente/login", "email=" + EMAIL + "&senha=123456").startsWith("401"));
	}

	/** My Extra logged in with the kept login. */
	private void openMyExtraLogged() throws Exception {
		keepLogin(EMAIL, "123456");
		activity.findViewById(R.id.left_menu_my_extra_container).performClick();
		waitFor("my extra", () -> screenTexts().contains("Maria"));
	}

	@Test
	public void changePasswordActsOnTheClient() throws Exception {
		openMyExtraLogged();
		ListView list = (ListView) activity.findViewById(R.id.meu_extra_list);
		list.performItemClick(null, 2, 0);
		final ChangePasswordActivity c = follow(activity, ChangePasswordActivity.class);
		type(c, R.id.change_password_old_password, "123456");
		type(c, R.id.change_password_new_password, "nova99");
		type(c, R.id.change_password_new_password_confirmation, "nova99");
		c.findViewById(R.id.form_btn_right).performClick();
		waitFor("changed", c::isFinishing);
		assertTrue(api("POST", "/cliente/login", "email=" + EMAIL + "&senha=nova99").startsWith("200"));
	}

	@Test
	public void logoutClearsTheLogin() throws Exception {
		openMyExtraLogged();
		activity.findViewById(R.id.meu_extra_header_logout).performClick();
		idle();
		follow(activity, LoginActivity.class);
		assertFalse(SecurityService.getInstance().isLogged());
		assertEquals("", activity.getSharedPreferences(SecurityService.PREFERENCE_FILE_KEY, 0).getString("email", null));
		activity.findViewById(R.id.left_menu_my_orders_container).performClick();
		waitFor("login asked", () -> activity.findViewById(R.id.placeholder_login).isShown());
		assertTrue(visible(MainActivity.TAG_MY_ORDERS_FRAGMENT));
	}
}
