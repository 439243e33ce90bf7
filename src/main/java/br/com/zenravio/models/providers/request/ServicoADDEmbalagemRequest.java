/*
 * Holds the parameters for adding a packaging service to a cart item. lojistaid, carrinhoitemid,
 * servicoTipo and servicoid identify the item and the service. embalagemDe, embalagemPara and
 * embalagemMensagem carry the packaging text. It extends AppRequest with plain getters and setters
 * and checks nothing, so any field left unset reads back as null.
 */
package br.com.zenravio.models.providers.request;

public class ServicoADDEmbalagemRequest extends AppRequest{
    String lojistaid;
    String carrinhoitemid;
    String servicoTipo;
    String servicoid;

    /**
     * The three embalagem fields are stored exactly as given, with no length or content check.
     */
    String embalagemDe;
    String embalagemPara;
    String embalagemMensagem;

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


    public String getLojistaid() {
        return lojistaid;
    }

    public void setLojistaid(String lojistaid) {
        this.lojistaid = lojistaid;
    }

    public String getServicoTipo() {
        return servicoTipo;
    }

    public void setServicoTipo(String servicoTipo) {
        this.servicoTipo = servicoTipo;
    }

    public String getEmbalagemDe() {
        return embalagemDe;
    }

    public void setEmbalagemDe(String embalagemDe) {
        this.embalagemDe = embalagemDe;
    }

    public String getEmbalagemPara() {
        return embalagemPara;
    }

    public void setEmbalagemPara(String embalagemPara) {
        this.embalagemPara = embalagemPara;
    }

    public String getEmbalagemMensagem() {
        return embalagemMensagem;
    }

    public void setEmbalagemMensagem(String embalagemMensagem) {
        this.embalagemMensagem = embalagemMensagem;
    }
}
