package br.com.zenravio.models.providers.response;

/**
 * Answer to adding a SKU to the wishlist; alreadycreated is true when it was there already.
 */
public class WishlistPOSTResponse {

    private boolean alreadycreated;

    public boolean getAlreadyCreated() {
        return alreadycreated;
    }
}
