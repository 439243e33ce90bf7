/*
 * Asks for delivery types for an address, carrying the address id as a string plus a klongers
 * value; both stay null until set.
 */
package br.com.zenravio.models.providers.request;

public class EnderecoTiposEntregaRequest extends AppRequest {
    private String enderecoId;
    private String klongers;

    public String getEnderecoId() {
        return enderecoId;
    }

    public void setEnderecoId(String enderecoId) {
        this.enderecoId = enderecoId;
    }

    public String getKlongers() {
        return klongers;
    }

    public void setKlongers(String klongers) {
        this.klongers = klongers;
    }
}
