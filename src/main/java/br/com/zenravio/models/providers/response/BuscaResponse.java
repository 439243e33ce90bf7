package br.com.zenravio.models.providers.response;

import java.util.List;

/**
 * One page of search results, with the total count, the filters that apply to the whole result,
 * and the collection or seller name when the search was made by one of them.
 */
public class BuscaResponse {

    private int total;
    private List<ProdutoDetalheBusca> produtos;
    private List<Filtro> filtros;
    private List<String> sugestoes;
    private String buscarelacionada;
    private String nomecolecao;
    private String nomelojista;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<ProdutoDetalheBusca> getProdutos() {
        return produtos;
    }

    public void setProdutos(List<ProdutoDetalheBusca> produtos) {
        this.produtos = produtos;
    }

    public List<Filtro> getFiltros() {
        return filtros;
    }

    public void setFiltros(List<Filtro> filtros) {
        this.filtros = filtros;
    }

    public void setSugestoes(List<String> sugestoes) {
        this.sugestoes = sugestoes;
    }

    public void setBuscarelacionada(String buscarelacionada) {
        this.buscarelacionada = buscarelacionada;
    }

    public String getNomeColecao() {
        return nomecolecao;
    }

    public void setNomeColecao(String nomecolecao) {
        this.nomecolecao = nomecolecao;
    }

    public String getNomeLojista() {
        return nomelojista;
    }

    public void setNomeLojista(String nomelojista) {
        this.nomelojista = nomelojista;
    }

    /**
     * Static, so the product history can create and store one without a response around it.
     */
    public static class ProdutoDetalheBusca {

        private String produtoid;
        private String produtosku;
        private String titulo;
        private String imagemurl;
        private List<String> imagens;
        private boolean estapromovido;

        public String getProdutoid() {
            return produtoid;
        }

        public void setProdutoid(String produtoid) {
            this.produtoid = produtoid;
        }

        public String getProdutosku() {
            return produtosku;
        }

        public void setProdutosku(String produtosku) {
            this.produtosku = produtosku;
        }

        public String getTitulo() {
            return titulo;
        }

        public void setTitulo(String titulo) {
            this.titulo = titulo;
        }

        public String getImagemurl() {
            return imagemurl;
        }

        public void setImagemurl(String imagemurl) {
            this.imagemurl = imagemurl;
        }

        public List<String> getImagens() {
            return imagens;
        }

        public void setImagens(List<String> imagens) {
            this.imagens = imagens;
        }

        public boolean isEstapromovido() {
            return estapromovido;
        }

        public void setEstapromovido(boolean estapromovido) {
            this.estapromovido = estapromovido;
        }
    }

    /**
     * A filter and the values it offers; filtroid and filtrovalorid go back in
     * BuscaQueryRequest.BuscaFiltro.
     */
    public class Filtro {

        private String filtroid;
        private String nome;
        private List<FiltroValor> valores;

        public String getFiltroid() {
            return filtroid;
        }

        public String getNome() {
            return nome;
        }

        public List<FiltroValor> getValores() {
            return valores;
        }
    }

    public class FiltroValor {

        private String filtrovalorid;
        private String nome;

        public String getFiltrovalorid() {
            return filtrovalorid;
        }

        public String getNome() {
            return nome;
        }
    }
}
