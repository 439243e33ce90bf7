/*
 * Fetches a paged list of suppliers and parses the reply into a single FornecedorResponse. get
 * turns a FornecedorRequest into rpp and pagina parameters and passes them, with the caller's
 * handler, to DataRequestService. getParsedObject then converts the handler's resource.
 */
package br.com.zenravio.models.providers;

import android.content.Context;

import br.com.zenravio.models.providers.request.AppRequest;
import br.com.zenravio.models.providers.request.FornecedorRequest;
import br.com.zenravio.models.providers.response.FornecedorResponse;
import br.com.zenravio.models.services.DataRequest;
import br.com.zenravio.models.services.DataRequestService;
import br.com.zenravio.models.utils.AccessMethod;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;
import br.com.zenravio.models.utils.ExtendedRequestParams;

import com.google.gson.GsonBuilder;

public class FornecedorProvider extends AbstractProvider {

	// Parâmetros de request
	private static final String FORNECEDOR_REQUEST_RPP = "rpp";
	private static final String FORNECEDOR_REQUEST_PAGINA = "pagina";

	public FornecedorProvider(Context context) {
		super(context);
	}

	// Método utilizado para parsear o objeto
	public FornecedorResponse getParsedObject(Object resource) {
		return parseJsonToObject(resource);
	}
    
	public void get(FornecedorRequest request, CommonJsonHttpResponseHandler.ResourceParserHandler handler)
	{
		DataRequest dataRequest = new DataRequest(
				mountRequestParams(request), 
				getCacheStrategy(), 
				3600, 
				AccessMethod.GET, 
				"/atendimento/fornecedores",
				30000,
				false);
		
		DataRequestService.getInstance().makeRequest(mContext, dataRequest, null, handler);
	}

	@Override
	protected ExtendedRequestParams mountRequestParams(AppRequest request) {
		// Params start empty and are never null, so a null request or any other request type sends
		// no parameters.
		ExtendedRequestParams params = new ExtendedRequestParams();

		if (request != null && request instanceof FornecedorRequest)
		{
			FornecedorRequest fornecedorRequest = (FornecedorRequest) request;
			// Values are added as strings. rpp is always sent and pagina only when positive: rpp
			// 10 with pagina 0 sends rpp=10, and pagina 3 adds pagina=3.
			params.add(FORNECEDOR_REQUEST_RPP, Integer.toString(fornecedorRequest.getRpp()));
			if (fornecedorRequest.getPagina() > 0) {
				params.add(FORNECEDOR_REQUEST_PAGINA, Integer.toString(fornecedorRequest.getPagina()));
			}
		}
		return params;
	}

	@Override
	protected FornecedorResponse parseJsonToObject(Object json) {
		// Expects a JSON object, not an array, and json must be non-null.
		return new GsonBuilder().serializeNulls().create().fromJson(json.toString(), FornecedorResponse.class);
	}
}
