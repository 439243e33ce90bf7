/*
 * Builds GET requests for /lojista, keyed by a lojistaid parameter, and for
 * /lojista/contatoassunto, both sent through the DataRequestService singleton. The handlers
 * receive raw responses, which callers turn into objects with the Gson parsers here.
 */
package br.com.zenravio.models.providers;

import android.content.Context;

import br.com.zenravio.models.providers.request.AppRequest;
import br.com.zenravio.models.providers.request.LojistaDetalheRequest;
import br.com.zenravio.models.providers.response.LojistaAssuntosResponse;
import br.com.zenravio.models.providers.response.LojistaDetalheResponse;
import br.com.zenravio.models.services.DataRequest;
import br.com.zenravio.models.services.DataRequestService;
import br.com.zenravio.models.utils.AccessMethod;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;
import br.com.zenravio.models.utils.ExtendedRequestParams;

import com.google.gson.Gson;

public class LojistaProvider extends AbstractProvider {

    private static final String LOJISTA_ID = "lojistaid";

    public LojistaProvider(Context context) {
        super(context);
    }

    @Override
    protected ExtendedRequestParams mountRequestParams(AppRequest request) {
        ExtendedRequestParams params = new ExtendedRequestParams();
        // Only a LojistaDetalheRequest contributes the lojistaid parameter; any other request, or
        // null, yields empty params rather than null.
        if (request != null && request instanceof LojistaDetalheRequest) {
            LojistaDetalheRequest lojistaRequest = (LojistaDetalheRequest) request;
            params.put(LOJISTA_ID, lojistaRequest.getLojistaid());
        }
        return params;
    }

    @Override
    protected LojistaDetalheResponse parseJsonToObject(Object response) {
        return new Gson().fromJson(response.toString(), LojistaDetalheResponse.class);
    }

    public LojistaDetalheResponse parseLojistaDetalheResponse(Object response) {
        return parseJsonToObject(response);
    }

    public LojistaAssuntosResponse[] parseLojistaContatoAssuntos(Object response) {
        // This endpoint's response is parsed as a JSON array, so it becomes an array of
        // LojistaAssuntosResponse rather than a wrapper object.
        return new Gson().fromJson(response.toString(), LojistaAssuntosResponse[].class);
    }

    public void getLojista(LojistaDetalheRequest request, CommonJsonHttpResponseHandler.ResourceParserHandler handler){
        // The id travels as a parameter built by mountRequestParams; no body is sent and the
        // handler gets the unparsed response.
        DataRequest dataRequest = new DataRequest(mountRequestParams(request),
            getCacheStrategy(),
                86400,
            AccessMethod.GET,
            "/lojista",
            3000,
            false);

        DataRequestService.getInstance()
            .makeRequest(mContext,
                dataRequest,
                null,
                handler);
    }

    public void getLojistaContatoAssuntos(CommonJsonHttpResponseHandler.ResourceParserHandler handler) {
        // Takes no input, so params are empty; it shares the cache settings used by getLojista.
        DataRequest dataRequest = new DataRequest(new ExtendedRequestParams(),
                getCacheStrategy(),
                86400,
                AccessMethod.GET,
                "/lojista/contatoassunto",
                3000,
                false);

        DataRequestService.getInstance()
                .makeRequest(mContext,
                        dataRequest,
                        null,
                        handler);
    }
}
