/*
 * Sends shopping-cart calls through the shared DataRequestService singleton and turns the JSON
 * replies into CarrinhoResponse objects. Each public method builds a DataRequest from
 * mountRequestParams (here always an empty parameter set) and getCacheStrategy (always none). It
 * then hands that request to makeRequest along with the caller's callback, and for the POST calls
 * also a JSON body that Gson builds from the request object. Results arrive asynchronously in the
 * callback, and the received payload can be passed back to getParsedObject to get a typed object.
 * The two add methods also take an int state that picks one of three branches; one branch changes
 * a flag on the request before sending.
 */
package br.com.zenravio.models.providers;

import android.content.Context;

import br.com.zenravio.models.providers.request.AppRequest;
import br.com.zenravio.models.providers.request.carrinho.CarrinhoADDRequest;
import br.com.zenravio.models.providers.request.carrinho.CarrinhoADDWithWarrantyRequest;
import br.com.zenravio.models.providers.request.carrinho.CarrinhoDELETERequest;
import br.com.zenravio.models.providers.request.carrinho.CarrinhoRequest;
import br.com.zenravio.models.providers.request.carrinho.CarrinhoUpdateQTDRequest;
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

public class CarrinhoProvider extends AbstractProvider {

    /**
     * State codes for the state argument of add and addWithWarranty. They are private, so callers
     * outside this class pass the raw values 0, 1 or 2. Any other value matches no case in the
     * switch, and nothing is sent.
     */
    private static final int STATE_NO_LOGIN_NO_CARTTOKEN = 0;
    private static final int STATE_NO_LOGIN_HAS_CARTTOKEN = 1;
    private static final int STATE_HAS_LOGIN = 2;
    public CarrinhoProvider(Context context) { super(context); }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ExtendedRequestParams mountRequestParams(AppRequest param) {
        // The argument is never read: cart data travels in the JSON body that each method builds,
        // so this set stays empty for every call.
        ExtendedRequestParams requestParams = new ExtendedRequestParams();
        return requestParams;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected CacheStrategy getCacheStrategy() {
        // Cart calls use no caching strategy, so every call is meant to reach the server.
        return CacheStrategy.CACHE_STRATEGY_NONE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected CarrinhoResponse parseJsonToObject(Object resource) {
        // Parses resource.toString() as JSON into a CarrinhoResponse. A null resource throws
        // NullPointerException before Gson runs.
        Gson gson = new Gson();
        return gson.fromJson(resource.toString(), CarrinhoResponse.class);
    }

    /**
     * Public entry to the protected parser, so a callback holding the raw payload can turn it into
     * a CarrinhoResponse.
     */
    public CarrinhoResponse getParsedObject(Object object) {
        return parseJsonToObject(object);
    }

    /**
     * Listar produtos do carrinho
     * GET: /carrinho
     *
     * @param ignoreCache
     * @param callback
     */
    public void list(final boolean ignoreCache, CommonJsonHttpResponseHandler.ResourceParserHandler callback) {
        // Built only so it can be passed to mountRequestParams, which ignores it. The GET below
        // sends a null body.
        CarrinhoRequest params = new CarrinhoRequest();

        // Save the endpoint
        final String endpoint = "/carrinho";

        final DataRequest dataRequest = new DataRequest(mountRequestParams(params),
                getCacheStrategy(),
                0,
                AccessMethod.GET,
                endpoint,
                30000,
                true);

        // Async request
        DataRequestService.getInstance().makeRequest(mContext, dataRequest, null, callback);
    }

    /**
     * Remover um item do carrinho
     * POST: /carrinho/removeproduto
     *
     * @param params
     * @param ignoreCache
     * @param callback
     */
    public void delete(CarrinhoDELETERequest params, final boolean ignoreCache,
            CommonJsonHttpResponseHandler.ResourceParserHandler callback) {
        // Save the endpoint
        final String endpoint = "/carrinho/removeproduto";
        // The request is built before serialization, so a failed JSON conversion below still
        // leaves it constructed but unsent.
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
            // serializeNulls writes null fields as explicit JSON nulls instead of dropping them.
            // The Gson string is then re-parsed into a JSONObject for the body. If that throws
            // JSONException, only a stack trace is printed: makeRequest is skipped and the
            // callback is never called.
            JSONObject jsonObject = new JSONObject(new GsonBuilder()
                    .serializeNulls()
                    .create().toJson(params));
            DataRequestService.getInstance().makeRequest(mContext, dataRequest, jsonObject, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * alterar quantidade do produto do carrinho
     * POST: /carrinho/alteraquantidade
     *
     * @param params
     * @param ignoreCache
     * @param callback
     */
    public void updateQty(CarrinhoUpdateQTDRequest params, final boolean ignoreCache,
            CommonJsonHttpResponseHandler.ResourceParserHandler callback) {
        // Save the endpoint
        final String endpoint = "/carrinho/alteraquantidade";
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
            // Same body-building path as delete: null fields are kept. A JSONException means no
            // request and no callback.
            JSONObject jsonObject = new JSONObject(new GsonBuilder()
                    .serializeNulls()
                    .create().toJson(params));
            DataRequestService.getInstance().makeRequest(mContext, dataRequest, jsonObject, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void add(CarrinhoADDRequest params, final boolean ignoreCache,
            CommonJsonHttpResponseHandler.ResourceParserHandler callback, int state){

        // The instanceof test is true for any non-null params. A null params leaves endpoint null,
        // because instanceof is false for null.
        String endpoint = null;
        if (params instanceof CarrinhoADDRequest) {
            endpoint = "/carrinho/incluiproduto";
        }

        final DataRequest dataRequest = new DataRequest(mountRequestParams(params),
                getCacheStrategy(),
                0,
                AccessMethod.POST,
                endpoint,
                30000,
                true
        );

        // Each branch serializes params the same way. The branches differ only in whether
        // setUserData(false) runs before the request goes out.
        switch (state) {
            case STATE_HAS_LOGIN:
                // Async request
                try {
                    JSONObject jsonObject = new JSONObject(new GsonBuilder()
                            .serializeNulls()
                            .create().toJson(params));
                    DataRequestService.getInstance().makeRequest(mContext, dataRequest, jsonObject, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case STATE_NO_LOGIN_NO_CARTTOKEN:
                try {
                    // Runs before makeRequest so the service sees the changed flag. This branch is
                    // the only one that touches it.
                    dataRequest.setUserData(false);
                    JSONObject jsonObject = new JSONObject(new GsonBuilder()
                            .serializeNulls()
                            .create().toJson(params));
                    DataRequestService.getInstance().makeRequest(mContext, dataRequest, jsonObject, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Sends exactly as STATE_HAS_LOGIN does, with the request's flag left as the
            // constructor set it.
            case STATE_NO_LOGIN_HAS_CARTTOKEN:
                try {
                    JSONObject jsonObject = new JSONObject(new GsonBuilder()
                            .serializeNulls()
                            .create().toJson(params));
                    DataRequestService.getInstance().makeRequest(mContext, dataRequest, jsonObject, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

    }


    /**
     * Mirrors add step for step, posting to the same /carrinho/incluiproduto endpoint. The
     * difference is that the warranty request object is what gets serialized into the body.
     */
    public void addWithWarranty(CarrinhoADDWithWarrantyRequest params, final boolean ignoreCache,
            CommonJsonHttpResponseHandler.ResourceParserHandler callback, int state){

        String endpoint = null;
        // As in add, only a null params fails this test, which leaves endpoint null.
        if (params instanceof CarrinhoADDWithWarrantyRequest) {
            endpoint = "/carrinho/incluiproduto";
        }

        final DataRequest dataRequest = new DataRequest(mountRequestParams(params),
                getCacheStrategy(),
                0,
                AccessMethod.POST,
                endpoint,
                30000,
                true
        );

        switch (state) {
            case STATE_HAS_LOGIN:
                // Async request
                try {
                    JSONObject jsonObject = new JSONObject(new GsonBuilder()
                            .serializeNulls()
                            .create().toJson(params));
                    DataRequestService.getInstance().makeRequest(mContext, dataRequest, jsonObject, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case STATE_NO_LOGIN_NO_CARTTOKEN:
                try {
                    // Same rule as in add: the flag changes only in the state with neither login
                    // nor cart token, and only before the request is sent.
                    dataRequest.setUserData(false);
                    JSONObject jsonObject = new JSONObject(new GsonBuilder()
                            .serializeNulls()
                            .create().toJson(params));
                    DataRequestService.getInstance().makeRequest(mContext, dataRequest, jsonObject, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case STATE_NO_LOGIN_HAS_CARTTOKEN:
                try {
                    JSONObject jsonObject = new JSONObject(new GsonBuilder()
                            .serializeNulls()
                            .create().toJson(params));
                    DataRequestService.getInstance().makeRequest(mContext, dataRequest, jsonObject, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

    }
}
