/*
 * Holds what is needed to add a product to the cart together with a service: codigoSku and
 * lojistaId as in CarrinhoADDRequest, plus servicoSku. Nothing is validated.
 */
package br.com.zenravio.models.providers.request.carrinho;

import br.com.zenravio.models.providers.request.AppRequest;

public class CarrinhoADDWithWarrantyRequest extends AppRequest{

    //Codigo Sku do Produto a ser adicionado ao carrinho
    private String codigoSku;

    private String lojistaId;
    private String servicoSku;

    public String getCodigoSku() {
        return codigoSku;
    }

    public void setCodigoSku(String codigoSku) {
        this.codigoSku = codigoSku;
    }

    public String getLojistaId() {
        return lojistaId;
    }

    public void setLojistaId(String lojistaId) {
        this.lojistaId = lojistaId;
    }


    /**
     * Returns the stored servicoSku unchanged, or null when none was set.
     */
    public String getServicoSku() {
        if(this.servicoSku != null)
            return this.servicoSku;

        return null;
    }

    public void setServicoSku(String servicoSku) {
        this.servicoSku = servicoSku;
    }
}
