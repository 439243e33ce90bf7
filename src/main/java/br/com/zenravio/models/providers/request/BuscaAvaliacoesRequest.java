/*
 * Unpaged request carrying a set of product ids to look up ratings for; the caller's set is stored
 * as is.
 */
package br.com.zenravio.models.providers.request;

import java.util.Set;

public class BuscaAvaliacoesRequest extends AppRequest {

    private Set<String> produtoids;

    public Set<String> getProdutoids() {
        return produtoids;
    }

    public void setProdutoids(Set<String> produtoids) {
        this.produtoids = produtoids;
    }

}
