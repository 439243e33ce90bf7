package br.com.zenravio.models.providers.request;

import java.util.List;

/**
 * A new product review. It is sent as form params and as the JSON body.
 */
public class AvaliacaoPOSTRequest extends AppRequest {

    private String produtoid;
    private String titulo;
    private ComentarioRequest comentarios;
    private Integer nota;
    private Boolean recomenda;
    private List<String> pros;
    private List<String> contras;
    private List<String> melhoresusos;

    public String getProdutoid() {
        return produtoid;
    }

    public void setProdutoid(String produtoid) {
        this.produtoid = produtoid;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public ComentarioRequest getComentarios() {
        return comentarios;
    }

    public void setComentarios(ComentarioRequest comentarios) {
        this.comentarios = comentarios;
    }

    public Integer getNota() {
        return nota;
    }

    public void setNota(Integer nota) {
        this.nota = nota;
    }

    public Boolean isRecomenda() {
        return recomenda;
    }

    public void setRecomenda(Boolean recomenda) {
        this.recomenda = recomenda;
    }

    public List<String> getPros() {
        return pros;
    }

    public void setPros(List<String> pros) {
        this.pros = pros;
    }

    public List<String> getContras() {
        return contras;
    }

    public void setContras(List<String> contras) {
        this.contras = contras;
    }

    public List<String> getMelhoresusos() {
        return melhoresusos;
    }

    public void setMelhoresusos(List<String> melhoresusos) {
        this.melhoresusos = melhoresusos;
    }

    /**
     * Non-static inner class, created as request.new ComentarioRequest(produto, servico).
     */
    public class ComentarioRequest {

        private String produto;
        private String servico;

        public ComentarioRequest(String produto, String servico) {
            this.produto = produto;
            this.servico = servico;
        }
    }
}
