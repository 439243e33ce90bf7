package br.com.zenravio.models.services;

import static br.com.zenravio.models.utils.CacheStrategy.CACHE_STRATEGY_NONE;
import static br.com.zenravio.models.utils.CacheStrategy.CACHE_STRATEGY_REGULAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.zenravio.models.ModelsTestBase;
import br.com.zenravio.models.providers.response.LoginResponse;
import br.com.zenravio.models.utils.Constants;

import com.sun.net.httpserver.Headers;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Login, logout and the X-Auth headers that authenticate adds.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityServiceTest extends ModelsTestBase {

	private static final String LOGIN = "{\"clienteid\":\"42\",\"nome\":\"Ana\",\"usuariotoken\":\"ut\",\"carrinhotoken\":\"ct\",\"carrinhototal\":2}";

	private final SecurityService security = SecurityService.getInstance();

	private Map<String, String> headersOf(DataRequest request) {
		return security.authenticate(context, request).getHeaders();
	}

	@Test
	public void loginKeepsTheUserData() throws Exception {
		security.logout(null);
		assertFalse(security.isLogged());
		assertTrue(security.loginWithUserData(LOGIN));
		assertTrue(security.isLogged());
		LoginResponse user = security.getLoggedUser(context);
		assertEquals("42", user.getClienteId());
		assertEquals("ut", user.getUsuarioToken());
		assertEquals("ct", user.getCarrinhoToken());
		String[] got = new String[1];
		security.getLoggedUserData(recorder(got), context);
		assertEquals("ok:" + LOGIN, got[0]);
	}

	@Test
	public void notLoggedUserDataFails() {
		security.logout(null);
		String[] got = new String[1];
		security.getLoggedUserData(recorder(got), context);
		assertEquals("fail:N\u00e3o h\u00e1 dados de login", got[0]);
	}

	@Test
	public void automaticLoginPostsSavedCredentialsAndKeepsTheAnswer() throws Exception {
		security.logout(null);
		context.getSharedPreferences(SecurityService.PREFERENCE_FILE_KEY, Context.MODE_PRIVATE).edit()
				.putString("email", "ana@example.com").putString("password", "segredo").commit();
		body = LOGIN;
		String[] got = new String[1];
		SecurityService.automaticLogin(context, recorder(got));
		assertEquals("ok:" + LOGIN, await(got));
		assertTrue(security.isLogged());
		assertEquals("42", security.getLoggedUser(context).getClienteId());
	}

	@Test
	public void failedLoginKeepsNoUser() throws Exception {
		security.logout(null);
		status = 401;
		body = "{\"mensagem\":\"Login inv\u00e1lido\"}";
		String[] got = new String[1];
		SecurityService.automaticLogin(context, recorder(got));
		assertEquals("fail:Login inv\u00e1lido", await(got));
		assertFalse(security.isLogged());
	}

	@Test
	public void logoutClearsLoginCartTokenUserDataAndCredentials() throws Exception {
		security.loginWithUserData(LOGIN);
		SecurityService.setupSuccessfulLogin(LOGIN, context);
		OfflineDataService ods = OfflineDataService.getInstance();
		ods.saveDataWithKeyScopeAndExpiration("u", "user", Constants.CACHE_SCOPE_LIMITED, 60);
		ods.saveDataWithKeyScopeAndExpiration("o", "open", Constants.CACHE_SCOPE_OPEN, 60);
		SharedPreferences prefs = context.getSharedPreferences(SecurityService.PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
		prefs.edit().putString("email", "ana@example.com").commit();

		assertTrue(security.logout(context));
		assertFalse(security.isLogged());
		assertEquals("", prefs.getString("email", null));
		assertTrue(headersOf(request(CACHE_STRATEGY_NONE, "/a", true)).isEmpty());
		assertEquals("o", ods.getDataForKey("open").getData());
		try {
			ods.getDataForKey("user");
			throw new AssertionError("limited scope kept");
		} catch (OfflineDataService.OfflineDataException expected) {
		}
	}

	@Test
	public void authenticateAddsTheLoggedUsersTokens() {
		security.loginWithUserData(LOGIN);
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("X-Auth-CarrinhoToken", "ct");
		expected.put("X-Auth-UsuarioToken", "ut");
		expected.put("X-Auth-ClienteId", "42");
		assertEquals(expected, headersOf(request(CACHE_STRATEGY_NONE, "/a", true)));
	}

	@Test
	public void authenticateWithoutLoginAddsOnlyAStoredCartToken() throws Exception {
		security.logout(null);
		assertTrue(headersOf(request(CACHE_STRATEGY_NONE, "/a", true)).isEmpty());
		OfflineDataService.getInstance().saveDataWithKeyScopeAndExpiration("anon", "X-Auth-CarrinhoToken", "", 60);
		Map<String, String> headers = headersOf(request(CACHE_STRATEGY_NONE, "/a", true));
		assertEquals(1, headers.size());
		assertEquals("anon", headers.get("X-Auth-CarrinhoToken"));
	}

	@Test
	public void userDataRequestsCarryTheHeadersUntilLogout() throws Exception {
		security.loginWithUserData(LOGIN);
		call(request(CACHE_STRATEGY_NONE, "/a", true));
		Headers sent = hits.get(0);
		assertEquals("42", sent.getFirst("X-Auth-ClienteId"));
		assertEquals("ut", sent.getFirst("X-Auth-UsuarioToken"));
		assertEquals("ct", sent.getFirst("X-Auth-CarrinhoToken"));
		security.logout(context);
		call(request(CACHE_STRATEGY_NONE, "/a", false));
		assertNull(hits.get(1).getFirst("X-Auth-ClienteId"));
	}

	@Test
	public void userDataIsCachedInTheLimitedScopeThatLogoutClears() throws Exception {
		security.loginWithUserData(LOGIN);
		call(request(CACHE_STRATEGY_REGULAR, "/pedidos", true));
		call(request(CACHE_STRATEGY_REGULAR, "/pedidos", true));
		assertEquals(1, hits.size());
		security.logout(context);
		security.loginWithUserData(LOGIN);
		call(request(CACHE_STRATEGY_REGULAR, "/pedidos", true));
		assertEquals(2, hits.size());
	}
}
