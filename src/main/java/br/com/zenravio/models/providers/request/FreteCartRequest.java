package br.com.zenravio.models.providers.request;

/**
 * Freight for the whole cart to one postal code (cep); the cart comes from the cart token.
 */
public class FreteCartRequest extends AppRequest {

    private String cep;

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }
}
