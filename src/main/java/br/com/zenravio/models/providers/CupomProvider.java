/*
 * Adds or removes a discount coupon on the cart. Both calls post to cart endpoints through
 * DataRequestService, and the reply is read as a CarrinhoResponse, the same type CarrinhoProvider
 * parses. add serializes the CupomADDRequest into the JSON body. delete posts an empty parameter
 * set with no body.
 */
package br.com.zenravio.models.providers;

import android.content.Context;

import br.com.zenravio.models.providers.request.AppRequest;
import br.com.zenravio.models.providers.request.CupomADDRequest;
import br.com.zenravio.models.providers.response.CarrinhoResponse;
import br.com.zenravio.models.services.DataRequest;
import br.com.zenravio.models.services.DataRequestService;
import br.com.zenravio.models.utils.AccessMethod;
import br.com.zenravio.models.utils.CacheStrategy;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;
import br.com.zenravio.models.utils.ExtendedRequestParams;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class CupomProvider extends AbstractProvider {

    public CupomProvider(Context context) { super(context); }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ExtendedRequestParams mountRequestParams(AppRequest param) {
        ExtendedRequestParams requestParams = new ExtendedRequestParams();
        // The argument is ignored: coupon data goes in the JSON body built in add.
        return requestParams;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected CacheStrategy getCacheStrategy() {
        return CacheStrategy.CACHE_STRATEGY_NONE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected CarrinhoResponse parseJsonToObject(Object resource) {
        Gson gson = new Gson();
        // The coupon endpoints reply with a cart, so the payload is parsed into CarrinhoResponse.
        return gson.fromJson(resource.toString(), CarrinhoResponse.class);
    }

    public CarrinhoResponse getParsedObject(Object object) {
        // Public route for callbacks to parse the cart returned after a coupon change.
        return parseJsonToObject(object);
    }


    /**
     * Incluir cupom
     * POST: /carrinho/incluicupom
     *
     * @param params
     * @param ignoreCache
     * @param callback
     */
    public void add(CupomADDRequest params, final boolean ignoreCache,
            CommonJsonHttpResponseHandler.ResourceParserHandler callback) {
        // Only a null params fails the instanceof test, which leaves endpoint null.
        String endpoint = null;
        if (params instanceof CupomADDRequest) {
            endpoint = "/carrinho/incluicupom";
        }
        final DataRequest dataRequest = new DataRequest(mountRequestParams(params),
                getCacheStrategy(),
                0,
                AccessMethod.POST,
                endpoint,
                30000,
                true
        );

        // Async request
        try {
            // null fields are serialized explicitly. A JSONException prints a stack trace and
            // skips makeRequest, so the callback is never called.
            JSONObject jsonObject = new JSONObject(new GsonBuilder()
                    .serializeNulls()
                    .create().toJson(params));
            DataRequestService.getInstance().makeRequest(mContext, dataRequest, jsonObject, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Excluir cupom
     * POST: /carrinho/excluicupom
     *
     * @param callback
     */
    public void delete(CommonJsonHttpResponseHandler.ResourceParserHandler callback) {
        // Save the endpoint
        final String endpoint = "/carrinho/excluicupom";
        // Passes CACHE_STRATEGY_NONE directly, the same value getCacheStrategy returns. Only one
        // coupon is handled, so no identifier is sent.
        final DataRequest dataRequest = new DataRequest(new ExtendedRequestParams(),
                CacheStrategy.CACHE_STRATEGY_NONE,
                0,
                AccessMethod.POST,
                endpoint,
                30000,
                true
        );

        // Async request
        DataRequestService.getInstance().makeRequest(mContext, dataRequest, null, callback);
    }
}
