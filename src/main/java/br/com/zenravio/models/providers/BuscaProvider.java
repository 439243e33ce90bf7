/*
 * Runs product searches. post picks a path from the request's runtime type and builds params
 * through mountRequestParams. It then POSTs both the params and the whole request, serialized as
 * JSON, through DataRequestService, and getParsedObject turns the raw response into a
 * BuscaResponse. Paging and ordering fields come from BuscaRequest, and each subtype adds its own
 * key. Setting ignoreCache swaps the regular cache strategy for none.
 */
package br.com.zenravio.models.providers;

import android.content.Context;

import br.com.zenravio.models.providers.request.AppRequest;
import br.com.zenravio.models.providers.request.busca.BuscaColecaoRequest;
import br.com.zenravio.models.providers.request.busca.BuscaFabricanteRequest;
import br.com.zenravio.models.providers.request.busca.BuscaLojistaRequest;
import br.com.zenravio.models.providers.request.busca.BuscaQueryRequest;
import br.com.zenravio.models.providers.request.busca.BuscaRequest;
import br.com.zenravio.models.providers.response.BuscaResponse;
import br.com.zenravio.models.services.DataRequest;
import br.com.zenravio.models.services.DataRequestService;
import br.com.zenravio.models.utils.AccessMethod;
import br.com.zenravio.models.utils.CacheStrategy;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;
import br.com.zenravio.models.utils.Constants;
import br.com.zenravio.models.utils.ExtendedRequestParams;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class BuscaProvider extends AbstractProvider {

	// REQUEST KEYS
	private static final String	BUSCA_REQUEST_RPP				= "rpp";
	private static final String	BUSCA_REQUEST_PAGINA			= "pagina";
	private static final String	BUSCA_REQUEST_ORDEM_BUSCA		= "ordem";
	private static final String	BUSCA_REQUEST_QUERY				= "query";
	private static final String	BUSCA_REQUEST_FILTROS			= "filtros";
	private static final String	BUSCA_REQUEST_FABRICANTE_ID		= "fabricanteid";
	private static final String	BUSCA_REQUEST_COLECAO_ID		= "colecaoid";
	private static final String	BUSCA_REQUEST_LOJISTA_ID		= "lojistaid";

	public BuscaProvider(final Context context) {
		super(context);
	}

	@Override
	protected ExtendedRequestParams mountRequestParams(final AppRequest request) {

		ExtendedRequestParams params = new ExtendedRequestParams();

		if (request != null && request instanceof BuscaRequest) {
			BuscaRequest req = ((BuscaRequest) request);

			// Non-positive values fall back to defaults: rpp 0 sends 10 and pagina -1 sends 1,
			// while pagina 3 is sent as 3.
			params.put(BUSCA_REQUEST_RPP, req.getRpp() > 0 ? req.getRpp() : 10);
			params.put(BUSCA_REQUEST_PAGINA, req.getPagina() > 0 ? req.getPagina() : 1);
			// ordem is sent as given, with no null check and no default.
			params.put(BUSCA_REQUEST_ORDEM_BUSCA, req.getOrdem());

			// Subtypes are tested in this order and only one branch runs; a BuscaRequest that
			// matches none of them sends just rpp, pagina and ordem.
			if (request instanceof BuscaQueryRequest) {
				BuscaQueryRequest queryReq = (BuscaQueryRequest) request;

				// Query and filtros are optional; a null or empty value leaves its key out.
				if (queryReq.getQuery() != null && !queryReq.getQuery().isEmpty()) {
					params.add(BUSCA_REQUEST_QUERY, queryReq.getQuery());
				}

				if (queryReq.getFiltros() != null && !queryReq.getFiltros().isEmpty()) {
					params.put(BUSCA_REQUEST_FILTROS, queryReq.getFiltros());
				}

			}
			else if (request instanceof BuscaFabricanteRequest) {
				params.add(BUSCA_REQUEST_FABRICANTE_ID, ((BuscaFabricanteRequest) request).getFabricanteId());
			}
			else if (request instanceof BuscaLojistaRequest) {
				params.add(BUSCA_REQUEST_LOJISTA_ID, ((BuscaLojistaRequest) request).getLojistaId());
			}
			else if (request instanceof BuscaColecaoRequest) {
				params.add(BUSCA_REQUEST_COLECAO_ID, ((BuscaColecaoRequest) request).getColecaoId());
			}
		}

		return params;
	}

	@Override
	protected CacheStrategy getCacheStrategy() {
		return CacheStrategy.CACHE_STRATEGY_REGULAR;
	}

	@Override
	protected BuscaResponse parseJsonToObject(final Object response) {
		return new Gson().fromJson(response.toString(), BuscaResponse.class);

	}

	public BuscaResponse getParsedObject(final Object response) {
		return parseJsonToObject(response);
	}

	public void post(final BuscaRequest request, final boolean ignoreCache, final CommonJsonHttpResponseHandler.ResourceParserHandler handler) {

		String path = "/busca";

		// A query search puts the platform id in the URL itself, giving "/busca?plataformaid="
		// followed by Constants.ANDROID_PLATFORM_ID; the key name comes from BannerProvider.
		if (request instanceof BuscaQueryRequest)
			path = String.format("%s?%s=%s", path, BannerProvider.BANNER_PLATAFORMAID, Constants.ANDROID_PLATFORM_ID);
		else {
			// If the request matches none of the three types, subpath stays empty and the path
			// becomes "/busca/" with a trailing slash.
			String subpath = "";

			if (request instanceof BuscaLojistaRequest)
				subpath = "lojista";
			else if (request instanceof BuscaFabricanteRequest)
				subpath = "fabricante";
			else if (request instanceof BuscaColecaoRequest)
				subpath = "colecao";

			path = String.format("%s/%s", path, subpath);
		}

		DataRequest dataRequest = new DataRequest(mountRequestParams(request), (ignoreCache ? CacheStrategy.CACHE_STRATEGY_NONE : getCacheStrategy()), 300, AccessMethod.POST, path, 30000,
				false);

		try {

			// The JSON body holds every field of the request, nulls included, so it can carry
			// fields that mountRequestParams left out, such as an empty query.
			DataRequestService.getInstance().makeRequest(mContext, dataRequest, new JSONObject(new GsonBuilder().serializeNulls().create().toJson(request)), handler);

		} catch (JSONException e) {
			// On a JSONException nothing is sent and the handler is never called.
			e.printStackTrace();
		}

	}
}
