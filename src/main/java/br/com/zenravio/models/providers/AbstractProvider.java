/*
 * Base for providers that turn an AppRequest into ExtendedRequestParams and turn a JSON response
 * back into typed objects; subclasses pick the cache strategy, which defaults to local.
 */
package br.com.zenravio.models.providers;

import android.content.Context;

import br.com.zenravio.models.providers.request.AppRequest;
import br.com.zenravio.models.utils.CacheStrategy;
import br.com.zenravio.models.utils.ExtendedRequestParams;

public abstract class AbstractProvider {

	protected Context mContext;

	protected boolean isAlive;

	protected AbstractProvider(Context context) {

		this.mContext = context;
		// isAlive starts true and no code in these providers sets it to false.
		isAlive = true;

	}

	protected CacheStrategy getCacheStrategy() {
		return CacheStrategy.CACHE_STRATEGY_LOCAL;
	}

	protected abstract ExtendedRequestParams mountRequestParams(AppRequest request);

	/**
	 * 
	 * @param response
	 *            conteúdo em JSON
	 */
	protected abstract Object parseJsonToObject(Object response);

	protected boolean isAlive() {
		return isAlive;
	}

}
