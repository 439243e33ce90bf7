/*
 * Adds and removes services on cart items through POSTs, each answered with a cart that
 * getParsedObject turns into a CarrinhoResponse. addEmbalagem and postIncludeWarranty both post to
 * "/carrinho/incluiservico", and delete posts to "/carrinho/excluiservico". mountRequestParams
 * picks fields by the request's concrete type. Each call also serializes the whole request object
 * with Gson into a JSONObject that is handed to DataRequestService with the params. Every call
 * passes true as the DataRequest's last argument.
 */
package br.com.zenravio.models.providers;

import android.content.Context;

import br.com.zenravio.models.providers.request.AppRequest;
import br.com.zenravio.models.providers.request.GarantiaRequest;
import br.com.zenravio.models.providers.request.ServicoADDEmbalagemRequest;
import br.com.zenravio.models.providers.request.ServicoDELETERequest;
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

public class ServicoProvider extends AbstractProvider {

    private static final String SERVICO_ID = "servicoid";
    private static final String CARRINHO_ITEM_ID = "carrinhoitemid";
    private static final String LOJISTA_ID = "lojistaid";
    private static final String SERVICO_TIPO = "servicotipo";
    private static final String EMBALAGEM_DE = "embalagemde";
    private static final String EMBALAGEM_PARA = "embalagempara";
    private static final String EMBALAGEM_MENSAGEM = "embalagemmensagem";

    public ServicoProvider(Context ctx) {
        super(ctx);
    }

    @Override
    protected ExtendedRequestParams mountRequestParams(AppRequest request) {
        // Dispatch is by concrete type: a delete request contributes three fields and an
        // add-wrapping request seven. A GarantiaRequest matches neither branch, so
        // postIncludeWarranty sends empty params and carries its data only in the JSON object.
        ExtendedRequestParams params = new ExtendedRequestParams();
        if (request != null && request instanceof ServicoDELETERequest) {
            params.add(SERVICO_ID, ((ServicoDELETERequest) request).getServicoid());
            params.add(CARRINHO_ITEM_ID, ((ServicoDELETERequest) request).getCarrinhoitemid());
            params.add(SERVICO_TIPO, ((ServicoDELETERequest) request).getServicotipo());
        } else if (request != null && request instanceof ServicoADDEmbalagemRequest) {
            params.add(SERVICO_ID, ((ServicoADDEmbalagemRequest) request).getServicoid());
            params.add(CARRINHO_ITEM_ID, ((ServicoADDEmbalagemRequest) request).getCarrinhoitemid());
            params.add(LOJISTA_ID, ((ServicoADDEmbalagemRequest) request).getLojistaid());
            params.add(SERVICO_TIPO, ((ServicoADDEmbalagemRequest) request).getServicoTipo());
            params.add(EMBALAGEM_DE, ((ServicoADDEmbalagemRequest) request).getEmbalagemDe());
            params.add(EMBALAGEM_PARA, ((ServicoADDEmbalagemRequest) request).getEmbalagemPara());
            params.add(EMBALAGEM_MENSAGEM, ((ServicoADDEmbalagemRequest) request).getEmbalagemMensagem());
        }
        return params;
    }

    @Override
    protected CacheStrategy getCacheStrategy() {
        return CacheStrategy.CACHE_STRATEGY_REGULAR;
    }

    @Override
    protected CarrinhoResponse parseJsonToObject(Object response) {
        return new Gson().fromJson(response.toString(), CarrinhoResponse.class);
    }

    public CarrinhoResponse getParsedObject(Object response) {
        return parseJsonToObject(response);
    }

    public void addEmbalagem(ServicoADDEmbalagemRequest request, CommonJsonHttpResponseHandler.ResourceParserHandler responseHandler) {
        String path = "/carrinho/incluiservico";
        // If the Gson output cannot be wrapped in a JSONObject, the exception is printed and
        // makeRequest is never reached, so the handler is never called.
        DataRequest dataRequest = new DataRequest(mountRequestParams(request), CacheStrategy.CACHE_STRATEGY_NONE, 300, AccessMethod.POST, path, 30000, true);
        try {
            DataRequestService.getInstance().makeRequest(mContext, dataRequest, new JSONObject(new GsonBuilder().serializeNulls().create().toJson(request)), responseHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void delete(ServicoDELETERequest request, boolean ignoreCache, CommonJsonHttpResponseHandler.ResourceParserHandler responseHandler) {
        String path = "/carrinho/excluiservico";
        // ignoreCache true forces no caching; false falls back to getCacheStrategy, which here
        // gives regular caching.
        CacheStrategy strategy = ignoreCache ? CacheStrategy.CACHE_STRATEGY_NONE : getCacheStrategy();
        DataRequest dataRequest = new DataRequest(mountRequestParams(request), strategy, 300, AccessMethod.POST, path, 30000, true);
        try {
            // A JSON conversion failure skips the request entirely, as in addEmbalagem.
            DataRequestService.getInstance().makeRequest(mContext, dataRequest, new JSONObject(new GsonBuilder().serializeNulls().create().toJson(request)), responseHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void postIncludeWarranty(GarantiaRequest request, CommonJsonHttpResponseHandler.ResourceParserHandler responseHandler) {
        // Built with empty params, since mountRequestParams has no branch for GarantiaRequest.
        DataRequest dataRequest = new DataRequest(mountRequestParams(request), CacheStrategy.CACHE_STRATEGY_NONE, 300, AccessMethod.POST, "/carrinho/incluiservico", 30000, true);
        JSONObject params = null;
        try {
            params = new JSONObject(new GsonBuilder().serializeNulls().create().toJson(request));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike addEmbalagem, a conversion failure above still sends the request, with a null
        // JSON argument, so the handler always gets called.
        DataRequestService.getInstance().makeRequest(mContext, dataRequest, params, responseHandler);
    }
}
