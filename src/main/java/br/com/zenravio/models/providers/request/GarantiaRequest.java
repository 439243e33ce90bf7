/*
 * Carries a service id, a cart item id and a seller id, with ServicoTipo fixed to Garantia and no
 * setter for it. All fields are package-private, so same-package code can assign them directly. A
 * field-based serializer keeps the capitals in ServicoTipo and LojistaId.
 */
package br.com.zenravio.models.providers.request;

public class GarantiaRequest extends AppRequest {

    String ServicoTipo = "Garantia";
    String servicoid;
    String carrinhoitemid;
    String LojistaId;

    public String getServicoid() {
        return servicoid;
    }

    public void setServicoid(String servicoid) {
        this.servicoid = servicoid;
    }

    public String getCarrinhoitemid() {
        return carrinhoitemid;
    }

    public void setCarrinhoitemid(String carrinhoitemid) {
        this.carrinhoitemid = carrinhoitemid;
    }

    public String getLojistaId() {
        return LojistaId;
    }

    public void setLojistaId(String lojistaId) {
        LojistaId = lojistaId;
    }

    public String getServicoTipo() {
        return ServicoTipo;
    }
}
