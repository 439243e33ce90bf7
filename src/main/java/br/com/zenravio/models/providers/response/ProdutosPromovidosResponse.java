/*
 * Holds a list of promoted products, each with a name, a product identifier, an image URL and a
 * numeric sku.
 */
package br.com.zenravio.models.providers.response;

import java.util.List;

public class ProdutosPromovidosResponse {

    private List<ProdutoPromovido> produtospromovidos;

    public List<ProdutoPromovido> getProdutospromovidos() {
        return produtospromovidos;
    }

    public void setProdutospromovidos(List<ProdutoPromovido> produtospromovidos) {
        this.produtospromovidos = produtospromovidos;
    }

    /**
     * Returns a new, empty ProdutoPromovido bound to this response, as the non-static inner class
     * requires. The list is left unchanged.
     */
    public ProdutoPromovido initNewFiltroValor() {
        return new ProdutoPromovido();
    }

    public class ProdutoPromovido {

        private String nome;
        private String produtoid;
        private String imagemurl;
        private int sku;

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public String getProdutoid() {
            return produtoid;
        }

        public void setProdutoid(String produtoid) {
            this.produtoid = produtoid;
        }

        public String getImagemurl() {
            return imagemurl;
        }

        /**
         * The setter is named setImgurl, but it writes imagemurl, the same field getImagemurl
         * reads.
         */
        public void setImgurl(String imgurl) {
            this.imagemurl = imgurl;
        }

        public int getSku() {
            return sku;
        }

        public void setSku(int sku) {
            this.sku = sku;
        }

    }

}
