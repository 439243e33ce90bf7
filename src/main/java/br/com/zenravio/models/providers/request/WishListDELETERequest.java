package br.com.zenravio.models.providers.request;

/**
 * The SKU to remove from the wishlist, sent as the sku param.
 */
public class WishListDELETERequest extends AppRequest {

    private String sku;

    public WishListDELETERequest(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
