/*
 * Holds an array of per-produto rating entries, each with a produto id, a float average and a
 * promoted flag.
 */
package br.com.zenravio.models.providers.response;

public class BuscaAvaliacoesResponse {

    /**
     * No initializer, so it is null until setAvaliacoes is called.
     */
    private BuscaAvaliacao[] avaliacoes;

    public BuscaAvaliacao[] getAvaliacoes() {
        return avaliacoes;
    }

    public void setAvaliacoes(BuscaAvaliacao[] avaliacoes) {
        this.avaliacoes = avaliacoes;
    }

    /**
     * Non-static and with no factory here, so outside code creates one as response.new
     * BuscaAvaliacao().
     */
    public class BuscaAvaliacao {
        private boolean estapromovido;
        private float media;
        private String produtoid;

        public String getProdutoId() {
            return produtoid;
        }

        public void setProdutoId(String produtoId) {
            this.produtoid = produtoId;
        }

        public float getMedia() {
            return media;
        }

        public void setMedia(float media) {
            this.media = media;
        }

        /**
         * Exposed as isPromovido/setPromovido though the field is estapromovido.
         */
        public boolean isPromovido() {
            return estapromovido;
        }

        public void setPromovido(boolean estapromovido) {
            this.estapromovido = estapromovido;
        }
    }
}
