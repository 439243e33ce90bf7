/*
 * Reads and submits an order's rating over HTTP. get sends the GET request's order id as a
 * pedidoid parameter to /pedido/avaliacaolojista, while post serializes the whole POST request
 * into a JSON body for /lojistas/inseriravaliacao. Both pass the built DataRequest and the
 * caller's handler to the DataRequestService singleton with caching turned off. getParsedObject
 * turns raw response text into an AvaliacaoPedidoGETResponse.
 */
package br.com.zenravio.models.providers.pedido;

import android.content.Context;

import br.com.zenravio.models.providers.AbstractProvider;
import br.com.zenravio.models.providers.request.AppRequest;
import br.com.zenravio.models.providers.request.pedido.AvaliacaoPedidoGETRequest;
import br.com.zenravio.models.providers.request.pedido.AvaliacaoPedidoPOSTRequest;
import br.com.zenravio.models.providers.response.pedido.AvaliacaoPedidoGETResponse;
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

public class AvaliacaoPedidoProvider extends AbstractProvider {

    private static final String AVALIACAO_PEDIDO_ID = "pedidoid";

    public AvaliacaoPedidoProvider(Context context) {
        super(context);
    }

    @Override
    protected ExtendedRequestParams mountRequestParams(AppRequest request) {
        // Only the GET type adds a parameter; other requests get empty params, since post sends
        // its data as a JSON body.
        ExtendedRequestParams params = new ExtendedRequestParams();
        if (request instanceof AvaliacaoPedidoGETRequest) {
            params.add(AVALIACAO_PEDIDO_ID, ((AvaliacaoPedidoGETRequest) request).getPedidoId());
        } else if (request instanceof AvaliacaoPedidoPOSTRequest) {

        }

        return params;
    }

    @Override
    protected AvaliacaoPedidoGETResponse parseJsonToObject(Object resourceFile) {
        // Response dates must match this pattern, with no fractions of a second and no time zone;
        // a null input fails at toString with a NullPointerException.
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

        return gson.fromJson(resourceFile.toString(), AvaliacaoPedidoGETResponse.class);
    }

    /**
     * Public route to the protected parser for callers outside the package and its subclasses.
     */
    public AvaliacaoPedidoGETResponse getParsedObject (Object dataRequest) {

        return parseJsonToObject(dataRequest);
    }

    @Override
    protected CacheStrategy getCacheStrategy() {

        return CacheStrategy.CACHE_STRATEGY_NONE;
    }

    public void get(AvaliacaoPedidoGETRequest request, CommonJsonHttpResponseHandler.ResourceParserHandler handler) {

        DataRequest dataRequest = new DataRequest(mountRequestParams(request), getCacheStrategy(),
                0, AccessMethod.GET,
                "/pedido/avaliacaolojista", 30000, true);

        // No body, so the GET carries only the pedidoid parameter.
        DataRequestService.getInstance().makeRequest(mContext, dataRequest, null, handler);
    }

    public void post(AvaliacaoPedidoPOSTRequest request, CommonJsonHttpResponseHandler.ResourceParserHandler handler) {

        DataRequest dataRequest = new DataRequest(mountRequestParams(request), getCacheStrategy(),
                0, AccessMethod.POST,
                "/lojistas/inseriravaliacao", 30000, true);

        try {
            // Serializing with nulls kept sends unset request fields as explicit JSON nulls; that
            // text is then reparsed into the JSONObject used as the body.
            DataRequestService.getInstance().makeRequest(mContext, dataRequest, new JSONObject(new GsonBuilder().serializeNulls().create().toJson(request)), handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
