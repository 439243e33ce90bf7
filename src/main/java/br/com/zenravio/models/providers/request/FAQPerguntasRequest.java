/*
 * Paged request for FAQ questions with three optional string filters: platform id, FAQ category id
 * and a free-text query. Each is null until set, and paging defaults come from PagedRequest.
 */
package br.com.zenravio.models.providers.request;

public class FAQPerguntasRequest extends PagedRequest {

    private String plataformaid;
    private String faqcategoriaid;
    private String query;

    public String getPlataformaid() {
        return plataformaid;
    }

    public void setPlataformaid(String plataformaid) {
        this.plataformaid = plataformaid;
    }

    public String getFaqcategoriaid() {
        return faqcategoriaid;
    }

    public void setFaqcategoriaid(String faqcategoriaid) {
        this.faqcategoriaid = faqcategoriaid;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
