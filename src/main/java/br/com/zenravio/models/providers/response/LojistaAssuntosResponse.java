/*
 * Plain holder for a merchant subject's name and identifier, both stored as text. Unset fields
 * stay null.
 */
package br.com.zenravio.models.providers.response;

public class LojistaAssuntosResponse {

    private String nome;
    private String assuntoid;

    public String getAssuntoid() {
        return assuntoid;
    }

    public void setAssuntoid(String assuntoid) {
        this.assuntoid = assuntoid;
    }

    public String getNome() { return nome; }

    public void setNome(String nome) { this.nome = nome; }

}
