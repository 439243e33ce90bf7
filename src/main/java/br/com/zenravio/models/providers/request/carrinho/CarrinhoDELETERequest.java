/*
 * Holds what identifies a cart entry to remove: carrinhoItemId, produtoSku and lojistaId. Each is
 * stored and returned unchanged through plain accessors.
 */
package br.com.zenravio.models.providers.request.carrinho;

import br.com.zenravio.models.providers.request.AppRequest;

public class CarrinhoDELETERequest extends AppRequest {
    private String carrinhoItemId;
    private String produtoSku;
    private String lojistaId;

    public String getCarrinhoItemId() {
        return carrinhoItemId;
    }

    public void setCarrinhoItemId(String carrinhoItemId) {
        this.carrinhoItemId = carrinhoItemId;
    }

    public String getProdutoSku() {
        return produtoSku;
    }

    public void setProdutoSku(String produtoSku) {
        this.produtoSku = produtoSku;
    }

    public String getLojistaId() {
        return lojistaId;
    }

    public void setLojistaId(String lojistaId) {
        this.lojistaId = lojistaId;
    }
}
