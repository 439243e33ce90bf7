/*
 * Searches a collection by colecaoid. It supplies the ordering rules that BuscaRequest leaves
 * abstract: RELEVANCIA is the default, and five of the six BuscaOrdem values are allowed.
 */
package br.com.zenravio.models.providers.request.busca;

public class BuscaColecaoRequest extends BuscaRequest {

    private String colecaoid;

    public String getColecaoId() {
        return colecaoid;
    }

    public void setColecaoId(String colecaoId) {
        this.colecaoid = colecaoId;
    }

    @Override
    public BuscaOrdem getOrdemPadrao() {
        return BuscaOrdem.RELEVANCIA;
    }

    @Override
    public BuscaOrdem[] getOrdensPossiveis() {
        // POPULARIDADE is the only order left out. A new array is built on each call, so a caller
        // that changes it does not affect later calls.
        return new BuscaOrdem[] {
            BuscaOrdem.RELEVANCIA,
            BuscaOrdem.MENOR_PRECO,
            BuscaOrdem.MAIOR_PRECO,
            BuscaOrdem.ALFABETICA,
            BuscaOrdem.ALFABETICA_DECRESCENTE
        };
    }
}
