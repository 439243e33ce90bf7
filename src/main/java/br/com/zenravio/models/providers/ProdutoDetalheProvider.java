/*
 * Fetches the details of a single product. get builds query parameters from a
 * ProdutoDetalheRequest, then issues a GET to "/produto" with the local cache strategy and passes
 * the result to the caller's handler. getParsedObject turns the raw response into one
 * ProdutoDetalheResponse. The product id is preferred over the SKU when both are present, and the
 * Android platform id always goes along.
 */
package br.com.zenravio.models.providers;

import android.content.Context;

import br.com.zenravio.models.providers.request.AppRequest;
import br.com.zenravio.models.providers.request.ProdutoDetalheRequest;
import br.com.zenravio.models.providers.response.ProdutoDetalheResponse;
import br.com.zenravio.models.services.DataRequest;
import br.com.zenravio.models.services.DataRequestService;
import br.com.zenravio.models.utils.AccessMethod;
import br.com.zenravio.models.utils.CacheStrategy;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;
import br.com.zenravio.models.utils.Constants;
import br.com.zenravio.models.utils.ExtendedRequestParams;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class ProdutoDetalheProvider extends AbstractProvider {

    public static final String PRODUTO_DETALHE_ID = "produtoid";
    public static final String PRODUTO_DETALHE_SKU = "sku";

    public ProdutoDetalheProvider(Context ctx) {
        super(ctx);
    }

    @Override
    protected ExtendedRequestParams mountRequestParams(AppRequest request) {
        ExtendedRequestParams params = new ExtendedRequestParams();
        // A null request or another request type gets an empty params object, not null.
        if (request != null && request instanceof ProdutoDetalheRequest) {
            ProdutoDetalheRequest produtoDetalheRequest = (ProdutoDetalheRequest) request;
            // Id over SKU: if the id is non-null and non-empty, the SKU is never sent. If both are
            // missing, the request still goes out carrying only the platform id.
            if(produtoDetalheRequest.getProdutoid() != null && !produtoDetalheRequest.getProdutoid().isEmpty())
                params.add(PRODUTO_DETALHE_ID, produtoDetalheRequest.getProdutoid());
            else
                if(produtoDetalheRequest.getSku() != null && !produtoDetalheRequest.getSku().isEmpty())
                    params.add(PRODUTO_DETALHE_SKU, produtoDetalheRequest.getSku());

            // Added for every ProdutoDetalheRequest, whichever identifier was chosen.
            params.add("plataformaid",Constants.ANDROID_PLATFORM_ID);

        }
        return params;
    }

    @Override
    protected ProdutoDetalheResponse parseJsonToObject(Object response) {
        Gson gson =  new GsonBuilder().serializeNulls().create();
        // Parses the response's string form as one JSON object; a null response throws
        // NullPointerException.
        return gson.fromJson(response.toString(), ProdutoDetalheResponse.class);
    }

    public ProdutoDetalheResponse getParsedObject(Object response) {
        return parseJsonToObject(response);
    }

    public void get(ProdutoDetalheRequest request, CommonJsonHttpResponseHandler.ResourceParserHandler responseHandler) {
        // Uses the local cache strategy with an expiration of 3600, unlike the price lookup, which
        // passes no caching and zero.
        DataRequest dataRequest = new DataRequest(mountRequestParams(request), CacheStrategy.CACHE_STRATEGY_LOCAL, 3600, AccessMethod.GET, "/produto", 3000, false);
        DataRequestService.getInstance().makeRequest(mContext, dataRequest, null, responseHandler);
    }
}
