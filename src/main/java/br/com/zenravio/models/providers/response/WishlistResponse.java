package br.com.zenravio.models.providers.response;

import java.util.List;

/**
 * One page of the wishlist and the total number of products in it.
 */
public class WishlistResponse {

    private int total;
    private List<ListaDeDesejoProduto> valores;

    public int getTotal() {
        return total;
    }

    public List<ListaDeDesejoProduto> getValores() {
        return valores;
    }

    public void setValores(List<ListaDeDesejoProduto> valores) {
        this.valores = valores;
    }

    public class ListaDeDesejoProduto {

        private String sku;
        private String titulo;
        private String imagemurl;
        /**
         * Average rating as text, e.g. "4.5".
         */
        private String review;

        public String getSku() {
            return sku;
        }

        public String getTitulo() {
            return titulo;
        }

        public String getimagemurl() {
            return imagemurl;
        }

        public String getReview() {
            return review;
        }
    }
}
