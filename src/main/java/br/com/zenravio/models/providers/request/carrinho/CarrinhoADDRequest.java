/*
 * Holds what is needed to add one product to the cart: its codigoSku and the lojistaId it is sold
 * by. Both are set and read unchanged.
 */
package br.com.zenravio.models.providers.request.carrinho;

import br.com.zenravio.models.providers.request.AppRequest;

public class CarrinhoADDRequest extends AppRequest {

    //Codigo Sku do Produto a ser adicionado ao carrinho
    private String codigoSku;

    /**
     * Stored as given. It stays null if never set.
     */
    private String lojistaId;

    public String getCodigoSku() {
        return codigoSku;
    }

    public void setCodigoSku(String codigoSku) {
        this.codigoSku = codigoSku;
    }

    public String getLojistaId() {
        return lojistaId;
    }

    public void setLojistaId(String lojistaId) {
        this.lojistaId = lojistaId;
    }
}
