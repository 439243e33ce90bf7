/*
 * Fetches reviews for several products at once. get sends the request's produtoids as a GET to
 * /busca/avaliacoes with the regular cache strategy. getParsedObject converts the raw response
 * into a BuscaAvaliacoesResponse.
 */
package br.com.zenravio.models.providers;

import android.content.Context;

import br.com.zenravio.models.providers.request.AppRequest;
import br.com.zenravio.models.providers.request.BuscaAvaliacoesRequest;
import br.com.zenravio.models.providers.response.BuscaAvaliacoesResponse;
import br.com.zenravio.models.services.DataRequest;
import br.com.zenravio.models.services.DataRequestService;
import br.com.zenravio.models.utils.AccessMethod;
import br.com.zenravio.models.utils.CacheStrategy;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;
import br.com.zenravio.models.utils.ExtendedRequestParams;

import com.google.gson.Gson;

public class BuscaAvaliacoesProvider extends AbstractProvider {

	// REQUEST KEYS
	private static final String AVALIACAO_PRODUTO_IDS = "produtoids";

	public BuscaAvaliacoesProvider(Context context) {
		super(context);
	}

	@Override
	protected ExtendedRequestParams mountRequestParams(AppRequest request) {
		ExtendedRequestParams params = new ExtendedRequestParams();

		// Unlike AvaliacaoProvider, produtoids is sent without a null or empty check, so whatever
		// the request holds goes straight to params.put.
		if (request != null && request instanceof BuscaAvaliacoesRequest) {
			params.put(AVALIACAO_PRODUTO_IDS, ((BuscaAvaliacoesRequest) request).getProdutoids());
		}

		return params;
	}

	@Override
	protected BuscaAvaliacoesResponse parseJsonToObject(Object response) {
		// Plain Gson is enough here because this only reads JSON, where serializeNulls has no
		// effect.
		return new Gson().fromJson(response.toString(), BuscaAvaliacoesResponse.class);

	}

	@Override
	protected CacheStrategy getCacheStrategy() {
		return CacheStrategy.CACHE_STRATEGY_REGULAR;
	}

	/**
	 * Public wrapper around the protected parser, for use inside handler callbacks.
	 */
	public BuscaAvaliacoesResponse getParsedObject(Object response) {
		return parseJsonToObject(response);
	}

	public void get(BuscaAvaliacoesRequest request, CommonJsonHttpResponseHandler.ResourceParserHandler handler) {
		// No JSON body is passed, so only produtoids travels with the GET.
		DataRequest dataRequest = new DataRequest(mountRequestParams(request), getCacheStrategy(), 3600, AccessMethod.GET, "/busca/avaliacoes", 3000, false);

		DataRequestService.getInstance().makeRequest(mContext, dataRequest, null, handler);
	}

}
