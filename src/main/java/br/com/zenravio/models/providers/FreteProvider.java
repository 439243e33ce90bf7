/*
 * Requests shipping costs in three ways: one SKU from one seller, one SKU across several sellers,
 * or the whole cart. Each reply is parsed into its own response type. Every call takes its
 * parameters from mountRequestParams, uses no caching and sends no body, and hands its DataRequest
 * to DataRequestService with the caller's handler. The caller must choose the parse method that
 * matches the call it made: a single FreteResponse, an array of them, or a CarrinhoResponse.
 */
package br.com.zenravio.models.providers;

import android.content.Context;

import br.com.zenravio.models.providers.request.AppRequest;
import br.com.zenravio.models.providers.request.FreteCartRequest;
import br.com.zenravio.models.providers.request.FreteRequest;
import br.com.zenravio.models.providers.request.FretesRequest;
import br.com.zenravio.models.providers.response.CarrinhoResponse;
import br.com.zenravio.models.providers.response.FreteResponse;
import br.com.zenravio.models.services.DataRequest;
import br.com.zenravio.models.services.DataRequestService;
import br.com.zenravio.models.utils.AccessMethod;
import br.com.zenravio.models.utils.CacheStrategy;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;
import br.com.zenravio.models.utils.ExtendedRequestParams;

import com.google.gson.Gson;

/**
 * Provider para obtenção dos valores de frete de um ou mais produto.
 */
public class FreteProvider extends AbstractProvider {
	
	/**
	 * lojistaid goes with the single-seller lookup and lojistasid with the multi-seller one; sku
	 * and cep are used by both.
	 */
	private static final String FRETE_SKU = "sku";
	private static final String FRETE_LOJISTA_ID = "lojistaid";
	private static final String FRETE_LOJISTAS_ID = "lojistasid";
	private static final String FRETE_CEP = "cep";

	public FreteProvider(Context context) {
		super(context);
	}

	public void getOne(FreteRequest request, CommonJsonHttpResponseHandler.ResourceParserHandler handler)
	{
		DataRequest dataRequest = new DataRequest(
				mountRequestParams(request), 
				getCacheStrategy(), 
				0, 
				AccessMethod.GET, 
				"/produto/frete",
				30000,
				false);

		DataRequestService.getInstance().makeRequest(mContext, dataRequest, null, handler);
	}

	public void getAll(FretesRequest request, CommonJsonHttpResponseHandler.ResourceParserHandler handler)
	{
		DataRequest dataRequest = new DataRequest(
				mountRequestParams(request), 
				getCacheStrategy(), 
				0, 
				AccessMethod.GET, 
				"/produto/fretes",
				30000,
				false);

		DataRequestService.getInstance().makeRequest(mContext, dataRequest, null, handler);
	}

	public void postCartFrete(FreteCartRequest request, CommonJsonHttpResponseHandler.ResourceParserHandler handler)
	{
		// This POST has a null body, so the CEP parameter is all the request carries. Unlike the
		// two product lookups, it is flagged as user data.
		DataRequest dataRequest = new DataRequest(
				mountRequestParams(request), 
				getCacheStrategy(), 
				0, 
				AccessMethod.POST, 
				"/carrinho/calculofrete",
				30000,
				true);

		DataRequestService.getInstance().makeRequest(mContext, dataRequest, null, handler);
	}

	@Override
	protected ExtendedRequestParams mountRequestParams(AppRequest request) {
		ExtendedRequestParams params = new ExtendedRequestParams();
		// Each request type maps to its own key set. A null or unmatched request yields empty
		// params, not null.
		if (request != null && request instanceof FreteRequest)
		{
			FreteRequest freteRequest = (FreteRequest) request;
			
			params.put(FRETE_SKU, freteRequest.getSku());
			params.put(FRETE_LOJISTA_ID, freteRequest.getLojistaid());
			params.put(FRETE_CEP, freteRequest.getCep());
		}
		else if (request != null && request instanceof FretesRequest)
		{
			FretesRequest freteRequest = (FretesRequest) request;
			
			params.put(FRETE_SKU, freteRequest.getSku());
			params.put(FRETE_LOJISTAS_ID, freteRequest.getLojistasid());
			params.put(FRETE_CEP, freteRequest.getCep());
		}
		else if (request  != null && request instanceof FreteCartRequest)
		{
			FreteCartRequest freteRequest = (FreteCartRequest) request;
			
			params.put(FRETE_CEP, freteRequest.getCep());
		}
		
		return params;
	}

	@Override
	protected FreteResponse parseJsonToObject(Object json) {
		// json must be non-null because its string form is what Gson reads.
		return new Gson().fromJson(json.toString(), FreteResponse.class);
	}
	
	@Override
	protected CacheStrategy getCacheStrategy() {
		return CacheStrategy.CACHE_STRATEGY_NONE;
	}
	
	public FreteResponse getFreteResponseParsedObject(Object resource) {
		return parseJsonToObject(resource);
	}
	
	public FreteResponse[] getFretesResponseParsedObject(Object resource) {
		// The reply to getAll is expected as a JSON array of FreteResponse.
		return new Gson().fromJson(resource.toString(), FreteResponse[].class);
	}
	
	public CarrinhoResponse getFreteCartResponseParsedObject(Object object){
		// The cart call's reply is parsed as a CarrinhoResponse rather than a FreteResponse.
		return new Gson().fromJson(object.toString(), CarrinhoResponse.class);
	}

}
