/*
 * Fetches FAQ questions, either for one category or by a text query, and parses the JSON array
 * reply into FAQPerguntasResponse objects. get sends a GET with no caching through
 * DataRequestService, and the caller later passes the handler's resource to getParsedObject.
 */
package br.com.zenravio.models.providers;

import android.content.Context;

import br.com.zenravio.models.providers.request.AppRequest;
import br.com.zenravio.models.providers.request.FAQPerguntasRequest;
import br.com.zenravio.models.providers.response.FAQPerguntasResponse;
import br.com.zenravio.models.services.DataRequest;
import br.com.zenravio.models.services.DataRequestService;
import br.com.zenravio.models.utils.AccessMethod;
import br.com.zenravio.models.utils.CacheStrategy;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;
import br.com.zenravio.models.utils.Constants;
import br.com.zenravio.models.utils.ExtendedRequestParams;

import com.google.gson.Gson;

public class FAQPerguntasProvider extends AbstractProvider {
	
	// Parâmetros de request
	public static final String FAQ_PERGUNTAS_FAQCATEGORIAID = "faqcategoriaid";
	public static final String FAQ_PERGUNTAS_QUERY = "query";
	public static final String FAQ_PERGUNTAS_PLATAFORMAID = "plataformaid";

	public FAQPerguntasProvider(Context context) {
		super(context);
	}

	public FAQPerguntasResponse[] getParsedObject(Object resource) {
		return parseJsonToObject(resource);
	}

	public void get(FAQPerguntasRequest request, CommonJsonHttpResponseHandler.ResourceParserHandler handler)
	{
		DataRequest dataRequest = new DataRequest(
				mountRequestParams(request), 
				CacheStrategy.CACHE_STRATEGY_NONE, 
				3600, 
				AccessMethod.GET, 
				"/atendimento/faqperguntas",
				30000,
				false);

		DataRequestService.getInstance().makeRequest(mContext, dataRequest, null, handler);
	}

	@Override
	protected ExtendedRequestParams mountRequestParams(AppRequest request) {
		// Params are null unless the request is a FAQPerguntasRequest; for such a request
		// plataformaid is always sent.
		ExtendedRequestParams params = null;

		if (request!= null && request instanceof FAQPerguntasRequest)
		{
			params = new ExtendedRequestParams();
			params.put(FAQPerguntasProvider.FAQ_PERGUNTAS_PLATAFORMAID, Constants.ANDROID_PLATFORM_ID);
			FAQPerguntasRequest faqRequest = (FAQPerguntasRequest) request;
			// The category id takes precedence over the query. With both set, only faqcategoriaid
			// is sent; with both null or empty, only plataformaid goes out.
			if (faqRequest.getFaqcategoriaid() != null && !faqRequest.getFaqcategoriaid().isEmpty())
			{
				params.put(FAQPerguntasProvider.FAQ_PERGUNTAS_FAQCATEGORIAID, faqRequest.getFaqcategoriaid());
			}
			else if (faqRequest.getQuery() != null && !faqRequest.getQuery().isEmpty())
			{
				params.put(FAQPerguntasProvider.FAQ_PERGUNTAS_QUERY, faqRequest.getQuery());
			}
		}
		return params;
	}

	@Override
	protected FAQPerguntasResponse[] parseJsonToObject(Object json) {
		// The reply must be a JSON array, and json must be non-null.
		return new Gson().fromJson(json.toString(), FAQPerguntasResponse[].class);
	}

}
