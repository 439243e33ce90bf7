/*
 * Paged request for banners, filtered by a platform id; paging defaults come from PagedRequest.
 */
package br.com.zenravio.models.providers.request;

public class BannerRequest extends PagedRequest {
    private String plataformaid;

    public String getPlataformaid() {
        return plataformaid;
    }

    public void setPlataformaid(String plataformaid) {
        this.plataformaid = plataformaid;
    }
}
