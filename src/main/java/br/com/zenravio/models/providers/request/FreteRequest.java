/*
 * Asks for shipping for one sku from one seller to one cep. All three are strings that stay null
 * until set; FretesRequest is the variant that takes several sellers.
 */
package br.com.zenravio.models.providers.request;

public class FreteRequest extends AppRequest {
    private String sku;
    private String lojistaid;
    private String cep;

    public FreteRequest() {
        super();
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getLojistaid() {
        return lojistaid;
    }

    public void setLojistaid(String lojistaid) {
        this.lojistaid = lojistaid;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }
}
