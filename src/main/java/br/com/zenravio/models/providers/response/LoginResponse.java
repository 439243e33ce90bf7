/*
 * Holds the result of a login: client identifier, name, user token, cart token and cart total as
 * an int. The nested RecoveredEmailsResponse is a separate holder with a public email array that
 * shares nothing with the outer fields. Because it is non-static, it still needs an outer instance
 * to be created.
 */
package br.com.zenravio.models.providers.response;

public class LoginResponse {
    public class RecoveredEmailsResponse {
        public String[] emails;
    }

    private String clienteid;
    private String nome;
    private String usuariotoken;
    private String carrinhotoken;
    private int carrinhototal;

    public String getClienteId() {
        return clienteid;
    }

    public void setClienteId(String logged_clienteid) {
        this.clienteid = logged_clienteid;
    }

    public String getCarrinhoToken() { return carrinhotoken; }

    public void setCarrinhoToken(String token) { carrinhotoken = token; }

    public String getUsuarioToken() { return usuariotoken; }

    public void setUsuarioToken(String token) { usuariotoken = token; }

    public String getNome() { return nome; }

    public void setNome(String nome) { this.nome = nome; }

    public int getCarrinhoTotal() { return carrinhototal; }

    public void setCarrinhoTotal(int carrinhototal) { this.carrinhototal = carrinhototal; }
}
