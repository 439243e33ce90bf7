package br.com.zenravio.models.providers.request;

/**
 * The SKU to add to the wishlist, sent as the sku param.
 */
public class WishListPOSTRequest extends AppRequest {

    private String sku;

    public WishListPOSTRequest(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
