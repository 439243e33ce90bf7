/*
 * Fetches the details of one order. get sends the order id from a PedidoDetalheRequest as a
 * pedidoid parameter in a GET to /pedido, using the local cache strategy, through the
 * DataRequestService singleton. parseResponse turns the raw response into a PedidoDetalheResponse.
 */
package br.com.zenravio.models.providers.pedido;

import android.content.Context;

import br.com.zenravio.models.providers.AbstractProvider;
import br.com.zenravio.models.providers.request.AppRequest;
import br.com.zenravio.models.providers.request.pedido.PedidoDetalheRequest;
import br.com.zenravio.models.providers.response.pedido.PedidoDetalheResponse;
import br.com.zenravio.models.services.DataRequest;
import br.com.zenravio.models.services.DataRequestService;
import br.com.zenravio.models.utils.AccessMethod;
import br.com.zenravio.models.utils.CacheStrategy;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;
import br.com.zenravio.models.utils.ExtendedRequestParams;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class PedidoDetalheProvider extends AbstractProvider {

    /**
     * Parameter name under which getPedidoId is sent.
     */
    private static final String KEY_PRODUTO_ID = "pedidoid";

    public PedidoDetalheProvider(Context context) {
        super(context);
    }

    @Override
    protected ExtendedRequestParams mountRequestParams(AppRequest request) {
        ExtendedRequestParams params = new ExtendedRequestParams();
        // A null request, or any type other than PedidoDetalheRequest, yields empty params rather
        // than an exception.
        if (request != null) {

            if (request instanceof PedidoDetalheRequest) {
                params.put(KEY_PRODUTO_ID, ((PedidoDetalheRequest) request).getPedidoId());
            }
        }

        return params;
    }

    @Override
    protected Object parseJsonToObject(Object responseRoot) {
        return null;
    }

    @Override
    protected CacheStrategy getCacheStrategy() {

        return CacheStrategy.CACHE_STRATEGY_LOCAL;
    }

    public PedidoDetalheResponse parseResponse (Object response) {
        // Dates in the response must follow this pattern; a null response throws
        // NullPointerException at toString, and malformed JSON makes Gson throw.
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

        return gson.fromJson(response.toString(), PedidoDetalheResponse.class);
    }

    public void get(final PedidoDetalheRequest request, final CommonJsonHttpResponseHandler.ResourceParserHandler handler) {

        final DataRequest dataRequest = new DataRequest(mountRequestParams(request), getCacheStrategy(),
                3600,
                AccessMethod.GET, "/pedido", 30000,
                true);

        // Null body: the order id travels only as a parameter.
        DataRequestService.getInstance().makeRequest(mContext, dataRequest, null, handler);
    }
}
