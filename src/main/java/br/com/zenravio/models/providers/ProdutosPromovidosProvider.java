/*
 * Fetches the promoted products list. get builds parameters holding the Android platform id,
 * issues a locally cached GET to "/produto/promovidos" and passes the result to the caller's
 * handler. getParsedObject turns the raw response into a ProdutosPromovidosResponse with Gson.
 */
package br.com.zenravio.models.providers;

import android.content.Context;

import br.com.zenravio.models.providers.request.AppRequest;
import br.com.zenravio.models.providers.request.ProdutosPromovidosRequest;
import br.com.zenravio.models.providers.response.ProdutosPromovidosResponse;
import br.com.zenravio.models.services.DataRequest;
import br.com.zenravio.models.services.DataRequestService;
import br.com.zenravio.models.utils.AccessMethod;
import br.com.zenravio.models.utils.CacheStrategy;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;
import br.com.zenravio.models.utils.Constants;
import br.com.zenravio.models.utils.ExtendedRequestParams;

import com.google.gson.Gson;

public class ProdutosPromovidosProvider extends AbstractProvider {

    public static final String BANNER_PLATAFORMAID = "plataformaid";

    public ProdutosPromovidosProvider(Context ctx) {
        super(ctx);
    }

    @Override
    protected ExtendedRequestParams mountRequestParams(AppRequest request) {
        // Unlike the other providers here, parameters start as null. A null request or one of
        // another type therefore passes null params into the DataRequest, and only a
        // ProdutosPromovidosRequest gets the platform id.
        ExtendedRequestParams params = null;
        if (request != null && request instanceof ProdutosPromovidosRequest) {
            params = new ExtendedRequestParams();
            params.put(BANNER_PLATAFORMAID, Constants.ANDROID_PLATFORM_ID);
        }
        return params;
    }

    @Override
    protected ProdutosPromovidosResponse parseJsonToObject(Object response) {
        // Parses the response's string form as one JSON object; a null response throws
        // NullPointerException.
        return new Gson().fromJson(response.toString(), ProdutosPromovidosResponse.class);
    }

    public ProdutosPromovidosResponse getParsedObject(Object response) {
        return parseJsonToObject(response);
    }

    public void get(ProdutosPromovidosRequest request, CommonJsonHttpResponseHandler.ResourceParserHandler responseHandler) {
        // Local caching with a 3600 expiration, as for product details. The seventh argument is
        // 30000, where the price and detail lookups pass 3000.
        DataRequest dataRequest = new DataRequest(mountRequestParams(request), CacheStrategy.CACHE_STRATEGY_LOCAL, 3600, AccessMethod.GET, "/produto/promovidos", 30000, false);
        DataRequestService.getInstance().makeRequest(mContext, dataRequest, null, responseHandler);
    }
}
