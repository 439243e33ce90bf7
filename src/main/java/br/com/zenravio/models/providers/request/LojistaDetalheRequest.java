/*
 * Asks for one seller's details by a string lojistaid, null until set.
 */
package br.com.zenravio.models.providers.request;

public class LojistaDetalheRequest extends AppRequest {
    private String lojistaid;

    public String getLojistaid() {
        return lojistaid;
    }

    public void setLojistaid(String lojistaid) {
        this.lojistaid = lojistaid;
    }
}
