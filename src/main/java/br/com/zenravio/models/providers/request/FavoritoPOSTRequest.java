/*
 * Holds a named search to save as a favorite: favoritoNome, the query text, optional colecaoId,
 * fabricanteId and lojistaId, three ordering strings and a list of BuscaQueryRequest.BuscaFiltro
 * filters.
 */
package br.com.zenravio.models.providers.request;

import br.com.zenravio.models.providers.request.busca.BuscaQueryRequest;

import java.util.List;

public class FavoritoPOSTRequest extends AppRequest {

    /**
     * Fields here use camel case, so a field-based serializer such as Gson writes keys like
     * colecaoId and favoritoNome.
     */
    private String query;
    private String colecaoId;
    private String fabricanteId;
    private String lojistaId;
    /**
     * Three independent ordering strings; no relation between them is enforced here.
     */
    private String ordenacao;
    private String ordenacaoColecao;
    private String ordenacaoLojistaFabricante;
    private String favoritoNome;
    /**
     * The caller's list is stored by reference and stays null until set.
     */
    private List<BuscaQueryRequest.BuscaFiltro> filtros;

    public String getFavoritoNome() {
        return favoritoNome;
    }

    public void setFavoritoNome(String favoritoNome) {
        this.favoritoNome = favoritoNome;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getColecaoId() {
        return colecaoId;
    }

    public void setColecaoId(String colecaoId) {
        this.colecaoId = colecaoId;
    }

    public String getFabricanteId() {
        return fabricanteId;
    }

    public void setFabricanteId(String fabricanteId) {
        this.fabricanteId = fabricanteId;
    }

    public String getLojistaId() {
        return lojistaId;
    }

    public void setLojistaId(String lojistaId) {
        this.lojistaId = lojistaId;
    }

    public String getOrdenacao() {
        return ordenacao;
    }

    public void setOrdenacao(String ordenacao) {
        this.ordenacao = ordenacao;
    }

    public String getOrdenacaoColecao() {
        return ordenacaoColecao;
    }

    public void setOrdenacaoColecao(String ordenacaoColecao) {
        this.ordenacaoColecao = ordenacaoColecao;
    }

    public String getOrdenacaoLojistaFabricante() {
        return ordenacaoLojistaFabricante;
    }

    public void setOrdenacaoLojistaFabricante(String ordenacaoLojistaFabricante) {
        this.ordenacaoLojistaFabricante = ordenacaoLojistaFabricante;
    }

    public List<BuscaQueryRequest.BuscaFiltro> getFiltros() {
        return filtros;
    }

    public void setFiltros(List<BuscaQueryRequest.BuscaFiltro> filtros) {
        this.filtros = filtros;
    }
}
