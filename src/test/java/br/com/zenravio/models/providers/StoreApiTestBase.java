package br.com.zenravio.models.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import br.com.zenravio.models.services.DataCacheService;
import br.com.zenravio.models.services.OfflineDataService;
import br.com.zenravio.models.services.SecurityService;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler.ResourceParserHandler;
import br.com.zenravio.models.utils.Constants;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import storeapi.StoreApiServer;

/**
 * Runs the providers against the store API stand-in (storeapi.StoreApiServer) on a free port,
 * with its state reset and no user logged in before each test.
 */
public abstract class StoreApiTestBase {

	protected Context context;

	public interface Call {
		void run(ResourceParserHandler handler);
	}

	@Before
	public void setUpStoreApi() {
		context = RuntimeEnvironment.getApplication();
		Constants.SERVER_URL = Constants.SERVER_SECURE_URL = "http://127.0.0.1:" + StoreApiServer.start();
		StoreApiServer.reset();
		OfflineDataService.setUp(context);
		SecurityService.getInstance().logout(null);
		DataCacheService.getInstance().removeHeaders(new String[] { Constants.REQUEST_HEADER_AUTH_CARRINHOTOKEN,
				Constants.REQUEST_HEADER_AUTH_USUARIOTOKEN, Constants.REQUEST_HEADER_AUTH_ID });
	}

	/** Runs a provider call and idles the main looper until its callback: {"ok"|"fail", resource or message}. */
	protected Object[] send(Call call) throws InterruptedException {
		final Object[] got = new Object[2];
		call.run(new ResourceParserHandler() {
			@Override
			public void onSuccess(Object resource) {
				got[1] = resource;
				got[0] = "ok";
			}

			@Override
			public void onFailure(String errorMessage) {
				got[1] = errorMessage;
				got[0] = "fail";
			}
		});
		long end = System.currentTimeMillis() + 10000;
		while (got[0] == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotNull("no callback", got[0]);
		return got;
	}

	protected Object ok(Call call) throws InterruptedException {
		Object[] got = send(call);
		assertEquals("ok " + got[1], "ok", got[0]);
		return got[1];
	}

	protected String fail(Call call) throws InterruptedException {
		Object[] got = send(call);
		assertEquals("fail " + got[1], "fail", got[0]);
		return (String) got[1];
	}

	/** Logs in as the app does (SecurityService keeps the answer and the cart token). */
	protected void login(String email, String senha) throws InterruptedException {
		Object resource = ok(h -> new ClienteProvider(context).login(email, senha, SecurityService.getInstance().loginHandler(h)));
		SecurityService.setupSuccessfulLogin(resource, context);
	}
}
