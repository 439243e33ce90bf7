/*
 * Builds and sends the price lookup for products. get turns a PrecoRequest into query parameters
 * through mountRequestParams, wraps them in an uncached GET DataRequest for "/produto/precos" and
 * hands it to the shared DataRequestService along with the caller's handler. The handler's raw
 * response can then be turned into an array of PrecoResponse through getParsedObject, which
 * delegates to the Gson parse. Product ids take precedence over SKUs, so at most one of the two
 * identifier lists is sent.
 */
package br.com.zenravio.models.providers;

import android.content.Context;

import br.com.zenravio.models.providers.request.AppRequest;
import br.com.zenravio.models.providers.request.PrecoRequest;
import br.com.zenravio.models.providers.response.PrecoResponse;
import br.com.zenravio.models.services.DataRequest;
import br.com.zenravio.models.services.DataRequestService;
import br.com.zenravio.models.utils.AccessMethod;
import br.com.zenravio.models.utils.CacheStrategy;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;
import br.com.zenravio.models.utils.ExtendedRequestParams;

import com.google.gson.Gson;

public class PrecoProvider extends AbstractProvider {

    private static final String PRECO_SKUS = "skus[]";
    private static final String PRECO_PRODUTOS_ID = "produtoids";
    private static final String PRECO_MARKETPLACE_FLAG = "marketplace";

    public PrecoProvider(Context ctx) {
        super(ctx);
    }

    @Override
    protected ExtendedRequestParams mountRequestParams(AppRequest request) {
        ExtendedRequestParams params = new ExtendedRequestParams();
        // A null argument or one that is not a PrecoRequest yields an empty parameter set, never
        // null.
        if (request != null && request instanceof PrecoRequest) {
            PrecoRequest precoRequest = (PrecoRequest) request;
            // Product ids win: when that list is non-null and non-empty, SKUs are ignored even if
            // set. SKUs are sent only when ids are absent or empty, and with neither set the
            // request carries only the marketplace flag.
            if(precoRequest.getProdutoids() != null && !precoRequest.getProdutoids().isEmpty())
                params.put(PRECO_PRODUTOS_ID, precoRequest.getProdutoids());
            else{
                if(precoRequest.getSkus() != null && !precoRequest.getSkus().isEmpty())
                    params.put(PRECO_SKUS, precoRequest.getSkus());
            }
            // The marketplace flag is added for every PrecoRequest, whichever identifier list was
            // sent.
            params.put(PRECO_MARKETPLACE_FLAG, precoRequest.getMarketPlace());
        }
        return params;
    }

    @Override
    protected PrecoResponse[] parseJsonToObject(Object response) {
        // The response's string form must be a JSON array; a null response throws
        // NullPointerException before Gson runs.
        return new Gson().fromJson(response.toString(), PrecoResponse[].class);
    }

    public PrecoResponse[] getParsedObject(Object response) {
        return parseJsonToObject(response);
    }

    public void get(PrecoRequest request, CommonJsonHttpResponseHandler.ResourceParserHandler responseHandler) {
        // No caching and a zero expiration, so every call goes through to the request service.
        DataRequest dataRequest = new DataRequest(mountRequestParams(request), CacheStrategy.CACHE_STRATEGY_NONE, 0, AccessMethod.GET, "/produto/precos", 3000, false);
        DataRequestService.getInstance().makeRequest(mContext, dataRequest, null, responseHandler);
    }
}
