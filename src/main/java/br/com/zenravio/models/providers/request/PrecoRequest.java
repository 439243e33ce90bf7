/*
 * Paged price request for a set of product ids and a set of skus, both stored by reference, plus a
 * marketplace flag that is false until set.
 */
package br.com.zenravio.models.providers.request;

import java.util.Set;

public class PrecoRequest extends PagedRequest {

    private Set<String> produtoids;
    private Set<String> skus;
    private boolean marketplace;

    public Set<String> getProdutoids() {
        return produtoids;
    }

    public void setProdutoids(Set<String> produtoids) {
        this.produtoids = produtoids;
    }

    public Set<String> getSkus() {
        return skus;
    }

    public void setSkus(Set<String> skus) {
        this.skus = skus;
    }

    public boolean isMarketplace() {
        return marketplace;
    }

    /**
     * Same flag as a string: true gives "true" and false gives "false".
     */
    public String getMarketPlace() {
        return  marketplace ? "true" : "false";
    }

    public void setMarketplace(boolean marketplace) {
        this.marketplace = marketplace;
    }
}
