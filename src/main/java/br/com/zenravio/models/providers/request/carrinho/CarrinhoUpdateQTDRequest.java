/*
 * Holds a new quantity for one cart item, named by carrinhoItemId.
 */
package br.com.zenravio.models.providers.request.carrinho;

import br.com.zenravio.models.providers.request.AppRequest;

public class CarrinhoUpdateQTDRequest extends AppRequest {

    private String carrinhoItemId;
    /**
     * Kept as a String. Nothing here parses it or checks its range, so "0", "-1" or non-numeric
     * text pass through unchanged.
     */
    private String quantidade;

    public String getCarrinhoItemId() {
        return carrinhoItemId;
    }

    public void setCarrinhoItemId(String carrinhoItemId) {
        this.carrinhoItemId = carrinhoItemId;
    }

    public String getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(String quantidade) {
        this.quantidade = quantidade;
    }
}
