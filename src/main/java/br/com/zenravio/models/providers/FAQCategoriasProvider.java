/*
 * Fetches FAQ categories page by page and parses the reply, a JSON array, into
 * FAQCategoriasResponse objects. get builds its query with mountRequestParams and hands it to
 * DataRequestService along with the caller's handler. The handler's resource is then passed to
 * getParsedObject.
 */
package br.com.zenravio.models.providers;

import android.content.Context;

import br.com.zenravio.models.providers.request.AppRequest;
import br.com.zenravio.models.providers.request.FAQCategoriasRequest;
import br.com.zenravio.models.providers.request.PagedRequest;
import br.com.zenravio.models.providers.response.FAQCategoriasResponse;
import br.com.zenravio.models.services.DataRequest;
import br.com.zenravio.models.services.DataRequestService;
import br.com.zenravio.models.utils.AccessMethod;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;
import br.com.zenravio.models.utils.ExtendedRequestParams;

import com.google.gson.Gson;

/**
 * Provider de categorias do FAQ vindas do servidor.
 */
public class FAQCategoriasProvider extends AbstractProvider {
	
	// Parâmetros de request
	public static final String FAQ_CATEGORIAS_ID = "faqcategoriaid";
	public static final String FAQ_CATEGORIAS_NOME = "nome";

	public FAQCategoriasProvider(Context context) {
		super(context);
	}

	public FAQCategoriasResponse[] getParsedObject(Object resource) {
		return parseJsonToObject(resource);
	}

	public void get(FAQCategoriasRequest request, CommonJsonHttpResponseHandler.ResourceParserHandler handler)
	{
		DataRequest dataRequest = new DataRequest(
				mountRequestParams(request), 
				getCacheStrategy(), 
				3600, 
				AccessMethod.GET, 
				"/atendimento/faqcategorias",
				30000,
				false);

		DataRequestService.getInstance().makeRequest(mContext, dataRequest, null, handler);
	}

	@Override
	protected ExtendedRequestParams mountRequestParams(AppRequest request) {
		// Params stay null unless the request is a FAQCategoriasRequest, so any other input sends
		// no query parameters at all.
		ExtendedRequestParams params = null;
		
		if (request!= null && request instanceof FAQCategoriasRequest)
		{
			params = new ExtendedRequestParams();
			
			FAQCategoriasRequest faqRequest = (FAQCategoriasRequest) request;
			
			// This cast succeeds only if FAQCategoriasRequest is a PagedRequest at runtime;
			// otherwise it throws ClassCastException.
			PagedRequest pagedRequest = (PagedRequest) request;
			
			// rpp is always sent, but pagina only when above 0. For example, rpp 20 with pagina 0
			// gives just rpp=20, while pagina 2 adds pagina=2.
			params.put("rpp", faqRequest.getRpp());
			if (pagedRequest.getPagina() > 0){
				params.put("pagina", faqRequest.getPagina());
			}
		}
		return params;
	}

	@Override
	protected FAQCategoriasResponse[] parseJsonToObject(Object json) {
		// The reply must be a JSON array, and json must be non-null because toString() is called
		// on it.
		return new Gson().fromJson(json.toString(), FAQCategoriasResponse[].class);
	}

}
