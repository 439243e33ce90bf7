/*
 * Searches by fabricanteid, with RELEVANCIA as the default order. It offers the same five allowed
 * orders as BuscaColecaoRequest, so POPULARIDADE is not among them.
 */
package br.com.zenravio.models.providers.request.busca;

public class BuscaFabricanteRequest extends BuscaRequest {

    private String fabricanteid;

    public String getFabricanteId() {
        return fabricanteid;
    }

    public void setFabricanteId(String fabricanteId) {
        this.fabricanteid = fabricanteId;
    }

    @Override
    public BuscaOrdem getOrdemPadrao() {
        return BuscaOrdem.RELEVANCIA;
    }

    @Override
    public BuscaOrdem[] getOrdensPossiveis() {
        // A new array is built on each call, so a caller may change it freely. Changing this list
        // does not affect what setOrdem accepts, because setOrdem checks nothing.
        return new BuscaOrdem[] {
                BuscaOrdem.RELEVANCIA,
                BuscaOrdem.MENOR_PRECO,
                BuscaOrdem.MAIOR_PRECO,
                BuscaOrdem.ALFABETICA,
                BuscaOrdem.ALFABETICA_DECRESCENTE
        };
    }
}
