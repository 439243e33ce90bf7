/*
 * Holds a list of saved favorites, each describing a stored search: the query text, collection,
 * manufacturer and merchant identifiers, three ordering strings and a list of filters. The filter
 * type is reused from the search request model, so the same filter objects fit wherever that
 * request type's filters are expected. Favorito is a non-static inner class, so each one needs an
 * enclosing FavoritosGETResponse.
 */
package br.com.zenravio.models.providers.response;

import br.com.zenravio.models.providers.request.busca.BuscaQueryRequest;

import java.util.List;

public class FavoritosGETResponse {

    /**
     * Null until set. setFavoritos stores the caller's list itself, so later edits to that list
     * show through getFavoritos.
     */
    private List<Favorito> favoritos;

    public List<Favorito> getFavoritos() {
        return favoritos;
    }

    public void setFavoritos(List<Favorito> favoritos) {
        this.favoritos = favoritos;
    }

    public class Favorito {

        /**
         * Field names are all lowercase, while the accessors use camel case such as getFavoritoId.
         * Anything that maps by field name sees favoritoid, not favoritoId.
         */
        private String query;
        private String favoritonome;
        private String favoritoid;
        private String colecaoid;
        private String fabricanteid;
        private String lojistaid;
        /**
         * Three separate sort settings, kept as plain text. Nothing here checks their values or
         * how they combine.
         */
        private String ordenacao;
        private String ordenacaocolecao;
        private String ordenacaolojistafabricante;
        /**
         * Typed with the request-side filter class, so this response depends on the request
         * package.
         */
        private List<BuscaQueryRequest.BuscaFiltro> filtros;

        public String getFavoritoId() {
            return favoritoid;
        }

        public void setFavoritoId(String favoritoid) {
            this.favoritoid = favoritoid;
        }

        public String getFavoritoNome() {
            return favoritonome;
        }

        public void setFavoritoNome(String favoritonome) {
            this.favoritonome = favoritonome;
        }

        public String getQuery() {
            return query;
        }

        public void setQuery(String query) {
            this.query = query;
        }

        public String getColecaoId() {
            return colecaoid;
        }

        public void setColecaoId(String colecaoid) {
            this.colecaoid = colecaoid;
        }

        public String getFabricanteId() {
            return fabricanteid;
        }

        public void setFabricanteId(String fabricanteid) {
            this.fabricanteid = fabricanteid;
        }

        public String getLojistaId() {
            return lojistaid;
        }

        public void setLojistaId(String lojistaid) {
            this.lojistaid = lojistaid;
        }

        public String getOrdenacao() {
            return ordenacao;
        }

        public void setOrdenacao(String ordenacao) {
            this.ordenacao = ordenacao;
        }

        public String getOrdenacaoColecao() {
            return ordenacaocolecao;
        }

        public void setOrdenacaoColecao(String ordenacaocolecao) {
            this.ordenacaocolecao = ordenacaocolecao;
        }

        public String getOrdenacaoLojistaFabricante() {
            return ordenacaolojistafabricante;
        }

        public void setOrdenacaoLojistaFabricante(String ordenacaolojistafabricante) {
            this.ordenacaolojistafabricante = ordenacaolojistafabricante;
        }

        public List<BuscaQueryRequest.BuscaFiltro> getFiltros() {
            return filtros;
        }

        public void setFiltros(List<BuscaQueryRequest.BuscaFiltro> filtros) {
            this.filtros = filtros;
        }

    }

}
