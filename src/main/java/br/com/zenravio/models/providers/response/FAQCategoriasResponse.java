/*
 * Plain holder for an FAQ category name and its identifier, with the identifier kept as text
 * rather than as a number.
 */
package br.com.zenravio.models.providers.response;

public class FAQCategoriasResponse {

    private String nome;
    private String faqcategoriaid;

    public String getFaqcategoriaid() {
        return faqcategoriaid;
    }

    public void setFaqcategoriaid(String faqcategoriaid) {
        this.faqcategoriaid = faqcategoriaid;
    }

    public String getNome() { return nome; }

    public void setNome(String nome) { this.nome = nome; }

}
