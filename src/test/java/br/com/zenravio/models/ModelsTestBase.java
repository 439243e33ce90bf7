package br.com.zenravio.models;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import br.com.zenravio.models.services.DataCacheService;
import br.com.zenravio.models.services.DataRequest;
import br.com.zenravio.models.services.DataRequestService;
import br.com.zenravio.models.services.OfflineDataService;
import br.com.zenravio.models.utils.AccessMethod;
import br.com.zenravio.models.utils.CacheStrategy;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;
import br.com.zenravio.models.utils.Constants;
import br.com.zenravio.models.utils.ExtendedRequestParams;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs a JDK HttpServer on 127.0.0.1 that answers every path with {@link #status} and
 * {@link #body} and records the request headers of each hit.
 */
public abstract class ModelsTestBase {

	protected static final String[] AUTH_HEADERS = {Constants.REQUEST_HEADER_AUTH_CARRINHOTOKEN,
			Constants.REQUEST_HEADER_AUTH_USUARIOTOKEN, Constants.REQUEST_HEADER_AUTH_ID};

	protected final List<Headers> hits = new CopyOnWriteArrayList<Headers>();
	protected volatile int status = 200;
	protected volatile String body = "{\"v\":1}";
	protected Context context;
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		context = RuntimeEnvironment.getApplication();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			hits.add(ex.getRequestHeaders());
			byte[] b = body.getBytes("UTF-8");
			ex.getResponseHeaders().add("Content-Type", "application/json");
			ex.sendResponseHeaders(status, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		Constants.SERVER_URL = Constants.SERVER_SECURE_URL = "http://127.0.0.1:" + server.getAddress().getPort();
		OfflineDataService.setUp(context);
		DataCacheService.getInstance().removeHeaders(AUTH_HEADERS);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	protected DataRequest request(CacheStrategy strategy, String path, boolean userData) {
		return new DataRequest(new ExtendedRequestParams(), strategy, 3600, AccessMethod.GET, path, 3000, userData);
	}

	/** Sends through DataRequestService and returns "ok:" + resource or "fail:" + message. */
	protected String call(DataRequest dataRequest) throws InterruptedException {
		final String[] got = new String[1];
		DataRequestService.getInstance().makeRequest(context, dataRequest, null, recorder(got));
		return await(got);
	}

	protected CommonJsonHttpResponseHandler.ResourceParserHandler recorder(final String[] got) {
		return new CommonJsonHttpResponseHandler.ResourceParserHandler() {
			@Override
			public void onSuccess(Object resource) {
				got[0] = "ok:" + resource;
			}

			@Override
			public void onFailure(String errorMessage) {
				got[0] = "fail:" + errorMessage;
			}
		};
	}

	/** Idles the main looper until the callback has filled got, for at most 10 s. */
	protected String await(String[] got) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (got[0] == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return got[0];
	}

	/** Moves the expiry of every cached entry into the past. */
	protected void expireAll() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("data").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("UPDATE objetos SET expiracao = strftime('%s','now') - 60");
		db.close();
	}
}
