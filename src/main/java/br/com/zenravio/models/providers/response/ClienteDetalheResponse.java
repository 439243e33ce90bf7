/*
 * Carries the same token and cart-total header as CarrinhoResponse plus one cliente value whose
 * type, ClienteEdit, is nested in ClienteDetalheRequest, so request and response share that shape.
 */
package br.com.zenravio.models.providers.response;

import br.com.zenravio.models.providers.request.ClienteDetalheRequest;

public class ClienteDetalheResponse {

    private String usuariotoken;
    private String usuariotokenexpirationtime;
    private String carrinhotoken;
    /**
     * A String here, whereas CarrinhoResponse keeps carrinhototal as an int, so numeric use needs
     * parsing.
     */
    private String carrinhototal;
    private ClienteDetalheRequest.ClienteEdit cliente;

    public String getUsuarioToken() {
        return usuariotoken;
    }

    public void setUsuarioToken(String usuariotoken) {
        this.usuariotoken = usuariotoken;
    }

    public String getUsuarioTokenExpirationTime() {
        return usuariotokenexpirationtime;
    }

    /**
     * The setter name has a lower-case t in token, unlike getUsuarioTokenExpirationTime; both
     * reach the same field.
     */
    public void setUsuariotokenExpirationTime(String usuariotokenexpirationtime) {
        this.usuariotokenexpirationtime = usuariotokenexpirationtime;
    }

    public String getCarrinhoToken() {
        return carrinhotoken;
    }

    public void setCarrinhoToken(String carrinhotoken) {
        this.carrinhotoken = carrinhotoken;
    }

    public String getCarrinhoTotal() {
        return carrinhototal;
    }

    public void setCarrinhoTotal(String carrinhototal) {
        this.carrinhototal = carrinhototal;
    }

    public ClienteDetalheRequest.ClienteEdit getCliente() {
        return cliente;
    }

    public void setCliente(ClienteDetalheRequest.ClienteEdit cliente) {
        this.cliente = cliente;
    }


}
