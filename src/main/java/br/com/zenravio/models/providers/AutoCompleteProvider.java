/*
 * Fetches autocomplete suggestions. get builds params holding the request's query and sends a GET
 * to /busca/autocomplete through the shared DataRequestService. Callers then pass the raw response
 * the handler receives to getParsedObject, which uses Gson to produce an AutoCompleteResponse.
 */
package br.com.zenravio.models.providers;

import android.content.Context;

import br.com.zenravio.models.providers.request.AppRequest;
import br.com.zenravio.models.providers.request.busca.AutoCompleteRequest;
import br.com.zenravio.models.providers.response.AutoCompleteResponse;
import br.com.zenravio.models.services.DataRequest;
import br.com.zenravio.models.services.DataRequestService;
import br.com.zenravio.models.utils.AccessMethod;
import br.com.zenravio.models.utils.CacheStrategy;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;
import br.com.zenravio.models.utils.ExtendedRequestParams;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AutoCompleteProvider extends AbstractProvider {

	// REQUEST KEYS
	private static final String				AUTOCOMPLETE_QUERY	= "query";

	public AutoCompleteProvider(final Context context) {
		super(context);
	}

	@Override
	protected ExtendedRequestParams mountRequestParams(final AppRequest request) {

		ExtendedRequestParams params = new ExtendedRequestParams();

		// Any other request type, null included, yields empty params, so the call goes out without
		// a query.
		if (request instanceof AutoCompleteRequest) {
			params.add(AUTOCOMPLETE_QUERY, ((AutoCompleteRequest) request).getQuery());
		}

		return params;

	}

	@Override
	protected AutoCompleteResponse parseJsonToObject(final Object response) {
		// serializeNulls only changes how Gson writes JSON; when reading, missing fields keep
		// their Java defaults.
		Gson gson = new GsonBuilder().serializeNulls().create();
		// response.toString() must be the JSON text; a null response throws NullPointerException
		// here.
		return gson.fromJson(response.toString(), AutoCompleteResponse.class);
	}

	public AutoCompleteResponse getParsedObject(final Object resource) {
		return parseJsonToObject(resource);
	}

	/**
	 * Returns the same value as the base class default.
	 */
	@Override
	protected CacheStrategy getCacheStrategy() {
		return CacheStrategy.CACHE_STRATEGY_LOCAL;
	}

	public void get(final AutoCompleteRequest request, final CommonJsonHttpResponseHandler.ResourceParserHandler handler) {

		// Formats to "/busca/autocomplete".
		String path = String.format("%s/%s", "/busca", "autocomplete");

		DataRequest dataRequest = new DataRequest(mountRequestParams(request), getCacheStrategy(), 300, AccessMethod.GET, path, 30000, false);

		DataRequestService.getInstance().makeRequest(mContext, dataRequest, null, handler);
	}

}
