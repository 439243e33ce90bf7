/*
 * Reads and updates the user's notification settings at /notificationsettings. updateSettings
 * sends the two flags as string parameters built by mountRequestParams, with no JSON body.
 * getSettings sends a GET with an empty parameter set. Replies become
 * ConfiguracoesDeNotificacoesResponse only through parseConfiguracoesResponse, because
 * parseJsonToObject here returns null.
 */
package br.com.zenravio.models.providers;

import android.content.Context;

import br.com.zenravio.models.providers.request.AppRequest;
import br.com.zenravio.models.providers.request.ConfiguracoesDeNotificacoesRequest;
import br.com.zenravio.models.providers.response.ConfiguracoesDeNotificacoesResponse;
import br.com.zenravio.models.services.DataRequest;
import br.com.zenravio.models.services.DataRequestService;
import br.com.zenravio.models.utils.AccessMethod;
import br.com.zenravio.models.utils.CacheStrategy;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;
import br.com.zenravio.models.utils.ExtendedRequestParams;

import com.google.gson.Gson;

public class ConfiguracoesDeNotificacoesProvider extends AbstractProvider {

    /**
     * Parameter keys for the two switches that updateSettings sends.
     */
    private static final String IS_DESEJOS_ENABLED = "isdesejosenabled";
    private static final String IS_PEDIDO_ENABLED = "ispedidoenabled";

    public ConfiguracoesDeNotificacoesProvider(Context context) {
        super(context);
    }

    @Override
    protected ExtendedRequestParams mountRequestParams(AppRequest parameter) {
        ExtendedRequestParams requestParams = new ExtendedRequestParams();

        // Only a ConfiguracoesDeNotificacoesRequest adds the keys; anything else, or null, yields
        // an empty set.
        if (parameter != null && parameter instanceof ConfiguracoesDeNotificacoesRequest) {
            ConfiguracoesDeNotificacoesRequest request = (ConfiguracoesDeNotificacoesRequest) parameter;
            // Each boolean is written as the literal string "true" or "false". For example,
            // wish-list on and orders off gives isdesejosenabled=true and ispedidoenabled=false.
            requestParams.put(IS_DESEJOS_ENABLED, request.isDesejosEnabled() ? "true":"false");
            requestParams.put(IS_PEDIDO_ENABLED, request.isPedidoEnabled() ? "true":"false");
        }
        return requestParams;
    }

    @Override
    protected Object parseJsonToObject(Object resource) {
        // Returns null for any input, so callers parse replies with parseConfiguracoesResponse
        // instead.
        return null;
    }

    @Override
    protected CacheStrategy getCacheStrategy() {
        return CacheStrategy.CACHE_STRATEGY_NONE;
    }

    /**
     * Parse the notifications settings response
     *
     * @param responseString
     * @return
     */
    public ConfiguracoesDeNotificacoesResponse parseConfiguracoesResponse(Object responseString) {
        Gson gson = new Gson();
        ConfiguracoesDeNotificacoesResponse responseObject;
        // A null responseString throws NullPointerException on toString().
        responseObject = gson.fromJson(responseString.toString(),
                ConfiguracoesDeNotificacoesResponse.class);

        return responseObject;
    }

    public void registerNewDevice() {
    }

    /**
     * Get the notifications settings
     */
    public void getSettings(CommonJsonHttpResponseHandler.ResourceParserHandler callback) {

        // Plain read: an empty parameter set and a null body.
        DataRequest dataRequest = new DataRequest(new ExtendedRequestParams(),
                getCacheStrategy(),
                300,
                AccessMethod.GET,
                "/notificationsettings",
                3000,
                true);

        DataRequestService.getInstance().makeRequest(mContext, dataRequest, null, callback);
    }

    /**
     * Update the notifications settings
     */
    public void updateSettings(ConfiguracoesDeNotificacoesRequest request,
            CommonJsonHttpResponseHandler.ResourceParserHandler callback) {
        final DataRequest dataRequest = new DataRequest(mountRequestParams(request),
                getCacheStrategy(),
                300,
                AccessMethod.POST,
                "/notificationsettings",
                3000,
                true
        );

        // The body is null because both flags already travel in the parameter set from
        // mountRequestParams.
        DataRequestService.getInstance().makeRequest(mContext, dataRequest, null, callback);
    }
}
