package br.com.zenravio.models.providers;

import android.content.Context;

import br.com.zenravio.models.providers.request.AppRequest;
import br.com.zenravio.models.providers.request.FavoritoDELETERequest;
import br.com.zenravio.models.providers.request.FavoritoPOSTRequest;
import br.com.zenravio.models.providers.request.PagedRequest;
import br.com.zenravio.models.providers.response.FavoritoPOSTResponse;
import br.com.zenravio.models.providers.response.FavoritosGETResponse;
import br.com.zenravio.models.services.DataRequest;
import br.com.zenravio.models.services.DataRequestService;
import br.com.zenravio.models.utils.AccessMethod;
import br.com.zenravio.models.utils.CacheStrategy;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;
import br.com.zenravio.models.utils.ExtendedRequestParams;

import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provider de favoritos do usuário. 
 * <p>
 * Realiza GET, POST e DELETE dos favoritos. Faz uso do DataRequestService para realizar
 * as requisições remotas. Providers podem usar requests específicos como parâmetros. 
 */
public class FavoritosProvider extends AbstractProvider {
	
	// Parâmetros de request
	private static final String FAVORITOS_REQUEST_RPP = "rpp";
	private static final String FAVORITOS_REQUEST_PAGINA = "pagina";
	private static final String FAVORITO_DELETE_ID = "id";

	/** Provider instantiation */
	public FavoritosProvider(Context context) { 
		super(context);
	}

	/**
	 * Obtem os favoritos do usuário, realizando o request para o servidor, e passando o handler para que ele processe o retorno.
	 * @param handler Handler que deve processar o retorno com os favoritos.
	 */
	public void get(PagedRequest request, CommonJsonHttpResponseHandler.ResourceParserHandler handler) 
	{
		DataRequest dataRequest = new DataRequest(
				mountRequestParams(request), 
				getCacheStrategy(), 
				3600, 
				AccessMethod.GET, 
				"/favoritos",
				30000,
				true);

		DataRequestService.getInstance().makeRequest(mContext, dataRequest, null, handler);
	}
	
	/**
	 * Adiciona um favorito para o usuário, enviando o request para o servidor.
	 * @param request O objeto com o id do favorito.
	 * @param handler Handler que irá processar o resultado.
	 */
	public void post(FavoritoPOSTRequest request, CommonJsonHttpResponseHandler.ResourceParserHandler handler)
	{
		// Uses cache strategy NONE and 0 here, while get() takes getCacheStrategy(), which is
		// OFFLINE, with 3600.
		DataRequest dataRequest = new DataRequest(
				mountRequestParams(request), 
				CacheStrategy.CACHE_STRATEGY_NONE, 
				0, 
				AccessMethod.POST, 
				"/favorito",
				30000,
				true);

		JSONObject postData;
		try {
			// The favorite goes in the JSON body with nulls kept. On JSONException nothing is sent
			// and the handler is not called.
			postData = new JSONObject(new GsonBuilder().serializeNulls().create().toJson(request));
			DataRequestService.getInstance().makeRequest(mContext, dataRequest, postData, handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Remove um favorito do usuário, enviando o request para o servidor.
	 * @param request O objeto com o id do favorito.
	 * @param handler Handler que irá processar o resultado.
	 */
	public void delete(FavoritoDELETERequest request, CommonJsonHttpResponseHandler.ResourceParserHandler handler)
	{
		// The favorite id goes only in the params under "id", and there is no body.
		DataRequest dataRequest = new DataRequest(
				mountRequestParams(request), 
				CacheStrategy.CACHE_STRATEGY_NONE, 
				0, 
				AccessMethod.DELETE, 
				"/favorito",
				30000,
				true);
		
		DataRequestService.getInstance().makeRequest(mContext, dataRequest, null, handler);
	}

	@Override
	protected ExtendedRequestParams mountRequestParams(AppRequest request) {
		// The PagedRequest check runs first, so a POST or DELETE request type that were also a
		// PagedRequest would take the paging branch. A null or unrecognized request yields empty
		// params.
		ExtendedRequestParams params = new ExtendedRequestParams();
		
		// Se for paged request
		if (request instanceof PagedRequest)
		{
			PagedRequest pagedRequest = (PagedRequest) request;
			// Both rpp and pagina are always sent, even when pagina is 0, unlike the FAQ and
			// supplier providers, which omit pagina below 1.
			params.add(FavoritosProvider.FAVORITOS_REQUEST_RPP, String.valueOf(pagedRequest.getRpp()));
			params.add(FavoritosProvider.FAVORITOS_REQUEST_PAGINA, String.valueOf(pagedRequest.getPagina()));
		}
		// Se for post request, os dados vão no corpo da requisição
		else if (request instanceof FavoritoPOSTRequest)
		{
		}
		// Se for delete request
		else if (request instanceof FavoritoDELETERequest)
		{
			FavoritoDELETERequest deleteRequest = (FavoritoDELETERequest) request;
			params.add(FavoritosProvider.FAVORITO_DELETE_ID, deleteRequest.getFavoritoId());
		}

		return params;
	}

	@Override
	protected FavoritosGETResponse parseJsonToObject(Object json) {
		return new GsonBuilder().serializeNulls().create().fromJson(json.toString(), FavoritosGETResponse.class);
	}
	
	/**
	 * Retorna os favoritos em um objeto já parseado, para ser usado em outras classes
	 * @param resource
	 * @return
	 */
	public FavoritosGETResponse getParsedObject(Object resource) {
		return parseJsonToObject(resource);
	}
	
	public String getParsedId(Object resource) {
		// Reads the id as a FavoritoPOSTResponse, so this fits the result of post(), not get(). A
		// null resource throws NullPointerException.
		FavoritoPOSTResponse response = new GsonBuilder().serializeNulls().create().fromJson(resource.toString(), FavoritoPOSTResponse.class);
		return response.getFavoritoId();
	}
	
	@Override
	protected CacheStrategy getCacheStrategy() {
		return CacheStrategy.CACHE_STRATEGY_OFFLINE;
	}
}
