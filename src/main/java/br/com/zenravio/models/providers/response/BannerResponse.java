/*
 * Holds a list of banner entries, each a BannerDetalheBusca of ten String fields. Because that
 * type is a non-static inner class, new entries come from initNewBanner on an existing response,
 * which binds each entry to it. The entry is not added to the list, so callers fill it and place
 * it in banners themselves.
 */
package br.com.zenravio.models.providers.response;

import java.util.List;

public class BannerResponse {

    /**
     * No initializer, so getBanners returns null until setBanners is called.
     */
    private List<BannerDetalheBusca> banners;

    public List<BannerDetalheBusca> getBanners() {
        return banners;
    }

    public void setBanners(List<BannerDetalheBusca> banners) {
        this.banners = banners;
    }

    /**
     * Outside code cannot write new BannerDetalheBusca() without an enclosing instance; this
     * method supplies this response as that instance.
     */
    public BannerDetalheBusca initNewBanner(){
        return new BannerDetalheBusca();
    }

    /**
     * Each instance keeps a hidden reference to the BannerResponse that created it.
     */
    public class BannerDetalheBusca{
        private String imagemurl;
        private String produtoid;
        private String colecao;
        private String produtonome;
        private String codigoicid;
        private String sku;
        private String tipo;
        private String estilo;
        private String titulo;
        private String urldestino;

        public String getImagemurl() {
            return imagemurl;
        }

        public void setImagemurl(String imagemurl) {
            this.imagemurl = imagemurl;
        }

        public String getProdutoid() {
            return produtoid;
        }

        public void setProdutoid(String produtoid) {
            this.produtoid = produtoid;
        }

        /**
         * Accessor names differ in case from their fields: getProdutoNome reads produtonome and
         * getCodigoIcId reads codigoicid.
         */
        public String getProdutoNome() {
            return produtonome;
        }

        public void setProdutoNome(String produtoNome) {
            this.produtonome = produtoNome;
        }

        public String getColecao() {
            return colecao;
        }

        public void setColecao(String colecao) {
            this.colecao = colecao;
        }

        public String getCodigoIcId() {
            return codigoicid;
        }

        public void setCodigoIcId(String codigoIcId) {
            this.codigoicid = codigoIcId;
        }

        public String getUrldestino() {
            return urldestino;
        }

        public void setUrldestino(String urldestino) {
            this.urldestino = urldestino;
        }

        public String getSku() {
            return sku;
        }

        public void setSku(String sku) {
            this.sku = sku;
        }

        public String getTitulo() {
            return titulo;
        }

        public void setTitulo(String titulo) {
            this.titulo = titulo;
        }

        public String getTipo() {
            return tipo;
        }

        public void setTipo(String tipo) {
            this.tipo = tipo;
        }

        public String getEstilo() {
            return estilo;
        }

        public void setEstilo(String estilo) {
            this.estilo = estilo;
        }
    }
}
