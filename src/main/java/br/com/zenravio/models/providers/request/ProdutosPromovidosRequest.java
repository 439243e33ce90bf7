/*
 * Unpaged request for promoted products, filtered only by a platform id string.
 */
package br.com.zenravio.models.providers.request;

public class ProdutosPromovidosRequest extends AppRequest {

    private String plataformaid;

    public String getPlataformaid() {
        return plataformaid;
    }

    public void setPlataformaid(String plataformaid) {
        this.plataformaid = plataformaid;
    }
}
