/*
 * Carries one pedido id on top of AppRequest; the only constructor takes that id and stores it
 * through setPedidoId.
 */
package br.com.zenravio.models.providers.request.pedido;

import br.com.zenravio.models.providers.request.AppRequest;

public class AvaliacaoPedidoGETRequest extends AppRequest {

    private String pedidoid;

    public AvaliacaoPedidoGETRequest(String pedidoId){
        setPedidoId(pedidoId);
    }

    public String getPedidoId() {
        return pedidoid;
    }

    public void setPedidoId(String pedidoid) {
        this.pedidoid = pedidoid;
    }

}
