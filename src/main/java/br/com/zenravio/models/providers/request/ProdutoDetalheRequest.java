/*
 * Paged request for one product's details, identified by produtoid and sku; both strings stay null
 * until set.
 */
package br.com.zenravio.models.providers.request;

public class ProdutoDetalheRequest extends PagedRequest {

    private String produtoid;
    private String sku;

    public String getProdutoid() {
        return produtoid;
    }

    public void setProdutoid(String produtoid) {
        this.produtoid = produtoid;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }
}
