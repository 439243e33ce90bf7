/*
 * Shipping request for one sku and cep across several sellers; setLojistasid stores the caller's
 * array itself, so later edits to that array show up here.
 */
package br.com.zenravio.models.providers.request;

public class FretesRequest extends AppRequest {
    private String sku;
    private String[] lojistasid;
    private String cep;

    public FretesRequest() {
        super();
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String[] getLojistasid() {
        return lojistasid;
    }

    public void setLojistasid(String[] lojistasid) {
        this.lojistasid = lojistasid;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }
}
