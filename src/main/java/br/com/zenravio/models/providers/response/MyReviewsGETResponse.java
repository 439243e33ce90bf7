package br.com.zenravio.models.providers.response;

import java.util.List;

/**
 * Holds a user's reviews together with a total count. Each review carries its title, its text and
 * the name, image and identifier of the reviewed product.
 */
public class MyReviewsGETResponse {
    public class Reviews {
        private String titulo;
        private String texto;
        private String produtonome;
        private String produtoimagem;
        private String produtoid;

        public String getTitulo() {
            return titulo;
        }

        public void setTitulo(String titulo) {
            this.titulo = titulo;
        }

        public String getTexto() {
            return texto;
        }

        public void setTexto(String texto) {
            this.texto = texto;
        }

        public String getProdutonome() {
            return produtonome;
        }

        public void setProdutonome(String produtonome) {
            this.produtonome = produtonome;
        }

        public String getProdutoimagem() {
            return produtoimagem;
        }

        public void setProdutoimagem(String produtoimagem) {
            this.produtoimagem = produtoimagem;
        }

        public String getProdutoid() {
            return produtoid;
        }

        public void setProdutoid(String produtoid) {
            this.produtoid = produtoid;
        }

    }

    /**
     * Readable here but with no setter, so it is filled outside these accessors and need not match
     * the size of reviews.
     */
    private int total;
    private List<Reviews> reviews;

    public int getTotal() { return total; }

    /**
     * Stores the given list itself, not a copy, so later changes to that list show through
     * getReviews().
     */
    public void setReviews(List<Reviews> lReviews) { this.reviews = lReviews; }

    public List<Reviews> getReviews() { return reviews; }

}
