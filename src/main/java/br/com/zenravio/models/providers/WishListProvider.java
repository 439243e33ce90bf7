/*
 * Reads, adds and removes wish list entries, using GET, POST or DELETE on the same
 * "/listadedesejos" path. mountRequestParams fills parameters by request type. Responses to the
 * list GET parse as WishlistResponse through getParsedObject, while the POST's response parses as
 * WishlistPOSTResponse through getPOSTParsedObject, so callers must pick the parser that matches
 * the call they made. All three calls use no caching and a zero expiration.
 */
package br.com.zenravio.models.providers;

import android.content.Context;

import br.com.zenravio.models.providers.request.AppRequest;
import br.com.zenravio.models.providers.request.WishListDELETERequest;
import br.com.zenravio.models.providers.request.WishListPOSTRequest;
import br.com.zenravio.models.providers.request.WishListRequest;
import br.com.zenravio.models.providers.response.WishlistPOSTResponse;
import br.com.zenravio.models.providers.response.WishlistResponse;
import br.com.zenravio.models.services.DataRequest;
import br.com.zenravio.models.services.DataRequestService;
import br.com.zenravio.models.utils.AccessMethod;
import br.com.zenravio.models.utils.CacheStrategy;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;
import br.com.zenravio.models.utils.ExtendedRequestParams;

import com.google.gson.Gson;

public class WishListProvider extends AbstractProvider{

    private static final String WISHLIST_REQUEST_RPP = "rpp";
    private static final String WISHLIST_REQUEST_PAGINA = "pagina";
    /**
     * Shared by the delete and the add request, so both send the SKU under the "sku" key.
     */
    private static final String WISHLIST_DELETE_REQUEST_SKU = "sku";

    public WishListProvider(Context ctx) {
        super(ctx);
    }

    @Override
    protected ExtendedRequestParams mountRequestParams(AppRequest request) {

        // A null request or an unknown type yields empty params, not null.
        ExtendedRequestParams params = new ExtendedRequestParams();
        if (request != null && request instanceof WishListRequest) {
            WishListRequest wishlistRequest = (WishListRequest) request;
            // Non-positive values fall back to defaults: an rpp of 0 or less becomes 10000, and a
            // pagina of 0 or less becomes 1. Example: rpp 0 and pagina -2 are sent as rpp=10000
            // and pagina=1.
            params.put(WISHLIST_REQUEST_RPP, wishlistRequest.getRpp() > 0 ? wishlistRequest.getRpp() : 10000);
            params.put(WISHLIST_REQUEST_PAGINA, wishlistRequest.getPagina() > 0 ? wishlistRequest.getPagina() : 1);

        } else if (request != null && request instanceof WishListDELETERequest) {
            WishListDELETERequest wishListDELETERequest = (WishListDELETERequest) request;
            // A missing SKU is sent as an empty string rather than being left out.
            params.put(WISHLIST_DELETE_REQUEST_SKU, wishListDELETERequest.getSku() != null ? wishListDELETERequest.getSku() : "");
        }
        else if (request != null && request instanceof WishListPOSTRequest) {
            WishListPOSTRequest wishListPOSTRequest = (WishListPOSTRequest) request;
            params.put(WISHLIST_DELETE_REQUEST_SKU, wishListPOSTRequest.getSku() != null ? wishListPOSTRequest.getSku() : "");
        }
        return params;
    }

    @Override
    protected WishlistResponse parseJsonToObject(Object response) {
        return new Gson().fromJson(response.toString(), WishlistResponse.class);
    }

    public WishlistResponse getParsedObject(Object response) {
        return parseJsonToObject(response);
    }

    public void get(WishListRequest request, CommonJsonHttpResponseHandler.ResourceParserHandler responseHandler) {
        // The list GET passes 3000 as its seventh argument, while add and delete pass 30000.
        DataRequest dataRequest = new DataRequest(mountRequestParams(request), CacheStrategy.CACHE_STRATEGY_NONE, 0, AccessMethod.GET, "/listadedesejos", 3000, true);
        DataRequestService.getInstance().makeRequest(mContext, dataRequest, null, responseHandler);
    }

    public void delete(WishListDELETERequest request, CommonJsonHttpResponseHandler.ResourceParserHandler responseHandler) {
        // The SKU travels only in the params; no JSON object is passed for the DELETE.
        DataRequest dataRequest = new DataRequest(mountRequestParams(request), CacheStrategy.CACHE_STRATEGY_NONE, 0, AccessMethod.DELETE, "/listadedesejos", 30000, true);
        DataRequestService.getInstance().makeRequest(mContext, dataRequest, null, responseHandler);
    }

    public void add(WishListPOSTRequest request, CommonJsonHttpResponseHandler.ResourceParserHandler responseHandler) {
        // The add also sends the SKU only through params, with a null JSON argument, unlike the
        // cart services, which post a serialized body.
        DataRequest dataRequest = new DataRequest(mountRequestParams(request), CacheStrategy.CACHE_STRATEGY_NONE, 0, AccessMethod.POST, "/listadedesejos", 30000, true);
        DataRequestService.getInstance().makeRequest(mContext, dataRequest, null, responseHandler);
    }

    /**
     * A separate parser because the add call's response has its own shape, WishlistPOSTResponse,
     * which the overridden parseJsonToObject does not produce.
     */
    protected WishlistPOSTResponse parsePOSTJsonToObject(Object response){
        return new Gson().fromJson(response.toString(), WishlistPOSTResponse.class);
    }

    public WishlistPOSTResponse getPOSTParsedObject(Object response) {
        return parsePOSTJsonToObject(response);
    }

}
