package br.com.zenravio.models.providers.response;

import java.util.Date;
import java.util.List;

/**
 * One page of a product's reviews and the total number of reviews.
 */
public class AvaliacaoResponse {

    private int total;
    private List<AvaliacaoProduto> avaliacoes;

    public int getTotal() {
        return total;
    }

    public List<AvaliacaoProduto> getAvaliacoes() {
        return avaliacoes;
    }

    public class AvaliacaoProduto {

        private String titulo;
        private String apelido;
        private int nota;
        /**
         * Read by Gson's default date adapter, so the reply sends ISO 8601 with a zone, e.g.
         * "2014-03-05T10:00:00Z".
         */
        private Date datacriacao;
        private Comentarios comentarios;
        /**
         * Gson fills the lists with ArrayLists, which callers cast to put them in a Bundle.
         */
        private List<String> pros;
        private List<String> contras;
        private List<String> melhoresusos;

        public String getTitulo() {
            return titulo;
        }

        public String getApelido() {
            return apelido;
        }

        public int getNota() {
            return nota;
        }

        public Date getDatacriacao() {
            return datacriacao;
        }

        public Comentarios getComentarios() {
            return comentarios;
        }

        public List<String> getPros() {
            return pros;
        }

        public List<String> getContras() {
            return contras;
        }

        public List<String> getMelhoresusos() {
            return melhoresusos;
        }
    }

    /**
     * Comments on the product and on the service.
     */
    public class Comentarios {

        private String produto;
        private String servico;

        public String getProduto() {
            return produto;
        }

        public String getServico() {
            return servico;
        }
    }
}
