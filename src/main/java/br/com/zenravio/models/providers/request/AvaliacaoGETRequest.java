/*
 * Paged request for ratings by a single product id or a set of product ids; the setter stores the
 * caller's set itself, so later changes to that set show here.
 */
package br.com.zenravio.models.providers.request;

import java.util.Set;

public class AvaliacaoGETRequest extends PagedRequest {

    private String produtoid;
    private Set<String> produtoids;

    public Set<String> getProdutoids() {
        return produtoids;
    }

    public void setProdutoids(Set<String> produtoids) {
        this.produtoids = produtoids;
    }


    public String getProdutoid() {
        return produtoid;
    }

    public void setProdutoid(String produtoid) {
        this.produtoid = produtoid;
    }
}
