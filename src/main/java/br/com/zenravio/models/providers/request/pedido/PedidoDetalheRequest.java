/*
 * Carries one pedido id on top of AppRequest, set and read through plain accessors.
 */
package br.com.zenravio.models.providers.request.pedido;

import br.com.zenravio.models.providers.request.AppRequest;

public class PedidoDetalheRequest extends AppRequest{
    private String pedidoId;

    public String getPedidoId() {
        return pedidoId;
    }

    public void setPedidoId(String pedidoId) {
        this.pedidoId = pedidoId;
    }
}
