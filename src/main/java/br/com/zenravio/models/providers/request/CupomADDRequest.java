/*
 * Carries a single coupon code string; nothing here checks it for null or blank.
 */
package br.com.zenravio.models.providers.request;

public class CupomADDRequest extends AppRequest {

    private String cupom;

    public String getCupom() {
        return cupom;
    }

    public void setCupom(String cupom) {
        this.cupom = cupom;
    }
}
