/*
 * Base for paged requests, starting at pagina 1 with rpp 10; the setters accept any int, including
 * zero and negatives.
 */
package br.com.zenravio.models.providers.request;

public class PagedRequest extends AppRequest {
    private int rpp = 10;
    private int pagina = 1;

    public int getRpp() {
        return rpp;
    }

    public void setRpp(int rpp) {
        this.rpp = rpp;
    }

    public int getPagina() {
        return pagina;
    }

    public void setPagina(int pagina) {
        this.pagina = pagina;
    }
}
