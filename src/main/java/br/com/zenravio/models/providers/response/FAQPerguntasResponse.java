/*
 * Plain holder that pairs an FAQ question's text with its answer text, both readable and writable
 * through accessors. Unset fields stay null.
 */
package br.com.zenravio.models.providers.response;

public class FAQPerguntasResponse {

    private String textopergunta;
    private String textoresposta;

    public String getTextopergunta() { return textopergunta; }

    public void setTextopergunta(String textopergunta) { this.textopergunta = textopergunta; }

    public String getTextoresposta() { return textoresposta; }

    public void setTextoresposta(String textoresposta) { this.textoresposta = textoresposta; }

}
