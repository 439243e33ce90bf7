/*
 * Loads the order list with a GET to /pedidos that always asks for products through
 * RetornarProdutos=true, using the offline cache strategy, through the DataRequestService
 * singleton. getParsedObject turns the raw response into a PedidosResponse.
 */
package br.com.zenravio.models.providers.pedido;

import android.content.Context;

import br.com.zenravio.models.providers.AbstractProvider;
import br.com.zenravio.models.providers.request.AppRequest;
import br.com.zenravio.models.providers.response.pedido.PedidosResponse;
import br.com.zenravio.models.services.DataRequest;
import br.com.zenravio.models.services.DataRequestService;
import br.com.zenravio.models.utils.AccessMethod;
import br.com.zenravio.models.utils.CacheStrategy;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;
import br.com.zenravio.models.utils.ExtendedRequestParams;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class PedidosProvider extends AbstractProvider{

    private static final String MEUS_PEDIDOS_RETORNAR_PRODUTOS = "RetornarProdutos";

    public PedidosProvider(Context context) {

        super(context);
    }

    @Override
    protected ExtendedRequestParams mountRequestParams(AppRequest request) {

        // The request argument is ignored, which is why get can pass null; every call sends this
        // same single parameter.
        ExtendedRequestParams params = new ExtendedRequestParams();
        params.add(MEUS_PEDIDOS_RETORNAR_PRODUTOS, "true");
        return params;
    }

    @Override
    protected PedidosResponse parseJsonToObject(Object resourceFile) {
        // Dates must follow this pattern; a null input throws at toString.
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

        return gson.fromJson(resourceFile.toString(), PedidosResponse.class);
    }

    /**
     * Public route to the protected parser for callers outside the package and its subclasses.
     */
    public PedidosResponse getParsedObject (Object dataRequest) {

        return parseJsonToObject(dataRequest);
    }

    @Override
    protected CacheStrategy getCacheStrategy() {

        return CacheStrategy.CACHE_STRATEGY_OFFLINE;
    }

    public void get(CommonJsonHttpResponseHandler.ResourceParserHandler handler) {

        DataRequest dataRequest = new DataRequest(mountRequestParams(null), getCacheStrategy(),
                3600, AccessMethod.GET,
                "/pedidos", 30000, true);

        // Null body; the fixed parameter is the only input.
        DataRequestService.getInstance().makeRequest(mContext, dataRequest, null, handler);
    }
}
