package br.com.zenravio.models.services;

import static br.com.zenravio.models.utils.CacheStrategy.CACHE_STRATEGY_LOCAL;
import static br.com.zenravio.models.utils.CacheStrategy.CACHE_STRATEGY_NONE;
import static br.com.zenravio.models.utils.CacheStrategy.CACHE_STRATEGY_OFFLINE;
import static br.com.zenravio.models.utils.CacheStrategy.CACHE_STRATEGY_REGULAR;
import static org.junit.Assert.assertEquals;

import br.com.zenravio.models.ModelsTestBase;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;
import br.com.zenravio.models.utils.Constants;

import java.net.ConnectException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Which of the cache and the network answers, per cache strategy.
 */
@RunWith(RobolectricTestRunner.class)
public class DataCacheServiceTest extends ModelsTestBase {

	// NONE

	@Test
	public void noneAlwaysAsksTheNetwork() throws Exception {
		assertEquals("ok:{\"v\":1}", call(request(CACHE_STRATEGY_NONE, "/a", false)));
		body = "{\"v\":2}";
		assertEquals("ok:{\"v\":2}", call(request(CACHE_STRATEGY_NONE, "/a", false)));
		assertEquals(2, hits.size());
	}

	@Test
	public void errorStatusGivesTheReplyMessage() throws Exception {
		status = 400;
		body = "{\"mensagem\":\"Cupom inv\u00e1lido\"}";
		assertEquals("fail:Cupom inv\u00e1lido", call(request(CACHE_STRATEGY_NONE, "/a", false)));
	}

	@Test
	public void noAnswerGivesNoConnection() {
		String[] got = new String[1];
		CommonJsonHttpResponseHandler.getInstance(recorder(got)).onFailure(0, null, new ConnectException(), (JSONObject) null);
		assertEquals("fail:" + Constants.NO_CONNECTION, got[0]);
	}

	// REGULAR

	@Test
	public void regularFetchesOnceThenAnswersFromCacheEvenExpired() throws Exception {
		assertEquals("ok:{\"v\":1}", call(request(CACHE_STRATEGY_REGULAR, "/a", false)));
		body = "{\"v\":2}";
		assertEquals("ok:{\"v\":1}", call(request(CACHE_STRATEGY_REGULAR, "/a", false)));
		expireAll();
		assertEquals("ok:{\"v\":1}", call(request(CACHE_STRATEGY_REGULAR, "/a", false)));
		assertEquals(1, hits.size());
	}

	@Test
	public void cacheEntriesAreKeptPerRequest() throws Exception {
		call(request(CACHE_STRATEGY_REGULAR, "/a", false));
		call(request(CACHE_STRATEGY_REGULAR, "/b", false));
		DataRequest withParam = request(CACHE_STRATEGY_REGULAR, "/a", false);
		withParam.getRequestParams().put("q", "x");
		call(withParam);
		call(request(CACHE_STRATEGY_REGULAR, "/a", false));
		assertEquals(3, hits.size());
	}

	// OFFLINE

	@Test
	public void offlineAsksTheNetworkFirstAndFallsBackToCache() throws Exception {
		assertEquals("ok:{\"v\":1}", call(request(CACHE_STRATEGY_OFFLINE, "/a", false)));
		body = "{\"v\":2}";
		assertEquals("ok:{\"v\":2}", call(request(CACHE_STRATEGY_OFFLINE, "/a", false)));
		status = 500;
		expireAll();
		assertEquals("ok:{\"v\":2}", call(request(CACHE_STRATEGY_OFFLINE, "/a", false)));
		assertEquals(3, hits.size());
	}

	@Test
	public void offlineFailureWithoutCacheGivesTheCacheMessage() throws Exception {
		status = 500;
		assertEquals("fail:" + OfflineDataService.EXCEPTION_KEY_NOT_FOUND, call(request(CACHE_STRATEGY_OFFLINE, "/a", false)));
	}

	// LOCAL

	@Test
	public void localAnswersFromCacheUntilExpired() throws Exception {
		assertEquals("ok:{\"v\":1}", call(request(CACHE_STRATEGY_LOCAL, "/a", false)));
		body = "{\"v\":2}";
		assertEquals("ok:{\"v\":1}", call(request(CACHE_STRATEGY_LOCAL, "/a", false)));
		assertEquals(1, hits.size());
		expireAll();
		assertEquals("ok:{\"v\":2}", call(request(CACHE_STRATEGY_LOCAL, "/a", false)));
		assertEquals("ok:{\"v\":2}", call(request(CACHE_STRATEGY_LOCAL, "/a", false)));
		assertEquals(2, hits.size());
	}

	@Test
	public void localDoesNotCacheFailures() throws Exception {
		status = 500;
		assertEquals("fail:{\"v\":1}", call(request(CACHE_STRATEGY_LOCAL, "/a", false)));
		status = 200;
		assertEquals("ok:{\"v\":1}", call(request(CACHE_STRATEGY_LOCAL, "/a", false)));
		assertEquals(2, hits.size());
	}
}
