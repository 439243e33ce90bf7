/*
 * Sends a pedido id with a list of per-lojista ratings; the field names follow the keys in the
 * JSON sample kept inside AvaliacaoPedidoLojista.
 */
package br.com.zenravio.models.providers.request.pedido;

import br.com.zenravio.models.providers.request.AppRequest;

import java.util.List;

public class AvaliacaoPedidoPOSTRequest extends AppRequest {

    private String pedidoid;
    /**
     * No initializer, so it is null until setAvaliacoes is called.
     */
    private List<AvaliacaoPedidoLojista> avaliacoes;

    public String getPedidoId() {
        return pedidoid;
    }

    public void setPedidoId(String pedidoid) {
        this.pedidoid = pedidoid;
    }

    public List<AvaliacaoPedidoLojista> getAvaliacoes() {
        return avaliacoes;
    }

    public void setAvaliacoes(List<AvaliacaoPedidoLojista> avaliacoes) {
        this.avaliacoes = avaliacoes;
    }

    /**
     * A non-static inner class, so code outside needs an existing request to build one, as
     * request.new AvaliacaoPedidoLojista().
     */
    public class AvaliacaoPedidoLojista {
        /* {
                "pedidoid" : "",
                "avaliacoes" : [
                    {
                        "lojistaid" : "",
                        "questao1" : "",
                        "questao2" : "",
                        "nota" : "",
                        "comentario" : ""
                        }
                    ] */
        private String lojistaid;
        /**
         * Stored as questao1 and questao2 to match the sample keys, while the accessors expose
         * them as isDeAcordo/setDeAcordo and isNoPrazo/setNoPrazo.
         */
        private boolean questao1;
        private boolean questao2;
        /**
         * When unset, nota reads 0 and the two booleans above read false.
         */
        private float nota;
        private String comentario;

        /**
         * Accessors say LojistaId while the field is lojistaid, so search by the lower-case name
         * when tracing the stored key.
         */
        public String getLojistaId() {
            return lojistaid;
        }

        public void setLojistaId(String lojistaId) {
            this.lojistaid = lojistaId;
        }

        public boolean isDeAcordo() {
            return questao1;
        }

        public void setDeAcordo(boolean deAcordo) {
            this.questao1 = deAcordo;
        }

        public boolean isNoPrazo() {
            return questao2;
        }

        public void setNoPrazo(boolean noPrazo) {
            this.questao2 = noPrazo;
        }

        public float getNota() {
            return nota;
        }

        public void setNota(float nota) {
            this.nota = nota;
        }

        public String getComentario() {
            return comentario;
        }

        public void setComentario(String comentario) {
            this.comentario = comentario;
        }
    }
}
